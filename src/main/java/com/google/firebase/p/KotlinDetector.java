/*
 * Reports the version of the Kotlin runtime when its classes are on the classpath, and null when
 * they are not.
 */
package com.google.firebase.p;

public final class KotlinDetector {
    public static String detectVersion() {
        try {
            return kotlin.KotlinVersion.CURRENT.toString();
        } catch (NoClassDefFoundError unused) {
            return null;
        }
    }
}
