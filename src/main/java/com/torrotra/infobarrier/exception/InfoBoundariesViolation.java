/*
 * Checked exception that carries the InfoBarrierCheckResult behind a block and, in one case, the
 * set of user ids blocked by the internal barrier.
 */
package com.torrotra.infobarrier.exception;

import java.util.Set;

public class InfoBoundariesViolation extends Exception {
    private static final long serialVersionUID = 8006580726619536276L;

    private Set<Long> internalIbBlockedUsers;

    private InfoBarrierCheckResult result;

    public InfoBoundariesViolation(InfoBarrierCheckResult result) {
        this.result = result;
    }

    public InfoBoundariesViolation(String message, InfoBarrierCheckResult result) {
        super(message);
        this.result = result;
    }

    /**
     * Always records BLOCK_BY_IB and stores the given set reference; the other two constructors
     * leave the blocked-user set null.
     */
    public InfoBoundariesViolation(String message, Set<Long> ibBlockedUsers) {
        this(message, InfoBarrierCheckResult.BLOCK_BY_IB);
        this.internalIbBlockedUsers = ibBlockedUsers;
    }

    public Set<Long> getInternalIbBlockedUsers() {
        return internalIbBlockedUsers;
    }

    public InfoBarrierCheckResult getResult() {
        return result;
    }

}
