package com.google.firebase.p;

import java.util.HashSet;
import java.util.Set;

/**
 * The process-wide registrar of library versions.
 */
final class d_2 {
    private static final d_2 a = new d_2();
    private final Set<f_2> c = new HashSet<>();

    private d_2() {
    }

    static d_2 a() {
        return a;
    }

    Set<f_2> b() {
        return this.c;
    }
}
