/*
 * Describes one permission row; after construction only the granted flag can change, through
 * setHasGranted.
 */
package com.renrafen.callerlive.bean;

/**
 * One row of the permission screen. permission may be null for rows granted by other means
 * (e.g. the default dialer).
 */
public class AmberPermissionItem {
    private String name;
    private String desc;
    /**
     * Stored as passed, and getPermission returns that same array, so changes made to it by a
     * caller show through.
     */
    private String[] permission;
    private boolean hasGranted;

    public AmberPermissionItem(String name, String desc, String[] permission, boolean hasGranted) {
        this.name = name;
        this.desc = desc;
        this.permission = permission;
        this.hasGranted = hasGranted;
    }

    public String getName() {
        return name;
    }

    public String getDesc() {
        return desc;
    }

    public String[] getPermission() {
        return permission;
    }

    public boolean isHasGranted() {
        return hasGranted;
    }

    public void setHasGranted(boolean hasGranted) {
        this.hasGranted = hasGranted;
    }
}
