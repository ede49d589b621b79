/*
 * Parses a dotted version string into major, minor and patch numbers plus an optional snapshot
 * flag or release number, and exposes them through getters. Only the static getInstance builds
 * objects: it splits and parses the text, then fills a fresh instance through private setters.
 * Parse failures are logged and rethrown rather than turned into a default.
 */
package com.torrotra.util;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * Parses version strings of the following formats:
 * <p>
 * Major.Minor.Patch
 * <p>
 * Major.Minor.Patch-SNAPSHOT
 * <p>
 * Major.Minor.Patch-[R]Release
 */
public class VersionControl {
    
    private static final Logger LOGGER = LoggerFactory.getLogger(VersionControl.class);
    
    /**
     * Holds the upper-cased form, not the caller's text.
     */
    private final String versionString;
    
    private int majorVersion = 0;
    
    private int minorVersion = 0;
    
    private int patch = 0;
    
    /**
     * Stays -1 unless a release suffix was parsed; hasReleaseVersion tells that case apart.
     */
    private int releaseVersion = -1;
    
    private boolean hasReleaseVersion = false;
    
    private boolean snapShot = false;
    
    private static final String SNAPSHOT = "-SNAPSHOT";
    
    public static VersionControl getInstance(String versionString) {
        VersionControl ret;
        try {
            if (versionString == null) {
                LOGGER.error("No version specified so the version will be 0.0.0");
                // The null case is thrown into the outer catch so it gets the same logging as
                // parse errors.
                throw new NullPointerException("The version string is null");
            }
            // Upper-casing lets a lower-case suffix such as -snapshot match SNAPSHOT.
            versionString = versionString.toUpperCase();
            String[] parts = versionString.split("\\.");
            if (parts.length < 3) {
                String errMsg = String.format("Version '%s' is not in correct format", versionString);
                LOGGER.error(errMsg);
                throw new IllegalStateException(errMsg);
            }
            
            try {
                int majorVersion = Integer.valueOf(parts[0]);
                int minorVersion = Integer.valueOf(parts[1]);
                boolean snapshot = false;
                int releaseVersion = -1;
                int patch;
                if (parts[2].contains(SNAPSHOT)) {
                    snapshot = true;
                    // The patch is the text before -SNAPSHOT, e.g. 2.0.7-SNAPSHOT gives patch 7
                    // and no release number.
                    patch = Integer.valueOf(parts[2].substring(0, parts[2].indexOf(SNAPSHOT)));
                } else if (parts[2].contains("-")) {
                    // Format: 1.18.0-R2 or 1.18.0-2
                    String[] tokens = parts[2].split("-");
                    patch = Integer.parseInt(tokens[0]);
                    // A trailing dash leaves only one token, so 1.2.3- gives patch 3 with no
                    // release number.
                    if (tokens.length > 1) {
                        // An R prefix is dropped before parsing, e.g. 1.18.0-R2 and 1.18.0-2 both
                        // give release 2.
                        if (tokens[1].toLowerCase().startsWith("r")) {
                            releaseVersion = Integer.parseInt(tokens[1].substring(1));
                        } else {
                            releaseVersion = Integer.parseInt(tokens[1]);
                        }
                    }
                } else {
                    patch = Integer.valueOf(parts[2]);
                }
                ret =  new VersionControl(versionString);
                ret.setMajorVersion(majorVersion);
                ret.setMinorVersion(minorVersion);
                ret.setPatch(patch);
                ret.setSnapShot(snapshot);
                // Only a parsed release sets hasReleaseVersion; the -1 default leaves it false.
                if (releaseVersion >= 0) {
                    ret.setReleaseVersion(releaseVersion);
                }
            } catch (NumberFormatException e) {
                String errMsg = String.format("Version '%s' is not in correct format", versionString);
                LOGGER.error(errMsg);
                // Rethrown with the whole version in the message, then caught by the outer
                // handler, logged again and rethrown unchanged.
                throw new NumberFormatException(errMsg);
            }
            
        } catch (IllegalStateException | NumberFormatException | NullPointerException e) {
            LOGGER.error("Exception during building an object of VersionControl from the input string ({})", versionString == null ? "" : versionString, e);
            throw e;
        }
        return ret;
        
    }
    
    private VersionControl(String versionString) {
        this.versionString = versionString;
    }
    
    public int getMajorVersion() {
        return majorVersion;
    }
    
    public int getMinorVersion() {
        return minorVersion;
    }
    
    public int getPatch() {
        return patch;
    }
    
    public int getReleaseVersion() {
        return releaseVersion;
    }
    
    protected boolean hasReleaseVersion() {
        return hasReleaseVersion;
    }
    
    public String getVersionString() {
        return versionString;
    }
    
    private void setMajorVersion(int majorVersion) {
        this.majorVersion = majorVersion;
    }
    
    private void setMinorVersion(int minorVersion) {
        this.minorVersion = minorVersion;
    }
    
    private void setPatch(int patch) {
        this.patch = patch;
    }
    
    private void setReleaseVersion(int releaseVersion) {
        this.releaseVersion = releaseVersion;
        this.hasReleaseVersion = true;
    }
    
    public boolean isSnapShot() {
        return snapShot;
    }
    
    public void setSnapShot(boolean snapShot) {
        this.snapShot = snapShot;
    }

    /**
     * Check if version is supported (major version other than 0, or 0.13 and later)
     *
     * @return true, in case of supported version. Otherwise, return false
     */
    public boolean isSupportedVersion() {
        // Any non-zero major passes; with major 0 the minor must be at least 13, e.g. 0.12.x fails
        // and 0.13.0 passes.
        return this.majorVersion != 0 || this.minorVersion >= 13;
    }
}
