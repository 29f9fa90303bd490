/*
 * Keeps the shared theme list, page number and theme request in one lazily built instance, so
 * every caller of getInstance reads and writes the same values. The setters store references as
 * given, with no copy or locking.
 */
package com.renrafen.callerlive.utils;

import com.renrafen.callerlive.bean.ThemeItem;
import com.renrafen.callerlive.restapi.ThemesRequest;

import java.util.List;

public class DataManager {

    private ThemesRequest mThemeRequest;
    private List<ThemeItem> mThemeList;

    private int mPage;

    private static DataManager instance;

    private DataManager() {}

    public static DataManager getInstance() {
        if (instance == null) {
            // The second null check runs under the class lock, so two threads that both saw null
            // do not each build an instance.
            synchronized (DataManager.class) {
                if (instance == null) {
                    instance = new DataManager();
                }
            }
        }
        return instance;
    }

    public List<ThemeItem> getThemeList() {
        return mThemeList;
    }

    public void setThemeList(List<ThemeItem> mThemeList) {
        this.mThemeList = mThemeList;
    }

    public int getPage() {
        return mPage;
    }

    public void setPage(int mPage) {
        this.mPage = mPage;
    }

    public ThemesRequest getThemeRequest() {
        return mThemeRequest;
    }

    public void setThemeRequest(ThemesRequest mThemeRequest) {
        this.mThemeRequest = mThemeRequest;
    }
}
