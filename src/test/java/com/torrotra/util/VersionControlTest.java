/*
 * Checks that `VersionControl.getInstance` parses major.minor.patch with an optional suffix,
 * marking a snapshot or a release number, that malformed input throws, and where supported
 * versions begin.
 */
package com.torrotra.util;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertThrows;
import static org.junit.jupiter.api.Assertions.assertTrue;

import org.junit.jupiter.api.Test;

class VersionControlTest {

  @Test
  void versionStringsParse() {
    VersionControl plain = VersionControl.getInstance("1.18.3");
    assertEquals(1, plain.getMajorVersion());
    assertEquals(18, plain.getMinorVersion());
    assertEquals(3, plain.getPatch());
    // Without a suffix the release version is -1 and `hasReleaseVersion` is false.
    assertEquals(-1, plain.getReleaseVersion());
    assertFalse(plain.hasReleaseVersion());
    assertFalse(plain.isSnapShot());

    // The "-snapshot" suffix sets the snapshot flag and leaves the patch at 0.
    VersionControl snapshot = VersionControl.getInstance("1.18.0-snapshot");
    assertTrue(snapshot.isSnapShot());
    assertEquals(0, snapshot.getPatch());
    // "-R2" and a bare "-2" both count as a release number.
    assertEquals(2, VersionControl.getInstance("1.18.0-R2").getReleaseVersion());
    assertTrue(VersionControl.getInstance("1.18.0-2").hasReleaseVersion());
  }

  @Test
  void malformedVersionsThrow() {
    // Two parts give `IllegalStateException`, non-numeric parts give `NumberFormatException` and
    // null gives `NullPointerException`.
    assertThrows(IllegalStateException.class, () -> VersionControl.getInstance("1.2"));
    assertThrows(NumberFormatException.class, () -> VersionControl.getInstance("a.b.c"));
    assertThrows(NullPointerException.class, () -> VersionControl.getInstance(null));
  }

  @Test
  void supportedFromZeroThirteen() {
    // The boundary is 0.13.0, and 1.0.0 passes even though its minor is 0.
    assertFalse(VersionControl.getInstance("0.12.9").isSupportedVersion());
    assertTrue(VersionControl.getInstance("0.13.0").isSupportedVersion());
    assertTrue(VersionControl.getInstance("1.0.0").isSupportedVersion());
  }
}
