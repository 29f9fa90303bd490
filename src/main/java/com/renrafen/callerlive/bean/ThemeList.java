/*
 * Read-only wrapper for the themes list of one response page.
 */
package com.renrafen.callerlive.bean;

import java.util.List;

/**
 * One page of store themes as the server sends it: {"themes": [...]}.
 */
public class ThemeList {

    private List<ThemeItem> themes;

    /**
     * Returns the stored list itself, not a copy, and null if it was never set.
     */
    public List<ThemeItem> getThemes() {
        return themes;
    }
}
