/*
 * Checks that a fixed-size `CircularBuffer` keeps only its newest items, reads them oldest first
 * through a read index that `rewindReadIndex` can move back, and that `find` returns the oldest
 * match.
 */
package com.torrotra.util;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertTrue;

import org.junit.jupiter.api.Test;

class CircularBufferTest {

  @Test
  void readsTheNewestItemsInOrderAndRewinds() {
    CircularBuffer<Integer> buffer = new CircularBuffer<>(4);
    // Six adds into capacity 4 overwrite 1 and 2, leaving 3, 4, 5, 6 unread.
    for (int i = 1; i <= 6; i++) {
      buffer.add(i);
    }
    assertEquals(4, buffer.unreadCount());
    // `peek` does not move the read index; only `next` does.
    assertEquals(3, buffer.peek());
    assertEquals(3, buffer.next());
    assertEquals(4, buffer.next());
    assertEquals(2, buffer.unreadCount());
    assertEquals(5, buffer.next());
    assertEquals(6, buffer.next());
    assertFalse(buffer.hasUnread());
    assertNull(buffer.next());

    // Rewinding by 2 steps back over the last two items read, 5 and 6, so they are read again.
    buffer.rewindReadIndex(2);
    assertTrue(buffer.hasUnread());
    assertEquals(5, buffer.next());
    assertEquals(6, buffer.next());
  }

  @Test
  void findReturnsTheFirstMatch() {
    CircularBuffer<String> buffer = new CircularBuffer<>(4);
    buffer.add("apple");
    buffer.add("banana");
    buffer.add("blueberry");
    // "banana" was added before "blueberry", so the scan is expected from oldest to newest.
    assertEquals("banana", buffer.find(item -> item.startsWith("b")));
    assertNull(buffer.find(item -> item.startsWith("c")));
  }
}
