/*
 * Keeps the latest capacity items in a ring of slots, overwriting the oldest when full, and lets a
 * reader step through items it has not read yet. writeIndex is the slot of the newest item and
 * readIndex the last slot read, where -1 means every retained item counts as unread. add and the
 * rewind and reset calls move these indices, and unreadCount, peek and next interpret them.
 */
package com.torrotra.util;

import java.util.ArrayList;
import java.util.List;

/**
 * A circular buffer.
 *
 * @param <T> type of the stored items
 */
public class CircularBuffer<T> {
    
    private final int capacity;
    
    private final List<T> list;
    
    private int writeIndex = -1;
    
    private int readIndex = -1;
    
    /**
     * Set on the first wrap to slot 0 and never cleared; after that the oldest item sits just
     * after writeIndex.
     */
    private boolean isWrapped = false;
    
    public CircularBuffer(int capacity) {
        this.capacity = capacity;
        list = new ArrayList<>(capacity);
        for (int i = 0; i < capacity; i++) {
            // The null fill lets set reach any slot and lets find treat the first null as the end
            // of written data.
            list.add(null);
        }
    }
    
    public void add(T item) {
        synchronized (list) {
            int i = writeIndex + 1;
            if (i >= capacity) {
                writeIndex = 0;
                isWrapped = true;
            } else {
                writeIndex = i;
            }
            list.set(writeIndex, item);
            // The writer has lapped the reader, which would otherwise look like nothing unread.
            // E.g. with capacity 3, after reading slot 0, three more adds end at slot 0 and all
            // three become unread.
            if (readIndex == writeIndex) {
                resetReadIndex();
            }
        }
    }
    
    public List<T> getArray() {
        synchronized (list) {
            return new ArrayList<>(list);
        }
    }
    
    public T find(IMatchComparator<T> matchComparator) {
        synchronized (list) {
            for (int i = 0; i < capacity; i++) {
                T item = list.get(i);
                if (item == null) {
                    break;
                }
                if (matchComparator.isMatch(item)) {
                    return item;
                }
            }
        }
        return null;
    }
    
    public boolean hasUnread() {
        return readIndex != writeIndex;
    }
    
    public void rewindReadIndex(int offset) {
        if (offset <= 0) {
            return;
        }
        synchronized (list) {
            // Rewinding past the oldest retained item just makes everything unread again.
            if ((offset + unreadCount()) >= capacity) {
                resetReadIndex();
            } else {
                readIndex -= offset;
                if (readIndex < 0) {
                    if (isWrapped) {
                        readIndex += capacity;
                    } else {
                        resetReadIndex();
                    }
                }
            }
        }
        
    }
    
    public int unreadCount() {
        if (writeIndex == -1) {
            return 0;
        } else if (readIndex == -1) {
            return isWrapped ? capacity : (writeIndex + 1);
        } else if (writeIndex < readIndex) {
            // The unread run wraps past the end; e.g. capacity 5, read 3 and write 1 counts slots
            // 4, 0 and 1, which is 3.
            return writeIndex + (capacity - readIndex);
        } else if (writeIndex == readIndex) {
            return 0;
        } else {
            return writeIndex - readIndex;
        }
    }
    
    public void resetReadIndex() {
        synchronized (list) {
            readIndex = -1;
        }
    }
    
    public T peek() {
        if (!hasUnread()) {
            return null;
        }
        synchronized (list) {
            int peekIndex = getNextReadIndex();
            return list.get(peekIndex);
        }
    }
    
    public T next() {
        if (!hasUnread()) {
            return null;
        }
        synchronized (list) {
            readIndex = getNextReadIndex();
            return list.get(readIndex);
        }
    }
    
    private int incrementIndex(int index, int offset) {
        int i = index + offset;
        if (i >= capacity) {
            return i % capacity;
        } else {
            return i;
        }
    }
    
    private int getNextReadIndex() {
        if (readIndex == -1 && isWrapped) {
            return incrementIndex(writeIndex, 1);
        } else {
            return incrementIndex(readIndex, 1);
        }
    }
}
