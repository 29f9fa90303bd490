/*
 * Builds, on a new thread, the ordered row list for a theme screen and delivers it to a Callback
 * on the main thread. The list always starts with a title row and the default-theme row. When
 * phone-state and contacts permissions are granted, it adds a section for contacts that already
 * have a theme, a section for up to six top contacts, and a trailing row built with 5. The static
 * contactInfoCache is shared between getUsingThemes and getContactInfoByContactId.
 */
package com.renrafen.callerlive.callservice;

import android.Manifest;
import android.content.Context;
import android.util.SparseArray;

import com.renrafen.callerlive.bean.ContactInfo;
import com.renrafen.callerlive.bean.ThemeCallLogContactWrapper;
import com.renrafen.callerlive.bean.ThemeContact;
import com.renrafen.callerlive.bean.ThemeItem;
import com.renrafen.callerlive.db.util.ContactHelper;
import com.renrafen.callerlive.db.util.ThemeHelper;
import com.renrafen.callerlive.lite.R;
import com.renrafen.callerlive.target26.GPermission;
import com.renrafen.callerlive.utils.BlockDetector;
import com.renrafen.callerlive.utils.CommonUtil;
import com.renrafen.callerlive.utils.FileUtil;

import io.reactivex.Observable;
import io.reactivex.ObservableOnSubscribe;
import io.reactivex.Observer;
import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.disposables.Disposable;
import io.reactivex.schedulers.Schedulers;

import java.util.ArrayList;
import java.util.List;

public class ThemeContactFetcher {

    /**
     * Static cache keyed by contact id, filled lazily by getContactInfoByContactId and emptied at
     * the start of each fetch of the in-use list, so deleted or renamed contacts drop out.
     */
    private static SparseArray<ContactInfo> contactInfoCache = new SparseArray<>();

    /**
     * With a null context this returns without calling the callback at all, so onStart never
     * fires; a null callback is allowed and simply receives nothing.
     */
    public static void fetchData(Context context, final Callback callback) {
        if (context == null) {
            return;
        }
        Observable.create((ObservableOnSubscribe<List<ThemeCallLogContactWrapper>>) emitter -> {
            List<ThemeCallLogContactWrapper> dataContainer = new ArrayList<>();
            ThemeCallLogContactWrapper defaultWrapper = getDefaultItem();
            ThemeCallLogContactWrapper titleWrapper = new ThemeCallLogContactWrapper(context.getString(R.string.lbl_default_theme));
            // Only this first title row is given type 4 explicitly; the section titles below keep
            // whatever type their String constructor sets.
            titleWrapper.setType(4);

            dataContainer.add(titleWrapper);
            dataContainer.add(defaultWrapper);

            // Check if permission granted
            if (GPermission.getInstance().hasPermissions(context, Manifest.permission.READ_PHONE_STATE, Manifest.permission.READ_CONTACTS)) {
                List<ThemeCallLogContactWrapper> users;
                users = getUsingThemes(context);
                // An empty or null section is left out together with its title row.
                if (users != null && users.size() > 0) {
                    titleWrapper = new ThemeCallLogContactWrapper(context.getString(R.string.title_using_themes));
                    dataContainer.add(titleWrapper);
                    dataContainer.addAll(users);
                }

                List<ContactInfo> topSixContacts = ContactUtils.getTopSixSortedContacts(context);
                // getTopSix returns null for more than six contacts, so a seven-entry list drops
                // the whole section instead of being cut to six.
                users = getTopSix(context, topSixContacts);
                if (users != null && users.size() > 0) {
                    titleWrapper = new ThemeCallLogContactWrapper(context.getString(R.string.title_theme_for_contacts));
                    dataContainer.add(titleWrapper);
                    dataContainer.addAll(users);
                }

                // This trailing row is added whenever the permissions are granted, even if both
                // sections above were empty.
                titleWrapper = new ThemeCallLogContactWrapper(5);
                dataContainer.add(titleWrapper);
            }

            // An exception thrown anywhere in this lambda is routed by RxJava to onError, which
            // reports null to the callback instead of a list.
            if (!emitter.isDisposed()) {
                emitter.onNext(dataContainer);
                emitter.onComplete();
            }
        }).subscribeOn(Schedulers.newThread())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new Observer<List<ThemeCallLogContactWrapper>>() {
                    @Override
                    public void onSubscribe(Disposable d) {
                        if (callback != null) {
                            callback.onStart();
                        }
                    }

                    @Override
                    public void onNext(List<ThemeCallLogContactWrapper> data) {
                        if (callback != null) {
                            callback.onDataGotten(data);
                        }
                    }

                    @Override
                    public void onError(Throwable e) {
                        if (callback != null) {
                            callback.onDataGotten(null);
                        }
                    }

                    @Override
                    public void onComplete() {
                    }
                });
    }

    /**
     * If no default theme exists, or its file is missing on disk, the theme stored under id "0" is
     * used instead; whatever is found is wrapped as a type-3 row with no contact.
     */
    private static ThemeCallLogContactWrapper getDefaultItem() {
        ThemeItem defaultItem = ThemeHelper.getDefault();
        if (defaultItem == null || !FileUtil.isFileExists(defaultItem.getFilePath())) {
            defaultItem = ThemeHelper.getItemFromDb("0");
        }
        ThemeCallLogContactWrapper wrapper = new ThemeCallLogContactWrapper(defaultItem, null);
        wrapper.setType(3);
        return wrapper;
    }

    /**
     * Synchronized on the class, so two fetches cannot clear the shared cache while the other is
     * looking up contacts. Clearing it first means contacts that were removed are not served from
     * stale entries. Themes whose contact id matches no contact produce no row.
     */
    private static synchronized List<ThemeCallLogContactWrapper> getUsingThemes(Context context) {
        List<ThemeCallLogContactWrapper> dataContainer = new ArrayList<>();
        contactInfoCache.clear();
        List<ThemeContact> themes = ContactHelper.getAll();
        if (themes == null || themes.size() <= 0) {
            return dataContainer;
        }

        for (ThemeContact theme : themes) {
            ThemeItem item = ContactHelper.getThemeItemByContactId(theme.getContact_id());
            List<ContactInfo> contacts = BlockDetector.getContactListCache();
            if (contacts == null && GPermission.getInstance().hasPermissions(context, Manifest.permission.READ_CONTACTS)) {
                contacts = ContactUtils.getAllContacts(context);
                BlockDetector.createContactsCache(contacts, context);
            }

            // This reads BlockDetector's cache again instead of the local list, so the lookup uses
            // whatever that cache holds after the load above.
            ContactInfo info = getContactInfoByContactId(theme.getContact_id(),
                    BlockDetector.getContactListCache());

            if (info != null) {
                ThemeCallLogContactWrapper wrapper = new ThemeCallLogContactWrapper(item, info);
                wrapper.setBelongTo(context.getString(R.string.belong_to_using));
                dataContainer.add(wrapper);
            }
        }
        return dataContainer;
    }

    /**
     * Returns null for a null context, an empty list, or more than six contacts; null entries are
     * skipped, and every row is tagged with the same section label.
     */
    private static List<ThemeCallLogContactWrapper> getTopSix(Context context, List<ContactInfo> topSixContacts) {
        if (context == null || CommonUtil.isEmpty(topSixContacts)
                || topSixContacts.size() > 6) {
            return null;
        }

        List<ThemeCallLogContactWrapper> dataContainer = new ArrayList<>();
        for (ContactInfo info : topSixContacts) {
            if (info == null) {
                continue;
            }

            ThemeItem item = ContactHelper.getThemeItemByContactId(info.getContactID());
            ThemeCallLogContactWrapper wrapper = new ThemeCallLogContactWrapper(item, info);
            wrapper.setBelongTo(context.getString(R.string.belong_to_theme_for_contacts));
            dataContainer.add(wrapper);
        }
        return dataContainer;
    }

    /**
     * Returns null for a negative id or an empty list. On a cache miss, the scan caches every
     * contact it passes, up to and including the match. Example: with ids [5, 9, 12], looking up 9
     * caches 5 and 9; a later lookup of 12 misses, scans again from the start and caches 12. An id
     * that is absent caches every contact and returns null.
     */
    private static ContactInfo getContactInfoByContactId(int contactId, List<ContactInfo> contacts) {
        if (contactId < 0 || contacts == null || contacts.size() == 0) {
            return null;
        }

        ContactInfo info = contactInfoCache.get(contactId);
        if (info == null) {
            for (ContactInfo contactInfo : contacts) {
                contactInfoCache.put(contactInfo.getContactID(), contactInfo);
                if (contactInfo.getContactID() == contactId) {
                    info = contactInfo;
                    break;
                }
            }
        }
        return info;
    }

    /**
     * onStart is called on the thread that calls fetchData when the subscription begins;
     * onDataGotten runs on the main thread with the list, or with null on error.
     */
    public interface Callback {
        void onStart();

        void onDataGotten(List<ThemeCallLogContactWrapper> data);
    }
}
