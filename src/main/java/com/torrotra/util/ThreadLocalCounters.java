/*
 * Holds per-thread state: a counter and two millisecond timestamps, each created on a thread's
 * first get, which resetForCurrentThread restores to zero and a given time.
 */
package com.torrotra.util;

import java.util.concurrent.atomic.AtomicInteger;

public class ThreadLocalCounters {
    
    public static final ThreadLocal<AtomicInteger> DB_COUNTER = new ThreadLocal<AtomicInteger>() {
        
        @Override
        protected AtomicInteger initialValue() {
            return new AtomicInteger(0);
        }
    };
    
    public static final ThreadLocal<Long> THREAD_START_TIME = new ThreadLocal<Long>() {
        
        @Override
        protected Long initialValue() {
            return System.currentTimeMillis();
        }
    };
    
    public static final ThreadLocal<Long> LAST_DB_CALL_TIME = new ThreadLocal<Long>() {
        
        @Override
        protected Long initialValue() {
            return System.currentTimeMillis();
        }
    };
    
    public static void resetForCurrentThread(long now) {
        THREAD_START_TIME.set(now);
        // Zeroes the thread's existing AtomicInteger instead of replacing it, so references taken
        // earlier see the reset.
        DB_COUNTER.get().set(0);
        LAST_DB_CALL_TIME.set(now);
    }
}
