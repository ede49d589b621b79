package com.torrotra.tenant;

import com.google.common.annotations.VisibleForTesting;

import java.nio.ByteBuffer;
import java.util.Arrays;

import org.slf4j.MDC;

public final class TenantContext {
  public static final String TENANT_ID_MDC_KEY = "X-Tenant-Id";
  /**
   * Zero marks the empty context; createContext rejects zero and negatives so a real tenant never
   * looks empty.
   */
  private static final int EMPTY_CONTEXT_ID = 0;
  @VisibleForTesting
  static MultiTenantMode mode = new MultiTenantModeImpl();

  private final Integer externalPodId;
  private final byte[] externalPodIdAsByteArray;

  private static final ThreadLocal<TenantContext> context = new ThreadLocal<>();

  private TenantContext(int externalPodId) {
    this.externalPodId = externalPodId;

    // Bytes are reversed before the big-endian write, giving little-endian order: 1 becomes {1, 0,
    // 0, 0}.
    this.externalPodIdAsByteArray = ByteBuffer.allocate(Integer.BYTES)
        .putInt(Integer.reverseBytes(externalPodId)).array();
  }

  public static Integer getExternalPodId() {
    TenantContext internalContext = context.get();
    return internalContext != null ? internalContext.externalPodId : null;
  }

  /**
   * Provide the external pod ID as little endian byte array
   */
  public static byte[] getExternalPodIdAsByteArray() {
    TenantContext internalContext = context.get();
    // Hands out a copy so callers cannot alter the stored bytes; null when this thread has no
    // context.
    return internalContext != null ? Arrays.copyOf(internalContext.externalPodIdAsByteArray, Integer.BYTES) : null;
  }

  /**
   * @return true if configured in multi tenant mode
   */
  public static boolean isMultiTenant() {
    return mode.isMultiTenant();
  }

  /**
   * Creates a new context for the tenant specified by the given externalPodId.
   */
  public static void createContext(int externalPodId) {
    validateExternalPodId(externalPodId);

    TenantContext internalContext = new TenantContext(externalPodId);
    context.set(internalContext);

    // The MDC key is only written in multi-tenant mode, so single-tenant logs carry no tenant key.
    if (isMultiTenant()) {
      MDC.put(TENANT_ID_MDC_KEY, String.valueOf(externalPodId));
    }
  }

  /**
   * Creates a new empty context
   */
  public static void createEmptyContext() {
    TenantContext internalContext = new TenantContext(EMPTY_CONTEXT_ID);
    context.set(internalContext);

    if (isMultiTenant()) {
      MDC.put(TENANT_ID_MDC_KEY, String.valueOf(EMPTY_CONTEXT_ID));
    }
  }

  /**
   * @return true if the context for this thread is empty
   */
  public static boolean isEmptyContext() {
    TenantContext internalContext = context.get();
    // Throws NullPointerException when this thread has no context; a missing context is not
    // treated as empty.
    return internalContext.externalPodId == EMPTY_CONTEXT_ID;
  }

  /**
   * Clears context on thread local.
   */
  public static void clearContext() {
    // Removes the entry instead of setting it to null so pooled threads keep no entry.
    context.remove();

    if (isMultiTenant()) {
      MDC.remove(TENANT_ID_MDC_KEY);
    }
  }

  private static void validateExternalPodId(int externalPodId) {
    if (externalPodId <= EMPTY_CONTEXT_ID) {
      throw new IllegalArgumentException("External Pod ID must not be equal or less than zero");
    }
  }
}
