/*
 * Quiets the ring for a sound video theme by muting the ring stream rather than changing the
 * ringer mode, and sets the music stream to the ring volume. isModifyRingMute records whether this
 * class muted the stream, so restoreStreamRing unmutes the stream and resets the music volume only
 * after a mute it made itself.
 */
package com.renrafen.callerlive.utils.ring;

import android.content.Context;
import android.media.AudioManager;
import android.os.Build;

import com.renrafen.callerlive.constant.Constant;
import com.renrafen.callerlive.permissonguide.FloatWindowPermissionUtils;
import com.renrafen.callerlive.utils.CallerPreference;

class AmberPhoneRingManagerByStreamMute implements IAmberPhoneRingManager {

    /**
     * True only between a mute made by this class and the next restore.
     */
    private boolean isModifyRingMute = false;

    private final AudioManager mAudioManager;

    public AmberPhoneRingManagerByStreamMute() {
        mAudioManager = (AudioManager) getApplicationContext().getSystemService(Context.AUDIO_SERVICE);
    }

    @Override
    public void setStreamRing(String phoneNumber) {
        if(!CallerPreference.getCallerFunctionIsOpen(getApplicationContext()) || !FloatWindowPermissionUtils.canDrawOverlayViews(getApplicationContext())){
            return;
        }
        // 如果是禁止打扰模式，或者是振动模式，则不处理（保持两处不变，不变更系统声音设置，也不设置初始音量）
        boolean doNotDisturb = RingUtil.isDoNotDisturb();
        // Unlike the ring-mode variant, this check runs on every call, because muting the stream
        // leaves the saved state in isModifyRingMute rather than in the ringer mode.
        if (doNotDisturb ||
                mAudioManager.getRingerMode() != AudioManager.RINGER_MODE_NORMAL) {
            Constant.sVideoShouldVolumeWhenRing = 0;
            return;
        }

        // 1.视频和声音主题，静音
        // 2.非视频和声音主题，不用静音，让系统单独响铃。
        if (RingUtil.isCurrentThemeSoundVideo(getApplicationContext(), phoneNumber)) {
            Constant.sVideoShouldVolumeWhenRing = VolumeMonitor.getInstance().getRingVolume();
            setStreamRingMute(true);
        } else {
            Constant.sVideoShouldVolumeWhenRing = 0;
        }
    }

    @Override
    public void restoreStreamRing() {
        setStreamRingMute(false);
    }

    /**
     * A mute always applies; an unmute applies only if this class muted the stream. For example,
     * restore with the flag false changes nothing.
     */
    private void setStreamRingMute(boolean mute) {
        if (mute || isModifyRingMute) {
            // From API 23 the stream is muted through adjustStreamVolume; older releases use
            // setStreamMute.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
                int direction = mute ? AudioManager.ADJUST_MUTE : AudioManager.ADJUST_UNMUTE;
                mAudioManager.adjustStreamVolume(AudioManager.STREAM_RING, direction, 0);
            } else {
                mAudioManager.setStreamMute(AudioManager.STREAM_RING, mute);
            }
            // Muting sets the music stream to the saved ring volume, and unmuting puts back the
            // music volume from VolumeMonitor.
            if (mute) {
                mAudioManager.setStreamVolume(AudioManager.STREAM_MUSIC, Constant.sVideoShouldVolumeWhenRing, 0);
            } else {
                mAudioManager.setStreamVolume(AudioManager.STREAM_MUSIC, VolumeMonitor.getInstance().getMusicVolume(), 0);
            }
            isModifyRingMute = mute;
        }
    }
}
