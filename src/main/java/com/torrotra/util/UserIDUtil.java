/*
 * Packs a pod id and a per-pod sub-id into one long user id and reads them back through a shared
 * LongUtil layout.
 */
package com.torrotra.util;

import java.util.Collection;
import java.util.HashSet;
import java.util.Set;

public class UserIDUtil {
    
    public static final long NON_USER_ID = -1l;
    
    private static final int POD_ID_BIT_LENGTH = 27;
    
    private static final int SUBPOD_ID_BIT_LENGTH = 36;
    
    /**
     * The sub-id takes the low 36 bits and the pod id the next 27, 63 in all; e.g. pod 2 and sub 5
     * give 2<<36 | 5 = 137438953477.
     */
    private static final LongUtil USERID_UTIL = new LongUtil(SUBPOD_ID_BIT_LENGTH, POD_ID_BIT_LENGTH);
    
    private static final int SUBPOD_ID_INDEX = 0;
    
    private static final int POD_ID_INDEX = 1;
    
    public static int extractPodId(Long userId) {
        return (int) USERID_UTIL.extract(userId, POD_ID_INDEX);
    }
    
    public static long generateId(int podId, long subId) {
        if (subId < 0) {
            throw new IllegalArgumentException("User id cannot be negative");
        }
        // A sub-id above 2^36-1 or a pod id above 2^27-1 makes combine throw
        // IllegalArgumentException.
        return USERID_UTIL.combine(subId, podId);
    }
    
    public static long changePodId(int podId, long userId) {
        // Keeps the low 36 bits and replaces only the pod bits.
        long subId = USERID_UTIL.extract(userId, SUBPOD_ID_INDEX);
        return USERID_UTIL.combine(subId, podId);
    }
    
    public static boolean isExternal(Long uid, int myPodId) {
        if (uid == null)
            return false;
        int podId = extractPodId(uid);
        return (podId != myPodId);
    }
    
    public static Set<Integer> userListToPodList(Collection<Long> uids) {
        Set<Integer> ret = new HashSet<Integer>();
        for (Long l : uids) {
            if (l == null)
                continue;
            int podId = extractPodId(l);
            ret.add(podId);
        }
        return ret;
    }
}
