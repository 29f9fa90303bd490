/*
 * Describes a block-list change: an int flag saying what kind, and the affected number.
 */
package com.renrafen.callerlive.event;

import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;

public class UpdateBlockListEvent {

    /**
     * Values for flag. The no-arg constructor leaves flag at 0, which matches none of them, and
     * number null.
     */
    public static final int DELETE = -1;
    public static final int ADD = 1;
    public static final int UPDATE = 2;

    @Retention(RetentionPolicy.SOURCE)
    public @interface BlockListUpdateType {
    }

    //更新类别
    public int flag;
    //更新的数据
    public String number;

    public UpdateBlockListEvent(@BlockListUpdateType int flag, String number) {
        this.number = number;
        this.flag = flag;
    }

    public UpdateBlockListEvent() {
    }
}
