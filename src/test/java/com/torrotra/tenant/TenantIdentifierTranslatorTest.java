/*
 * Checks that the translator maps between the local tenant id 5 and the id 7 by which foreign
 * tenants know this tenant, for tenant ids and for user ids whose pod part holds that tenant id,
 * while ids of any other tenant pass through both ways unchanged.
 */
package com.torrotra.tenant;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertSame;

import com.torrotra.util.UserIDUtil;

import java.util.Set;

import org.junit.jupiter.api.Test;

class TenantIdentifierTranslatorTest {

  /**
   * The first supplier gives the local id and the second gives the id shown to foreign tenants, as
   * the first assertion below confirms.
   */
  private final TenantIdentifierTranslator translator = new TenantIdentifierTranslator(() -> 5, () -> 7);

  @Test
  void tenantAndUserIdsAreTranslated() {
    assertEquals(7, translator.myTenantIdentifierForForeignTenants());
    assertEquals(5, translator.translateTenantIdentifierFromForeignTenantIntoIdentifierKnownByMe(7));
    // The id 9 matches neither supplier, so it is returned as given.
    assertEquals(9, translator.translateTenantIdentifierFromForeignTenantIntoIdentifierKnownByMe(9));

    // All three ids use `generateId`, and local and outgoing share sub id 1000, so only their pod
    // part differs.
    long local = UserIDUtil.generateId(5, 1000);
    long outgoing = UserIDUtil.generateId(7, 1000);
    long external = UserIDUtil.generateId(9, 3);
    assertEquals(outgoing, translator.translateUserIdentifierForForeignTenants(local));
    assertEquals(local, translator.translateUserIdentifierFromForeignTenantIntoIdentifierKnownByMe(outgoing));
    assertEquals(external, translator.translateUserIdentifierForForeignTenants(external));
    assertEquals(external, translator.translateUserIdentifierFromForeignTenantIntoIdentifierKnownByMe(external));

    assertEquals(Set.of(outgoing, external), translator.translateUserIdentifiersForForeignTenants(Set.of(local, external)));
    assertEquals(Set.of(local, external),
        translator.translateUserIdentifiersFromForeignTenantIntoIdentifiersKnownByMe(Set.of(outgoing, external)));
  }

  @Test
  void equalIdsNeedNoTranslation() {
    TenantIdentifierTranslator same = new TenantIdentifierTranslator(() -> 5, () -> 5);
    Set<Long> ids = Set.of(UserIDUtil.generateId(5, 1));
    // `assertSame` expects the very same Set instance back when both suppliers agree, not an equal
    // copy.
    assertSame(ids, same.translateUserIdentifiersForForeignTenants(ids));
    assertSame(ids, same.translateUserIdentifiersFromForeignTenantIntoIdentifiersKnownByMe(ids));
  }
}
