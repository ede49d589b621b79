/*
 * Default mode: multi-tenant flag from a system property, read once at class load.
 */
package com.torrotra.tenant;

class MultiTenantModeImpl implements MultiTenantMode {

  private static final boolean MULTI_TENANT =
      Boolean.parseBoolean(System.getProperty("com.torrotra.environment.multitenant", "false"));

  @Override
  public boolean isMultiTenant() {
    return MULTI_TENANT;
  }
}
