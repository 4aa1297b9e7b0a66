package com.dalrolio.ecg.chat.core.event;

/**
 * Posted after the group name was changed.
 */
public class UpdateGroupNameEvent {
    private final String name;

    public UpdateGroupNameEvent(String name) {
        this.name = name;
    }

    public String getName() {
        return name;
    }
}
