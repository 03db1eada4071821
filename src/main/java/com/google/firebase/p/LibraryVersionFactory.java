/*
 * Builds the LibraryVersion for fromContext(): the library name is fixed when the factory is made,
 * and the version is computed from the container's Context each time create() runs.
 */
package com.google.firebase.p;

import android.content.Context;

import com.google.firebase.components.ComponentContainer;
import com.google.firebase.components.ComponentFactory;

final class LibraryVersionFactory implements ComponentFactory {
    private final String libraryName;
    private final LibraryVersionComponent.VersionExtractor versionExtractor;

    private LibraryVersionFactory(String libraryName, LibraryVersionComponent.VersionExtractor valueExtractor) {
        this.libraryName = libraryName;
        this.versionExtractor = valueExtractor;
    }

    public static ComponentFactory of(String libraryName, LibraryVersionComponent.VersionExtractor valueExtractor) {
        return new LibraryVersionFactory(libraryName, valueExtractor);
    }

    @Override
    public Object create(ComponentContainer container) {
        // A null from the extractor is stored as the version, and the publisher's StringBuilder
        // then writes it out as the text "null", giving for example "lib/null".
        return LibraryVersion.create(this.libraryName, this.versionExtractor.extract((Context) container.get(Context.class)));
    }
}
