/*
 * One list row: type 1 is an ad with no channel, and type 2 is a channel.
 */
package com.tellelin.model;

import com.tellelin.channel.Channel;

public class ListItem {

    public Channel channel;
    public int type;

    public Channel getChannel() {
        return channel;
    }

}
