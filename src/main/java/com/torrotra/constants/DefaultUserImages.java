/*
 * Holds the relative paths of the default avatar images, keyed by size label: 50, 150, 500, 600
 * and orig. The map is filled once in the static block and wrapped as unmodifiable, so a put on
 * the getDefaultImages result throws. URL_DEFAULT and URL_DEFAULT_SMALL repeat the 150 and 50
 * entries as separate literals.
 */
package com.torrotra.constants;

import java.util.Collections;
import java.util.HashMap;
import java.util.Map;

public class DefaultUserImages {
    
    public final static String URL_DEFAULT = "../avatars/static/150/default.png";
    public final static String URL_DEFAULT_SMALL = "../avatars/static/50/default.png";
    
    private final static Map<String, String> defaultImages;
    
    static {
        final Map<String, String> aMap = new HashMap<String, String>(5);
        aMap.put("50", "../avatars/static/50/default.png");
        aMap.put("150", "../avatars/static/150/default.png");
        aMap.put("500", "../avatars/static/500/default.png");
        aMap.put("600", "../avatars/static/600/default.png");
        aMap.put("orig", "../avatars/static/orig/default.png");
        defaultImages = Collections.unmodifiableMap(aMap);
    }

    public static Map<String, String> getDefaultImages() {
        return defaultImages;
    }
}
