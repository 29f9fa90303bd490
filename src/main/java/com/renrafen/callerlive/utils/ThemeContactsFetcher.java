/*
 * Builds the list of themes in use. The list holds the default theme, then each theme assigned to
 * contacts together with its contacts, then a titled block of recommended themes taken from remote
 * config, then two blank title rows. fetchThemeContacts runs getData through SchedulersCompat's IO
 * schedulers and reports start, then the result, or null on error, through Callback. The
 * recommended-id set is a static field shared by getData and getRecommendThemes, and getData
 * removes from it the ids already in use.
 */
package com.renrafen.callerlive.utils;

import android.content.Context;
import android.text.TextUtils;
import android.util.ArrayMap;

import com.renrafen.callerlive.bean.ContactInfo;
import com.renrafen.callerlive.bean.ThemeContactsWrapper;
import com.renrafen.callerlive.bean.ThemeItem;
import com.renrafen.callerlive.db.util.ContactHelper;
import com.renrafen.callerlive.db.util.ThemeHelper;
import com.renrafen.callerlive.lite.R;
import com.renrafen.callerlive.utils.rxhelper.SchedulersCompat;
import com.google.firebase.remoteconfig.FirebaseRemoteConfig;

import io.reactivex.Observable;
import io.reactivex.ObservableEmitter;
import io.reactivex.ObservableOnSubscribe;
import io.reactivex.Observer;
import io.reactivex.disposables.Disposable;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.Iterator;
import java.util.List;

public class ThemeContactsFetcher {

    public interface Callback {
        void onStart();
        void onDataGotten(List<ThemeContactsWrapper> data);
    }

    /**
     * getData fills and prunes this set on the background thread, and getRecommendThemes returns
     * this same live set.
     */
    private static HashSet<String> recommendThemes = new HashSet<>();

    public static HashSet<String> getRecommendThemes() {
        return recommendThemes;
    }

    public static void fetchThemeContacts(final Context context, final Callback callback) {

        // A null context returns before subscribing, so no callback is invoked at all, not even
        // onStart.
        if(context==null) {
            return;
        }

        Observable.create(new ObservableOnSubscribe<List<ThemeContactsWrapper>>() {
            @Override
            public void subscribe(ObservableEmitter<List<ThemeContactsWrapper>> subscriber) throws Exception {
                List<ThemeContactsWrapper> data = getData(context);
                if (!subscriber.isDisposed()) {
                    subscriber.onNext(data);
                    subscriber.onComplete();
                }
            }
        }).compose(SchedulersCompat.<List<ThemeContactsWrapper>>applyIoSchedulers()).subscribe(new Observer<List<ThemeContactsWrapper>>() {
            @Override
            public void onSubscribe(Disposable d) {
                // onSubscribe runs at subscription time, before getData produces data, so onStart
                // comes before onDataGotten.
                if (callback != null)
                    callback.onStart();
            }

            @Override
            public void onNext(List<ThemeContactsWrapper> value) {
                if (callback != null)
                    callback.onDataGotten(value);
            }

            @Override
            public void onError(Throwable e) {
                // Any exception from getData reaches the callback as null. A null therefore
                // signals failure, while an empty list means success with nothing to show.
                if (callback != null)
                    callback.onDataGotten(null);
            }

            @Override
            public void onComplete() {

            }
        });
    }

    private static List<ThemeContactsWrapper> getData(Context context) {
        // 获取recommendThemes数据
        ArrayMap<String,String> valueArrayMap = new ArrayMap<>();
        // The config value is "#"-separated entries of the form "id:title". For example,
        // "12:Hot#34:New" adds ids 12 and 34 with titles Hot and New; an entry with no colon or
        // more than one colon is ignored.
        String themesStr = FirebaseRemoteConfig.getInstance().getString
                ("key_default_themes_value");
        if (!TextUtils.isEmpty(themesStr)) {
            String[] themesArray = themesStr.split("#");
            if (themesArray != null && themesArray.length > 0) {
                for (String string : themesArray) {
                    String[] stringArray = string.split(":");
                    if (stringArray != null && stringArray.length == 2) {
                        recommendThemes.add(stringArray[0]);
                        valueArrayMap.put(stringArray[0], stringArray[1]);
                    }
                }
            }
        }

        List<ThemeContactsWrapper> dataList = new ArrayList<>();
        // The default row is added only when a default has been set, even if getDefault returns
        // null. Its id is removed from the recommended set so it is not listed twice, and it takes
        // its title from config when its id is present there.
        if (CallerPreference.hasSetDefault(context)) {
            ThemeItem themeItem = ThemeHelper.getDefault();
            if(themeItem != null && !TextUtils.isEmpty(themeItem.getId()) && recommendThemes.contains(themeItem.getId())) {
                recommendThemes.remove(themeItem.getId());
            }
            ThemeContactsWrapper themeContactsWrapper = new ThemeContactsWrapper(themeItem, null);
            if (valueArrayMap != null && themeItem != null && valueArrayMap.containsKey(themeItem.getId())) {
                themeContactsWrapper.setTitle(valueArrayMap.get(themeItem.getId()));
            }
            dataList.add(themeContactsWrapper);
        }

        List<ThemeContactsWrapper> contactAndThemes = new ArrayList<>();
        // Every contact-assigned theme id is also removed from the recommended set, and the theme
        // is wrapped with its contacts; the item from getItemFromDb is added even when it is null.
        List<String> themeIds = ContactHelper.getAllThemeId();
        if (themeIds != null && themeIds.size() > 0) {
            for (String themeId : themeIds) {
                if(TextUtils.isEmpty(themeId)) {
                    continue;
                }
                if(recommendThemes.contains(themeId)) {
                    recommendThemes.remove(themeId);
                }
                List<ContactInfo> contacts = ContactHelper.getContactsByTheme(context, themeId);
                ThemeItem item = ThemeHelper.getItemFromDb(themeId);
                contactAndThemes.add(new ThemeContactsWrapper(item, contacts));
            }
        }

        // 推荐主题
        List<ThemeContactsWrapper> recommendThemeWrapper = new ArrayList<>();
        if (recommendThemes.size() > 0) {
            Iterator<String> iterator = recommendThemes.iterator();
            while (iterator.hasNext()) {
                String id = iterator.next();
                ThemeItem item = ThemeHelper.getItemFromDb(id);
                // Recommended ids with no theme in the database are skipped.
                if (item != null) {
                    ThemeContactsWrapper wrapper = new ThemeContactsWrapper(item, null);
                    if (valueArrayMap != null && valueArrayMap.containsKey(id)) {
                        wrapper.setTitle(valueArrayMap.get(id));
                    }
                    recommendThemeWrapper.add(wrapper);
                }
            }
        }

        if (contactAndThemes.size() > 0) {
            for (ThemeContactsWrapper themeContactsWrapper : contactAndThemes) {
                // Rows for contact-assigned themes always get an empty title.
                themeContactsWrapper.setTitle("");
            }
            dataList.addAll(contactAndThemes);
        }

        // The header and recommended block are added only when at least one recommended theme
        // exists and something sits above them (a contact theme or a set default). With neither,
        // dataList stays empty and the spacer step below adds nothing, so the result is an empty
        // list.
        if ((contactAndThemes.size() > 0 || CallerPreference.hasSetDefault(context)) && recommendThemeWrapper
                .size() > 0) {
            String recommendTitle = context.getResources().getString(R.string.mine_default_desc);
            ThemeContactsWrapper title = new ThemeContactsWrapper();
            title.setItemType(ThemeContactsWrapper.TYPE_TITLE);
            title.setTitle(recommendTitle);
            dataList.add(title);
            for (ThemeContactsWrapper item : recommendThemeWrapper) {
                if (valueArrayMap != null && item.getThemeItem() != null && valueArrayMap
                        .containsKey(item.getThemeItem().getId())) {
                    item.setTitle(valueArrayMap.get(item.getThemeItem().getId()));
                }
            }
            dataList.addAll(recommendThemeWrapper);
        }

        //add item
        if (dataList.size() > 0) {
            // Only a non-empty list gets two extra empty title-type rows at the end.
            for (int i = 0; i < 2; i++) {
                ThemeContactsWrapper item = new ThemeContactsWrapper();
                item.setItemType(ThemeContactsWrapper.TYPE_TITLE);
                item.setTitle("");
                dataList.add(item);
            }
        }
        return dataList;
    }
}
