package com.renrafen.callerlive.phone.interfaces;

import android.view.View;

/**
 * Supplies the three layers of the call screen: background, actions and extras.
 */
public interface IAmberPhoneViewDatasource {

    /**
     * 指定背景界面后的View
     * @return View
     */
    View provideAmberBackgroundView();

    /**
     * 指定带操作者的前景View
     * @return View
     */
    View provideAmberActionView();

    /**
     * 指定额外的功能界面
     * @return View
     */
    View provideAmberExtView();
}
