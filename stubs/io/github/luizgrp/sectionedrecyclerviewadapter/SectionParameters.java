/*
 * A small stand-in for the SectionedRecyclerViewAdapter library, which is not served by any
 * registry; only the members this app calls.
 */
package io.github.luizgrp.sectionedrecyclerviewadapter;

/**
 * The layout resources of a section. An id of 0 means the section has no such view.
 */
public class SectionParameters {

    final int itemResourceId;
    final int headerResourceId;
    final int loadingResourceId;
    final int failedResourceId;
    final int emptyResourceId;

    private SectionParameters(Builder builder) {
        this.itemResourceId = builder.itemResourceId;
        this.headerResourceId = builder.headerResourceId;
        this.loadingResourceId = builder.loadingResourceId;
        this.failedResourceId = builder.failedResourceId;
        this.emptyResourceId = builder.emptyResourceId;
    }

    public static class Builder {

        private final int itemResourceId;
        private int headerResourceId;
        private int loadingResourceId;
        private int failedResourceId;
        private int emptyResourceId;

        public Builder(int itemResourceId) {
            this.itemResourceId = itemResourceId;
        }

        public Builder headerResourceId(int headerResourceId) {
            this.headerResourceId = headerResourceId;
            return this;
        }

        public Builder loadingResourceId(int loadingResourceId) {
            this.loadingResourceId = loadingResourceId;
            return this;
        }

        public Builder failedResourceId(int failedResourceId) {
            this.failedResourceId = failedResourceId;
            return this;
        }

        public Builder emptyResourceId(int emptyResourceId) {
            this.emptyResourceId = emptyResourceId;
            return this;
        }

        public SectionParameters build() {
            return new SectionParameters(this);
        }
    }
}
