/*
 * Holds one theme entry for a multi-type list: catalog metadata, local download progress, and a
 * caller avatar and contact name. It has three representations that must stay in step. The Parcel
 * constructor reads fields in exactly the order writeToParcel writes them. The ThemeEntity
 * constructor and toEntity copy fields to and from a ThemeEntity record. Tags travel as a list
 * here but as one comma-joined string in the entity. Equality and hashing depend only on id, so
 * collections treat two items with the same id as the same theme whatever their other fields hold.
 */
package com.renrafen.callerlive.bean;

import android.content.Context;
import android.os.Parcel;
import android.os.Parcelable;
import android.text.TextUtils;

import com.renrafen.callerlive.db.bean.ThemeEntity;
import com.renrafen.callerlive.download.DownloadState;
import com.renrafen.callerlive.lite.R;
import com.renrafen.callerlive.utils.NameAndIconRandomUtil;
import com.chad.library.adapter.base.entity.MultiItemEntity;
import com.google.gson.Gson;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

public class ThemeItem implements Parcelable, MultiItemEntity {

    /**
     * Theme id and display name given to the built-in default theme; nothing in this class
     * compares against them.
     */
    public final static String DEFAULT_THEME_ID = "0";

    public final static String DEFAULT_THEME_NAME = "Star Color";

    /**
     * 主题类型
     */
    public final static int TYPE_ITEM = 0;
    /**
     * These three values are matched against res_type by isVideoType and isSpecialEffectType;
     * TYPE_ITEM, value 0, is also what res_type holds when nothing set it.
     */
    public final static int TYPE_VIDEO = 1;
    public final static int TYPE_SPECIAL_EFFECT = 2;
    /**
     * item类型
     */
    public final static int TYPE_ITEM_DIV_TITLE = 1;
    public final static int TYPE_ITEM_ALBUM_TITLE = 2;

    /**
     * List row kind used through MultiItemEntity to choose a row layout; it is neither parcelled
     * nor copied to the entity, so it comes back as 0 after either round trip and must be set
     * again.
     */
    private int itemType;

    /**
     * One of the DownloadState codes; the ThemeEntity constructor may rewrite it from the paused
     * and isComplete flags, so it is not always the raw stored value.
     */
    public int downloadState;

    /**
     * Only the list-building code sets this; nothing here derives it from res_type or the other
     * fields.
     */
    public void setItemType(int itemType) {
        this.itemType = itemType;
    }

    @Override
    public int getItemType() {
        return itemType;
    }


    /**
     * Leaves every field at its Java default: null strings and lists, 0 numbers, false flags.
     */
    public ThemeItem() {

    }

    /**
     * Reads fields in the same order and with the same types that writeToParcel writes them;
     * adding, removing or reordering a field in only one of the two methods shifts every later
     * read and corrupts the item. itemType is not read here.
     */
    protected ThemeItem(Parcel in) {
        id = in.readString();
        package_name = in.readString();
        real_package_name = in.readString();
        name = in.readString();
        support_language = in.readString();
        icon = in.readString();
        res_type = in.readInt();
        resource = in.readString();
        video = in.readString();
        promotion_image = in.readString();
        promotion_image_url = in.readString();
        paid = in.readString();
        is_new = in.readString();
        featured = in.readString();
        preview_gif_image_url = in.readString();
        description = in.readString();
        market_link = in.readString();
        version = in.readString();
        downloads = in.readString();
        rating_score = in.readString();
        rating_count = in.readString();
        min_api_level = in.readString();
        max_api_level = in.readString();
        restriction = in.readString();
        regex = in.readString();
        regex_index = in.readString();
        product_id = in.readString();
        // Booleans travel as one byte each, and any non-zero byte reads as true.
        is_ourproduct = in.readByte() != 0;
        promotion_link = in.readString();
        promotion_icon = in.readString();
        partner_url = in.readString();
        partner_icon = in.readString();
        transparent_preview_image_4_1 = in.readString();
        transparent_preview_image_4_2_clock = in.readString();
        transparent_preview_image_4_2_forecast = in.readString();
        raise_public_switch = in.readByte() != 0;
        raise_public_type = in.readString();
        raise_public_current = in.readString();
        raise_public_target1 = in.readString();
        raise_public_target2 = in.readString();
        min_app_version = in.readString();
        wallpaper = in.readString();
        wallpaper_preview = in.readString();
        download_url = in.readString();
        medal_type = in.readString();
        img_group_name = in.readString();
        medal_image_url = in.readString();
        // createStringArrayList pairs with writeStringList and gives back null when a null list
        // was written, so a missing list stays null instead of becoming empty.
        preview_image_urls = in.createStringArrayList();
        tags = in.createStringArrayList();
        isDefault = in.readByte() != 0;
        isFavorited = in.readByte() != 0;
        // Ints, longs and bytes must be read with the same width they were written with, or every
        // field after this one misaligns.
        expand = in.readInt();
        filePath = in.readString();
        progress = in.readInt();
        paused = in.readByte() != 0;
        isComplete = in.readByte() != 0;
        downloadState = in.readInt();
        page = in.readInt();
        duration = in.readLong();
        hasSound = in.readByte() != 0;
        hasAudioTrackSelector = in.readByte() != 0;
        thumbPath = in.readString();
        size = in.readLong();
        isDiy = in.readByte() != 0;
        isAlbum = in.readByte() != 0;
        contactName = in.readString();
        avartarRes = in.readInt();
        // origin is the last field in both methods; any new field must go after it in both or at
        // the same place in both.
        origin = in.readInt();
    }

    /**
     * Mirror of the Parcel constructor; flags is ignored because every field is a plain value,
     * string or string list.
     */
    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(id);
        dest.writeString(package_name);
        dest.writeString(real_package_name);
        dest.writeString(name);
        dest.writeString(support_language);
        dest.writeString(icon);
        dest.writeInt(res_type);
        dest.writeString(resource);
        dest.writeString(video);
        dest.writeString(promotion_image);
        dest.writeString(promotion_image_url);
        dest.writeString(paid);
        dest.writeString(is_new);
        dest.writeString(featured);
        dest.writeString(preview_gif_image_url);
        dest.writeString(description);
        dest.writeString(market_link);
        dest.writeString(version);
        dest.writeString(downloads);
        dest.writeString(rating_score);
        dest.writeString(rating_count);
        dest.writeString(min_api_level);
        dest.writeString(max_api_level);
        dest.writeString(restriction);
        dest.writeString(regex);
        dest.writeString(regex_index);
        dest.writeString(product_id);
        // Stored as 1 or 0 to match the != 0 test on the reading side.
        dest.writeByte((byte) (is_ourproduct ? 1 : 0));
        dest.writeString(promotion_link);
        dest.writeString(promotion_icon);
        dest.writeString(partner_url);
        dest.writeString(partner_icon);
        dest.writeString(transparent_preview_image_4_1);
        dest.writeString(transparent_preview_image_4_2_clock);
        dest.writeString(transparent_preview_image_4_2_forecast);
        dest.writeByte((byte) (raise_public_switch ? 1 : 0));
        dest.writeString(raise_public_type);
        dest.writeString(raise_public_current);
        dest.writeString(raise_public_target1);
        dest.writeString(raise_public_target2);
        dest.writeString(min_app_version);
        dest.writeString(wallpaper);
        dest.writeString(wallpaper_preview);
        dest.writeString(download_url);
        dest.writeString(medal_type);
        dest.writeString(img_group_name);
        dest.writeString(medal_image_url);
        // A null list is written as a null marker, which the reading side turns back into null.
        dest.writeStringList(preview_image_urls);
        dest.writeStringList(tags);
        dest.writeByte((byte) (isDefault ? 1 : 0));
        dest.writeByte((byte) (isFavorited ? 1 : 0));
        dest.writeInt(expand);
        dest.writeString(filePath);
        dest.writeInt(progress);
        dest.writeByte((byte) (paused ? 1 : 0));
        dest.writeByte((byte) (isComplete ? 1 : 0));
        // Writes the possibly derived downloadState, not whatever the entity held before
        // derivation.
        dest.writeInt(downloadState);
        dest.writeInt(page);
        dest.writeLong(duration);
        dest.writeByte((byte) (hasSound ? 1 : 0));
        dest.writeByte((byte) (hasAudioTrackSelector ? 1 : 0));
        dest.writeString(thumbPath);
        dest.writeLong(size);
        dest.writeByte((byte) (isDiy ? 1 : 0));
        dest.writeByte((byte) (isAlbum ? 1 : 0));
        dest.writeString(contactName);
        dest.writeInt(avartarRes);
        dest.writeInt(origin);
    }

    /**
     * 0 means the parcel holds no file descriptors.
     */
    @Override
    public int describeContents() {
        return 0;
    }

    /**
     * Parcelable lookup point that Android uses to rebuild items from a Parcel; createFromParcel
     * delegates to the Parcel constructor.
     */
    public static final Creator<ThemeItem> CREATOR = new Creator<ThemeItem>() {
        @Override
        public ThemeItem createFromParcel(Parcel in) {
            return new ThemeItem(in);
        }

        @Override
        public ThemeItem[] newArray(int size) {
            // Gives a sized array of nulls, as the Parcelable contract expects.
            return new ThemeItem[size];
        }
    };

    public String getId() {
        return id;
    }

    public void setId(String id) {
        this.id = id;
    }

    public String getPackage_name() {
        return package_name;
    }

    public void setPackage_name(String package_name) {
        this.package_name = package_name;
    }

    public String getReal_package_name() {
        return real_package_name;
    }

    public void setReal_package_name(String real_package_name) {
        this.real_package_name = real_package_name;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public String getSupport_language() {
        return support_language;
    }

    public void setSupport_language(String support_language) {
        this.support_language = support_language;
    }

    public String getIcon() {
        return icon;
    }

    public void setIcon(String icon) {
        this.icon = icon;
    }

    /**
     * Returns the raw resource-type code; isVideoType and isSpecialEffectType interpret it.
     */
    public int getRes_type() {
        return res_type;
    }

    public void setRes_type(int res_type) {
        this.res_type = res_type;
    }

    public String getVideo() {
        return video;
    }

    public void setVideo(String video) {
        this.video = video;
    }

    public String getPromotion_image() {
        return promotion_image;
    }

    public void setPromotion_image(String promotion_image) {
        this.promotion_image = promotion_image;
    }

    public String getPromotion_image_url() {
        return promotion_image_url;
    }

    public void setPromotion_image_url(String promotion_image_url) {
        this.promotion_image_url = promotion_image_url;
    }

    public String getPaid() {
        return paid;
    }

    public void setPaid(String paid) {
        this.paid = paid;
    }

    public String getIs_new() {
        return is_new;
    }

    public void setIs_new(String is_new) {
        this.is_new = is_new;
    }

    public String getFeatured() {
        return featured;
    }

    public void setFeatured(String featured) {
        this.featured = featured;
    }

    public String getPreview_gif_image_url() {
        return preview_gif_image_url;
    }

    public void setPreview_gif_image_url(String preview_gif_image_url) {
        this.preview_gif_image_url = preview_gif_image_url;
    }

    public String getDescription() {
        return description;
    }

    public void setDescription(String description) {
        this.description = description;
    }

    public String getMarket_link() {
        return market_link;
    }

    public void setMarket_link(String market_link) {
        this.market_link = market_link;
    }

    public String getVersion() {
        return version;
    }

    public void setVersion(String version) {
        this.version = version;
    }

    public String getDownloads() {
        return downloads;
    }

    public void setDownloads(String downloads) {
        this.downloads = downloads;
    }

    public String getRating_score() {
        return rating_score;
    }

    public void setRating_score(String rating_score) {
        this.rating_score = rating_score;
    }

    public String getRating_count() {
        return rating_count;
    }

    public void setRating_count(String rating_count) {
        this.rating_count = rating_count;
    }

    public String getMin_api_level() {
        return min_api_level;
    }

    public void setMin_api_level(String min_api_level) {
        this.min_api_level = min_api_level;
    }

    public String getMax_api_level() {
        return max_api_level;
    }

    public void setMax_api_level(String max_api_level) {
        this.max_api_level = max_api_level;
    }

    public String getRestriction() {
        return restriction;
    }

    public void setRestriction(String restriction) {
        this.restriction = restriction;
    }

    public String getRegex() {
        return regex;
    }

    public void setRegex(String regex) {
        this.regex = regex;
    }

    public String getRegex_index() {
        return regex_index;
    }

    public void setRegex_index(String regex_index) {
        this.regex_index = regex_index;
    }

    public String getProduct_id() {
        return product_id;
    }

    public void setProduct_id(String product_id) {
        this.product_id = product_id;
    }

    public boolean isIs_ourproduct() {
        return is_ourproduct;
    }

    public void setIs_ourproduct(boolean is_ourproduct) {
        this.is_ourproduct = is_ourproduct;
    }

    public String getPromotion_link() {
        return promotion_link;
    }

    public void setPromotion_link(String promotion_link) {
        this.promotion_link = promotion_link;
    }

    public String getPromotion_icon() {
        return promotion_icon;
    }

    public void setPromotion_icon(String promotion_icon) {
        this.promotion_icon = promotion_icon;
    }

    public String getPartner_url() {
        return partner_url;
    }

    public void setPartner_url(String partner_url) {
        this.partner_url = partner_url;
    }

    public String getPartner_icon() {
        return partner_icon;
    }

    public void setPartner_icon(String partner_icon) {
        this.partner_icon = partner_icon;
    }

    public String getTransparent_preview_image_4_1() {
        return transparent_preview_image_4_1;
    }

    public void setTransparent_preview_image_4_1(String transparent_preview_image_4_1) {
        this.transparent_preview_image_4_1 = transparent_preview_image_4_1;
    }

    public String getTransparent_preview_image_4_2_clock() {
        return transparent_preview_image_4_2_clock;
    }

    public void setTransparent_preview_image_4_2_clock(String transparent_preview_image_4_2_clock) {
        this.transparent_preview_image_4_2_clock = transparent_preview_image_4_2_clock;
    }

    public String getTransparent_preview_image_4_2_forecast() {
        return transparent_preview_image_4_2_forecast;
    }

    public void setTransparent_preview_image_4_2_forecast(String transparent_preview_image_4_2_forecast) {
        this.transparent_preview_image_4_2_forecast = transparent_preview_image_4_2_forecast;
    }

    public boolean isRaise_public_switch() {
        return raise_public_switch;
    }

    public void setRaise_public_switch(boolean raise_public_switch) {
        this.raise_public_switch = raise_public_switch;
    }

    public String getRaise_public_type() {
        return raise_public_type;
    }

    public void setRaise_public_type(String raise_public_type) {
        this.raise_public_type = raise_public_type;
    }

    public String getRaise_public_current() {
        return raise_public_current;
    }

    public void setRaise_public_current(String raise_public_current) {
        this.raise_public_current = raise_public_current;
    }

    public String getRaise_public_target1() {
        return raise_public_target1;
    }

    public void setRaise_public_target1(String raise_public_target1) {
        this.raise_public_target1 = raise_public_target1;
    }

    public String getRaise_public_target2() {
        return raise_public_target2;
    }

    public void setRaise_public_target2(String raise_public_target2) {
        this.raise_public_target2 = raise_public_target2;
    }

    public String getMin_app_version() {
        return min_app_version;
    }

    public void setMin_app_version(String min_app_version) {
        this.min_app_version = min_app_version;
    }

    public String getWallpaper() {
        return wallpaper;
    }

    public void setWallpaper(String wallpaper) {
        this.wallpaper = wallpaper;
    }

    public String getWallpaper_preview() {
        return wallpaper_preview;
    }

    public void setWallpaper_preview(String wallpaper_preview) {
        this.wallpaper_preview = wallpaper_preview;
    }

    public String getDownload_url() {
        return download_url;
    }

    public void setDownload_url(String download_url) {
        this.download_url = download_url;
    }

    public String getMedal_type() {
        return medal_type;
    }

    public void setMedal_type(String medal_type) {
        this.medal_type = medal_type;
    }

    public String getImg_group_name() {
        return img_group_name;
    }

    public void setImg_group_name(String img_group_name) {
        this.img_group_name = img_group_name;
    }

    public String getMedal_image_url() {
        return medal_image_url;
    }

    public void setMedal_image_url(String medal_image_url) {
        this.medal_image_url = medal_image_url;
    }

    /**
     * Returns the stored list itself, so changes made by the caller change this item.
     */
    public List<String> getPreview_image_urls() {
        return preview_image_urls;
    }

    public void setPreview_image_urls(List<String> preview_image_urls) {
        this.preview_image_urls = preview_image_urls;
    }

    /**
     * May be null when the entity's tag string was empty or missing.
     */
    public List<String> getTags() {
        return tags;
    }

    public void setTags(List<String> tags) {
        this.tags = tags;
    }

    public boolean isDefault() {
        return isDefault;
    }

    /**
     * aDefault is copied to the entity by toEntity and read back by the entity constructor.
     */
    public void setDefault(boolean aDefault) {
        isDefault = aDefault;
    }

    public boolean isFavorited() {
        return isFavorited;
    }

    public void setFavorited(boolean favorited) {
        isFavorited = favorited;
    }

    public int getExpand() {
        return expand;
    }

    public void setExpand(int expand) {
        this.expand = expand;
    }

    /**
     * Progress is kept as given; this class does not clamp it to a range.
     */
    public void setProgress(int progress) {
        this.progress = progress;
    }

    public int getProgress() {
        return progress;
    }

    /**
     * Setting complete affects the derived downloadState only the next time an item is built from
     * an entity whose stored state is NOT_STARTED.
     */
    public void setComplete(boolean complete) {
        isComplete = complete;
    }

    public boolean isComplete() {
        return isComplete;
    }

    public int getPage() {
        return page;
    }

    public void setPage(int page) {
        this.page = page;
    }

    /**
     * True only when res_type equals TYPE_VIDEO, so a res_type of 1 gives true and 0 or 2 give
     * false.
     */
    public boolean isVideoType() {
        return TYPE_VIDEO == res_type;
    }

    /**
     * True only for res_type equal to TYPE_SPECIAL_EFFECT, which is 2.
     */
    public boolean isSpecialEffectType() {
        return TYPE_SPECIAL_EFFECT == res_type;
    }

    public String getResource() {
        return resource;
    }

    public void setResource(String resource) {
        this.resource = resource;
    }

    public String getFilePath() {
        return filePath;
    }

    public void setFilePath(String filePath) {
        this.filePath = filePath;
    }

    public boolean isPaused() {
        return paused;
    }

    /**
     * paused together with isComplete drives the download state the entity constructor derives.
     */
    public void setPaused(boolean paused) {
        this.paused = paused;
    }


    /**
     * Duration in milliseconds, as getDurationStr divides it by 1000 to get seconds.
     */
    public long getDuration() {
        return duration;
    }

    public void setDuration(long duration) {
        this.duration = duration;
    }

    public boolean isHasSound() {
        return hasSound;
    }

    public void setHasSound(boolean hasSound) {
        this.hasSound = hasSound;
    }

    public boolean isHasAudioTrackSelector() {
        return hasAudioTrackSelector;
    }

    public void setHasAudioTrackSelector(boolean hasAudioTrackSelector) {
        this.hasAudioTrackSelector = hasAudioTrackSelector;
    }

    public String getThumbPath() {
        return thumbPath;
    }

    public void setThumbPath(String thumbPath) {
        this.thumbPath = thumbPath;
    }

    public long getSize() {
        return size;
    }

    /**
     * Size is written to the entity as-is; a missing entity size reads back as 0.
     */
    public void setSize(long size) {
        this.size = size;
    }

    public boolean isDiy() {
        return isDiy;
    }

    public void setDiy(boolean diy) {
        isDiy = diy;
    }

    public boolean isAlbum() {
        return isAlbum;
    }

    public void setAlbum(boolean album) {
        isAlbum = album;
    }

    public String getContactName() {
        return contactName;
    }

    public void setContactName(String contactName) {
        this.contactName = contactName;
    }

    /**
     * origin is copied without checks in all three representations.
     */
    public void setOrigin(int origin) {
        this.origin = origin;
    }

    public int getOrigin() {
        return origin;
    }

    /**
     * Resolves the avatar to a drawable resource id. A zero index or a null context gives the
     * default avatar without touching the field. An index below 1 or above 20 is replaced by one
     * that NameAndIconRandomUtil picks from name and is stored, so later calls reuse it. The index
     * then becomes a name: index 7 looks up drawable tx_7 in the app's package.
     */
    public int getAvartarRes(Context context) {
        // Checking for null context first keeps the later getResources and getPackageName calls
        // from running on null.
        if (avartarRes == 0 || context == null) {
            return R.mipmap.ic_default_caller_avatar;
        }
        // Negative indexes also land here; this call changes the field, so reading the avatar has
        // a side effect that toEntity will then persist.
        if (avartarRes < 1 || avartarRes > 20) {
            NameAndIconRandomUtil.NameTxWrapper nameRandom = NameAndIconRandomUtil.getNameAndTx(context, name);
            setAvartarRes(nameRandom.avartarRes);
        }
        // getIdentifier returns 0 when no drawable of that name exists, so callers get 0 rather
        // than the default icon in that case.
        return context.getResources().getIdentifier("tx_" + avartarRes, "drawable", context.getPackageName());
    }

    /**
     * Takes the raw index, not a resource id; getAvartarRes turns the index into a resource id.
     */
    public void setAvartarRes(int avartarRes) {
        this.avartarRes = avartarRes;
    }

    private String id;

    private String package_name;

    private String real_package_name;

    private String name;

    private String support_language;

    private String icon;

    private int res_type;

    private String resource;

    private String video;

    private String promotion_image;

    private String promotion_image_url;

    private String paid;

    private String is_new;

    private String featured;

    private String preview_gif_image_url;

    private String description;

    private String market_link;

    private String version;

    private String downloads;

    private String rating_score;

    private String rating_count;

    private String min_api_level;

    private String max_api_level;

    private String restriction;

    private String regex;

    private String regex_index;

    private List<String> tags;

    private String product_id;

    private boolean is_ourproduct;

    private String promotion_link;

    private String promotion_icon;

    private String partner_url;

    private String partner_icon;

    private String transparent_preview_image_4_1;

    private String transparent_preview_image_4_2_clock;

    private String transparent_preview_image_4_2_forecast;

    private boolean raise_public_switch;

    private String raise_public_type;

    private String raise_public_current;

    private String raise_public_target1;

    private String raise_public_target2;

    private String min_app_version;

    private String wallpaper;

    private String wallpaper_preview;

    private String download_url;

    private String medal_type;

    private String img_group_name;

    private String medal_image_url;

    private List<String> preview_image_urls;

    private boolean isDefault;

    private boolean isFavorited;

    private int expand;

    private String filePath;

    private int progress;

    private boolean paused;

    private boolean isComplete;

    private int page;

    private long duration;

    private boolean hasSound;

    private boolean hasAudioTrackSelector;

    private String thumbPath;

    private long size;

    private boolean isDiy;

    private boolean isAlbum;

    /**
     * Persisted as the entity's random contact name; this class never generates it itself.
     */
    private String contactName;
    //头像序号，对应 drawable 中的 tx_数字
    private int avartarRes;

    private int origin;

    /**
     * Builds an item from a ThemeEntity. A null entity returns at once and leaves every field at
     * its default, as the no-argument constructor does. Boxed values that can be null fall back to
     * 0 or false. An empty or missing tag string gives a null list, not an empty one.
     */
    public ThemeItem(ThemeEntity entity) {
        if (entity == null) {
            return;
        } else {
            support_language = entity.getSupport_language();
            img_group_name = entity.getImg_group_name();
            id = entity.getId();
            market_link = entity.getMarket_link();
            promotion_image = entity.getPromotion_image();
            resource = entity.getResource();
            video = entity.getVideo();
            res_type = entity.getRes_type();
            icon = entity.getIcon();
            real_package_name = entity.getReal_package_name();
            name = entity.getName();
            package_name = entity.getPackage_name();
            paid = entity.getPaid();
            is_new = entity.getIs_new();
            featured = entity.getFeatured();
            downloads = entity.getDownloads();
            version = entity.getVersion();
            description = entity.getDescription();
            rating_score = entity.getRating_score();
            rating_count = entity.getRating_count();
            max_api_level = entity.getMax_api_level();
            min_api_level = entity.getMin_api_level();
            isDefault = entity.getIsDefault();
            isFavorited = entity.getIsFavorited();
            expand = entity.getExpand();
            product_id = entity.getProduct_id();
            is_ourproduct = entity.getIs_ourproduct();
            restriction = entity.getRestriction();
            regex = entity.getRegex();
            regex_index = entity.getRegex_index();
            // Tags are stored comma-joined by toEntity.
            tags = TextUtils.isEmpty(entity.getTags()) ? null : new ArrayList<>(Arrays.asList(entity.getTags().split(",")));
            filePath = entity.getFilePath();
            progress = entity.getProgress();
            paused = entity.getPaused();
            isComplete = entity.getIsComplete();
            // Each null check below guards an unboxing that would otherwise throw when the entity
            // has no value stored.
            page = entity.getPage() == null ? 0 : entity.getPage();
            duration = entity.getDuration() == null ? 0 : entity.getDuration();
            hasSound = entity.getHasSound() == null ? false : entity.getHasSound();
            hasAudioTrackSelector = entity.getHasAudioTrackSelector() == null ? false : entity.getHasAudioTrackSelector();
            thumbPath = entity.getThumbPath();
            size = entity.getSize() != null ? entity.getSize() : 0;
            isDiy = entity.getIsDiy() == null ? false : entity.getIsDiy();
            isAlbum = entity.getIsAlbum() == null ? false : entity.getIsAlbum();
            // A missing stored state becomes 0 before the NOT_STARTED test that follows.
            downloadState = entity.getDownloadState() == null ? 0 : entity.getDownloadState();
            // When the stored state is NOT_STARTED, the flags decide it. isComplete true gives
            // COMPLETE, even if paused is also true. Otherwise paused true gives DOWNLOAD_ERROR,
            // and with both false the state stays NOT_STARTED. Any other stored state is kept
            // unchanged.
            if (downloadState == DownloadState.NOT_STARTED) {
                if (isComplete) {
                    downloadState = DownloadState.COMPLETE;
                } else {
                    if (paused) {
                        downloadState = DownloadState.DOWNLOAD_ERROR;
                    }
                }
            }
            // A missing avatar becomes 0, which getAvartarRes answers with the default avatar
            // icon.
            avartarRes = entity.getAvartarRes() != null ? entity.getAvartarRes() : 0;
            // The entity names this field randomContactName, and toEntity writes it back under the
            // same name.
            contactName = entity.getRandomContactName();
            origin = entity.getOrigin();
        }
    }

    /**
     * Copies every persisted field into a new ThemeEntity, the reverse of the entity constructor.
     * The derived downloadState is stored, so after a round trip the inferred state replaces the
     * original one. itemType is not copied.
     */
    public ThemeEntity toEntity() {
        ThemeEntity entity = new ThemeEntity();
        entity.setSupport_language(support_language);
        entity.setImg_group_name(img_group_name);
        entity.setId(id);
        entity.setMarket_link(market_link);
        entity.setPromotion_image(promotion_image);
        entity.setName(name);
        entity.setPackage_name(package_name);
        entity.setReal_package_name(real_package_name);
        entity.setIcon(icon);
        entity.setRes_type(res_type);
        entity.setResource(resource);
        entity.setVideo(video);
        entity.setPaid(paid);
        entity.setIs_new(is_new);
        entity.setFeatured(featured);
        entity.setDescription(description);
        entity.setVersion(version);
        entity.setDownloads(downloads);
        entity.setRating_score(rating_score);
        entity.setRating_count(rating_count);
        entity.setMin_api_level(min_api_level);
        entity.setMax_api_level(max_api_level);
        entity.setRestriction(restriction);
        entity.setRegex(regex);
        entity.setRegex_index(regex_index);
        entity.setProduct_id(product_id);
        entity.setIs_ourproduct(is_ourproduct);
        // Joins tags with commas and no trailing separator, so ["a","b","c"] becomes "a,b,c". A
        // null or empty list leaves the entity's tags unset. A tag that itself contains a comma is
        // split into two tags when read back.
        if (tags != null && tags.size() > 0) {
            StringBuilder sb = new StringBuilder();
            for (int i = 0; i < tags.size(); i++) {
                sb.append(tags.get(i));
                // The separator is skipped only after the last element, so a single tag "x" is
                // stored as "x".
                if (i != tags.size() - 1) {
                    sb.append(",");
                }
            }
            entity.setTags(sb.toString());
        }
        entity.setIsDefault(isDefault);
        entity.setIsFavorited(isFavorited);
        entity.setExpand(expand);
        entity.setFilePath(filePath);
        entity.setProgress(progress);
        entity.setPaused(paused);
        entity.setIsComplete(isComplete);
        // Stored after derivation, so a NOT_STARTED item with isComplete true is saved as
        // COMPLETE.
        entity.setDownloadState(downloadState);
        entity.setPage(page);
        entity.setDuration(duration);
        entity.setHasSound(hasSound);
        entity.setHasAudioTrackSelector(hasAudioTrackSelector);
        entity.setThumbPath(thumbPath);
        entity.setSize(size);
        entity.setIsDiy(isDiy);
        entity.setIsAlbum(isAlbum);
        // Saves the raw index, including any value getAvartarRes filled in earlier.
        entity.setAvartarRes(avartarRes);
        entity.setRandomContactName(contactName);
        entity.setOrigin(origin);
        return entity;
    }

    @Override
    public String toString() {
        // Serializes the instance fields to JSON through Gson reflection, creating a new Gson on
        // each call; static constants such as CREATOR are left out by Gson's defaults.
        return new Gson().toJson(this);
    }

    /**
     * Formats duration as a seconds label with truncating division. Below 10000 ms one zero is
     * padded, so 7999 gives "00:07". From 10000 ms the seconds are printed as is, so 45000 gives
     * "00:45".
     */
    public String getDurationStr() {
        if (duration < 10000) {
            return "00:0" + duration / 1000;
        } else {
            return "00:" + duration / 1000;
        }
    }

    @Override
    public boolean equals(Object obj) {
        // Same reference is equal without reading id.
        if (this == obj) return true;
        if (obj instanceof ThemeItem) {
            ThemeItem item = (ThemeItem) obj;
            // Compares only id, and TextUtils.equals treats two null ids as equal. Two items with
            // ids "12" and "12" are equal even if every other field differs.
            return TextUtils.equals(this.id, item.id);
        } else {
            return false;
        }
    }

    @Override
    public int hashCode() {
        // Hashes only id, with 0 for a null id, to stay consistent with equals; changing id while
        // the item sits in a hash set or map key breaks lookups.
        return id == null ? 0 : id.hashCode();
    }
}
