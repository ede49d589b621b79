package com.torrotra.util;

import java.io.IOException;
import java.io.InputStream;
import java.net.URL;
import java.util.Enumeration;
import java.util.jar.Attributes;
import java.util.jar.Manifest;

import javax.servlet.ServletContext;

import org.apache.commons.io.IOUtils;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class VersionChecker {
    
    private static final Logger LOG = LoggerFactory.getLogger(VersionChecker.class);
    
    public static final int NO_JARS = 0;
    
    public static final int DEPENDENT_JARS = 1;
    
    /**
     * Equals 3, so it also sets the DEPENDENT_JARS bit; readResourceAttributes tests the 2 bit
     * with "> 1".
     */
    public static final int SPECIFIC_JARS = DEPENDENT_JARS | 2;
    
    public static final int SYMPHONY_VERSION_ONLY = 16;
    
    /**
     * Returns a list of properties strings which are added to the version
     * string, not all properties are available for all build types so values
     * may vary from the expectation of the property.
     * <p>
     * Manifests are read from the class path and from the context provided
     * by the calling webapp
     */
    public static final String[] properties = {
            "Implementation-Vendor-Id",
            "Implementation-Vendor",
            "Implementation-GitHash",
            "Implementation-Title",
            "Implementation-Version",
            "Implementation-Build",
            "Symphony-Version",
            "Implementation-Branch",
            "Built-By",
            "Build-Jdk",
            "Created-By",
            "Archiver-Version"
    };
    
    /**
     * Collects the given manifest properties from the class path manifests
     * and from the manifest of the given context, as selected by the options.
     * 
     * @return A string representation of the version of this application based
     *         on the values found in the jar manifest file.
     */
    public static String getVersion(ServletContext context, int options, String... properties) {
        try {
            if (properties.length == 0) {
                properties = VersionChecker.properties;
            }
            StringBuilder sb = new StringBuilder();
            sb.append("[");
            // Reads every manifest visible to the context class loader, in its resource order.
            if ((options & DEPENDENT_JARS) > 0) {
                Enumeration<URL> resources = Thread.currentThread().getContextClassLoader()
                        .getResources("META-INF/MANIFEST.MF");
                while (resources.hasMoreElements()) {
                    StringBuilder resourceAttributes = readResourceAttributes(resources.nextElement().openStream(), options, properties);
                    // In this mode the first manifest that yields a value ends the search, and
                    // that value is returned without brackets.
                    if ((options & SYMPHONY_VERSION_ONLY) > 0) {
                        if (resourceAttributes != null && resourceAttributes.length() != 0) {
                            return resourceAttributes.toString();
                        }
                    }
                    sb.append(resourceAttributes);
                }
            }
            // The context manifest is appended after the class path ones. In version-only mode its
            // value comes back in brackets, e.g. "[1.2.3]".
            // A context without a manifest adds nothing.
            InputStream contextManifest = context == null ? null : context.getResourceAsStream("/META-INF/MANIFEST.MF");
            if (contextManifest != null) {
                // Now read the core version
                StringBuilder resourceAttributes = readResourceAttributes(
                        contextManifest, options, properties);
                sb.append(resourceAttributes);
            }
            // Each manifest block ends with "},", so the last comma is removed. If nothing was
            // added, the last character is "[" and the result is "[]".
            if (sb.charAt(sb.length() - 1) == ',') {
                // Tidy-up
                sb.delete(sb.length() - 1, sb.length());
            }
            sb.append("]");
            return sb.toString();
        } catch (IOException e) {
            // Ignore, no version info...
            LOG.warn("Could not read versions", e);
        }
        return "[]";
    }
    
    /**
     * Reads the manifest found by the thread context class loader and returns
     * its properties.
     * 
     * @param options
     * @return
     */
    public static String getVersion(int options) {
        // Any failure is logged and reported as "[]".
        try {
            InputStream inputStream = Thread.currentThread()
                    .getContextClassLoader()
                    .getResourceAsStream("META-INF/MANIFEST.MF");
            StringBuilder sb = new StringBuilder();
            sb.append("[");
            if (inputStream != null) {
                StringBuilder resourceAttributes = readResourceAttributes(inputStream, options, properties);
                sb.append(resourceAttributes);
            }
            if (sb.charAt(sb.length() - 1) == ',') {
                // Tidy-up
                sb.delete(sb.length() - 1, sb.length());
            }
            sb.append("]");
            return sb.toString();
        } catch (Exception e) {
            // Ignore, no version info...
            LOG.warn("Could not read versions", e);
        }
        return "[]";
    }
    
    /**
     * Returns one "{...}," block, or an empty builder when the jar is filtered out or has no
     * values. In version-only mode it returns the bare value. The stream is always closed.
     */
    private static StringBuilder readResourceAttributes(InputStream stream, int options, String... properties) {
        StringBuilder sb = new StringBuilder();
        try {
            Manifest manifest = new Manifest(stream);
            Attributes attr = manifest.getMainAttributes();
            String id = attr.getValue("Implementation-Vendor-Id");
            // When the 2 bit is set, only manifests whose vendor id starts with the core prefix
            // count; a missing vendor id is skipped.
            if ((options & SPECIFIC_JARS) > 1) {
                String idLowered = id == null ? null : id.toLowerCase();
                if (idLowered == null || !idLowered.startsWith("com.torrotra.sbe.core")) {
                    // skip non-com.torrotra.sbe.core
                    return sb;
                }
            }
            sb.append("{");
            boolean added = false;
            for (String prop : properties) {
                String value = attr.getValue(prop);
                // A literal "NULL" in any case counts as absent. Quotes are stripped so values
                // cannot break the quoted output.
                if (value == null || value.equalsIgnoreCase("NULL")) {
                    value = "";
                }
                value = value.replaceAll("\"", "");
                if (value.trim().length() != 0) {
                    if ((options & SYMPHONY_VERSION_ONLY) > 0) {
                        if (value != null && value.length() != 0) {
                            return new StringBuilder(value);
                        }
                    }
                    added = true;
                    sb.append("\"").append(prop).append("\"")
                            .append(":")
                            .append("\"")
                            .append(value)
                            .append("\",");
                }
            }
            // Removes the comma after the last property. If none was added, this removes the "{"
            // instead, leaving the builder empty.
            sb.delete(sb.length() - 1, sb.length());
            if (added) {
                sb.append("},");
            }
        } catch (IOException e) {
            // Ignore, no version info...
            LOG.warn("Could not read versions", e);
        } finally {
            IOUtils.closeQuietly(stream);
        }
        return sb;
    }
    
    /**
     * Gets the current version string, containing the Symphony specific
     * information
     * 
     * @return
     */
    public static String getVersionString() {
        // The options total 19, so class path manifests are also scanned. The first core jar's
        // Implementation-Version is returned bare.
        return getVersion(null, NO_JARS | SPECIFIC_JARS | SYMPHONY_VERSION_ONLY, "Implementation-Version");
    }
    
    public static String getVersionString(ServletContext context) {
        return getVersion(context, NO_JARS | SPECIFIC_JARS | SYMPHONY_VERSION_ONLY, "Implementation-Version");
    }
}
