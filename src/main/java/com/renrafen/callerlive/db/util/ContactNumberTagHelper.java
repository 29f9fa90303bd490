/*
 * Eagerly created singleton that keeps a text tag for each phone number in greenDAO's tag table.
 * Lookups and updates find the row by exact phone number. The two-string insertOrReplaceNumberTag
 * edits the tag in place when a row exists and otherwise inserts a new one. It returns the row id
 * either way, or -1 when the input is rejected.
 */
package com.renrafen.callerlive.db.util;

import android.text.TextUtils;

import com.renrafen.callerlive.CallerLiveApplication;
import com.renrafen.callerlive.db.bean.ContactNumberTagEntity;
import com.renrafen.callerlive.db.dao.ContactNumberTagEntityDao;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class ContactNumberTagHelper {

    private final static String TAG = "ContactNumberTagHelper";

    private static ContactNumberTagHelper sHelper = new ContactNumberTagHelper();

    public static ContactNumberTagHelper getInstance() {
        return sHelper;
    }

    private ContactNumberTagHelper() {
    }

    public List<ContactNumberTagEntity> getAllNumberTagList() {
        return getDao().queryBuilder().list();
    }

    /**
     * Package-private index by phone number. If several rows share a number, the one later in list
     * order wins. An empty table gives an empty map, never null.
     */
    Map<String, ContactNumberTagEntity> getAllNumberTagMap() {
        Map<String, ContactNumberTagEntity> tagEntityMap = new HashMap<>();
        List<ContactNumberTagEntity> tagEntityList = getAllNumberTagList();
        if (tagEntityList == null || tagEntityList.size() == 0) {
            return tagEntityMap;
        }

        ContactNumberTagEntity tagEntity;
        for (int i = 0; i < tagEntityList.size(); i++) {
            tagEntity = tagEntityList.get(i);
            tagEntityMap.put(tagEntity.getPhone_number(), tagEntity);
        }

        return tagEntityMap;
    }

    public String getTagByNumber(String phoneNum) {
        // Empty or null numbers return null without a query.
        if (TextUtils.isEmpty(phoneNum)) {
            return null;
        }

        ContactNumberTagEntity tagEntity = getDao().queryBuilder()
                .where(ContactNumberTagEntityDao.Properties.Phone_number.eq(phoneNum))
                .unique();
        if (tagEntity == null) {
            return null;
        }
        return tagEntity.getPhone_number_tag();
    }

    public long insertOrReplaceNumberTag(ContactNumberTagEntity tagEntity) {
        // -1 is returned for a null entity. Otherwise the value is the row id from
        // insertOrReplace.
        long updateResult = -1;
        if (tagEntity == null) {
            return updateResult;
        }
        updateResult = getDao().insertOrReplace(tagEntity);
        return updateResult;
    }

    public long insertOrReplaceNumberTag(String phoneNum, String phoneNumTag) {
        long updateResult = -1;
        // Both the number and the tag must be non-empty. Otherwise nothing is written and -1 is
        // returned.
        if (TextUtils.isEmpty(phoneNum) || TextUtils.isEmpty(phoneNumTag)) {
            return updateResult;
        }
        ContactNumberTagEntity tagEntity = getDao().queryBuilder()
                .where(ContactNumberTagEntityDao.Properties.Phone_number.eq(phoneNum))
                .unique();
        if (tagEntity != null) {
            tagEntity.setPhone_number_tag(phoneNumTag);
            // An existing row is updated in place and keeps its id, which is returned.
            getDao().update(tagEntity);
            return tagEntity.getId();
        }
        // A null id leaves the key to the insert, whose return value is the new row's id.
        tagEntity = new ContactNumberTagEntity(
                null,
                phoneNum,
                phoneNumTag);
        updateResult = getDao().insert(tagEntity);
        return updateResult;
    }

    private static ContactNumberTagEntityDao getDao() {
        return CallerLiveApplication.get().getDaoSession().getContactNumberTagEntityDao();
    }
}
