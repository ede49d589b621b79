/*
 * Reports whether multi-tenant mode is on; TenantContext holds a replaceable instance.
 */
package com.torrotra.tenant;

interface MultiTenantMode {
  boolean isMultiTenant();
}
