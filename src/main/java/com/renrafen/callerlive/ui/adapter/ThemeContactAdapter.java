/*
 * Binds a mixed list of ThemeCallLogContactWrapper entries into five row layouts, choosing the
 * layout from each entry's type. convert dispatches on that type: title rows wire a "more" action,
 * contact rows show the contact name, an avatar and a theme preview, default rows show only a
 * preview, and the footer row wires an all-contacts link. Every click goes to the single CallBack
 * set through setCallBack and is dropped while none is set. Both item kinds load their preview
 * through loadImg, which picks the image source from the ThemeItem and keys Glide's cache for
 * local files.
 */
package com.renrafen.callerlive.ui.adapter;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.net.Uri;
import android.support.annotation.Nullable;
import android.text.TextUtils;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.renrafen.callerlive.bean.ContactInfo;
import com.renrafen.callerlive.bean.ThemeCallLogContactWrapper;
import com.renrafen.callerlive.bean.ThemeItem;
import com.renrafen.callerlive.lite.R;
import com.renrafen.callerlive.utils.ConvertUtils;
import com.renrafen.callerlive.utils.transformation.RoundedBorderTransformation;
import com.bumptech.glide.Glide;
import com.bumptech.glide.RequestBuilder;
import com.bumptech.glide.load.DataSource;
import com.bumptech.glide.load.engine.DiskCacheStrategy;
import com.bumptech.glide.load.engine.GlideException;
import com.bumptech.glide.load.resource.bitmap.RoundedCorners;
import com.bumptech.glide.request.RequestListener;
import com.bumptech.glide.request.RequestOptions;
import com.bumptech.glide.request.target.Target;
import com.bumptech.glide.signature.ObjectKey;
import com.chad.library.adapter.base.BaseMultiItemQuickAdapter;
import com.chad.library.adapter.base.BaseViewHolder;

import java.io.File;
import java.util.List;

public class ThemeContactAdapter extends BaseMultiItemQuickAdapter<ThemeCallLogContactWrapper, BaseViewHolder> {

    /**
     * Null until setCallBack is called. Each click handler reads this field when the click
     * happens, so a callback set after rows were bound still receives their later clicks.
     */
    private CallBack mCallback;
    /**
     * Context from the constructor; every Glide request and theme avatar lookup in this adapter
     * runs against it.
     */
    private Context mContext;

    public ThemeContactAdapter(List<ThemeCallLogContactWrapper> data, Context context) {
        super(data);
        mContext = context;
        // convert binds only these five types; an entry of any other type gets no binding there.
        addItemType(ThemeCallLogContactWrapper.TYPE_ITEM, R.layout.layout_theme_in_mine);
        addItemType(ThemeCallLogContactWrapper.TYPE_TITLE, R.layout.layout_title_in_mine);
        addItemType(ThemeCallLogContactWrapper.TYPE_DEFAULT_ITEM, R.layout.layout_themedefault_in_mine);
        addItemType(ThemeCallLogContactWrapper.TYPE_DEFAULT_TITLE, R.layout.layout_titledefault_in_mine);
        addItemType(ThemeCallLogContactWrapper.TYPE_ALL_CONTACTS, R.layout.layout_footer_for_mine);
    }

    @Override
    protected void convert(final BaseViewHolder holder, final ThemeCallLogContactWrapper item) {
        int type = item.getType();
        if (type == ThemeCallLogContactWrapper.TYPE_TITLE) {
            holder.setText(R.id.tv_title_in_mine, item.getTitle());
            // Both titles show the "more" action; the callback tells them apart by title.
            TextView moreView = holder.getView(R.id.tv_action_more);
            if (moreView != null) {
                moreView.setVisibility(View.VISIBLE);
                moreView.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        if (null != mCallback) {
                            mCallback.onTitleClick(item.getTitle());
                        }
                    }
                });
            }
        } else if (type == ThemeCallLogContactWrapper.TYPE_ITEM) {
            // The position is captured when the row is bound, not when it is clicked: the holder's
            // adapter position plus the header count. For example, adapter position 4 with one
            // header gives 5, and that value is what onItemClick later receives.
            final int currentPosition = holder.getAdapterPosition() + getHeaderLayoutCount();
            ContactInfo contactInfo = item.getContactInfo();
            // With no ContactInfo the name text is not set in this bind.
            if (contactInfo != null) {
                holder.setText(R.id.tv_theme_name, contactInfo.getContactName());
            }
            ThemeItem themeItem = item.getThemeItem();
            // The avatar is set synchronously from resources first. The Glide request below then
            // takes over the same view, starting with its placeholder.
            holder.setImageResource(R.id.iv_caller_avatar,
                    themeItem != null ? themeItem.getAvartarRes(mContext) : R.mipmap.ic_default_caller_avatar);

            // The preview uses the same ThemeItem; loadImg shows the placeholder background when
            // it is null.
            loadImg(holder.<ImageView>getView(R.id.iv_promotion_img), themeItem);

            ImageView ivAvatar = holder.getView(R.id.iv_caller_avatar);
            RequestBuilder<Bitmap> builder = Glide.with(mContext).asBitmap();
            // Avatar sources are tried in order: the contact's thumbnail Uri if present, then the
            // theme's avatar resource, then the default avatar. For example, a contact with no
            // photo but with a theme gets the theme avatar.
            if (contactInfo != null && contactInfo.getPhotoThumbnailUri() != null) {
                builder = builder.load(contactInfo.getPhotoThumbnailUri());
            } else if (themeItem != null) {
                builder = builder.load(themeItem.getAvartarRes(mContext));
            } else {
                builder = builder.load(R.mipmap.ic_default_caller_avatar);
            }
            // RESOURCE keeps the transformed bitmap in the disk cache. The bitmap passes through
            // RoundedBorderTransformation with white as its colour before it reaches the view.
            builder.apply(new RequestOptions()
                    .diskCacheStrategy(DiskCacheStrategy.RESOURCE)
                    .placeholder(R.mipmap.ic_default_caller_avatar)
                    .transform(new RoundedBorderTransformation(100, 3, Color.WHITE))).into(ivAvatar);
            holder.itemView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (mCallback != null) {
                        mCallback.onItemClick(item, currentPosition);
                    }
                }
            });
        } else if (type == ThemeCallLogContactWrapper.TYPE_DEFAULT_TITLE) {
            // default title: nothing to bind
        } else if (type == ThemeCallLogContactWrapper.TYPE_DEFAULT_ITEM) {
            // Same bind-time position rule as contact rows, passed to onDefaultItemClick.
            final int currentPosition = holder.getAdapterPosition() + getHeaderLayoutCount();
            holder.itemView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (mCallback != null) {
                        mCallback.onDefaultItemClick(item, currentPosition);
                    }
                }
            });
            ThemeItem storeItem = item.getThemeItem();
            // A default row shows only its preview; a ThemeItem with the default theme id makes
            // loadImg use the bundled particle background.
            loadImg(holder.getView(R.id.iv_store_item_bg), storeItem);
        } else if (type == ThemeCallLogContactWrapper.TYPE_ALL_CONTACTS) {
            // Only this text view takes the click, not the whole footer row; a footer without it
            // gets no handler.
            TextView textAllContacts = holder.getView(R.id.tv_all_contacts);
            if (null != textAllContacts) {
                textAllContacts.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        if (mCallback != null) {
                            mCallback.onAllContactClick();
                        }
                    }
                });
            }
        }

    }

    /**
     * 加载图片
     */
    private void loadImg(ImageView ivStoreItemBg, ThemeItem data) {
        // Glide.with needs a context, and there is nowhere to load into without the view.
        if (mContext == null || ivStoreItemBg == null) {
            return;
        }

        // local files are keyed by their modification time so updated files are reloaded
        String signature = "0";
        RequestBuilder<Bitmap> builder = Glide.with(mContext).asBitmap();
        // Sources are checked in order. A null item gets the placeholder. The default theme id
        // gets the particle background, ahead of any URL or file. Otherwise a non-empty promotion
        // image string is used, then a non-empty file path, and anything else gets the
        // placeholder.
        if (data == null) {
            builder = builder.load(R.mipmap.bg_placeholder_theme);
        } else {
            if (TextUtils.equals(data.getId(), ThemeItem.DEFAULT_THEME_ID)) {
                builder = builder.load(R.mipmap.default_particle_bg);
            } else if (!TextUtils.isEmpty(data.getPromotion_image())) {
                builder = builder.load(data.getPromotion_image());
            } else if (!TextUtils.isEmpty(data.getFilePath())) {
                File file = new File(data.getFilePath());
                builder = builder.load(Uri.fromFile(file));
                // File.lastModified returns 0 for a missing file, which gives the same key "0" as
                // the non-file sources. A rewritten file gets a new time, for example 1000 to
                // 2000, so the old cached RESOURCE is not reused.
                signature = String.valueOf(file.lastModified());
            } else {
                builder = builder.load(R.mipmap.bg_placeholder_theme);
            }
        }

        // The corner radius is 2dp, converted to pixels for the current screen by
        // ConvertUtils.dip2px.
        final RequestOptions requestOptions = new RequestOptions()
                .diskCacheStrategy(DiskCacheStrategy.RESOURCE).placeholder(R.mipmap.bg_placeholder_theme)
                .signature(new ObjectKey(signature))
                .transform(new RoundedCorners(ConvertUtils.dip2px(mContext, 2)));

        // Both callbacks return false, which lets Glide update the target as it normally would on
        // success and on failure; the listener only observes.
        builder.apply(requestOptions).listener(new RequestListener<Bitmap>() {
            @Override
            public boolean onLoadFailed(@Nullable GlideException e, Object model, Target<Bitmap> target,
                                        boolean isFirstResource) {
                return false;
            }

            @Override
            public boolean onResourceReady(Bitmap resource, Object model, Target<Bitmap> target, DataSource dataSource,
                                           boolean isFirstResource) {
                return false;
            }
        }).into(ivStoreItemBg);

    }

    /**
     * Replaces any earlier callback; passing null makes every row click a no-op, since each
     * handler checks for null.
     */
    public void setCallBack(CallBack callBack) {
        mCallback = callBack;
    }

    /**
     * onTitleClick receives the clicked title's text. The two item callbacks receive the wrapper
     * and the position captured at bind time.
     */
    public interface CallBack {
        void onItemClick(ThemeCallLogContactWrapper item, int currentPosition);

        void onDefaultItemClick(ThemeCallLogContactWrapper item, int currentPosition);

        void onTitleClick(String title);

        void onAllContactClick();
    }
}
