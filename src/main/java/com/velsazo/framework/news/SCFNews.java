/*
 * Carries a news item as plain fields behind getters and setters, none of which validates or
 * copies its input. Values are stored exactly as passed and read back unchanged.
 */
package com.velsazo.framework.news;

import java.io.Serializable;

/**
 * A news item. SCFEventCalendar extends it, so events share title, texts, image and author.
 */
public class SCFNews implements Serializable {

    private int id;
    private String title;
    private String subTitle;
    private String description;
    private String imageUrl;
    /**
     * Kept as the raw string; nothing here parses it or checks its format.
     */
    private String datePublished;
    private String author;
    /**
     * Primitive, so an item whose flag was never set reads as not highlighted.
     */
    private boolean highlighted;
    /**
     * Holds the very array passed to setCategory, not a copy, so later changes a caller makes to
     * that array show through here.
     */
    private String[] category;

    public int getId() {
        return id;
    }

    public void setId(int id) {
        this.id = id;
    }

    public String getTitle() {
        return title;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    public String getSubTitle() {
        return subTitle;
    }

    public void setSubTitle(String subTitle) {
        this.subTitle = subTitle;
    }

    /**
     * HTML.
     */
    public String getDescription() {
        return description;
    }

    public void setDescription(String description) {
        this.description = description;
    }

    public String getImageUrl() {
        return imageUrl;
    }

    public void setImageUrl(String imageUrl) {
        this.imageUrl = imageUrl;
    }

    public String getDatePublished() {
        return datePublished;
    }

    public void setDatePublished(String datePublished) {
        this.datePublished = datePublished;
    }

    public String getAuthor() {
        return author;
    }

    public void setAuthor(String author) {
        this.author = author;
    }

    public boolean isHighlighted() {
        return highlighted;
    }

    public void setHighlighted(boolean highlighted) {
        this.highlighted = highlighted;
    }

    public void setCategory(String[] category) {
        this.category = category;
    }
}
