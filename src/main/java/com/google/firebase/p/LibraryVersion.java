package com.google.firebase.p;

/**
 * A library's name and version, one entry of the sets that DefaultUserAgentPublisher formats.
 */
final class LibraryVersion {
    private final String libraryName;
    private final String version;

    private LibraryVersion(String libraryName, String version) {
        this.libraryName = libraryName;
        this.version = version;
    }

    static LibraryVersion create(String libraryName, String version) {
        return new LibraryVersion(libraryName, version);
    }

    String getLibraryName() {
        return this.libraryName;
    }

    String getVersion() {
        return this.version;
    }
}
