package com.velsazo.framework.content;

/**
 * A Terra content page, such as the disclaimer or privacy text. Filled by plain Gson, so the field
 * names are the JSON keys.
 */
public class SCFContent {

    private String description;

    /**
     * The text as HTML.
     */
    public String getDescription() {
        return description;
    }
}
