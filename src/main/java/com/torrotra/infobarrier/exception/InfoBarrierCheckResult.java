/*
 * Enumerates the outcomes of an info barrier check; PASS is built without a reason phrase, while
 * each block outcome carries its own fixed phrase.
 */
package com.torrotra.infobarrier.exception;

public enum InfoBarrierCheckResult {
    PASS,
    BLOCK_BY_IB("Internal Info Barrier Block"),
    BLOCK_BY_BL("Blacklist Block");

    private String reasonPhrase;

    InfoBarrierCheckResult(){}

    InfoBarrierCheckResult(String reasonPhrase) {
        this.reasonPhrase = reasonPhrase;
    }

    public boolean passed() {
        return this == PASS;
    }

    public boolean isBlockedByBL() {
        return this == BLOCK_BY_BL;
    }

    /**
     * Returns null for PASS, since its constructor never sets the phrase.
     */
    public String getReasonPhrase() {
        return reasonPhrase;
    }
}
