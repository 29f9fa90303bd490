/*
 * Maps the end-call native ad layout's views onto AmberViewBinder slots: big image, icon, privacy
 * icon, call-to-action, title and description. It also narrows clicking by returning false from
 * allCanClick and listing five clickable ids. That list matches the binder's views except the
 * privacy icon, which is left out.
 */
package com.renrafen.callerlive.utils;

import com.renrafen.callerlive.lite.R;
import com.amberweather.sdk.amberadsdk.natived.helper.AmberViewBinder;

public class AdViewBinder4EndCall extends AbsViewBinderGenerator {
    public AdViewBinder4EndCall(int layoutRes) {
        super(layoutRes);
    }

    @Override
    public AmberViewBinder generateViewBinder() {
        return  new AmberViewBinder.Builder(layoutRes)
                .mainImageId(R.id.iv_ad_facebook_big_img)
                .iconImageId(R.id.iv_ad_facebook_icon)
                .privacyInformationIconImageId(R.id.iv_ad_facebook_adchoice)
                .callToActionId(R.id.tv_ad_facebook_todo)
                .titleId(R.id.tv_ad_facebook_title)
                .textId(R.id.tv_ad_desc)
                .build();
    }
    @Override
    protected int[] getClickableIds() {
        return new int[]{R.id.iv_ad_facebook_big_img,
                R.id.iv_ad_facebook_icon,
                R.id.tv_ad_facebook_todo,
                R.id.tv_ad_facebook_title,
                R.id.tv_ad_desc};
    }
    @Override
    protected boolean allCanClick() {
        return false;
    }
}
