/*
 * Contract for filling a container view with a loaded native ad through a view-binder generator.
 */
package com.renrafen.callerlive.utils;

import android.view.View;

import com.amberweather.sdk.amberadsdk.natived.base.AmberNativeAd;

public interface IAmberAdHandle {
	/**
	 * 处理广告数据
	 */
	void handleAd(AmberNativeAd ad, View container, AbsViewBinderGenerator viewBinderGenerator);
}
