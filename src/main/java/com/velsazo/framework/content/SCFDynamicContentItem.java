package com.velsazo.framework.content;

/**
 * One row of a dynamic content page. Filled by plain Gson, so the field names are the JSON keys.
 * The type decides what content and link hold: "image" (content is the image url), "heading",
 * "url" (link), "mailto", "phone" and "address" (content), "page" (link is the child page id), or
 * anything else for text.
 */
public class SCFDynamicContentItem {

    private String type;
    private String title;
    private String content;
    private String link;
    /**
     * Where a downloaded image was stored on the device. Never in the JSON.
     */
    private String imageFileName;

    public String getType() {
        return type;
    }

    public String getTitle() {
        return title;
    }

    public String getContent() {
        return content;
    }

    public String getLink() {
        return link;
    }

    public void setImageFileName(String imageFileName) {
        this.imageFileName = imageFileName;
    }
}
