/*
 * Hands out one eagerly created instance whose set is returned live, not copied, so entries added
 * to it show up on DefaultUserAgentPublisher's next getUserAgent call.
 */
package com.google.firebase.p;

import java.util.HashSet;
import java.util.Set;

/**
 * The process-wide registrar of library versions.
 */
final class GlobalLibraryVersionRegistrar {
    private static final GlobalLibraryVersionRegistrar INSTANCE = new GlobalLibraryVersionRegistrar();
    private final Set<LibraryVersion> infos = new HashSet<>();

    private GlobalLibraryVersionRegistrar() {
    }

    static GlobalLibraryVersionRegistrar getInstance() {
        return INSTANCE;
    }

    Set<LibraryVersion> getRegisteredVersions() {
        return this.infos;
    }
}
