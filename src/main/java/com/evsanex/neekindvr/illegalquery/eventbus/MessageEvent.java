package com.evsanex.neekindvr.illegalquery.eventbus;

/**
 * EventBus message of the car picker: the tapped position and its level (Constant.EVENT_SERIES or
 * Constant.EVENT_YEARS).
 */
public class MessageEvent {
    private int position;
    private String type;

    public MessageEvent(int position, String type) {
        this.position = position;
        this.type = type;
    }

    public int getPosition() {
        return position;
    }

    public String getType() {
        return type;
    }
}
