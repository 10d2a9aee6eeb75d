package com.velsazo.framework.UI;

/**
 * A row of the drawer menu: a name and the drawable resource id of its icon.
 */
public class SCFDrawerItem {

    private String name;
    private int icon;

    public String getName() {
        return name;
    }

    public int getIcon() {
        return icon;
    }
}
