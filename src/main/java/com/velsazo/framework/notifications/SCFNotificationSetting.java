/*
 * Keeps one push notification kind's id, type id, name and on-off state in plain fields.
 */
package com.velsazo.framework.notifications;

/**
 * One kind of push notification that the user can switch on or off.
 */
public class SCFNotificationSetting {

    private int id;
    private int typeId;
    private String name;
    private boolean enabled;

    public int getId() {
        return id;
    }

    /**
     * Takes a boxed Integer that is unboxed into the int field, so passing null throws a
     * NullPointerException; setTypeId and setEnabled unbox the same way.
     */
    public void setId(Integer id) {
        this.id = id;
    }

    public int getTypeId() {
        return typeId;
    }

    public void setTypeId(Integer typeId) {
        this.typeId = typeId;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public boolean isEnabled() {
        return enabled;
    }

    public void setEnabled(Boolean enabled) {
        this.enabled = enabled;
    }
}
