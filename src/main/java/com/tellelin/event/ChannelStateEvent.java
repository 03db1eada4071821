/*
 * Immutable event payload pairing a channel with a flag saying whether it is active.
 */
package com.tellelin.event;

import com.tellelin.channel.Channel;

public class ChannelStateEvent {
    public final boolean active;
    public final Channel channel;

    public ChannelStateEvent(boolean active, Channel channel) {
        this.active = active;
        this.channel = channel;
    }
}
