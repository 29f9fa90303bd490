/*
 * Holds one contact's number, name, ID, extra numbers, name initials, pinyin, thumbnail and call
 * statistics, and carries them between Android components as a Parcelable. The parcel constructor
 * reads the fields in the same order that writeToParcel writes them, so the two must be changed
 * together. Equality and hashing use only the contact ID. contains() does a substring search over
 * the name, number and pinyin for a search box.
 */
package com.renrafen.callerlive.bean;

import android.net.Uri;
import android.os.Parcel;
import android.os.Parcelable;
import android.support.annotation.Nullable;
import android.text.TextUtils;

import java.util.List;

public class ContactInfo implements Parcelable {

    /**
     * Android calls this to rebuild instances from a parcel through the protected constructor, and
     * to allocate typed arrays.
     */
    public static final Creator<ContactInfo> CREATOR = new Creator<ContactInfo>() {
        @Override
        public ContactInfo createFromParcel(Parcel in) {
            return new ContactInfo(in);
        }

        @Override
        public ContactInfo[] newArray(int size) {
            return new ContactInfo[size];
        }
    };
    public boolean isSimInCall;
    String phoneNum;     //电话号码
    String contactName;  //联系人姓名
    int contactID;         //联系人ID
    List<String> numList; //一个联系人可能有多个联系方式
    String alphabet4ContactName; //name中各个字的首字母组成的str
    String photoThumbnailUriString; //头像

    private long callCount; //致电次数
    private long recentCallDate; //最近一次通话时间
    private String contactNamePinyin;

    public ContactInfo() {
    }

    /**
     * Each read must match the write order in writeToParcel, since a mismatch shifts every later
     * read. isSimInCall travels as a single byte, and any value above zero means true.
     */
    protected ContactInfo(Parcel in) {
        phoneNum = in.readString();
        contactName = in.readString();
        contactID = in.readInt();
        numList = in.createStringArrayList();
        alphabet4ContactName = in.readString();
        photoThumbnailUriString = in.readString();
        isSimInCall = in.readByte() > 0;
        callCount = in.readLong();
        recentCallDate = in.readLong();
        contactNamePinyin = in.readString();
    }

    @Override
    public String toString() {
        // Leaves out isSimInCall, callCount, recentCallDate and contactNamePinyin, so logs do not
        // show call statistics or pinyin.
        return "ContactInfo{" +
                "phoneNum='" + phoneNum + '\'' +
                ", contactName='" + contactName + '\'' +
                ", contactID=" + contactID +
                ", alphabet4ContactName=" + alphabet4ContactName +
                ", numList=" + numList +
                ", photoThumbnailUriString=" + photoThumbnailUriString +
                '}';
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(phoneNum);
        dest.writeString(contactName);
        dest.writeInt(contactID);
        dest.writeStringList(numList);
        dest.writeString(alphabet4ContactName);
        dest.writeString(photoThumbnailUriString);
        dest.writeByte((byte) (isSimInCall ? 1 : 0));
        dest.writeLong(callCount);
        dest.writeLong(recentCallDate);
        dest.writeString(contactNamePinyin);
    }

    @Override
    public int describeContents() {
        return 0;
    }

    public String getContactPhoneNum() {
        return phoneNum;
    }

    public void setContactPhoneNum(String phoneNum) {
        this.phoneNum = phoneNum;
    }

    public String getContactName() {
        return contactName;
    }

    public void setContactName(String contactName) {
        this.contactName = contactName;
    }

    public int getContactID() {
        return contactID;
    }

    public void setContactID(int contactID) {
        this.contactID = contactID;
    }

    public List<String> getNumList() {
        return numList;
    }

    public void setNumList(List<String> numList) {
        this.numList = numList;
    }

    public String getAlphabet4ContactName() {
        return alphabet4ContactName;
    }

    public void setAlphabet4ContactName(String alphabet4ContactName) {
        this.alphabet4ContactName = alphabet4ContactName;
    }

    /**
     * Returns null for a null or empty string rather than parsing it, so callers must null-check
     * before loading the image.
     */
    public Uri getPhotoThumbnailUri() {
        return TextUtils.isEmpty(photoThumbnailUriString) ? null : Uri.parse(photoThumbnailUriString);
    }

    public String getPhotoThumbnailUriString() {
        return photoThumbnailUriString;
    }

    public void setPhotoThumbnailUriString(@Nullable String photoThumbnailUriString) {
        this.photoThumbnailUriString = photoThumbnailUriString;
    }

    public long getCallCount() {
        return callCount;
    }

    /**
     * A null argument is stored as 0 because the field is a primitive long, and unboxing null
     * directly would throw.
     */
    public void setCallCount(@Nullable Long callCount) {
        this.callCount = null == callCount ? 0 : callCount;
    }

    public long getRecentCallDate() {
        return recentCallDate;
    }

    public void setRecentCallDate(@Nullable Long recentCallDate) {
        this.recentCallDate = null == recentCallDate ? 0 : recentCallDate;
    }

    public String getContactNamePinyin() {
        return contactNamePinyin;
    }

    public void setContactNamePinyin(String contactNamePinyin) {
        this.contactNamePinyin = contactNamePinyin;
    }

    @Override
    public boolean equals(Object obj) {
        if (this == obj) {
            return true;
        }

        if (obj == null || obj.getClass() != this.getClass()) {
            return false;
        }

        // Only the ID is compared, so two instances with the same contact ID but different names
        // or numbers are equal, and a HashSet keeps only one of them.
        return ((ContactInfo) obj).getContactID() == getContactID();
    }

    @Override
    public int hashCode() {
        // Returns the ID so that it stays consistent with equals.
        return getContactID();
    }

    /**
     * 模糊查询，姓名，电话号码，拼音满足其一即可模糊进去
     *
     * @param pattern 模糊匹配格式
     * @return 是否模糊匹配上
     */
    public boolean contains(CharSequence pattern) {
        // A null or empty pattern matches nothing rather than everything.
        if (null == pattern || TextUtils.isEmpty(pattern.toString())) {
            return false;
        }
        // Only contactName is upper-cased before it is compared. phoneNum and contactNamePinyin
        // are compared as stored. For example, "zhang" becomes "ZHANG" and matches the name "Zhang
        // San" through "ZHANG SAN", but it would not match a stored pinyin of "zhangsan".
        String upperPattern = pattern.toString().toUpperCase();

        return (!TextUtils.isEmpty(contactName) && contactName.toUpperCase().contains(upperPattern))
                || (!TextUtils.isEmpty(phoneNum) && phoneNum.contains(upperPattern))
                || (!TextUtils.isEmpty(contactNamePinyin) && contactNamePinyin.contains(upperPattern));
    }
}
