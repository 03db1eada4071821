package com.google.firebase.p;

import android.content.Context;

import com.google.firebase.components.Component;
import com.google.firebase.components.Dependency;

public class h_2 {

    public interface a<T> {
        String a(T t);
    }

    /**
     * Use this when both name and value are known up front. The component has no dependencies.
     */
    public static Component<?> a(String libraryName, String version) {
        return Component.intoSet(f_2.a(libraryName, version), f_2.class);
    }

    /**
     * Use this for values only available at runtime. It requires a Context, and the extractor runs
     * when the component is built.
     */
    public static Component<?> b(String libraryName, a<Context> valueExtractor) {
        Component.Builder builder = Component.intoSetBuilder(f_2.class);
        builder.add(Dependency.required(Context.class));
        builder.factory(g_2.b(libraryName, valueExtractor));
        return builder.build();
    }
}
