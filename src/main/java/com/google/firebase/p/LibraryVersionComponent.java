/*
 * Offers two ways to add a LibraryVersion to the set the user-agent publisher collects: create()
 * with a fixed version, or fromContext() with a version that a caller's extractor computes through
 * LibraryVersionFactory once the container supplies a Context.
 */
package com.google.firebase.p;

import android.content.Context;

import com.google.firebase.components.Component;
import com.google.firebase.components.Dependency;

public class LibraryVersionComponent {

    public interface VersionExtractor<T> {
        String extract(T t);
    }

    public static Component<?> create(String libraryName, String version) {
        return Component.intoSet(LibraryVersion.create(libraryName, version), LibraryVersion.class);
    }

    public static Component<?> fromContext(String libraryName, VersionExtractor<Context> valueExtractor) {
        Component.Builder builder = Component.intoSetBuilder(LibraryVersion.class);
        builder.add(Dependency.required(Context.class));
        builder.factory(LibraryVersionFactory.of(libraryName, valueExtractor));
        return builder.build();
    }
}
