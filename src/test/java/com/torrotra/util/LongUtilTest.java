/*
 * Checks that `LongUtil` packs several values into one long by given bit widths and unpacks them
 * again, and that `UserIDUtil` builds user ids from a pod id and a sub id on top of that packing.
 */
package com.torrotra.util;

import static org.junit.jupiter.api.Assertions.assertArrayEquals;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertThrows;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.util.Arrays;
import java.util.Set;

import org.junit.jupiter.api.Test;

class LongUtilTest {

  @Test
  void segmentsCombineAndExtract() {
    // The first value fills the lowest 36 bits and the second starts at bit 36, as the expected
    // `3L << 36 | 5` shows.
    LongUtil two = new LongUtil(36, 27);
    long value = two.combine(5, 3);
    assertEquals(3L << 36 | 5, value);
    assertEquals(3, two.extract(value, 1));

    LongUtil three = new LongUtil(4, 8, 16);
    // Each value fits its width: 15 in 4 bits, 200 in 8, 40000 in 16.
    assertArrayEquals(new long[] {15, 200, 40000}, three.extractValues(three.combine(15, 200, 40000)));

    // The widths sum to 64, so the whole long is used and the largest 40-bit value must survive
    // the round trip.
    LongUtil four = new LongUtil(8, 8, 8, 40);
    long combined = four.combine(1, 2, 3, (1L << 40) - 1);
    assertEquals(combined, four.combine(new long[] {1, 2, 3, (1L << 40) - 1}));
    assertArrayEquals(new long[] {1, 2, 3, (1L << 40) - 1}, four.extractValues(combined));
    assertEquals((1L << 40) - 1, four.extract(combined, 3));
  }

  @Test
  void invalidSegmentsAndValuesThrow() {
    LongUtil two = new LongUtil(4, 4);
    // 16 needs 5 bits but the segment has 4, three values do not match two segments, a single
    // segment is refused, and 32 + 33 = 65 bits exceed a long.
    assertThrows(IllegalArgumentException.class, () -> two.combine(16, 1));
    assertThrows(IllegalArgumentException.class, () -> two.combine(1, 2, 3));
    assertThrows(IllegalArgumentException.class, () -> new LongUtil(8));
    assertThrows(IllegalArgumentException.class, () -> new LongUtil(32, 33));
  }

  @Test
  void userIdsHoldPodAndSubId() {
    long id = UserIDUtil.generateId(2, 5);
    // The expected value is 2 · 2^36 + 5 = 137438953472 + 5, so the pod id sits above the low 36
    // bits that hold the sub id.
    assertEquals(137438953477L, id);
    assertEquals(2, UserIDUtil.extractPodId(id));
    long moved = UserIDUtil.changePodId(9, id);
    assertEquals(UserIDUtil.generateId(9, 5), moved);
    // An id counts as external when its pod differs from the given pod; null is not external.
    assertTrue(UserIDUtil.isExternal(moved, 2));
    assertFalse(UserIDUtil.isExternal(id, 2));
    assertFalse(UserIDUtil.isExternal(null, 2));
    // The null entry is skipped and the pods come back as a set.
    assertEquals(Set.of(2, 9), UserIDUtil.userListToPodList(Arrays.asList(id, null, moved)));
    assertThrows(IllegalArgumentException.class, () -> UserIDUtil.generateId(2, -1));
  }
}
