package com.vivo.unionsdk.entity;

import com.vivo.unionsdk.network.DataEntity;

/**
 * Answer of the attribution request: code, msg and the channel of the package.
 */
public class ChannelEntity extends DataEntity {
    private String msg;
    private String channel;

    public String getMsg() {
        return msg;
    }

    public void setMsg(String msg) {
        this.msg = msg;
    }

    public String getChannel() {
        return channel;
    }

    public void setChannel(String channel) {
        this.channel = channel;
    }
}
