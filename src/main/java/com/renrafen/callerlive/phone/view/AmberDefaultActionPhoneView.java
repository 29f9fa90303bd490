/*
 * Foreground call view with answer and reject buttons and a caller-info block whose layout is
 * chosen from the ContactInfo. Each button carries a command key as its tag. A click looks that
 * key up in the map passed to the constructor and runs the command, except during a SIM call, when
 * the SIM caller activity is dismissed instead. The call-state and key callbacks do nothing apart
 * from showing the hang-up button when it exists. Commands and contact info arrive only through
 * the first constructor.
 */
package com.renrafen.callerlive.phone.view;

import android.app.Activity;
import android.content.Context;
import android.graphics.Color;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.constraint.ConstraintLayout;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.renrafen.callerlive.CallerLiveApplication;
import com.renrafen.callerlive.bean.ContactInfo;
import com.renrafen.callerlive.callservice.CallHandler;
import com.renrafen.callerlive.lite.R;
import com.renrafen.callerlive.phone.config.AmberPhoneConstants.AmberPhoneDelegateCommand;
import com.renrafen.callerlive.phone.interfaces.IAmberActionCommand;
import com.renrafen.callerlive.phone.interfaces.IAmberPhoneView;
import com.renrafen.callerlive.utils.ConvertUtils;
import com.renrafen.callerlive.utils.transformation.CircleBorderCrop;
import com.renrafen.lib.statistical.StatisticalManager;
import com.bumptech.glide.Glide;
import com.bumptech.glide.load.engine.DiskCacheStrategy;
import com.bumptech.glide.request.RequestOptions;

import java.util.Map;

public class AmberDefaultActionPhoneView extends ConstraintLayout implements IAmberPhoneView,View.OnClickListener {

    /**
     * Keyed by the command constants set as tags on the answer and reject images.
     */
    private Map<String, IAmberActionCommand> mCommands;

    private Button mHungUp;
    private ImageView mAnswerImg;
    private ImageView mRejectImg;

    private ContactInfo mContactInfo;

    /**
     * mContactInfo must be assigned before initView, which reads it to choose the caller-info
     * layout.
     */
    public AmberDefaultActionPhoneView(@NonNull Context context, Map<String, IAmberActionCommand> commands,ContactInfo contactInfo) {
        super(context);
        this.mCommands = commands;
        mContactInfo = contactInfo;
        initView(context);
        bindListener();
    }

    /**
     * Used for layout inflation; it inflates no content, so the buttons, commands and contact stay
     * null.
     */
    public AmberDefaultActionPhoneView(@NonNull Context context, @Nullable AttributeSet attrs) {
        super(context, attrs);
    }

    public AmberDefaultActionPhoneView(@NonNull Context context, @Nullable AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    private void initView(Context context) {
        if(context == null){
            // A null context falls back to the application context for inflation and image
            // loading.
            context = CallerLiveApplication.get().getApplicationContext();
        }
        LayoutInflater.from(context).inflate(R.layout.action_view,this);
        mAnswerImg = findViewById(R.id.iv_answer);
        mRejectImg = findViewById(R.id.iv_refuse);
        LinearLayout contactInfoLayout = findViewById(R.id.contactInfoView);
        // With no contact, the phone-number layout shows the unknown-user text in both fields.
        if (mContactInfo == null) {
            View contactInfoView = LayoutInflater.from(context).inflate(R.layout.preview_action_view_contact_info_phone_number,contactInfoLayout);
            TextView contactNumberView = contactInfoView.findViewById(R.id.contactNumberView);
            TextView contactNameView = contactInfoView.findViewById(R.id.contactNameView);
            contactNumberView.setText(R.string.call_activity_unknown_user_name);
            contactNameView.setText(R.string.call_activity_unknown_user_name);
        } else {
            // Without a thumbnail URI the layout depends on whether a name exists; with one, the
            // avatar layout is used.
            if (TextUtils.isEmpty(mContactInfo.getPhotoThumbnailUriString())) {
                // No name: the number field shows the phone number or the unknown text, and the
                // name field always shows the unknown text.
                if (TextUtils.isEmpty(mContactInfo.getContactName())) {
                    View contactInfoView = LayoutInflater.from(context).inflate(R.layout.preview_action_view_contact_info_phone_number,contactInfoLayout);
                    TextView contactNumberView = contactInfoView.findViewById(R.id.contactNumberView);
                    TextView contactNameView = contactInfoView.findViewById(R.id.contactNameView);
                    if (TextUtils.isEmpty(mContactInfo.getContactPhoneNum())) {
                        contactNumberView.setText(R.string.call_activity_unknown_user_name);
                    } else {
                        contactNumberView.setText(mContactInfo.getContactPhoneNum());
                    }
                    contactNameView.setText(R.string.call_activity_unknown_user_name);
                } else {
                    // With a name but no photo, the name-only layout shows just the name.
                    View contactInfoView = LayoutInflater.from(context).inflate(R.layout.preview_action_view_contact_info_name,contactInfoLayout);
                    TextView contactNameView = contactInfoView.findViewById(R.id.contactNameView);
                    contactNameView.setText(mContactInfo.getContactName());
                }
            } else {
                View contactInfoView = LayoutInflater.from(context).inflate(R.layout.preview_action_view_contact_info_header,contactInfoLayout);
                ImageView imageView = contactInfoView.findViewById(R.id.contactAvatarView);
                TextView contactNameView = contactInfoView.findViewById(R.id.contactNameView);
                // For a finishing or destroyed Activity the Glide load is skipped; the default
                // avatar is shown and a statistics event is sent.
                if(isShouldLoadImage(context)){
                    // The avatar is cropped to a circle with a 1.5 dp white border converted to
                    // pixels, shows the default avatar while loading, and caches only the
                    // transformed result on disk.
                    Glide.with(context)
                            .load(mContactInfo.getPhotoThumbnailUriString())
                            .apply(new RequestOptions().diskCacheStrategy(DiskCacheStrategy.RESOURCE)
                                    .placeholder(R.mipmap.ic_default_caller_avatar).transform(new CircleBorderCrop(ConvertUtils.dip2px(context,1.5f),Color.WHITE))).into(imageView);
                }else{
                    imageView.setImageResource(R.mipmap.ic_default_caller_avatar);
                    StatisticalManager.getInstance().sendAllEvent(context,"Call_Page_Header_Invalid_Context");
                }
                // The label falls back from the contact name to the phone number, then to the
                // unknown text.
                if (!TextUtils.isEmpty(mContactInfo.getContactName())) {
                    contactNameView.setText(mContactInfo.getContactName());
                } else if(!TextUtils.isEmpty(mContactInfo.getContactPhoneNum())){
                    contactNameView.setText(mContactInfo.getContactPhoneNum());
                } else{
                    contactNameView.setText(R.string.call_activity_unknown_user_name);
                }
            }
        }



        // These tags are the keys onClick uses to find each button's command in mCommands.
        mAnswerImg.setTag(AmberPhoneDelegateCommand.AMBER_ANSWER_PHONE);
        mRejectImg.setTag(AmberPhoneDelegateCommand.AMBER_REJECT_PHONE);
        mRejectImg.setOnClickListener(this);
        mAnswerImg.setOnClickListener(this);
    }

    private void bindListener() {

    }

    @Override
    public void onDispatchBackEvent() {

    }

    @Override
    public void onDispatchMenuEvent() {

    }


    @Override
    public void onDialing() {

    }

    @Override
    public void onChatting() {
        // action_view has no hang-up button, so mHungUp stays null.
        if (mHungUp != null) {
            mHungUp.setVisibility(VISIBLE);
        }
    }

    @Override
    public void onReject() {

    }

    @Override
    public void onHungUp(){
        if (mHungUp != null) {
            mHungUp.setVisibility(VISIBLE);
        }
    }

    @Override
    public void onLowMemory() {

    }

    @Override
    public void onClick(View view){
        // During a SIM call the commands are bypassed and the SIM caller activity is dismissed.
        if(mContactInfo != null && mContactInfo.isSimInCall){
            CallHandler.dismissSimCallerActivity(getContext());
        } else{
            try {
                // A tag with no command, or a null map, makes this throw; the exception is printed
                // and the click has no other effect.
                mCommands.get(view.getTag()).onExecute();
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * Any non-Activity context passes; an Activity passes only while it is neither finishing nor
     * destroyed.
     */
    private boolean isShouldLoadImage(Context context){
        if(context instanceof Activity){
            Activity activity = (Activity)context;
            if(activity.isFinishing()||activity.isDestroyed()){
                return false;
            }
        }
        return true;
    }

}
