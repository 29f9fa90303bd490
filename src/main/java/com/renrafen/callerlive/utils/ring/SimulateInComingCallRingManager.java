/*
 * Rings for a simulated incoming call. If the caller's theme is a video with sound, it only
 * records the ring volume in Constant.sVideoShouldVolumeWhenRing and plays nothing. Otherwise it
 * sets that value to 0 and loops the system ringtone through one shared MediaPlayer. The single
 * instance owns that player, and stopRing releases it.
 */
package com.renrafen.callerlive.utils.ring;

import android.media.AudioManager;
import android.media.MediaPlayer;
import android.media.RingtoneManager;
import android.net.Uri;

import com.renrafen.callerlive.constant.Constant;
import com.renrafen.callerlive.utils.IApplicationContext;

public class SimulateInComingCallRingManager implements IApplicationContext{

    private static SimulateInComingCallRingManager sInstance;

    public synchronized static SimulateInComingCallRingManager getInstance() {
        if (sInstance == null) {
            sInstance = new SimulateInComingCallRingManager();
        }
        return sInstance;
    }

    private MediaPlayer mMediaPlayer;

    private SimulateInComingCallRingManager() {
    }

    public void startRing(String phoneNumber) {
        // The ring volume is recorded first and stays for a sound video theme; every other theme
        // resets it to 0 below.
        Constant.sVideoShouldVolumeWhenRing = VolumeMonitor.getInstance().getRingVolume();
        boolean currentThemeSoundVideo = RingUtil.isCurrentThemeSoundVideo(getApplicationContext(), phoneNumber);
        if (currentThemeSoundVideo) {
            return;
        }
        Constant.sVideoShouldVolumeWhenRing = 0;
        try {
            // The default ringtone is tried first.
            Uri uri = RingtoneManager.getDefaultUri(RingtoneManager.TYPE_RINGTONE);
            // An earlier player is released before it is replaced.
            if (mMediaPlayer != null) {
                mMediaPlayer.release();
            }
            //播放系统铃声
            mMediaPlayer = new MediaPlayer();
            // Played on the ring stream, so it follows the ring volume rather than the music
            // volume.
            mMediaPlayer.setAudioStreamType(AudioManager.STREAM_RING);
            // If the default ringtone cannot be set as the source, the valid ringtone URI from
            // RingtoneManager is used instead; a failure there falls to the outer catch.
            try {
                mMediaPlayer.setDataSource(getApplicationContext(), uri);
            } catch (Exception e) {
                e.printStackTrace();
                // 默认铃声不可用时改用有效铃声
                uri = RingtoneManager.getValidRingtoneUri(getApplicationContext());
                mMediaPlayer.setDataSource(getApplicationContext(), uri);
            }
            // Releases the player and clears the field, so a later stopRing does nothing.
            mMediaPlayer.setOnCompletionListener(new MediaPlayer.OnCompletionListener() {
                @Override
                public void onCompletion(MediaPlayer mp) {
                    if (mMediaPlayer != null) {
                        mMediaPlayer.release();
                        mMediaPlayer = null;
                    }
                }
            });
            // Playback starts from the prepared listener rather than straight after prepare().
            mMediaPlayer.setOnPreparedListener(new MediaPlayer.OnPreparedListener() {
                @Override
                public void onPrepared(MediaPlayer mp) {
                    mMediaPlayer.start();
                }
            });
            mMediaPlayer.setLooping(true);
            // prepare() runs synchronously. Any exception during setup is caught below and only
            // printed.
            mMediaPlayer.prepare();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Stops and releases the player; the next startRing makes a new one.
     */
    public void stopRing() {
        if (mMediaPlayer != null) {
            mMediaPlayer.release();
            mMediaPlayer = null;
        }
    }
}
