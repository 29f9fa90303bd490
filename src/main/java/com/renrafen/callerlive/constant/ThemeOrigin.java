package com.renrafen.callerlive.constant;

public class ThemeOrigin {
    // 表示主题来源  0 为 官方商店主题，1 为 DIY制作主题， 2 为 相册导入主题  , 3 表示 壁纸导入 自制视频  ;4 表示 邀请码上传
    public static final int OFFICIAL_DOWNLOAD = 0;
    public static final int DIY = 1;
    public static final int ALBUM = 2;
    public static final int WALLPAPER_IMPORT = 3;
    public static final int INVITE_UPLOAD = 4;
    /**
     * The range comment above stops at 4, and SENT adds 5. Any new origin needs its own unused
     * number.
     */
    public static final int SENT = 5;
}
