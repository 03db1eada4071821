package com.google.firebase.p;

public final class e_2 {
    public static String a() {
        try {
            return kotlin.KotlinVersion.CURRENT.toString();
        } catch (NoClassDefFoundError unused) {
            // Returns null when the referenced class is absent at runtime, rather than throwing.
            return null;
        }
    }
}
