package com.google.firebase.p;

/**
 * A library's name and version, one entry of the sets that c_2 formats.
 */
final class f_2 {
    private final String a;
    private final String b;

    private f_2(String libraryName, String version) {
        this.a = libraryName;
        this.b = version;
    }

    static f_2 a(String libraryName, String version) {
        return new f_2(libraryName, version);
    }

    String b() {
        return this.a;
    }

    String c() {
        return this.b;
    }
}
