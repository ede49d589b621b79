package com.torrotra.streams;

import static org.junit.jupiter.api.Assertions.assertArrayEquals;
import static org.junit.jupiter.api.Assertions.assertEquals;

import org.junit.jupiter.api.Test;

class StreamIdTest {

  @Test
  void bothEncodingsLoadBack() {
    byte[] bytes = {(byte) 0xfb, (byte) 0xff, (byte) 0xbf, 1};
    StreamId id = new StreamId(bytes);
    assertEquals("+/+/AQ==", id.toString());
    assertEquals("-_-_AQ", id.toUrlSafeString());
    assertArrayEquals(bytes, StreamId.fromString(id.toString()).getBytes());
    assertArrayEquals(bytes, StreamId.fromString(id.toUrlSafeString()).getBytes());
  }
}
