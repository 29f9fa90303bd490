/*
 * Maps ThemeEntity objects to rows of the THEME_ENTITY SQLite table through greenDAO's
 * AbstractDao, keyed by the String id. The Properties ordinals, the column order in createTable,
 * the bind indexes in both bindValues overloads and the cursor offsets in readKey and both
 * readEntity methods all describe one 49-column layout: ordinal n is cursor column offset + n and
 * bind parameter n + 1. Writing goes from entity getters to statement parameters. Reading goes
 * from cursor columns into a new entity or into an existing entity's setters. Any column added,
 * removed or reordered must change all of these places together.
 */
package com.renrafen.callerlive.db.dao;

import android.database.Cursor;
import android.database.sqlite.SQLiteStatement;

import com.renrafen.callerlive.db.bean.ThemeEntity;

import org.greenrobot.greendao.AbstractDao;
import org.greenrobot.greendao.Property;
import org.greenrobot.greendao.database.Database;
import org.greenrobot.greendao.database.DatabaseStatement;
import org.greenrobot.greendao.internal.DaoConfig;

/** 
 * DAO for table "THEME_ENTITY".
*/
public class ThemeEntityDao extends AbstractDao<ThemeEntity, String> {

    /**
     * Unquoted table name; createTable and dropTable spell the same name quoted, so renaming the
     * table means changing all three.
     */
    public static final String TABLENAME = "THEME_ENTITY";

    /**
     * Properties of entity ThemeEntity.<br/>
     * Can be used for QueryBuilder and for referencing column names.
     */
    public static class Properties {
        /**
         * Each Property gives its ordinal, Java type, entity field name, whether it is the primary
         * key, and column name. The ordinal is the column's position in the table and in the
         * cursor, so it must match the order in createTable and readEntity. Query builders use
         * these constants to refer to columns.
         */
        public final static Property Support_language = new Property(0, String.class, "support_language", false, "SUPPORT_LANGUAGE");
        public final static Property Img_group_name = new Property(1, String.class, "img_group_name", false, "IMG_GROUP_NAME");
        /**
         * The only property flagged as primary key; its ordinal 2 is why readKey reads offset + 2
         * and the id is bound to parameter 3.
         */
        public final static Property Id = new Property(2, String.class, "id", true, "ID");
        public final static Property Market_link = new Property(3, String.class, "market_link", false, "MARKET_LINK");
        public final static Property Promotion_image = new Property(4, String.class, "promotion_image", false, "PROMOTION_IMAGE");
        public final static Property Name = new Property(5, String.class, "name", false, "NAME");
        public final static Property Package_name = new Property(6, String.class, "package_name", false, "PACKAGE_NAME");
        public final static Property Real_package_name = new Property(7, String.class, "real_package_name", false, "REAL_PACKAGE_NAME");
        public final static Property Icon = new Property(8, String.class, "icon", false, "ICON");
        /**
         * Declared as int, so RES_TYPE is INTEGER NOT NULL, written with bindLong and read with
         * getInt, with no null check like the String columns have.
         */
        public final static Property Res_type = new Property(9, int.class, "res_type", false, "RES_TYPE");
        public final static Property Resource = new Property(10, String.class, "resource", false, "RESOURCE");
        public final static Property Video = new Property(11, String.class, "video", false, "VIDEO");
        public final static Property Paid = new Property(12, String.class, "paid", false, "PAID");
        public final static Property Is_new = new Property(13, String.class, "is_new", false, "IS_NEW");
        public final static Property Featured = new Property(14, String.class, "featured", false, "FEATURED");
        public final static Property Description = new Property(15, String.class, "description", false, "DESCRIPTION");
        public final static Property Version = new Property(16, String.class, "version", false, "VERSION");
        public final static Property Downloads = new Property(17, String.class, "downloads", false, "DOWNLOADS");
        public final static Property Rating_score = new Property(18, String.class, "rating_score", false, "RATING_SCORE");
        public final static Property Rating_count = new Property(19, String.class, "rating_count", false, "RATING_COUNT");
        public final static Property Min_api_level = new Property(20, String.class, "min_api_level", false, "MIN_API_LEVEL");
        public final static Property Max_api_level = new Property(21, String.class, "max_api_level", false, "MAX_API_LEVEL");
        public final static Property Restriction = new Property(22, String.class, "restriction", false, "RESTRICTION");
        public final static Property Regex = new Property(23, String.class, "regex", false, "REGEX");
        public final static Property Regex_index = new Property(24, String.class, "regex_index", false, "REGEX_INDEX");
        public final static Property Product_id = new Property(25, String.class, "product_id", false, "PRODUCT_ID");
        /**
         * Boolean properties map to INTEGER NOT NULL columns that hold 1 for true and 0 for false,
         * as bindValues writes them.
         */
        public final static Property Is_ourproduct = new Property(26, boolean.class, "is_ourproduct", false, "IS_OURPRODUCT");
        public final static Property Tags = new Property(27, String.class, "tags", false, "TAGS");
        public final static Property IsDefault = new Property(28, boolean.class, "isDefault", false, "IS_DEFAULT");
        public final static Property IsFavorited = new Property(29, boolean.class, "isFavorited", false, "IS_FAVORITED");
        public final static Property Expand = new Property(30, int.class, "expand", false, "EXPAND");
        public final static Property FilePath = new Property(31, String.class, "filePath", false, "FILE_PATH");
        public final static Property Page = new Property(32, int.class, "page", false, "PAGE");
        public final static Property Progress = new Property(33, int.class, "progress", false, "PROGRESS");
        public final static Property Paused = new Property(34, boolean.class, "paused", false, "PAUSED");
        public final static Property IsComplete = new Property(35, boolean.class, "isComplete", false, "IS_COMPLETE");
        /**
         * Duration and Size are the only long properties; they are read with getLong, so values
         * beyond the int range survive a round trip, while int properties are read with getInt.
         */
        public final static Property Duration = new Property(36, long.class, "duration", false, "DURATION");
        public final static Property Size = new Property(37, long.class, "size", false, "SIZE");
        public final static Property HasSound = new Property(38, boolean.class, "hasSound", false, "HAS_SOUND");
        public final static Property IsDiy = new Property(39, boolean.class, "isDiy", false, "IS_DIY");
        public final static Property ThumbPath = new Property(40, String.class, "thumbPath", false, "THUMB_PATH");
        public final static Property DiyIndex = new Property(41, int.class, "diyIndex", false, "DIY_INDEX");
        public final static Property AlbumIndex = new Property(42, int.class, "albumIndex", false, "ALBUM_INDEX");
        public final static Property IsAlbum = new Property(43, boolean.class, "isAlbum", false, "IS_ALBUM");
        public final static Property DownloadState = new Property(44, int.class, "downloadState", false, "DOWNLOAD_STATE");
        public final static Property AvartarRes = new Property(45, int.class, "avartarRes", false, "AVARTAR_RES");
        public final static Property RandomContactName = new Property(46, String.class, "randomContactName", false, "RANDOM_CONTACT_NAME");
        public final static Property HasAudioTrackSelector = new Property(47, boolean.class, "hasAudioTrackSelector", false, "HAS_AUDIO_TRACK_SELECTOR");
        /**
         * Ordinal 48 is the last, giving 49 columns in total and a highest bind parameter of 49.
         */
        public final static Property Origin = new Property(48, int.class, "origin", false, "ORIGIN");
    }


    /**
     * Builds the DAO from a DaoConfig alone, passing no session to the base class.
     */
    public ThemeEntityDao(DaoConfig config) {
        super(config);
    }
    
    /**
     * Same as the single-argument constructor, but also hands daoSession to AbstractDao.
     */
    public ThemeEntityDao(DaoConfig config, DaoSession daoSession) {
        super(config, daoSession);
    }

    /** Creates the underlying database table. */
    public static void createTable(Database db, boolean ifNotExists) {
        // With ifNotExists true the statement does nothing when the table already exists; with
        // false, SQLite raises an error if it does.
        String constraint = ifNotExists? "IF NOT EXISTS ": "";
        // Column types follow the Java field types. String becomes nullable TEXT, while int, long
        // and boolean become INTEGER NOT NULL, so the primitive fields never come back as NULL. ID
        // is TEXT PRIMARY KEY NOT NULL, so a row cannot be stored without an id and two rows
        // cannot share one.
        db.execSQL("CREATE TABLE " + constraint + "\"THEME_ENTITY\" (" +
                "\"SUPPORT_LANGUAGE\" TEXT," + // 0: support_language
                "\"IMG_GROUP_NAME\" TEXT," + // 1: img_group_name
                "\"ID\" TEXT PRIMARY KEY NOT NULL ," + // 2: id
                "\"MARKET_LINK\" TEXT," + // 3: market_link
                "\"PROMOTION_IMAGE\" TEXT," + // 4: promotion_image
                "\"NAME\" TEXT," + // 5: name
                "\"PACKAGE_NAME\" TEXT," + // 6: package_name
                "\"REAL_PACKAGE_NAME\" TEXT," + // 7: real_package_name
                "\"ICON\" TEXT," + // 8: icon
                "\"RES_TYPE\" INTEGER NOT NULL ," + // 9: res_type
                "\"RESOURCE\" TEXT," + // 10: resource
                "\"VIDEO\" TEXT," + // 11: video
                "\"PAID\" TEXT," + // 12: paid
                "\"IS_NEW\" TEXT," + // 13: is_new
                "\"FEATURED\" TEXT," + // 14: featured
                "\"DESCRIPTION\" TEXT," + // 15: description
                "\"VERSION\" TEXT," + // 16: version
                "\"DOWNLOADS\" TEXT," + // 17: downloads
                "\"RATING_SCORE\" TEXT," + // 18: rating_score
                "\"RATING_COUNT\" TEXT," + // 19: rating_count
                "\"MIN_API_LEVEL\" TEXT," + // 20: min_api_level
                "\"MAX_API_LEVEL\" TEXT," + // 21: max_api_level
                "\"RESTRICTION\" TEXT," + // 22: restriction
                "\"REGEX\" TEXT," + // 23: regex
                "\"REGEX_INDEX\" TEXT," + // 24: regex_index
                "\"PRODUCT_ID\" TEXT," + // 25: product_id
                "\"IS_OURPRODUCT\" INTEGER NOT NULL ," + // 26: is_ourproduct
                "\"TAGS\" TEXT," + // 27: tags
                "\"IS_DEFAULT\" INTEGER NOT NULL ," + // 28: isDefault
                "\"IS_FAVORITED\" INTEGER NOT NULL ," + // 29: isFavorited
                "\"EXPAND\" INTEGER NOT NULL ," + // 30: expand
                "\"FILE_PATH\" TEXT," + // 31: filePath
                "\"PAGE\" INTEGER NOT NULL ," + // 32: page
                "\"PROGRESS\" INTEGER NOT NULL ," + // 33: progress
                "\"PAUSED\" INTEGER NOT NULL ," + // 34: paused
                "\"IS_COMPLETE\" INTEGER NOT NULL ," + // 35: isComplete
                "\"DURATION\" INTEGER NOT NULL ," + // 36: duration
                "\"SIZE\" INTEGER NOT NULL ," + // 37: size
                "\"HAS_SOUND\" INTEGER NOT NULL ," + // 38: hasSound
                "\"IS_DIY\" INTEGER NOT NULL ," + // 39: isDiy
                "\"THUMB_PATH\" TEXT," + // 40: thumbPath
                "\"DIY_INDEX\" INTEGER NOT NULL ," + // 41: diyIndex
                "\"ALBUM_INDEX\" INTEGER NOT NULL ," + // 42: albumIndex
                "\"IS_ALBUM\" INTEGER NOT NULL ," + // 43: isAlbum
                "\"DOWNLOAD_STATE\" INTEGER NOT NULL ," + // 44: downloadState
                "\"AVARTAR_RES\" INTEGER NOT NULL ," + // 45: avartarRes
                "\"RANDOM_CONTACT_NAME\" TEXT," + // 46: randomContactName
                "\"HAS_AUDIO_TRACK_SELECTOR\" INTEGER NOT NULL ," + // 47: hasAudioTrackSelector
                "\"ORIGIN\" INTEGER NOT NULL );"); // 48: origin
    }

    /** Drops the underlying database table. */
    public static void dropTable(Database db, boolean ifExists) {
        // With ifExists false, dropping a table that does not exist raises an SQLite error instead
        // of doing nothing.
        String sql = "DROP TABLE " + (ifExists ? "IF EXISTS " : "") + "\"THEME_ENTITY\"";
        db.execSQL(sql);
    }

    /**
     * Fills an insert or update statement from the entity through greenDAO's Database abstraction.
     * The SQLiteStatement overload below must stay identical in order and indexes. Parameter n + 1
     * carries the column with ordinal n, because statement parameters are numbered from 1 while
     * ordinals start at 0.
     */
    @Override
    protected final void bindValues(DatabaseStatement stmt, ThemeEntity entity) {
        // Clearing first makes a null String end up as NULL when the statement has been used
        // before. The null checks below skip binding, so without this call a skipped parameter
        // would keep the value bound for an earlier entity.
        stmt.clearBindings();
 
        // Each String is bound only when non-null. A null leaves the parameter unbound, which
        // SQLite treats as NULL, so the TEXT column stores NULL and readEntity turns it back into
        // null.
        String support_language = entity.getSupport_language();
        if (support_language != null) {
            stmt.bindString(1, support_language);
        }
 
        String img_group_name = entity.getImg_group_name();
        if (img_group_name != null) {
            stmt.bindString(2, img_group_name);
        }
 
        // The id goes to parameter 3. If it is null, the parameter stays NULL and the NOT NULL
        // primary key rejects the insert, so an id must be set before saving.
        String id = entity.getId();
        if (id != null) {
            stmt.bindString(3, id);
        }
 
        String market_link = entity.getMarket_link();
        if (market_link != null) {
            stmt.bindString(4, market_link);
        }
 
        String promotion_image = entity.getPromotion_image();
        if (promotion_image != null) {
            stmt.bindString(5, promotion_image);
        }
 
        String name = entity.getName();
        if (name != null) {
            stmt.bindString(6, name);
        }
 
        String package_name = entity.getPackage_name();
        if (package_name != null) {
            stmt.bindString(7, package_name);
        }
 
        String real_package_name = entity.getReal_package_name();
        if (real_package_name != null) {
            stmt.bindString(8, real_package_name);
        }
 
        String icon = entity.getIcon();
        if (icon != null) {
            stmt.bindString(9, icon);
        }
        // Primitive fields are bound unconditionally; the int res_type widens to long for
        // bindLong, so 7 is stored as INTEGER 7.
        stmt.bindLong(10, entity.getRes_type());
 
        String resource = entity.getResource();
        if (resource != null) {
            stmt.bindString(11, resource);
        }
 
        String video = entity.getVideo();
        if (video != null) {
            stmt.bindString(12, video);
        }
 
        String paid = entity.getPaid();
        if (paid != null) {
            stmt.bindString(13, paid);
        }
 
        String is_new = entity.getIs_new();
        if (is_new != null) {
            stmt.bindString(14, is_new);
        }
 
        String featured = entity.getFeatured();
        if (featured != null) {
            stmt.bindString(15, featured);
        }
 
        String description = entity.getDescription();
        if (description != null) {
            stmt.bindString(16, description);
        }
 
        String version = entity.getVersion();
        if (version != null) {
            stmt.bindString(17, version);
        }
 
        String downloads = entity.getDownloads();
        if (downloads != null) {
            stmt.bindString(18, downloads);
        }
 
        String rating_score = entity.getRating_score();
        if (rating_score != null) {
            stmt.bindString(19, rating_score);
        }
 
        String rating_count = entity.getRating_count();
        if (rating_count != null) {
            stmt.bindString(20, rating_count);
        }
 
        String min_api_level = entity.getMin_api_level();
        if (min_api_level != null) {
            stmt.bindString(21, min_api_level);
        }
 
        String max_api_level = entity.getMax_api_level();
        if (max_api_level != null) {
            stmt.bindString(22, max_api_level);
        }
 
        String restriction = entity.getRestriction();
        if (restriction != null) {
            stmt.bindString(23, restriction);
        }
 
        String regex = entity.getRegex();
        if (regex != null) {
            stmt.bindString(24, regex);
        }
 
        String regex_index = entity.getRegex_index();
        if (regex_index != null) {
            stmt.bindString(25, regex_index);
        }
 
        String product_id = entity.getProduct_id();
        if (product_id != null) {
            stmt.bindString(26, product_id);
        }
        // Booleans become 1L or 0L. For example, is_ourproduct true binds 1 to parameter 27, and
        // readEntity reads it back from ordinal 26 with getShort(...) != 0 as true.
        stmt.bindLong(27, entity.getIs_ourproduct() ? 1L: 0L);
 
        String tags = entity.getTags();
        if (tags != null) {
            stmt.bindString(28, tags);
        }
        // isDefault and isFavorited take parameters 29 and 30, matching their ordinals 28 and 29
        // in Properties.
        stmt.bindLong(29, entity.getIsDefault() ? 1L: 0L);
        stmt.bindLong(30, entity.getIsFavorited() ? 1L: 0L);
        // expand is an int widened to long; a negative value such as -1 keeps its sign when
        // widened and reads back as -1 through getInt.
        stmt.bindLong(31, entity.getExpand());
 
        String filePath = entity.getFilePath();
        if (filePath != null) {
            stmt.bindString(32, filePath);
        }
        stmt.bindLong(33, entity.getPage());
        stmt.bindLong(34, entity.getProgress());
        stmt.bindLong(35, entity.getPaused() ? 1L: 0L);
        stmt.bindLong(36, entity.getIsComplete() ? 1L: 0L);
        // duration and size are already long, so they are bound without widening and keep their
        // full 64-bit range.
        stmt.bindLong(37, entity.getDuration());
        stmt.bindLong(38, entity.getSize());
        stmt.bindLong(39, entity.getHasSound() ? 1L: 0L);
        stmt.bindLong(40, entity.getIsDiy() ? 1L: 0L);
 
        String thumbPath = entity.getThumbPath();
        if (thumbPath != null) {
            stmt.bindString(41, thumbPath);
        }
        // Parameters 42 to 46 carry ordinals 41 to 45; the boolean isAlbum sits between the int
        // fields at parameter 44 and is encoded as 1 or 0.
        stmt.bindLong(42, entity.getDiyIndex());
        stmt.bindLong(43, entity.getAlbumIndex());
        stmt.bindLong(44, entity.getIsAlbum() ? 1L: 0L);
        stmt.bindLong(45, entity.getDownloadState());
        stmt.bindLong(46, entity.getAvartarRes());
 
        String randomContactName = entity.getRandomContactName();
        if (randomContactName != null) {
            stmt.bindString(47, randomContactName);
        }
        stmt.bindLong(48, entity.getHasAudioTrackSelector() ? 1L: 0L);
        // origin binds to the last parameter, 49, which matches ordinal 48 and the final ORIGIN
        // column in createTable.
        stmt.bindLong(49, entity.getOrigin());
    }

    /**
     * Same binding as the DatabaseStatement overload, but for a raw Android SQLiteStatement. A
     * change to one overload must be made to the other, or the stored rows will differ depending
     * on which statement type the base class uses.
     */
    @Override
    protected final void bindValues(SQLiteStatement stmt, ThemeEntity entity) {
        // Cleared for the same reason as in the other overload: skipped null Strings must not keep
        // values bound for an earlier entity.
        stmt.clearBindings();
 
        String support_language = entity.getSupport_language();
        if (support_language != null) {
            stmt.bindString(1, support_language);
        }
 
        String img_group_name = entity.getImg_group_name();
        if (img_group_name != null) {
            stmt.bindString(2, img_group_name);
        }
 
        // As in the other overload, a null id leaves parameter 3 NULL, and the primary key
        // constraint refuses the row.
        String id = entity.getId();
        if (id != null) {
            stmt.bindString(3, id);
        }
 
        String market_link = entity.getMarket_link();
        if (market_link != null) {
            stmt.bindString(4, market_link);
        }
 
        String promotion_image = entity.getPromotion_image();
        if (promotion_image != null) {
            stmt.bindString(5, promotion_image);
        }
 
        String name = entity.getName();
        if (name != null) {
            stmt.bindString(6, name);
        }
 
        String package_name = entity.getPackage_name();
        if (package_name != null) {
            stmt.bindString(7, package_name);
        }
 
        String real_package_name = entity.getReal_package_name();
        if (real_package_name != null) {
            stmt.bindString(8, real_package_name);
        }
 
        String icon = entity.getIcon();
        if (icon != null) {
            stmt.bindString(9, icon);
        }
        stmt.bindLong(10, entity.getRes_type());
 
        String resource = entity.getResource();
        if (resource != null) {
            stmt.bindString(11, resource);
        }
 
        String video = entity.getVideo();
        if (video != null) {
            stmt.bindString(12, video);
        }
 
        String paid = entity.getPaid();
        if (paid != null) {
            stmt.bindString(13, paid);
        }
 
        String is_new = entity.getIs_new();
        if (is_new != null) {
            stmt.bindString(14, is_new);
        }
 
        String featured = entity.getFeatured();
        if (featured != null) {
            stmt.bindString(15, featured);
        }
 
        String description = entity.getDescription();
        if (description != null) {
            stmt.bindString(16, description);
        }
 
        String version = entity.getVersion();
        if (version != null) {
            stmt.bindString(17, version);
        }
 
        String downloads = entity.getDownloads();
        if (downloads != null) {
            stmt.bindString(18, downloads);
        }
 
        String rating_score = entity.getRating_score();
        if (rating_score != null) {
            stmt.bindString(19, rating_score);
        }
 
        String rating_count = entity.getRating_count();
        if (rating_count != null) {
            stmt.bindString(20, rating_count);
        }
 
        String min_api_level = entity.getMin_api_level();
        if (min_api_level != null) {
            stmt.bindString(21, min_api_level);
        }
 
        String max_api_level = entity.getMax_api_level();
        if (max_api_level != null) {
            stmt.bindString(22, max_api_level);
        }
 
        String restriction = entity.getRestriction();
        if (restriction != null) {
            stmt.bindString(23, restriction);
        }
 
        String regex = entity.getRegex();
        if (regex != null) {
            stmt.bindString(24, regex);
        }
 
        String regex_index = entity.getRegex_index();
        if (regex_index != null) {
            stmt.bindString(25, regex_index);
        }
 
        String product_id = entity.getProduct_id();
        if (product_id != null) {
            stmt.bindString(26, product_id);
        }
        // Same 1L/0L boolean encoding as the DatabaseStatement overload, so both paths store
        // identical rows.
        stmt.bindLong(27, entity.getIs_ourproduct() ? 1L: 0L);
 
        String tags = entity.getTags();
        if (tags != null) {
            stmt.bindString(28, tags);
        }
        stmt.bindLong(29, entity.getIsDefault() ? 1L: 0L);
        stmt.bindLong(30, entity.getIsFavorited() ? 1L: 0L);
        stmt.bindLong(31, entity.getExpand());
 
        String filePath = entity.getFilePath();
        if (filePath != null) {
            stmt.bindString(32, filePath);
        }
        stmt.bindLong(33, entity.getPage());
        stmt.bindLong(34, entity.getProgress());
        stmt.bindLong(35, entity.getPaused() ? 1L: 0L);
        stmt.bindLong(36, entity.getIsComplete() ? 1L: 0L);
        stmt.bindLong(37, entity.getDuration());
        stmt.bindLong(38, entity.getSize());
        stmt.bindLong(39, entity.getHasSound() ? 1L: 0L);
        stmt.bindLong(40, entity.getIsDiy() ? 1L: 0L);
 
        String thumbPath = entity.getThumbPath();
        if (thumbPath != null) {
            stmt.bindString(41, thumbPath);
        }
        stmt.bindLong(42, entity.getDiyIndex());
        stmt.bindLong(43, entity.getAlbumIndex());
        stmt.bindLong(44, entity.getIsAlbum() ? 1L: 0L);
        stmt.bindLong(45, entity.getDownloadState());
        stmt.bindLong(46, entity.getAvartarRes());
 
        String randomContactName = entity.getRandomContactName();
        if (randomContactName != null) {
            stmt.bindString(47, randomContactName);
        }
        stmt.bindLong(48, entity.getHasAudioTrackSelector() ? 1L: 0L);
        // Final parameter 49; every index in this overload must match the DatabaseStatement
        // overload one for one.
        stmt.bindLong(49, entity.getOrigin());
    }

    /**
     * Reads only the primary key from a row without building an entity. offset is where this
     * entity's first column sits in the cursor, so with offset 0 the id is column 2, and with
     * offset 10 it is column 12.
     */
    @Override
    public String readKey(Cursor cursor, int offset) {
        // Null-checked like the other String columns, although in a table made by createTable the
        // ID column is NOT NULL.
        return cursor.isNull(offset + 2) ? null : cursor.getString(offset + 2);
    }    

    /** @inheritdoc */
    @Override
    public ThemeEntity readEntity(Cursor cursor, int offset) {
        // Builds a new entity by reading each column at offset + ordinal and passing the values
        // positionally in ordinal order. The arguments must stay in the order of the ThemeEntity
        // constructor's parameters, because swapping two String arguments would still compile but
        // put data in the wrong fields. Text columns are null-checked so SQL NULL becomes Java
        // null, primitive columns are read directly, and booleans are true for any nonzero short,
        // so a stored 1 gives true and 0 gives false.
        ThemeEntity entity = new ThemeEntity(
            cursor.isNull(offset + 0) ? null : cursor.getString(offset + 0), // support_language
            cursor.isNull(offset + 1) ? null : cursor.getString(offset + 1), // img_group_name
            cursor.isNull(offset + 2) ? null : cursor.getString(offset + 2), // id
            cursor.isNull(offset + 3) ? null : cursor.getString(offset + 3), // market_link
            cursor.isNull(offset + 4) ? null : cursor.getString(offset + 4), // promotion_image
            cursor.isNull(offset + 5) ? null : cursor.getString(offset + 5), // name
            cursor.isNull(offset + 6) ? null : cursor.getString(offset + 6), // package_name
            cursor.isNull(offset + 7) ? null : cursor.getString(offset + 7), // real_package_name
            cursor.isNull(offset + 8) ? null : cursor.getString(offset + 8), // icon
            cursor.getInt(offset + 9), // res_type
            cursor.isNull(offset + 10) ? null : cursor.getString(offset + 10), // resource
            cursor.isNull(offset + 11) ? null : cursor.getString(offset + 11), // video
            cursor.isNull(offset + 12) ? null : cursor.getString(offset + 12), // paid
            cursor.isNull(offset + 13) ? null : cursor.getString(offset + 13), // is_new
            cursor.isNull(offset + 14) ? null : cursor.getString(offset + 14), // featured
            cursor.isNull(offset + 15) ? null : cursor.getString(offset + 15), // description
            cursor.isNull(offset + 16) ? null : cursor.getString(offset + 16), // version
            cursor.isNull(offset + 17) ? null : cursor.getString(offset + 17), // downloads
            cursor.isNull(offset + 18) ? null : cursor.getString(offset + 18), // rating_score
            cursor.isNull(offset + 19) ? null : cursor.getString(offset + 19), // rating_count
            cursor.isNull(offset + 20) ? null : cursor.getString(offset + 20), // min_api_level
            cursor.isNull(offset + 21) ? null : cursor.getString(offset + 21), // max_api_level
            cursor.isNull(offset + 22) ? null : cursor.getString(offset + 22), // restriction
            cursor.isNull(offset + 23) ? null : cursor.getString(offset + 23), // regex
            cursor.isNull(offset + 24) ? null : cursor.getString(offset + 24), // regex_index
            cursor.isNull(offset + 25) ? null : cursor.getString(offset + 25), // product_id
            cursor.getShort(offset + 26) != 0, // is_ourproduct
            cursor.isNull(offset + 27) ? null : cursor.getString(offset + 27), // tags
            cursor.getShort(offset + 28) != 0, // isDefault
            cursor.getShort(offset + 29) != 0, // isFavorited
            cursor.getInt(offset + 30), // expand
            cursor.isNull(offset + 31) ? null : cursor.getString(offset + 31), // filePath
            cursor.getInt(offset + 32), // page
            cursor.getInt(offset + 33), // progress
            cursor.getShort(offset + 34) != 0, // paused
            cursor.getShort(offset + 35) != 0, // isComplete
            cursor.getLong(offset + 36), // duration
            cursor.getLong(offset + 37), // size
            cursor.getShort(offset + 38) != 0, // hasSound
            cursor.getShort(offset + 39) != 0, // isDiy
            cursor.isNull(offset + 40) ? null : cursor.getString(offset + 40), // thumbPath
            cursor.getInt(offset + 41), // diyIndex
            cursor.getInt(offset + 42), // albumIndex
            cursor.getShort(offset + 43) != 0, // isAlbum
            cursor.getInt(offset + 44), // downloadState
            cursor.getInt(offset + 45), // avartarRes
            cursor.isNull(offset + 46) ? null : cursor.getString(offset + 46), // randomContactName
            cursor.getShort(offset + 47) != 0, // hasAudioTrackSelector
            cursor.getInt(offset + 48) // origin
        );
        return entity;
    }
     
    /** @inheritdoc */
    @Override
    public void readEntity(Cursor cursor, ThemeEntity entity, int offset) {
        // Refreshes an existing entity in place from the row at offset. It performs the same
        // column reads as the constructor path but goes through setters, so every field is
        // overwritten, including Strings that become null when their column is NULL.
        entity.setSupport_language(cursor.isNull(offset + 0) ? null : cursor.getString(offset + 0));
        entity.setImg_group_name(cursor.isNull(offset + 1) ? null : cursor.getString(offset + 1));
        // The key is overwritten too, so after this call the entity's id is whatever the row
        // holds.
        entity.setId(cursor.isNull(offset + 2) ? null : cursor.getString(offset + 2));
        entity.setMarket_link(cursor.isNull(offset + 3) ? null : cursor.getString(offset + 3));
        entity.setPromotion_image(cursor.isNull(offset + 4) ? null : cursor.getString(offset + 4));
        entity.setName(cursor.isNull(offset + 5) ? null : cursor.getString(offset + 5));
        entity.setPackage_name(cursor.isNull(offset + 6) ? null : cursor.getString(offset + 6));
        entity.setReal_package_name(cursor.isNull(offset + 7) ? null : cursor.getString(offset + 7));
        entity.setIcon(cursor.isNull(offset + 8) ? null : cursor.getString(offset + 8));
        // Read without a NULL check, relying on RES_TYPE being declared NOT NULL by createTable.
        entity.setRes_type(cursor.getInt(offset + 9));
        entity.setResource(cursor.isNull(offset + 10) ? null : cursor.getString(offset + 10));
        entity.setVideo(cursor.isNull(offset + 11) ? null : cursor.getString(offset + 11));
        entity.setPaid(cursor.isNull(offset + 12) ? null : cursor.getString(offset + 12));
        entity.setIs_new(cursor.isNull(offset + 13) ? null : cursor.getString(offset + 13));
        entity.setFeatured(cursor.isNull(offset + 14) ? null : cursor.getString(offset + 14));
        entity.setDescription(cursor.isNull(offset + 15) ? null : cursor.getString(offset + 15));
        entity.setVersion(cursor.isNull(offset + 16) ? null : cursor.getString(offset + 16));
        entity.setDownloads(cursor.isNull(offset + 17) ? null : cursor.getString(offset + 17));
        entity.setRating_score(cursor.isNull(offset + 18) ? null : cursor.getString(offset + 18));
        entity.setRating_count(cursor.isNull(offset + 19) ? null : cursor.getString(offset + 19));
        entity.setMin_api_level(cursor.isNull(offset + 20) ? null : cursor.getString(offset + 20));
        entity.setMax_api_level(cursor.isNull(offset + 21) ? null : cursor.getString(offset + 21));
        entity.setRestriction(cursor.isNull(offset + 22) ? null : cursor.getString(offset + 22));
        entity.setRegex(cursor.isNull(offset + 23) ? null : cursor.getString(offset + 23));
        entity.setRegex_index(cursor.isNull(offset + 24) ? null : cursor.getString(offset + 24));
        entity.setProduct_id(cursor.isNull(offset + 25) ? null : cursor.getString(offset + 25));
        // getShort(...) != 0 turns the stored 1 or 0 back into true or false; any other nonzero
        // value would also read as true.
        entity.setIs_ourproduct(cursor.getShort(offset + 26) != 0);
        entity.setTags(cursor.isNull(offset + 27) ? null : cursor.getString(offset + 27));
        entity.setIsDefault(cursor.getShort(offset + 28) != 0);
        entity.setIsFavorited(cursor.getShort(offset + 29) != 0);
        entity.setExpand(cursor.getInt(offset + 30));
        entity.setFilePath(cursor.isNull(offset + 31) ? null : cursor.getString(offset + 31));
        entity.setPage(cursor.getInt(offset + 32));
        entity.setProgress(cursor.getInt(offset + 33));
        entity.setPaused(cursor.getShort(offset + 34) != 0);
        entity.setIsComplete(cursor.getShort(offset + 35) != 0);
        // duration and size use getLong to match their long fields and the bindLong writes, so a
        // value such as 5000000000 reads back intact.
        entity.setDuration(cursor.getLong(offset + 36));
        entity.setSize(cursor.getLong(offset + 37));
        entity.setHasSound(cursor.getShort(offset + 38) != 0);
        entity.setIsDiy(cursor.getShort(offset + 39) != 0);
        entity.setThumbPath(cursor.isNull(offset + 40) ? null : cursor.getString(offset + 40));
        entity.setDiyIndex(cursor.getInt(offset + 41));
        entity.setAlbumIndex(cursor.getInt(offset + 42));
        entity.setIsAlbum(cursor.getShort(offset + 43) != 0);
        entity.setDownloadState(cursor.getInt(offset + 44));
        entity.setAvartarRes(cursor.getInt(offset + 45));
        entity.setRandomContactName(cursor.isNull(offset + 46) ? null : cursor.getString(offset + 46));
        entity.setHasAudioTrackSelector(cursor.getShort(offset + 47) != 0);
        // origin, at offset + 48, is the last column. The setters must cover all 49 ordinals, or a
        // refreshed entity keeps stale values in any field that is missed.
        entity.setOrigin(cursor.getInt(offset + 48));
     }
    
    /** @inheritdoc */
    @Override
    protected final String updateKeyAfterInsert(ThemeEntity entity, long rowId) {
        // Called after an insert. The key is the String id the entity already carries, so the
        // SQLite rowId is ignored and the entity's own id is returned unchanged.
        return entity.getId();
    }
    
    /** @inheritdoc */
    @Override
    public String getKey(ThemeEntity entity) {
        // Null-safe: a null entity yields a null key instead of an exception.
        if(entity != null) {
            return entity.getId();
        } else {
            return null;
        }
    }

    @Override
    public boolean hasKey(ThemeEntity entity) {
        // Unlike getKey, this dereferences entity directly, so it expects a non-null entity. It
        // reports whether an id has been assigned.
        return entity.getId() != null;
    }

    @Override
    protected final boolean isEntityUpdateable() {
        // Returning true allows update operations for this entity type; those updates locate rows
        // by the primary key that hasKey checks for.
        return true;
    }
    
}
