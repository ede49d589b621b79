package com.torrotra.util;

/**
 * Marks an error code that an exception can carry to its caller.
 */
public interface ErrorToken {
}
