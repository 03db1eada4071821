/*
 * Field-less event posted after ConsentDialog stores a consent status.
 */
package com.tellelin.event;

@SuppressWarnings("unused")
public class ConsentUpdatedEvent {

    public ConsentUpdatedEvent() {
    }
}
