/*
 * Functional source of the tenant's own int identifier, queried by TenantIdentifierTranslator on
 * every translation.
 */
package com.torrotra.tenant;

@FunctionalInterface
public interface CurrentTenantIdentifierSupplier {
  int get();
}
