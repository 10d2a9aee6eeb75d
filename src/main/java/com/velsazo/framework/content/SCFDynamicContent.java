package com.velsazo.framework.content;

import java.util.ArrayList;

/**
 * One page of the institution's own content: a title and its rows.
 */
public class SCFDynamicContent {

    private String title;
    private ArrayList<SCFDynamicContentItem> items;

    public String getTitle() {
        return title;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    public ArrayList<SCFDynamicContentItem> getItems() {
        return items;
    }

    public void setItems(ArrayList<SCFDynamicContentItem> items) {
        this.items = items;
    }
}
