/*
 * Shows a single contact's round avatar and name, taken from a ContactInfo stored in the fragment
 * arguments under Keys.CONTACT_INFO, with a back control that closes the hosting activity.
 */
package com.renrafen.callerlive.ui.fragment;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.renrafen.callerlive.bean.ContactInfo;
import com.renrafen.callerlive.constant.Keys;
import com.renrafen.callerlive.lite.R;
import com.renrafen.callerlive.utils.ConvertUtils;
import com.renrafen.callerlive.utils.transformation.CircleBorderCrop;
import com.bumptech.glide.Glide;
import com.bumptech.glide.RequestBuilder;
import com.bumptech.glide.load.engine.DiskCacheStrategy;
import com.bumptech.glide.request.RequestOptions;

public class SetThemeForContactFragment extends BaseFragment {

    private ContactInfo mContactInfo;
    private Context mContext;

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        // Stored for the Glide request and the dip-to-pixel conversion in initView.
        this.mContext = context;
    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Bundle bundle = getArguments();
        // Without arguments mContactInfo stays null, and initView then skips the avatar and name,
        // leaving only the back control active.
        if (bundle != null) {
            mContactInfo = bundle.getParcelable(Keys.CONTACT_INFO);
        }
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        View root = inflater.inflate(R.layout.fragment_set_theme_for_contact, container, false);
        initView(root);
        return root;
    }

    private void initView(View root) {
        root.findViewById(R.id.backView).setOnClickListener(v -> getActivity().finish());
        if (mContactInfo != null) {
            ImageView contactAvatarView = root.findViewById(R.id.contactAvatarView);
            RequestBuilder<Bitmap> builder = Glide.with(mContext).asBitmap();
            // A contact with no thumbnail URI loads the default avatar resource, so both cases go
            // through the same crop and border.
            if (mContactInfo.getPhotoThumbnailUri() != null) {
                builder = builder.load(mContactInfo.getPhotoThumbnailUri());
            } else {
                builder = builder.load(R.mipmap.ic_default_caller_avatar);
            }
            // The border is 1.5dp converted to pixels for the current screen density. RESOURCE
            // caching stores the transformed bitmap, and the default avatar is shown as a
            // placeholder while the image loads.
            builder.apply(new RequestOptions().diskCacheStrategy(DiskCacheStrategy.RESOURCE)
                            .placeholder(R.mipmap.ic_default_caller_avatar)
                            .transform(new CircleBorderCrop(ConvertUtils.dip2px(mContext, 1.5f), Color.WHITE)))
                    .into(contactAvatarView);

            ((TextView) root.findViewById(R.id.contactNameView)).setText(mContactInfo.getContactName());
        }
    }
}
