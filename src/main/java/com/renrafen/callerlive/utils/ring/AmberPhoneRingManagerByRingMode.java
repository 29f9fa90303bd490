/*
 * Keeps the system ringer quiet while a call's theme is a video with its own sound. It saves the
 * current ringer mode, switches to silent and sets the music stream to the ring volume.
 * restoreStreamRing puts back the saved mode and the music volume from VolumeMonitor.
 * Constant.sVideoShouldVolumeWhenRing carries the volume for the theme to use, and is 0 whenever
 * nothing was changed.
 */
package com.renrafen.callerlive.utils.ring;

import android.content.Context;
import android.media.AudioManager;

import com.renrafen.callerlive.constant.Constant;
import com.renrafen.callerlive.permissonguide.FloatWindowPermissionUtils;
import com.renrafen.callerlive.utils.CallerPreference;

class AmberPhoneRingManagerByRingMode implements IAmberPhoneRingManager {

    /**
     * -1 means no mode is saved; any other value is the mode that restoreStreamRing puts back.
     */
    private int previousRingMode = -1;

    private final AudioManager mAudioManager;

    public AmberPhoneRingManagerByRingMode() {
        mAudioManager = (AudioManager) getApplicationContext().getSystemService(Context.AUDIO_SERVICE);
    }

    @Override
    public void setStreamRing(String phoneNumber) {
        if(!CallerPreference.getCallerFunctionIsOpen(getApplicationContext()) || !FloatWindowPermissionUtils.canDrawOverlayViews(getApplicationContext())){
            return;
        }
        // The do-not-disturb and ringer-mode check runs only before a mode is saved. After this
        // class switches to silent, getRingerMode is no longer normal, so checking again on a
        // repeated report would zero the volume and return early.
        if (previousRingMode == -1) {
            // 如果是禁止打扰模式，或者是振动模式，则不处理（保持两处不变，不变更系统声音设置，也不设置初始音量）
            boolean doNotDisturb = RingUtil.isDoNotDisturb();
            if (doNotDisturb ||
                    mAudioManager.getRingerMode() != AudioManager.RINGER_MODE_NORMAL) {
                Constant.sVideoShouldVolumeWhenRing = 0;
                return;
            }
        }

        // 1.视频和声音主题，静音
        // 2.非视频和声音主题，不用静音，让系统单独响铃。
        boolean isCurrentThemeSoundVideo = RingUtil.isCurrentThemeSoundVideo(getApplicationContext(), phoneNumber);
        if (isCurrentThemeSoundVideo) {
            // The ring volume is copied before ringing is silenced and is set on the music stream
            // below.
            Constant.sVideoShouldVolumeWhenRing = VolumeMonitor.getInstance().getRingVolume();
            // A repeated ringing report keeps the mode saved by the first one.
            if (previousRingMode == -1) {
                previousRingMode = mAudioManager.getRingerMode();
            }
            mAudioManager.setRingerMode(AudioManager.RINGER_MODE_SILENT);
            mAudioManager.setStreamVolume(AudioManager.STREAM_MUSIC, Constant.sVideoShouldVolumeWhenRing, 0);
        } else {
            Constant.sVideoShouldVolumeWhenRing = 0;
        }
    }

    @Override
    public void restoreStreamRing() {
        // Restores only when a mode was saved. Resetting the field to -1 makes a second call, such
        // as idle after offhook, do nothing.
        if (previousRingMode != -1) {
            mAudioManager.setRingerMode(previousRingMode);
            previousRingMode = -1;
            mAudioManager.setStreamVolume(AudioManager.STREAM_MUSIC, VolumeMonitor.getInstance().getMusicVolume(), 0);
            Constant.sVideoShouldVolumeWhenRing = 0;
        }
    }
}
