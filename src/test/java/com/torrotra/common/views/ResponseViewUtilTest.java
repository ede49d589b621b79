package com.torrotra.common.views;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertThrows;

import org.junit.jupiter.api.Test;

class ResponseViewUtilTest {

  @Test
  void viewNamesResolve() {
    assertEquals(ResponseViews.Mobile.class, ResponseViewUtil.resolveView(" mobile "));
    assertEquals(ResponseViews.Desktop.class, ResponseViewUtil.resolveView("Desktop"));
    assertNull(ResponseViewUtil.resolveView("  "));
    assertThrows(IllegalArgumentException.class, () -> ResponseViewUtil.resolveView("tablet"));
  }
}
