/*
 * Reacts to power and Bluetooth broadcasts to start or stop the dock connection service and to set
 * the volume when a dock connects. Power connected starts LaunchAppService if auto launch is on.
 * Power disconnected, unless "Music on" is set, disconnects a connected dock, asks the app to
 * close and stops the service. An ACL connect with a device already connected adjusts the volume
 * at once; otherwise it sets a flag so the next bond state change schedules the adjustment 1.5 s
 * later. The two fields are static, so they carry over from one broadcast to the next even when
 * each is delivered to a new receiver instance.
 */
package com.samsung.dockingaudio_tab.autolaunch;

import android.bluetooth.BluetoothDevice;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.os.Handler;
import android.preference.PreferenceManager;

import com.samsung.dockingaudio_tab.AudioVolumeHelper;
import com.samsung.dockingaudio_tab.BluetoothHelper;
import com.samsung.dockingaudio_tab.DockingAudioApplication;
import com.samsung.dockingaudio_tab.util.Log;

public class DockEventReceiver extends BroadcastReceiver {

    /**
     * Set by an ACL connect that finds no connected device, and consumed and cleared by the next
     * bond state change.
     */
    private static boolean isBounded = false;
    /**
     * Replaced on each bond change handled, so the delayed task uses the helper made for the
     * latest one.
     */
    private static AudioVolumeHelper audioVolumeHelper = null;


    @Override
    public void onReceive(Context context, Intent intent) {
        if (Intent.ACTION_POWER_CONNECTED.equals(intent.getAction())) {
            // Auto launch counts as on until the user turns it off.
            boolean auto_connect = PreferenceManager.getDefaultSharedPreferences(context).getBoolean("pref_auto_launch", true);
            if(auto_connect) {
                Log.d("Power connected. Starting LaunchAppService");
                Intent checkService = new Intent(context, LaunchAppService.class);
                context.startService(checkService);
            }
        } else if (Intent.ACTION_POWER_DISCONNECTED.equals(intent.getAction())) {
            // Keep the dock connected when the "Music on" option is set
            boolean play_audio = PreferenceManager.getDefaultSharedPreferences(context.getApplicationContext()).getBoolean("pref_music_on", false);
            if(!play_audio) {
                BluetoothDevice dev = BluetoothHelper.getAlreadyConnectedDevice();

                if (dev != null) {
                    Log.d("Power disconnected when device was connected. Stopping HomeActivity.");
                    BluetoothHelper.disconnectFromAudioDock(dev);
                    context.sendBroadcast(new Intent(DockingAudioApplication.INTENT_CLOSE_APP));
                }

                // The service is stopped whether or not a dock was connected.
                Intent serviceIntent = new Intent(context, LaunchAppService.class);

                Log.d("Destroying LaunchAppService when POWER DISCONNECTED");
                context.stopService(serviceIntent);
            }
        } else if (BluetoothDevice.ACTION_ACL_CONNECTED.equals(intent.getAction())){
            BluetoothDevice dev = BluetoothHelper.getAlreadyConnectedDevice();
            // No connected device yet, so the volume step is deferred to the bond state change
            // that follows.
            if(dev == null) {
                isBounded = true;
            } else {
                Log.d("Setting volume to max when connected not from our service.");
                new AudioVolumeHelper(context).adjustOnConnect();
            }

        } else if (BluetoothDevice.ACTION_BOND_STATE_CHANGED.equals(intent.getAction())){


            if (isBounded) {
                // Cleared first, so only the first bond change after an ACL connect schedules an
                // adjustment.
                isBounded = false;
                Log.d("Bluetooth device bound state changed");
                audioVolumeHelper = new AudioVolumeHelper(context);
                //Workaround. Wait while device become connected. And do setVolume. Increase timeout if device isn't connected at this time point
                Handler handler = new Handler();
                handler.postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        BluetoothDevice dev = BluetoothHelper.getAlreadyConnectedDevice();
                        // Checked again when the task runs; if the device is still not connected
                        // the volume is left as is and nothing retries.
                        if(dev != null && audioVolumeHelper != null) {
                            audioVolumeHelper.adjustOnConnect();
                        }
                    }
                }, 1500);



            }
        }
        }
}
