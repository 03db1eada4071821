package com.google.firebase.p;

import android.content.Context;

import com.google.firebase.components.ComponentContainer;
import com.google.firebase.components.ComponentFactory;

final class g_2 implements ComponentFactory {
    private final String a;
    private final h_2.a b;

    private g_2(String libraryName, h_2.a valueExtractor) {
        this.a = libraryName;
        this.b = valueExtractor;
    }

    public static ComponentFactory b(String libraryName, h_2.a valueExtractor) {
        return new g_2(libraryName, valueExtractor);
    }

    /**
     * The library name stays fixed. The value comes from applying the extractor to the Context
     * taken from the container when this factory runs.
     */
    @Override
    public Object create(ComponentContainer container) {
        return f_2.a(this.a, this.b.a((Context) container.get(Context.class)));
    }
}
