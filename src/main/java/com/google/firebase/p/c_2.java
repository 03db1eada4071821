package com.google.firebase.p;

import com.google.firebase.components.Component;
import com.google.firebase.components.Dependency;

import java.util.Iterator;
import java.util.Set;

/**
 * Builds its string from two sources. The set passed in is formatted once, at construction. The
 * registrar's set is formatted again on every call to a().
 */
public class c_2 implements i_2 {
    private final d_2 b;
    private final String a;

    c_2(Set<f_2> set, d_2 registrar) {
        this.a = d(set);
        this.b = registrar;
    }

    public static Component<i_2> b() {
        Component.Builder builder = Component.builder(i_2.class);
        builder.add(Dependency.setOf(f_2.class));
        builder.factory(b_2.b());
        return builder.build();
    }

    /**
     * Writes each entry as two values joined by '/', with single spaces between entries and none
     * at the end. An empty set gives an empty string.
     */
    private static String d(Set<f_2> set) {
        StringBuilder sb = new StringBuilder();
        Iterator<f_2> it = set.iterator();
        while (it.hasNext()) {
            f_2 next = it.next();
            sb.append(next.b());
            sb.append('/');
            sb.append(next.c());
            if (it.hasNext()) {
                sb.append(' ');
            }
        }
        return sb.toString();
    }

    @Override
    public String a() {
        // Skipping the empty case keeps the result free of a trailing space. Otherwise the
        // registrar's part follows the fixed part after one space.
        if (this.b.b().isEmpty()) {
            return this.a;
        }
        return this.a + " " + d(this.b.b());
    }
}
