/*
 * Shows a device chooser as a dialog-styled activity: the discovered devices come from numbered
 * intent extras, and each row shows the device name with any alias stored in preferences under its
 * address. The result is reported by broadcast: PICKUP_DIALOG_DEVICE_SELECTED with the chosen
 * address, or PICKUP_DIALOG_CANCELED when the dialog is cancelled. A handler timer closes the
 * screen without any broadcast; onPause removes it and onResume starts it again. Without extras no
 * dialog or timer is created.
 */
package com.samsung.dockingaudio_tab.activities;

import android.app.Activity;
import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Typeface;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.preference.PreferenceManager;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.SimpleAdapter;
import android.widget.TextView;

import com.samsung.dockingaudio_tab.R;
import com.samsung.dockingaudio_tab.autolaunch.LaunchAppService;
import com.samsung.dockingaudio_tab.dialog.StyledDialog;
import com.samsung.dockingaudio_tab.util.Log;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

/**
 * Peace of code, that shows dialog, when User need to pick up device for
 * connection.
 * 
 */
public class PickUpDeviceDialog extends Activity{
    /**
     * DIALOG_PICKUP_DEVICE and MSG_SHOW_DIALOG_ID share the value 0 but belong to separate
     * namespaces: dialog ids and handler messages.
     */
    private static final int DIALOG_PICKUP_DEVICE = 0;
    private static final int MSG_SHOW_DIALOG_ID = 0;
    
    /**
     * Broadcast actions sent on cancel and on selection; the receivers are outside this class.
     */
    public static final String PICKUP_DIALOG_CANCELED ="pick-up-dialog-canceled";
    
    public static final String PICKUP_DIALOG_DEVICE_SELECTED ="pick-up-dialog-device-selected";

    /**
     * Filled in extras index order; list positions index into it directly.
     */
    private ArrayList<BtDevice> discoveredAudioDocks = new ArrayList<BtDevice>();
    
    
    Handler mHandler;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // Show dialog
        Bundle extras = getIntent().getExtras();
        if (extras != null) {
        	int i = 0;
        	String devName = null, devAddress = null;
        	// Reads pairs device.name.0/device.address.0, device.name.1/device.address.1, and so
        	// on, stopping at the first index that lacks either value. For example, indices 0, 1
        	// and 3 yield two devices.
        	while (null != (devName = extras.getString("device.name." + i)) 
        			&& null != (devAddress = extras.getString("device.address." + i))){
        			discoveredAudioDocks.add(new BtDevice(devName, devAddress));
        			++i;
        	}
        	
            // The dialog's listeners read mHandler only when they fire, which happens after the
            // assignment below.
            showDialog(DIALOG_PICKUP_DEVICE);

            // Set handler to close this activity in case of no user action
            mHandler = new Handler() {
				@Override
				public void handleMessage(Message msg) {
				
					// Any message closes the dialog and the activity.
					dismissDialog(DIALOG_PICKUP_DEVICE);
					finish();
				}
            };
            // Closes after WAIT_PICKUP_DEVICE_TIMEOUT (30 seconds) with no user action. The
            // timeout sends neither the selected nor the canceled broadcast.
            mHandler.sendEmptyMessageDelayed(MSG_SHOW_DIALOG_ID, LaunchAppService.WAIT_PICKUP_DEVICE_TIMEOUT);
        }
    };
    

    @Override
    protected Dialog onCreateDialog(int id) {
        Dialog dialog;

        switch (id) {
        case DIALOG_PICKUP_DEVICE:
            // Built once; the rows are fixed from discoveredAudioDocks when the dialog is created.
            dialog = new StyledDialog(this);

            // Inflate layout
            dialog.setContentView(R.layout.dialog_pickup_device);
            dialog.setCancelable(true);
            
            Typeface myTypeface = Typeface.createFromAsset(getAssets(),
    				"fonts/shadow_us.ttf");
    		TextView h1 = (TextView) dialog.findViewById(R.id.dlg_pickup_header1);
    		TextView h2 = (TextView) dialog.findViewById(R.id.dlg_pickup_header2);
    		if (h1!= null)
    			h1.setTypeface(myTypeface);
    		if (h2!= null)
    			h2.setTypeface(myTypeface);

            // Set listeners
            dialog.setOnCancelListener(new DisplayAlertListener());

            ListView list = (ListView)dialog.findViewById(R.id.dlg_pickup_device_list);
            list.setOnItemClickListener(new AdapterView.OnItemClickListener() {

    			@Override
    			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
    				// The adapter rows were built in the same order as discoveredAudioDocks, so
    				// the position maps to the same device.
    				String addr = discoveredAudioDocks.get(position).address;
    				Log.d("Target device selected");
    				// Stops the timeout so it cannot fire after a device is chosen.
    				mHandler.removeMessages(MSG_SHOW_DIALOG_ID);
  
    				Intent broadcastIntent = new Intent(PICKUP_DIALOG_DEVICE_SELECTED);
    				broadcastIntent.putExtra("device.address", addr);
    				sendBroadcast(broadcastIntent);
    				    				
    				finish();
    			}
            });
            
            List<HashMap<String, String>> arrList = new ArrayList<HashMap<String, String>>();
            SharedPreferences pref = PreferenceManager.getDefaultSharedPreferences(getApplicationContext());
            
            /* Fill HashMap */
            for (BtDevice device:discoveredAudioDocks)
            {
            	HashMap<String, String> item = new HashMap<String, String>();
            	// The alias is stored under the device address and is null when none was saved.
            	String alias = pref.getString(device.address, null);
            	String name = device.name;
            	
            	item.put("name", name);
            	item.put("alias", alias);
            	 arrList.add(item);
            }
            
            /* Specifies standing order in lists */
            String[] from = {"name","alias"};
            /* Framework settings for the list of customized cells  */
            int[] to = {R.id.dlg_pickup_dev_name, R.id.dlg_pickup_dev_alias};
            /* Create adapter for the list */
            SimpleAdapter adapter = new SimpleAdapter(this, arrList, R.layout.list_item_dlg_pickup, from, to);
            list.setAdapter(adapter);
            
            break;
        default:
            dialog = null;
        }

        return dialog;
    }
    
    private void sendCancelBroadcast() {
    	Intent broadcastIntent = new Intent(PICKUP_DIALOG_CANCELED);
    	sendBroadcast(broadcastIntent);
    }
    
    @Override
    public void onResume() {
        super.onResume();
        // Starts the timeout again after a pause took it away.
        if (mHandler != null && !mHandler.hasMessages(MSG_SHOW_DIALOG_ID)) {
            mHandler.sendEmptyMessageDelayed(MSG_SHOW_DIALOG_ID, LaunchAppService.WAIT_PICKUP_DEVICE_TIMEOUT);
        }
    }

    @Override
    public void onPause() {
        super.onPause();
        // No handler exists when the activity was started without extras
        if (mHandler != null) {
            mHandler.removeMessages(MSG_SHOW_DIALOG_ID);
        }
    }

	/** Private class for discovered devices */
	private class BtDevice {
		public String name;
		public String address;
		
		public BtDevice(String deviceName, String deviceAddress) {
			name = deviceName;
			address = deviceAddress;
		}
	}

	/*
	 * Display Alert Dialog End Listener
	 */
	private class DisplayAlertListener implements DialogInterface.OnCancelListener
	{
		@Override
		public void onCancel(DialogInterface arg0)
		{
			Log.d("Cancel dialog");
			mHandler.removeMessages(MSG_SHOW_DIALOG_ID);
			finish();
			sendCancelBroadcast();
		}
	}
}
