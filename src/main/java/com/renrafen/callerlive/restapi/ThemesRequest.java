/*
 * Holds the store list's position: a page number that only grows through nextPage, and a
 * load-complete flag that this class never sets itself.
 */
package com.renrafen.callerlive.restapi;

/**
 * Paging state of the store list: pages count from 1, each asks for getSegment() themes.
 */
public class ThemesRequest {

    private static final int SEGMENT = 12;

    private int page = 1;
    private boolean loadComplete;

    private ThemesRequest() {
    }

    public static int getSegment() {
        return SEGMENT;
    }

    public int getPage() {
        return page;
    }

    public void nextPage() {
        page++;
    }

    public boolean isLoadComplete() {
        return loadComplete;
    }

    public void setLoadComplete(boolean loadComplete) {
        this.loadComplete = loadComplete;
    }

    public static class ThemesRequestBuilder {
        public ThemesRequest build() {
            // The constructor is private, so this builder is the only way to get a request, and
            // every request starts at page 1.
            return new ThemesRequest();
        }
    }
}
