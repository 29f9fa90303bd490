/*
 * Links contacts to call themes in the CONTACT_ENTITY table through greenDAO. Setting a theme
 * reads the ThemeItem from ThemeHelper and the contact from a ContactInfo, or from ContactUtils by
 * id. It joins the contact's numbers with commas into one column and writes the row with
 * insertOrReplace. Deleting removes rows by contact id or by theme id. Reads turn rows back into
 * ThemeContact, ContactInfo (splitting the numbers on commas) or ThemeItem. Contact ids are stored
 * as strings and parsed back with Integer.valueOf.
 */
package com.renrafen.callerlive.db.util;

import android.content.Context;
import android.database.Cursor;
import android.text.TextUtils;

import com.renrafen.callerlive.CallerLiveApplication;
import com.renrafen.callerlive.bean.ContactInfo;
import com.renrafen.callerlive.bean.ThemeContact;
import com.renrafen.callerlive.bean.ThemeItem;
import com.renrafen.callerlive.callservice.ContactUtils;
import com.renrafen.callerlive.db.bean.ContactEntity;
import com.renrafen.callerlive.db.dao.ContactEntityDao;
import com.renrafen.callerlive.rightnavi.AlphabeticIndexCompat;
import com.renrafen.callerlive.utils.LogUtil;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;

public class ContactHelper {
    private final static String TAG = "ContactHelper";

    /**
     * 新增或更新 ContactEntity
     * @param entity
     */
    public static void insertOrUpdate(ContactEntity entity){
        if (entity == null){
            return;
        }
        // Every write is logged at error level with the entity's toString.
        LogUtil.e("insertOrReplace",entity.toString());
        getDao().insertOrReplace(entity);
    }

    /**
     * 根据联系人id删除，id为DB中的id
     * @param contactId
     */
    public static void deleteByContactId(Integer contactId){
        if (contactId == null){
            return;
        }
        // greenDAO's delete(entity) deletes by the entity's key, so a fresh entity with only the
        // contact id filled in is passed.
        ContactEntity entity = new ContactEntity();
        entity.setContact_id(String.valueOf(contactId));
        getDao().delete(entity);
    }

    /**
     * 根据主题theme_id删除
     * @param themeId
     */
    public static void deleteAllByThemeId(String themeId){
        if (TextUtils.isEmpty(themeId)){
            return;
        }
        // Matching rows are loaded and then deleted one at a time.
        List<ContactEntity> list = getDao().queryBuilder().where(ContactEntityDao.Properties.Theme_id.eq(themeId)).list();
        if (list != null && list.size() > 0) {
            for (ContactEntity entity : list) {
                getDao().delete(entity);
            }
        }
    }

    public static List<ContactEntity> getAllContactEntity(){
        return getDao().queryBuilder().list();
    }

    public static List<ContactEntity> getAllByThemeId(String themeId){
        return getDao().queryBuilder().where(ContactEntityDao.Properties.Theme_id.eq(themeId)).list();
    }

    /**
     * Empty and "-1" mean no contact. With several matches, the first is returned.
     */
    public static ContactEntity getItemByContactId(String contactId){
        if (TextUtils.isEmpty(contactId) || "-1".equals(contactId)){
            return null;
        }
        List<ContactEntity> themeContactEntityList = getDao().queryBuilder().where(ContactEntityDao.Properties.Contact_id.eq(contactId)).list();
        if (themeContactEntityList == null || themeContactEntityList.size() == 0){
            return null;
        }
        return themeContactEntityList.get(0);
    }

    public static ContactEntity getItemByPhoneNum(String phoneNum){
        if (TextUtils.isEmpty(phoneNum)){
            return null;
        }
        // The column holds the comma-joined list of all the contact's numbers. So "123" matches
        // only a row whose whole value is "123", and not one storing "123,456".
        List<ContactEntity> themeContactEntityList = getDao().queryBuilder().where(ContactEntityDao.Properties.Phone_number.eq(phoneNum)).list();
        if (themeContactEntityList == null || themeContactEntityList.size() == 0){
            return null;
        }
        return themeContactEntityList.get(0);
    }

    public static List<String> getAllThemeId(){
        List<String> list = new ArrayList<>();
        // Distinct theme ids across all rows. Rows made by addContactEntity carry no theme, and
        // SQLite's getString returns null for such a column, so the list can contain null.
        String sql = "SELECT DISTINCT " + ContactEntityDao.Properties.Theme_id.columnName + " FROM CONTACT_ENTITY";
        Cursor cursor = CallerLiveApplication.get().getDaoSession().getDatabase().rawQuery(sql, null);
        try {
            if (cursor.moveToFirst()) {
                do {
                    list.add(cursor.getString(0));
                } while (cursor.moveToNext());
            }
        } finally {
            if (cursor != null) {
                cursor.close();
            }
        }
        return list;
    }

    private static ContactEntityDao getDao(){
        return CallerLiveApplication.get().getDaoSession().getContactEntityDao();
    }

    /**
     * 为单个 联系人 设置铃声
     * @param contactInfo 联系人对象 {@link ContactInfo}
     * @param themeId  铃声id
     */
    public static void setThemeToContact(ContactInfo contactInfo, String themeId){
        // A null contact or an empty theme id writes nothing.
        if (contactInfo == null ||TextUtils.isEmpty(themeId)){
            System.err.print("illegal params contactInfo/themeId");
            return;
        }
        // Null when the theme is not in the database, in which case nothing is written.
        ContactEntity entity = buildContactEntity(contactInfo, themeId);
        if (entity == null) {
            return;
        }
        insertOrUpdate(entity);
    }

    public static void setThemeToContactById(int contactId, String themeId, Context context){
        if (TextUtils.isEmpty(themeId)){
            System.err.print("illegal param themeId");
            return;
        }
        // The contact's name, numbers and photo are read through ContactUtils. An unknown id
        // writes nothing.
        ContactEntity entity = buildContactEntity(contactId, themeId, context);
        if (entity == null) {
            return;
        }
        insertOrUpdate(entity);
    }


    /**
     * 为多个 联系人 设置相同的铃声
     * @param contactInfoList 联系人对象集合 {@link ContactInfo}
     * @param themeId  铃声id
     */
    public static void setThemeToContacts(List<ContactInfo> contactInfoList, String themeId){
        if (contactInfoList == null || contactInfoList.size() == 0){
            return;
        }
        // Each contact is handled on its own, so one skipped contact does not stop the rest.
        for (ContactInfo contactInfo : contactInfoList) {
            setThemeToContact(contactInfo,themeId);
        }
    }

    public static void setThemeToContactIds(List<Integer> contactIdList, String themeId, Context context){
        if (contactIdList == null || contactIdList.size() == 0){
            return;
        }
        for (Integer contactId : contactIdList) {
            setThemeToContactById(contactId,themeId,context);
        }
    }

    /**
     * 删除指定id的联系人上的铃声，相当于恢复联系人默认铃声
     * @param contactId  联系人的id
     */
    public static void deleteThemeByContactId(Integer contactId){
        deleteByContactId(contactId);
    }

    /**
     * 删除指定联系人上的铃声，相当于恢复联系人默认铃声
     * @param contactInfo 联系人对象 {@link ContactInfo}
     */
    public static void deleteThemeByContact(ContactInfo contactInfo){
        if (contactInfo == null){
            return;
        }
        // Deletes the row for the contact's id, which removes its theme link together with its
        // stored name and numbers.
        deleteThemeByContactId(contactInfo.getContactID());
    }

    public static void deleteThemeByContactIds(List<Integer> contactIdList){
        if (contactIdList == null || contactIdList.size() == 0){
            return;
        }
        for (Integer contactId : contactIdList) {
            deleteThemeByContactId(contactId);
        }
    }

    /**
     * 删除指定联系人上的铃声，相当于恢复联系人默认铃声
     * @param contactInfoList 联系人对象集合 {@link ContactInfo}
     */
    public static void deleteThemeByContacts(List<ContactInfo> contactInfoList){
        if (contactInfoList == null || contactInfoList.size() == 0){
            return;
        }
        for (ContactInfo contactInfo : contactInfoList) {
            deleteThemeByContact(contactInfo);
        }
    }

    /**
     * 根据主题id删除所有的联系人上的铃声，一般用于删除主题,恢复相应的所有联系人默认铃声
     * @param themeId  主题id
     */
    public static void deleteByThemeId(String themeId){
        if (TextUtils.isEmpty(themeId)){
            return;
        }
        deleteAllByThemeId(themeId);
    }

    public static ThemeContact getThemeByContactId(Integer contactId){
        // A null id becomes the string "null". That passes the empty and "-1" check and is looked
        // up as a contact id.
        ContactEntity entity = getItemByContactId(String.valueOf(contactId));
        if (entity == null) {
            return null;
        }
        ThemeContact item = new ThemeContact();
        try {
            // An id that does not parse leaves contact_id unset on the result, but the other
            // fields are still copied.
            item.setContact_id(Integer.valueOf(entity.getContact_id()));
        } catch (NumberFormatException e) {
            e.printStackTrace();
        }
        item.setDisplay_name(entity.getDisplay_name());
        item.setPhone_number(entity.getPhone_number());
        item.setTheme_id(entity.getTheme_id());
        item.setTheme_is_default(entity.getTheme_is_default());
        item.setTheme_is_favorited(entity.getTheme_is_favorited());
        item.setTheme_name(entity.getTheme_name());
        item.setTheme_path(entity.getTheme_path());
        item.setPhotoThumbnailUriString(entity.getPhotoThumbnailUriString());
        return item;
    }

    /**
     * 根据联系人获取该联系人上的铃声主题
     * @param contactInfo 联系人对象 {@link ContactInfo}
     * @return  铃声主题 | null if not set
     */
    public static ThemeItem getThemeByContact(ContactInfo contactInfo){
        if (contactInfo == null){
            return null;
        }
        ContactEntity contactEntity = getItemByContactId(String.valueOf(contactInfo.getContactID()));
        if (contactEntity == null){
            return null;
        }
        String themeId = contactEntity.getTheme_id();
        // A row without a theme id, as added by addContactEntity, yields null and ThemeHelper is
        // not asked.
        if (TextUtils.isEmpty(themeId)){
            return null;
        } else {
            return ThemeHelper.getItemFromDb(themeId);
        }
    }

    public static ThemeItem getThemeItemByContactId(int contactId){
        ContactEntity contactEntity = getItemByContactId(String.valueOf(contactId));
        if (contactEntity == null){
            return null;
        }
        String themeId = contactEntity.getTheme_id();
        if (TextUtils.isEmpty(themeId)){
            return null;
        } else {
            return ThemeHelper.getItemFromDb(themeId);
        }
    }

    public static ThemeItem getThemeItemByPhoneNum(String phoneNum){
        if (TextUtils.isEmpty(phoneNum)){
            return null;
        }
        ContactEntity contactEntity = getItemByPhoneNum(phoneNum);
        if (contactEntity == null){
            return null;
        }
        String themeId = contactEntity.getTheme_id();
        if (TextUtils.isEmpty(themeId)){
            return null;
        } else {
            return ThemeHelper.getItemFromDb(themeId);
        }
    }

    /**
     * 获取设置了指定铃声的所有联系人
     * @param context
     * @param themeId  主题id
     * @return 设置了对应主题的联系人
     */
    public static List<ContactInfo> getContactsByTheme(Context context , String themeId){
        // Built before the empty checks, so even calls that return an empty list construct an
        // index.
        AlphabeticIndexCompat index = new AlphabeticIndexCompat(context);
        List<ContactInfo> contactInfoList = new ArrayList<>();
        if (TextUtils.isEmpty(themeId)){
            return contactInfoList;
        }
        List<ContactEntity> contactEntities = getAllByThemeId(themeId);
        if (contactEntities == null || contactEntities.size() == 0){
            return contactInfoList;
        }
        for (ContactEntity contactEntity : contactEntities) {
            ContactInfo contactInfo = new ContactInfo();
            try {
                contactInfo.setContactID(Integer.valueOf(contactEntity.getContact_id()));
            } catch (NumberFormatException e) {
                e.printStackTrace();
            }
            String contactName = contactEntity.getDisplay_name();
            contactInfo.setContactName(contactName);
            // Reverses the join in buildContactEntity. "123,456" becomes ["123","456"], and an
            // empty stored value becomes a one-element list holding "".
            String[] phoneNums = contactEntity.getPhone_number().split(",");
            contactInfo.setNumList(Arrays.asList(phoneNums));
            // The section letter comes from the first character of the name. Nameless contacts go
            // under "#".
            if (!TextUtils.isEmpty(contactName)){
                contactInfo.setAlphabet4ContactName(index.computeSectionName(contactName.substring(0,1)));
            } else {
                contactInfo.setAlphabet4ContactName("#");
            }
            contactInfo.setPhotoThumbnailUriString(contactEntity.getPhotoThumbnailUriString());
            contactInfoList.add(contactInfo);
        }
        if (contactInfoList != null && contactInfoList.size() != 0) {
            Collections.sort(contactInfoList, new Comparator<ContactInfo>() {
                @Override
                public int compare(ContactInfo contactInfo1, ContactInfo contactInfo2) {
                    // Compares only the first character of each section name, uppercased.
                    // Collections.sort is stable, so contacts in the same section keep the order
                    // of the query result.
                    return contactInfo1.getAlphabet4ContactName().toUpperCase().charAt(0) - contactInfo2.getAlphabet4ContactName().toUpperCase().charAt(0);
                }
            });
        }
        return contactInfoList;
    }

    /**
     * 获取DB中所有联系人记录，contactId转换为Integer
     * @return 所有联系人记录，没有时为null
     */
    public static List<ThemeContact> getAll(){
        List<ContactEntity> allContactEntity = getAllContactEntity();
        if (allContactEntity == null || allContactEntity.size() == 0){
            return null;
        }
        List<ThemeContact> list = new ArrayList<>();
        // Same field copy as getThemeByContactId, done once for each row.
        for (ContactEntity entity : allContactEntity) {
            ThemeContact item = new ThemeContact();
            try {
                item.setContact_id(Integer.valueOf(entity.getContact_id()));
            } catch (NumberFormatException e) {
                e.printStackTrace();
            }
            item.setDisplay_name(entity.getDisplay_name());
            item.setPhone_number(entity.getPhone_number());
            item.setTheme_id(entity.getTheme_id());
            item.setTheme_is_default(entity.getTheme_is_default());
            item.setTheme_is_favorited(entity.getTheme_is_favorited());
            item.setTheme_name(entity.getTheme_name());
            item.setTheme_path(entity.getTheme_path());
            item.setPhotoThumbnailUriString(entity.getPhotoThumbnailUriString());
            list.add(item);
        }
        return list;
    }

    private static ContactEntity buildContactEntity (int contactId, String themeId, Context context) {
        // Null when ContactUtils finds no contact for the id. Callers then write nothing.
        ContactInfo contactInfo = ContactUtils.getContactInfoById(context, contactId);
        if (contactInfo == null) {
            return null;
        }
        return buildContactEntity(contactInfo, themeId);
    }

    private static ContactEntity buildContactEntity(ContactInfo contactInfo, String themeId) {
        if (contactInfo == null || TextUtils.isEmpty(themeId)){
            LogUtil.e(TAG,"illegal params contactInfo/themeId");
            return null;
        }
        // The theme must already exist in the database. Its name, path and flags are copied into
        // the row.
        ThemeItem themeItem = ThemeHelper.getItemFromDb(themeId);
        if (themeItem == null) {
            return null;
        }
        List<String> phoneNumberList = contactInfo.getNumList();
        StringBuilder sb = new StringBuilder();
        // Join example: ["123","456"] gives "123,456" with no trailing comma. A null or empty list
        // gives "".
        if (phoneNumberList != null && phoneNumberList.size() > 0) {
            for (int i = 0; i < phoneNumberList.size(); i++) {
                sb.append(phoneNumberList.get(i));
                if (i != phoneNumberList.size() - 1) {
                    sb.append(",");
                }
            }
        }
        // Constructor order: contact name, contact id, joined numbers, theme name, theme id, theme
        // path, default flag, favorited flag, photo URI.
        ContactEntity entity = new ContactEntity(contactInfo.getContactName(),
                String.valueOf(contactInfo.getContactID()),
                sb.toString(),
                themeItem.getName(),
                themeItem.getId(),
                themeItem.getFilePath(),
                themeItem.isDefault(),
                themeItem.isFavorited(),
                contactInfo.getPhotoThumbnailUriString()
        );
        return entity;
    }

    /**
     * Adds a theme-less row only when the contact has no row yet, so an existing theme link is
     * never overwritten here.
     */
    public static void addContactEntity(Context context, int contactId) {
        ContactEntity contactEntity = getItemByContactId(String.valueOf(contactId));
        if (contactEntity != null) {
            return;
        }
        ContactInfo contactInfo = ContactUtils.getContactInfoById(context, contactId);
        if (contactInfo == null) {
            LogUtil.e(TAG,"addContactEntity(): illegal params contactInfo/contactId");
            return;
        }
        List<String> phoneNumberList = contactInfo.getNumList();
        StringBuilder sb = new StringBuilder();
        if (phoneNumberList != null && phoneNumberList.size() > 0) {
            for (int i = 0; i < phoneNumberList.size(); i++) {
                sb.append(phoneNumberList.get(i));
                if (i != phoneNumberList.size() - 1) {
                    sb.append(",");
                }
            }
        }
        // Theme name, id and path are null and both flags false, marking the contact as stored
        // without a theme.
        ContactEntity entity = new ContactEntity(contactInfo.getContactName(),
                String.valueOf(contactInfo.getContactID()),
                sb.toString(),
                null,
                null,
                null,
                false,
                false,
                contactInfo.getPhotoThumbnailUriString()
        );
        insertOrUpdate(entity);
    }

}
