/*
 * Replaces each forward slash in a path with the platform's file separator.
 */
package com.galvarix.gradle;

import java.io.File;

public class Util {
    public static String forOs(String path) {
        return path.replace("/", File.separator);
    }
}
