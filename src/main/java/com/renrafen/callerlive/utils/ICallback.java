/*
 * Listener for native ad loading: success delivers the ad, failure an error code.
 */
package com.renrafen.callerlive.utils;

import com.amberweather.sdk.amberadsdk.natived.base.AmberNativeAd;

public interface ICallback {
	/**
	 * 广告加载完成
	 */
	void onAdLoad(AmberNativeAd ad);

	/**
	 * 广告加载失败
	 */
	void onAdErr(String code);
}
