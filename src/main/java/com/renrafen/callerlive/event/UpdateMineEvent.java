/*
 * Wraps a single ThemeItem in a public field set at construction.
 */
package com.renrafen.callerlive.event;

import com.renrafen.callerlive.bean.ThemeItem;

public class UpdateMineEvent {
    public ThemeItem themeItem;

    public UpdateMineEvent(ThemeItem themeItem) {
        this.themeItem = themeItem;
    }
}
