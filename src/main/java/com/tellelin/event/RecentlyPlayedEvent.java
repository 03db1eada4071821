/*
 * Event posted after a tapped channel is written to Recently.
 */
package com.tellelin.event;

import com.tellelin.channel.Channel;

public class RecentlyPlayedEvent {
    public final Channel channel;

    public RecentlyPlayedEvent(Channel channel) {
        this.channel = channel;
    }
}
