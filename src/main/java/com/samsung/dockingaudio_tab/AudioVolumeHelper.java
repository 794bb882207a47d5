package com.samsung.dockingaudio_tab;

import android.content.Context;
import android.content.SharedPreferences;
import android.media.AudioManager;
import android.preference.PreferenceManager;

import com.samsung.dockingaudio_tab.util.Log;

public class AudioVolumeHelper {
    
    Context mContext;
    AudioManager mAudioManager;
    SharedPreferences mPreferences;
    
    private final static String KEY_VOL_GENERAL = "key-vol-gen";
    private final static String KEY_VOL_BT = "key-vol-bt";
    
    public AudioVolumeHelper(Context ctx)
    {
        mContext = ctx;
        mPreferences = PreferenceManager.getDefaultSharedPreferences(mContext);
        mAudioManager = (AudioManager)mContext.getSystemService(Context.AUDIO_SERVICE);
    }
    
    /**
     * Call when audio accessory is connected:
     * get current volume value and save it, then change volume value to the maximum.
     */
    public void adjustOnConnect()
    {
        // Commit the current volume before raising it, so adjustOnDisconnect has a value to
        // restore. commit() writes synchronously, so the value is stored before the volume
        // changes.
        int volCurr = mAudioManager.getStreamVolume(AudioManager.STREAM_MUSIC);
        mPreferences.edit().putInt(KEY_VOL_GENERAL, volCurr).commit();
        Log.d("Save current vol (" + KEY_VOL_GENERAL + "): " + volCurr);
        
        setToMaxVolume();
    }
    
    /**
     * Call when audio accessory is disconnected:
     * if current volume is maximum (after previous call of adjustOnConnect) then
     * get previously saved volume value and set it.
     */
    public void adjustOnDisconnect()
    {
        int volCurr = mAudioManager.getStreamVolume(AudioManager.STREAM_MUSIC);
        int volMax = mAudioManager.getStreamMaxVolume(AudioManager.STREAM_MUSIC);
        
        // Restore only while the volume is still at maximum, so a level the user chose while
        // docked is kept. A stored -1 means no volume was ever saved.
        if(volCurr == volMax) {
            int volTarget = mPreferences.getInt(KEY_VOL_GENERAL, -1);
            
            if(volTarget != -1) {
                mAudioManager.setStreamVolume(AudioManager.STREAM_MUSIC, volTarget, 0);
                Log.d("Replace by vol (" + KEY_VOL_GENERAL + "): " + volTarget);
            }
        }
    }
    
    private void setToMaxVolume()
    {
        // Flags 0 change the volume without showing UI or playing a sound.
        mAudioManager.setStreamVolume(AudioManager.STREAM_MUSIC, mAudioManager.getStreamMaxVolume(AudioManager.STREAM_MUSIC), 0);
    }

}
