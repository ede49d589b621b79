/*
 * Predicate that CircularBuffer.find tests against each stored item.
 */
package com.torrotra.util;

public interface IMatchComparator<T> {
    
    public boolean isMatch(T item);
}
