/*
 * Listens for the sink state change broadcast named by BluetoothHelper. On a disconnected state,
 * it has AudioVolumeHelper adjust the volume and then removes the app's ongoing notification.
 */
package com.samsung.dockingaudio_tab.notification;

import android.bluetooth.BluetoothProfile;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import com.samsung.dockingaudio_tab.AudioVolumeHelper;
import com.samsung.dockingaudio_tab.BluetoothHelper;

/**
 * Broadcast receiver to handle disconnection.
 */
public class BluetoothDisconnectionReceiver extends BroadcastReceiver {

	@Override
	public void onReceive(Context context, Intent intent) {
	    String action = intent.getAction();
        
        if (BluetoothHelper.ACTION_SINK_STATE_CHANGED.equals(action)) {
            // A missing extra defaults to 0, which is BluetoothProfile.STATE_DISCONNECTED, so an
            // intent without the state is handled as a disconnection.
            int state = intent.getIntExtra(BluetoothHelper.EXTRA_SINK_STATE, 0);

            if (state == BluetoothProfile.STATE_DISCONNECTED) {
                AudioVolumeHelper audioVolumeHelper = new AudioVolumeHelper(
                        context);
                audioVolumeHelper.adjustOnDisconnect();
                
                NotificationHelper.removeNotification(context);
            }
        }
	}

}
