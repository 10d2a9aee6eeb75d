package com.velsazo.framework.messaging;

/**
 * A message from the server, shown once in a dialog. The type is the screen it is meant for.
 */
public class SCFMessage {

    private int type;
    private String title;
    private String description;

    public int getType() {
        return type;
    }

    public void setType(int type) {
        this.type = type;
    }

    public String getTitle() {
        return title;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    public String getDescription() {
        return description;
    }

    public void setDescription(String description) {
        this.description = description;
    }

    /**
     * Equal when type, title and description are all the same.
     */
    public boolean isEqualToMessage(SCFMessage message) {
        return message != null
                && type == message.type
                && (title == null ? message.title == null : title.equals(message.title))
                && (description == null ? message.description == null : description.equals(message.description));
    }
}
