/*
 * Switch that turns on only when camera permission is held. Turning on through toggle requests
 * CAMERA and flips the switch only in the granted callback, so a denial leaves it off. Turning off
 * never asks for anything. setChecked routes a turn-on without the permission through the same
 * request.
 */
package com.renrafen.callerlive.ui.view;

import android.Manifest;
import android.content.Context;
import android.support.annotation.NonNull;
import android.util.AttributeSet;
import android.widget.Switch;

import com.renrafen.callerlive.lite.R;
import com.renrafen.callerlive.target26.GPermission;
import com.renrafen.callerlive.target26.SimplePermissionCallbacks;
import com.renrafen.callerlive.target26.SimpleRationaleCallbacks;

import java.util.List;

public class FlashLightSwitch extends Switch
{
    public FlashLightSwitch(Context context)
    {
        super(context);
    }

    public FlashLightSwitch(Context context, AttributeSet attrs)
    {
        super(context, attrs);
    }

    public FlashLightSwitch(Context context, AttributeSet attrs, int defStyleAttr)
    {
        super(context, attrs, defStyleAttr);
    }

    @Override
    public void toggle()
    {
        if(!isChecked()) {
            GPermission.getInstance().requestPermission(getContext(),
                    Manifest.permission.CAMERA, new SimpleRationaleCallbacks(),
                    new SimplePermissionCallbacks() {
                        @Override
                        public void onPermissionGranted(int requestCode, @NonNull List<String> grantedPermission, boolean isAllGranted) {
                            // Qualified super call, because this runs inside the anonymous
                            // callback class rather than the switch itself.
                            FlashLightSwitch.super.toggle();
                        }
                    }, getContext().getString(R.string.permission_grant_tip,
                            String.format("\n%s\n", getContext().getString(R.string.permission_camera))));
        }else{
            super.toggle();
        }
    }

    /**
     * A drag on the thumb ends here without toggle, so turning on without the camera permission
     * moves the thumb back and asks through toggle.
     */
    @Override
    public void setChecked(boolean checked)
    {
        // Turning off, setting on when already on, or turning on with the permission already held
        // all pass straight through.
        if(checked && !isChecked() && !GPermission.getInstance().hasPermission(getContext(), Manifest.permission.CAMERA)) {
            super.setChecked(false);
            toggle();
            return;
        }
        super.setChecked(checked);
    }
}
