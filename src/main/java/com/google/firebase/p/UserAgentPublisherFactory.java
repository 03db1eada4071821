/*
 * Lets the component runtime build the user-agent publisher through one stateless shared factory.
 */
package com.google.firebase.p;

import com.google.firebase.components.ComponentContainer;
import com.google.firebase.components.ComponentFactory;

/**
 * Holds no state, so one shared instance serves every request for this factory.
 */
final class UserAgentPublisherFactory implements ComponentFactory {
    private static final UserAgentPublisherFactory INSTANCE = new UserAgentPublisherFactory();

    private UserAgentPublisherFactory() {
    }

    public static ComponentFactory getInstance() {
        return INSTANCE;
    }

    @Override
    public Object create(ComponentContainer container) {
        // Each call makes a new publisher from the container's LibraryVersion set and the
        // process-wide registrar.
        return new DefaultUserAgentPublisher(container.setOf(LibraryVersion.class), GlobalLibraryVersionRegistrar.getInstance());
    }
}
