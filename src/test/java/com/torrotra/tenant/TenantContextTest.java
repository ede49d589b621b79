package com.torrotra.tenant;

import static org.junit.jupiter.api.Assertions.assertArrayEquals;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertThrows;
import static org.junit.jupiter.api.Assertions.assertTrue;

import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.Test;
import org.slf4j.MDC;

class TenantContextTest {

  @AfterEach
  void clear() {
    TenantContext.clearContext();
  }

  @Test
  void contextHoldsThePodId() {
    TenantContext.createContext(42);
    assertEquals(42, TenantContext.getExternalPodId());
    byte[] bytes = TenantContext.getExternalPodIdAsByteArray();
    assertArrayEquals(new byte[] {42, 0, 0, 0}, bytes);
    bytes[0] = 1;
    assertEquals(42, TenantContext.getExternalPodIdAsByteArray()[0]);

    TenantContext.createEmptyContext();
    assertTrue(TenantContext.isEmptyContext());
    assertThrows(IllegalArgumentException.class, () -> TenantContext.createContext(0));
    assertThrows(IllegalArgumentException.class, () -> TenantContext.createContext(-1));

    TenantContext.clearContext();
    assertNull(TenantContext.getExternalPodId());
    assertNull(TenantContext.getExternalPodIdAsByteArray());
  }

  @Test
  void multiTenantModeKeepsThePodIdInTheMdc() {
    MultiTenantMode original = TenantContext.mode;
    TenantContext.mode = () -> true;
    try {
      TenantContext.createContext(42);
      assertEquals("42", MDC.get(TenantContext.TENANT_ID_MDC_KEY));
      TenantContext.clearContext();
      assertNull(MDC.get(TenantContext.TENANT_ID_MDC_KEY));
    } finally {
      TenantContext.mode = original;
    }
  }
}
