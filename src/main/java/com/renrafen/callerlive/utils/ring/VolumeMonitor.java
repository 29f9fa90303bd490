/*
 * Keeps a snapshot of the ring and music stream volumes in volatile fields, filled by the private
 * constructor and again on each volume-changed broadcast while the stored call state is idle.
 * setCallState has to move away from IDLE before the ring managers change any volume, or their
 * changes overwrite the snapshot. registerVolumeChangeReceiver and unregisterVolumeChangeReceiver
 * share mReceiver under the instance lock, so repeated or unmatched calls stay balanced.
 */
package com.renrafen.callerlive.utils.ring;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.media.AudioManager;
import android.telephony.TelephonyManager;

import com.renrafen.callerlive.utils.IApplicationContext;

/**
 * Remembers the user's ring and music volumes so the ring managers can hand the ring volume to the
 * theme video and put the music volume back afterwards. Changes made while a call rings or is
 * active are the ring managers' own (mute, silent mode, music raised to ring volume) and are not
 * recorded.
 */
public class VolumeMonitor implements IApplicationContext {
    /**
     * Matched exactly by the IntentFilter built at registration; each match rereads both streams
     * rather than using the broadcast's extras.
     */
    private static final String VOLUME_CHANGED_ACTION = "android.media.VOLUME_CHANGED_ACTION";

    private static VolumeMonitor sInstance;

    private final AudioManager mAudioManager;
    /**
     * Written by the receiver on the broadcast thread and read by callers on any thread; volatile
     * makes each new value visible without taking the lock.
     */
    private volatile int mRingVolume;
    private volatile int mMusicVolume;
    /**
     * Starts IDLE, so changes are recorded until the first setCallState.
     */
    private volatile int mCallState = TelephonyManager.CALL_STATE_IDLE;
    private BroadcastReceiver mReceiver;

    /**
     * Synchronized so two first callers cannot each build an instance; CallTestSupport nulls
     * sInstance so the next call builds a new one.
     */
    public static synchronized VolumeMonitor getInstance() {
        if (sInstance == null) {
            sInstance = new VolumeMonitor();
        }
        return sInstance;
    }

    private VolumeMonitor() {
        mAudioManager = (AudioManager) getApplicationContext().getSystemService(Context.AUDIO_SERVICE);
        // Filled here so the getters return real volumes even before any receiver is registered.
        readVolumes();
    }

    /**
     * A TelephonyManager.CALL_STATE_* value; volume changes are recorded only while it is IDLE.
     */
    public void setCallState(int state) {
        mCallState = state;
    }

    public int getRingVolume() {
        return mRingVolume;
    }

    public int getMusicVolume() {
        return mMusicVolume;
    }

    /**
     * Reads the current volumes and follows later changes. A second call while registered does
     * nothing.
     */
    public synchronized void registerVolumeChangeReceiver() {
        if (mReceiver != null) {
            return;
        }
        // Changes made while unregistered were not seen, so the snapshot is refreshed before
        // listening again.
        readVolumes();
        mReceiver = new BroadcastReceiver() {
            @Override
            public void onReceive(Context context, Intent intent) {
                // Checked on every broadcast, so a mute or a raise made while RINGING or OFFHOOK
                // leaves the stored values at the user's own.
                if (mCallState == TelephonyManager.CALL_STATE_IDLE) {
                    readVolumes();
                }
            }
        };
        getApplicationContext().registerReceiver(mReceiver, new IntentFilter(VOLUME_CHANGED_ACTION));
    }

    /**
     * Safe to call when not registered (the service calls it from onLowMemory and onDestroy).
     */
    public synchronized void unregisterVolumeChangeReceiver() {
        if (mReceiver == null) {
            return;
        }
        getApplicationContext().unregisterReceiver(mReceiver);
        // Cleared so a later register builds a new receiver instead of returning early.
        mReceiver = null;
    }

    private void readVolumes() {
        mRingVolume = mAudioManager.getStreamVolume(AudioManager.STREAM_RING);
        mMusicVolume = mAudioManager.getStreamVolume(AudioManager.STREAM_MUSIC);
    }
}
