/*
 * Turns sets of LibraryVersion entries into a user-agent string of name/version tokens separated
 * by spaces, and declares the component that supplies it. component() asks the container for the
 * set of every registered LibraryVersion and hands construction to UserAgentPublisherFactory. The
 * constructor's formatted text stays fixed for the object's life, while the registrar's set is
 * read anew on each call.
 */
package com.google.firebase.p;

import com.google.firebase.components.Component;
import com.google.firebase.components.Dependency;
import com.google.firebase.platforminfo.UserAgentPublisher;

import java.util.Iterator;
import java.util.Set;

/**
 * Builds its string from two sources. The set passed in is formatted once, at construction. The
 * registrar's set is formatted again on every call to getUserAgent().
 */
public class DefaultUserAgentPublisher implements UserAgentPublisher {
    private final GlobalLibraryVersionRegistrar registrar;
    private final String componentUserAgent;

    DefaultUserAgentPublisher(Set<LibraryVersion> set, GlobalLibraryVersionRegistrar registrar) {
        this.componentUserAgent = toUserAgent(set);
        this.registrar = registrar;
    }

    public static Component<UserAgentPublisher> component() {
        Component.Builder builder = Component.builder(UserAgentPublisher.class);
        builder.add(Dependency.setOf(LibraryVersion.class));
        builder.factory(UserAgentPublisherFactory.getInstance());
        return builder.build();
    }

    /**
     * Tokens follow the set's iterator order, and a space goes only between tokens, so entries (a,
     * 1) and (b, 2) give "a/1 b/2" and an empty set gives no characters at all.
     */
    private static String toUserAgent(Set<LibraryVersion> set) {
        StringBuilder sb = new StringBuilder();
        Iterator<LibraryVersion> it = set.iterator();
        while (it.hasNext()) {
            LibraryVersion next = it.next();
            sb.append(next.getLibraryName());
            sb.append('/');
            sb.append(next.getVersion());
            if (it.hasNext()) {
                sb.append(' ');
            }
        }
        return sb.toString();
    }

    @Override
    public String getUserAgent() {
        // Returning early here keeps a separator space from trailing the component part when the
        // registrar holds nothing.
        if (this.registrar.getRegisteredVersions().isEmpty()) {
            return this.componentUserAgent;
        }
        return this.componentUserAgent + " " + toUserAgent(this.registrar.getRegisteredVersions());
    }
}
