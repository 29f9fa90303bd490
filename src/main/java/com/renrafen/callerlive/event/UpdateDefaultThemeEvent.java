/*
 * Pairs the current default ThemeItem with the previous one.
 */
package com.renrafen.callerlive.event;

import com.renrafen.callerlive.bean.ThemeItem;

public class UpdateDefaultThemeEvent {

    public ThemeItem curDefault;
    public ThemeItem lastDefault;

    public UpdateDefaultThemeEvent(ThemeItem current, ThemeItem last) {
        this.curDefault = current;
        this.lastDefault = last;
    }
}
