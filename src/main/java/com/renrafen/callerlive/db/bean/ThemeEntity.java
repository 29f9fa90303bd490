/*
 * Holds everything known about one theme in a single mutable object: descriptive fields mostly
 * held as text, and local file, download, DIY and album state held as primitives. The full
 * constructor sets all forty-nine fields in declaration order. The empty constructor leaves
 * strings null, numbers zero and flags false. Each getter and setter reads or writes one field,
 * and several getters box the primitive on the way out.
 */
package com.renrafen.callerlive.db.bean;

/**
 * A stored theme. Numbers and flags are primitives, matching the NOT NULL columns of
 * ThemeEntityDao; the getters that callers null-check return boxed values (never null here).
 */
public class ThemeEntity {
    /**
     * The fields from here down to tags are mostly text, even counts, scores and API levels, so
     * any numeric use needs parsing first.
     */
    private String support_language;
    private String img_group_name;
    private String id;
    private String market_link;
    private String promotion_image;
    private String name;
    private String package_name;
    private String real_package_name;
    private String icon;
    /**
     * The only int among the early descriptive fields; its getter returns it unboxed.
     */
    private int res_type;
    private String resource;
    private String video;
    private String paid;
    private String is_new;
    private String featured;
    private String description;
    private String version;
    private String downloads;
    private String rating_score;
    private String rating_count;
    private String min_api_level;
    private String max_api_level;
    private String restriction;
    private String regex;
    private String regex_index;
    private String product_id;
    /**
     * A primitive flag, false on an object made with the empty constructor.
     */
    private boolean is_ourproduct;
    private String tags;
    /**
     * isDefault and isFavorited are plain booleans, but their getters return Boolean.
     */
    private boolean isDefault;
    private boolean isFavorited;
    private int expand;
    private String filePath;
    private int page;
    private int progress;
    private boolean paused;
    private boolean isComplete;
    /**
     * duration and size are longs, both zero until set, and their getters return Long.
     */
    private long duration;
    private long size;
    private boolean hasSound;
    private boolean isDiy;
    private String thumbPath;
    private int diyIndex;
    private int albumIndex;
    private boolean isAlbum;
    /**
     * An int that defaults to zero, so every theme made with the empty constructor starts at
     * downloadState 0.
     */
    private int downloadState;
    private int avartarRes;
    private String randomContactName;
    private boolean hasAudioTrackSelector;
    private int origin;

    /**
     * Takes forty-nine positional arguments and assigns them in field order. Two arguments of the
     * same type swapped at a call site still compile, but each value lands in the other's field.
     */
    public ThemeEntity(String support_language, String img_group_name, String id,
                       String market_link, String promotion_image, String name,
                       String package_name, String real_package_name, String icon, int res_type,
                       String resource, String video, String paid, String is_new, String featured,
                       String description, String version, String downloads, String rating_score,
                       String rating_count, String min_api_level, String max_api_level,
                       String restriction, String regex, String regex_index, String product_id,
                       boolean is_ourproduct, String tags, boolean isDefault, boolean isFavorited,
                       int expand, String filePath, int page, int progress, boolean paused,
                       boolean isComplete, long duration, long size, boolean hasSound,
                       boolean isDiy, String thumbPath, int diyIndex, int albumIndex,
                       boolean isAlbum, int downloadState, int avartarRes,
                       String randomContactName, boolean hasAudioTrackSelector, int origin) {
        this.support_language = support_language;
        this.img_group_name = img_group_name;
        this.id = id;
        this.market_link = market_link;
        this.promotion_image = promotion_image;
        this.name = name;
        this.package_name = package_name;
        this.real_package_name = real_package_name;
        this.icon = icon;
        this.res_type = res_type;
        this.resource = resource;
        this.video = video;
        this.paid = paid;
        this.is_new = is_new;
        this.featured = featured;
        this.description = description;
        this.version = version;
        this.downloads = downloads;
        this.rating_score = rating_score;
        this.rating_count = rating_count;
        this.min_api_level = min_api_level;
        this.max_api_level = max_api_level;
        this.restriction = restriction;
        this.regex = regex;
        this.regex_index = regex_index;
        this.product_id = product_id;
        this.is_ourproduct = is_ourproduct;
        this.tags = tags;
        this.isDefault = isDefault;
        this.isFavorited = isFavorited;
        this.expand = expand;
        this.filePath = filePath;
        this.page = page;
        this.progress = progress;
        this.paused = paused;
        this.isComplete = isComplete;
        this.duration = duration;
        this.size = size;
        this.hasSound = hasSound;
        this.isDiy = isDiy;
        this.thumbPath = thumbPath;
        this.diyIndex = diyIndex;
        this.albumIndex = albumIndex;
        this.isAlbum = isAlbum;
        this.downloadState = downloadState;
        this.avartarRes = avartarRes;
        this.randomContactName = randomContactName;
        this.hasAudioTrackSelector = hasAudioTrackSelector;
        this.origin = origin;
    }

    /**
     * Leaves every String null and every number and flag at zero or false.
     */
    public ThemeEntity() {
    }

    /**
     * Like every String getter here, returns the stored reference, which is null if it was never
     * set.
     */
    public String getSupport_language() {
        return support_language;
    }

    public void setSupport_language(String support_language) {
        this.support_language = support_language;
    }

    public String getImg_group_name() {
        return img_group_name;
    }

    public void setImg_group_name(String img_group_name) {
        this.img_group_name = img_group_name;
    }

    public String getId() {
        return id;
    }

    public void setId(String id) {
        this.id = id;
    }

    public String getMarket_link() {
        return market_link;
    }

    public void setMarket_link(String market_link) {
        this.market_link = market_link;
    }

    public String getPromotion_image() {
        return promotion_image;
    }

    public void setPromotion_image(String promotion_image) {
        this.promotion_image = promotion_image;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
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

    public String getIcon() {
        return icon;
    }

    public void setIcon(String icon) {
        this.icon = icon;
    }

    /**
     * Returns the plain int, with no boxing.
     */
    public int getRes_type() {
        return res_type;
    }

    public void setRes_type(int res_type) {
        this.res_type = res_type;
    }

    public String getResource() {
        return resource;
    }

    public void setResource(String resource) {
        this.resource = resource;
    }

    public String getVideo() {
        return video;
    }

    public void setVideo(String video) {
        this.video = video;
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

    public String getDescription() {
        return description;
    }

    public void setDescription(String description) {
        this.description = description;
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

    /**
     * Held as text, so comparing two levels as strings puts "9" after "10"; parse them before
     * comparing.
     */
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

    /**
     * Returns the primitive, with no boxing, unlike getIsDefault.
     */
    public boolean getIs_ourproduct() {
        return is_ourproduct;
    }

    public void setIs_ourproduct(boolean is_ourproduct) {
        this.is_ourproduct = is_ourproduct;
    }

    public String getTags() {
        return tags;
    }

    public void setTags(String tags) {
        this.tags = tags;
    }

    /**
     * Autoboxes isDefault to Boolean.TRUE or Boolean.FALSE, so the result is never null and a
     * caller's null check never fires.
     */
    public Boolean getIsDefault() {
        return isDefault;
    }

    public void setIsDefault(boolean isDefault) {
        this.isDefault = isDefault;
    }

    /**
     * Boxed the same way as getIsDefault, so it is never null.
     */
    public Boolean getIsFavorited() {
        return isFavorited;
    }

    public void setIsFavorited(boolean isFavorited) {
        this.isFavorited = isFavorited;
    }

    /**
     * Returns whatever int was stored; setExpand checks no range.
     */
    public int getExpand() {
        return expand;
    }

    public void setExpand(int expand) {
        this.expand = expand;
    }

    public String getFilePath() {
        return filePath;
    }

    public void setFilePath(String filePath) {
        this.filePath = filePath;
    }

    /**
     * Boxes page through Integer.valueOf; two results are only sure to be the same object for
     * values from -128 to 127, so for page 200 compare them with equals, not ==.
     */
    public Integer getPage() {
        return page;
    }

    public void setPage(int page) {
        this.page = page;
    }

    public int getProgress() {
        return progress;
    }

    /**
     * No range check: any int, negative or above 100, is stored and returned as given.
     */
    public void setProgress(int progress) {
        this.progress = progress;
    }

    public boolean getPaused() {
        return paused;
    }

    public void setPaused(boolean paused) {
        this.paused = paused;
    }

    public boolean getIsComplete() {
        return isComplete;
    }

    public void setIsComplete(boolean isComplete) {
        this.isComplete = isComplete;
    }

    /**
     * Boxes duration; an unset duration comes back as a Long equal to 0, never null.
     */
    public Long getDuration() {
        return duration;
    }

    public void setDuration(long duration) {
        this.duration = duration;
    }

    /**
     * Boxed the same way as getDuration; size is zero on a fresh object.
     */
    public Long getSize() {
        return size;
    }

    public void setSize(long size) {
        this.size = size;
    }

    /**
     * Boxed, never null, and false until set.
     */
    public Boolean getHasSound() {
        return hasSound;
    }

    public void setHasSound(boolean hasSound) {
        this.hasSound = hasSound;
    }

    /**
     * Boxed, never null, and false by default.
     */
    public Boolean getIsDiy() {
        return isDiy;
    }

    public void setIsDiy(boolean isDiy) {
        this.isDiy = isDiy;
    }

    public String getThumbPath() {
        return thumbPath;
    }

    public void setThumbPath(String thumbPath) {
        this.thumbPath = thumbPath;
    }

    /**
     * Boxes diyIndex, which is zero by default, so an unset index and a real index 0 look the
     * same.
     */
    public Integer getDiyIndex() {
        return diyIndex;
    }

    public void setDiyIndex(int diyIndex) {
        this.diyIndex = diyIndex;
    }

    /**
     * Same as getDiyIndex: an albumIndex that was never set reads as 0.
     */
    public Integer getAlbumIndex() {
        return albumIndex;
    }

    public void setAlbumIndex(int albumIndex) {
        this.albumIndex = albumIndex;
    }

    /**
     * Boxed, never null, and false until setIsAlbum is called.
     */
    public Boolean getIsAlbum() {
        return isAlbum;
    }

    public void setIsAlbum(boolean isAlbum) {
        this.isAlbum = isAlbum;
    }

    /**
     * Boxes downloadState; use equals rather than == when the value may lie outside -128 to 127.
     */
    public Integer getDownloadState() {
        return downloadState;
    }

    public void setDownloadState(int downloadState) {
        this.downloadState = downloadState;
    }

    /**
     * A boxed int, zero when it was never set.
     */
    public Integer getAvartarRes() {
        return avartarRes;
    }

    public void setAvartarRes(int avartarRes) {
        this.avartarRes = avartarRes;
    }

    public String getRandomContactName() {
        return randomContactName;
    }

    public void setRandomContactName(String randomContactName) {
        this.randomContactName = randomContactName;
    }

    /**
     * Boxed, never null, and false on a fresh object.
     */
    public Boolean getHasAudioTrackSelector() {
        return hasAudioTrackSelector;
    }

    public void setHasAudioTrackSelector(boolean hasAudioTrackSelector) {
        this.hasAudioTrackSelector = hasAudioTrackSelector;
    }

    /**
     * Returns the primitive, like getExpand and getRes_type, and zero when unset.
     */
    public int getOrigin() {
        return origin;
    }

    public void setOrigin(int origin) {
        this.origin = origin;
    }
}
