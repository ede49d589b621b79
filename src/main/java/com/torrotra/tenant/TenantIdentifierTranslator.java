package com.torrotra.tenant;

import com.torrotra.util.UserIDUtil;

import java.util.Set;
import java.util.function.IntSupplier;
import java.util.stream.Collectors;

import lombok.AllArgsConstructor;

@AllArgsConstructor
public class TenantIdentifierTranslator {

  /**
   * Both suppliers are read on every call, never cached, so their values may differ between calls.
   * Lombok's constructor takes them in field order: local identifier first, foreign-facing second.
   */
  private final CurrentTenantIdentifierSupplier myTenantIdentifierKnownByMeSupplier;

  private final IntSupplier myTenantIdentifierKnownByForeignTenantsSupplier;

  /**
   * Provides the value that I send to foreign tenants to indicate who I am
   */
  public int myTenantIdentifierForForeignTenants() {
    return myTenantIdentifierKnownByForeignTenantsSupplier.getAsInt();
  }

  /**
   * Translates the given value that a foreign tenant sent to indicate some resource that exists in my context
   */
  public int translateTenantIdentifierFromForeignTenantIntoIdentifierKnownByMe(int tenantIdentifierFromForeignTenant) {
    // Only this tenant's foreign-facing identifier is mapped back; any other tenant's identifier
    // passes through. Example: local 5, foreign-facing 7: 7 becomes 5 and 9 stays 9.
    return translationRequiredForCurrentTenant() && tenantIdentifierFromForeignTenant == myTenantIdentifierKnownByForeignTenantsSupplier.getAsInt()
        ? myTenantIdentifierKnownByMeSupplier.get()
        : tenantIdentifierFromForeignTenant;
  }

  /**
   * Translates local user identifiers to values that can safely be sent to other tenants
   */
  public long translateUserIdentifierForForeignTenants(long userIdentifierKnownByMe) {
    // Ids that UserIDUtil counts as external to my local identifier pass through; the rest go
    // through changePodId with the foreign-facing identifier.
    return translationRequiredForCurrentTenant() && !UserIDUtil.isExternal(userIdentifierKnownByMe, myTenantIdentifierKnownByMeSupplier.get())
        ? UserIDUtil.changePodId(myTenantIdentifierKnownByForeignTenantsSupplier.getAsInt(), userIdentifierKnownByMe)
        : userIdentifierKnownByMe;
  }

  /**
   * Translates local user identifiers to values that can safely be sent to other tenants
   */
  public Set<Long> translateUserIdentifiersForForeignTenants(Set<Long> userIdentifiersKnownByMe) {
    if (!translationRequiredForCurrentTenant()) {
      return userIdentifiersKnownByMe;
    }

    // Collected into a new set, so ids that map to the same value collapse and the result can be
    // smaller than the input.
    return userIdentifiersKnownByMe.stream()
        .map(uid -> UserIDUtil.isExternal(uid, myTenantIdentifierKnownByMeSupplier.get())
            ? uid
            : UserIDUtil.changePodId(myTenantIdentifierKnownByForeignTenantsSupplier.getAsInt(), uid))
        .collect(Collectors.toSet());
  }

  /**
   * Translates the user id for a foreign tenant to be known in my context
   */
  public long translateUserIdentifierFromForeignTenantIntoIdentifierKnownByMe(long userIdentifierFromForeignTenant) {
    // Mirror of the outgoing case: the external check uses the foreign-facing identifier and the
    // rewrite uses the local one.
    return translationRequiredForCurrentTenant() && !UserIDUtil.isExternal(userIdentifierFromForeignTenant, myTenantIdentifierKnownByForeignTenantsSupplier.getAsInt())
        ? UserIDUtil.changePodId(myTenantIdentifierKnownByMeSupplier.get(), userIdentifierFromForeignTenant)
        : userIdentifierFromForeignTenant;
  }

  /**
   * Translates the user ids for a foreign tenant to be known in my context
   */
  public Set<Long> translateUserIdentifiersFromForeignTenantIntoIdentifiersKnownByMe(Set<Long> userIdentifiersFromForeignTenant) {
    if (!translationRequiredForCurrentTenant()) {
      return userIdentifiersFromForeignTenant;
    }

    return userIdentifiersFromForeignTenant.stream()
        .map(uid -> UserIDUtil.isExternal(uid, myTenantIdentifierKnownByForeignTenantsSupplier.getAsInt())
            ? uid
            : UserIDUtil.changePodId(myTenantIdentifierKnownByMeSupplier.get(), uid))
        .collect(Collectors.toSet());
  }

  /**
   * Indicates whether the identifier known by me differs from the one known by foreign tenants,
   * in which case translation is needed.
   */
  private boolean translationRequiredForCurrentTenant() {
    // When both identifiers are equal every translation is the identity and the set methods return
    // the same Set instance they were given.
    return myTenantIdentifierKnownByMeSupplier.get() != myTenantIdentifierKnownByForeignTenantsSupplier.getAsInt();
  }
}
