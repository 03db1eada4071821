/*
 * Event posted when a favourite is toggled, with its new state and name.
 */
package com.tellelin.event;

public class FavouriteToggledEvent {
    public final boolean favourite;
    public final String name;

    public FavouriteToggledEvent(boolean favourite, String name) {
        this.favourite = favourite;
        this.name = name;
    }
}
