/*
 * Gives the app's fragments a shared isAlive check, answered by passing the fragment itself to
 * CommonUtil.isValidateFragment.
 */
package com.renrafen.callerlive.ui.fragment;

import android.support.v4.app.Fragment;

import com.renrafen.callerlive.ui.IAlive;
import com.renrafen.callerlive.utils.CommonUtil;

public class BaseFragment extends Fragment implements IAlive {
    public BaseFragment() {
        super();
    }

    @Override
    public boolean isAlive() {
        return CommonUtil.isValidateFragment(this);
    }
}
