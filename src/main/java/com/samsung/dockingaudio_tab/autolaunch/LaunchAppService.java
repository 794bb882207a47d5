/*
 * Runs as a started service that gets a docking speaker connected over Bluetooth and then stops
 * itself, broadcasting success or failure. moveToState drives a state machine from START through
 * TURNING_ON_BT and DISCOVERING to CONNECTING, then CONNECTED or FAILED; broadcasts caught by
 * mReceiver and by the device-pick receiver, plus timed messages on mHandler, make the transitions
 * between them. Discovery either reuses the last connected dock's address saved in the default
 * preferences (express mode) or scans for 10 s, asking the user to pick when several docks answer.
 * HomeActivity is launched along the way, and the static in-progress flag can be read by other
 * classes.
 */
package com.samsung.dockingaudio_tab.autolaunch;

import android.app.Service;
import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.bluetooth.BluetoothProfile;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.os.Handler;
import android.os.IBinder;
import android.os.Message;
import android.os.RemoteException;
import android.preference.PreferenceManager;
import android.widget.Toast;

import com.samsung.dockingaudio_tab.AudioVolumeHelper;
import com.samsung.dockingaudio_tab.BluetoothHelper;
import com.samsung.dockingaudio_tab.R;
import com.samsung.dockingaudio_tab.activities.HomeActivity;
import com.samsung.dockingaudio_tab.activities.PickUpDeviceDialog;
import com.samsung.dockingaudio_tab.util.Log;

import java.util.ArrayList;

public class LaunchAppService extends Service {


	/**
	 * States in the order moveToState normally walks them; CONNECTED and FAILED both end the run.
	 */
	enum State {
		START, TURNING_ON_BT, DISCOVERING, CONNECTING, CONNECTED, FAILED
		;
	}

    /**
     * Extra set to true on the HomeActivity intent this service starts.
     */
    public static final String KEY_START_FROM_SERVICE = "key-start-from-service";
    /**
     * How long the pick dialog may stay open before the run fails.
     */
    public static final long WAIT_PICKUP_DEVICE_TIMEOUT = 30 * 1000;


    //--- Static constants.
	private static final long DISCOVERY_TIMEOUT = 10 * 1000;
    private static final long CONNECTION_TIMEOUT = 30 * 1000;
    /**
     * Actions broadcast by onConnected and onFailed, the two ways a run ends.
     */
    public static final String ACTION_CONNECTION_SUCCESSFUL = "com.samsung.dockingaudio_tab.connection_successful";
	public static final String ACTION_CONNECTION_FAILED = "com.samsung.dockingaudio_tab.connection_failed";

    /**
     * Message codes handled by mHandler: the end of the scan window and the end of the wait for
     * the user's pick.
     */
    private static final int MSG_FINISH_DISCOVERY   = 1;
    private static final int MSG_WAIT_PICKUP_DEVICE = 2;

    /**
     * Preference key for the address of the last dock reached; its presence selects express mode
     * in doDiscovery.
     */
    private static final String KEY_LAST_USED_BT_ADDRESS    = "last-used-bt-address";

    /**
     * Static: true from START until CONNECTED, FAILED or onDestroy, and exposed by
     * isConnectionInProgress().
     */
    private static boolean isConnectionInProgress = false;


    //--- Others
	private BluetoothAdapter mBtAdapter 	        = null;
	/**
	 * Whether the adapter was on when the state machine began; onFailed turns it off again only if
	 * it was off.
	 */
	private boolean          btStateOnStart         = false;
	private Handler          mHandler;
    private boolean          isReceiverRegistered   = false;
	private boolean          isExitingImmediately   = false;
	private State            currState              = State.START;
	/**
	 * Guards onStart so a second start request does nothing while this instance runs.
	 */
	private boolean          isAlreadyStarted       = false;
    /**
     * Start of the run, used only to log the elapsed time in onConnected.
     */
    private long             startConnectionTime    = 0;
    /**
     * Dock to connect to, and the one whose address CONNECTED saves.
     */
    private BluetoothDevice  targetDevice;
    /**
     * True when the saved address is used instead of a scan; changes when the activity is launched
     * and what a failed connect does.
     */
    private boolean          isInExpressMode;
    /**
     * True while onStart waits for the sink to settle before it goes on.
     */
    private boolean          isJustDisconnected;

    /**
     * Docks found in the current scan, one entry per name and address; cleared at the start of
     * each doDiscovery.
     */
    private ArrayList<BluetoothDevice> discoveredDevices = new ArrayList<BluetoothDevice>();


    /**
	 * Binding is not supported.
	 */
	@Override
	public IBinder onBind(Intent intent) {
		return null;
	}

    /**
     * Service initialisation
     */
	@Override
	public void onCreate() {
		// Created in onCreate on the main thread, so its messages run on the same thread as
		// onStart and the receivers and need no locking.
		mHandler = new Handler() {
			@Override
			public void handleMessage(Message msg) {
				switch (msg.what) {
				// Ten seconds after the scan began: one dock goes straight on, none fails the run,
				// several open the pick dialog.
				case MSG_FINISH_DISCOVERY:
					stopDiscovery();
					for (BluetoothDevice dev : discoveredDevices)
						Log.d("*** " + dev.getName() + " " + dev.getAddress());
					if (discoveredDevices.size() == 1) {
                        processFoundedDevice(discoveredDevices.get(0));
                    }
					else if (discoveredDevices.size() == 0) {
						Log.d("Failed because of no device found.");
						moveToState(State.FAILED);
					}
					else {
                        sendPickAudioDockNotify();
                    }
					break;
                    // The user did not pick a dock within WAIT_PICKUP_DEVICE_TIMEOUT.
                    case MSG_WAIT_PICKUP_DEVICE: {
                        moveToState(State.FAILED);
                        break;
                    }
				}
			}
		};
	}

    /**
     * Starts the connection process. Repeated start requests are ignored until the service is destroyed.
     */
	@Override
	public void onStart(final Intent intent, final int startID) {
        if(isAlreadyStarted) {
            return;
        }
		isAlreadyStarted = true;
		mBtAdapter = BluetoothAdapter.getDefaultAdapter();
        if(mBtAdapter != null) {
            startConnectionTime = System.currentTimeMillis();
            Log.d("Starting launch app service...");

            // Runs this start again in 200 ms while the sink is connecting or disconnecting, and
            // once more a second after it has settled, before checking for a connected device.
            // The wait is posted, since onStart runs on the main thread.
            int sinkState = BluetoothHelper.getSinkState();
            boolean isSinkChanging = sinkState == BluetoothProfile.STATE_DISCONNECTING || sinkState == BluetoothProfile.STATE_CONNECTING;
            if (isSinkChanging || isJustDisconnected) {
                Log.d("Try to start connection service while disconnecting. Wait for disconnect");
                // Stays true while the sink changes, so the first start after it settles waits one
                // more second, clears the flag and goes on.
                isJustDisconnected = isSinkChanging;
                mHandler.postDelayed(new Runnable() {
                    public void run() {
                        // Cleared so the guard at the top lets the rerun through.
                        isAlreadyStarted = false;
                        onStart(intent, startID);
                    }
                }, isSinkChanging ? 200 : 1000);
                return;
            }

            BluetoothDevice dev = BluetoothHelper.getAlreadyConnectedDevice();
            if(dev != null) {
                Log.d("Already connected. Not needed to start a activity");
                // A dock is already connected, so the run ends at once without registering
                // receivers or entering the state machine.
                onConnected();
                return;
            }

            // Registered before the state machine starts, so adapter, scan and bond broadcasts it
            // triggers are caught.
            registerReceiver();
            btStateOnStart = mBtAdapter.isEnabled();
            moveToState(State.START);
        } else {
            //If bluetooth adapter is null - it may take place because internal BT chip is turned off. Give a message about it to user
            String msg = getResources().getString(R.string.bt_not_available);
            Toast.makeText(this, msg, Toast.LENGTH_LONG).show();
            // stopDiscovery and disableBluetooth check for a null adapter, so this path only
            // broadcasts failure and stops.
            onFailed();
        }
	}

    /**
     * Registers mReceiver once per action it handles and the pick receiver for the dialog's two
     * actions; the flag lets unRegisterReceiver skip runs that never got here.
     */
    private void registerReceiver() {

        IntentFilter foundFilter 		= new IntentFilter(BluetoothDevice.ACTION_FOUND);
        IntentFilter finishFilter 		= new IntentFilter(BluetoothAdapter.ACTION_DISCOVERY_FINISHED);
        IntentFilter btStateFilter 		= new IntentFilter(BluetoothAdapter.ACTION_STATE_CHANGED);
        IntentFilter powerStateFilter   = new IntentFilter(Intent.ACTION_POWER_DISCONNECTED);
        IntentFilter bondStateFilter    = new IntentFilter(BluetoothDevice.ACTION_BOND_STATE_CHANGED);
        IntentFilter sinkStateFilter    = new IntentFilter(BluetoothHelper.ACTION_SINK_STATE_CHANGED);



        registerReceiver(mReceiver, foundFilter);
        registerReceiver(mReceiver, finishFilter);
        registerReceiver(mReceiver, btStateFilter);
        registerReceiver(mReceiver, powerStateFilter);
        registerReceiver(mReceiver, bondStateFilter);
        registerReceiver(mReceiver, sinkStateFilter);


        IntentFilter pickUpDialogFilter = new IntentFilter(PickUpDeviceDialog.PICKUP_DIALOG_CANCELED);
        pickUpDialogFilter.addAction(PickUpDeviceDialog.PICKUP_DIALOG_DEVICE_SELECTED);
        registerReceiver(mPickUpDeviceDialogReceiver, pickUpDialogFilter);

        isReceiverRegistered = true;
    }

    /**
     * Sets the state, then runs that state's step; START and an enabled TURNING_ON_BT chain
     * straight into the next state by recursion, while the other states wait for a broadcast or a
     * handler message.
     */
    private void moveToState(State state) {
		currState = state;

		Log.d("->" + currState);

		switch (currState) {
		case START: {
            isConnectionInProgress = true;
            // Reset here so a retry after an express failure starts as a plain run; doDiscovery
            // sets it again.
            isInExpressMode = false;

            // A dock may have connected since onStart checked, in which case the steps below are
            // skipped.
            targetDevice = BluetoothHelper.getAlreadyConnectedDevice();
            if(targetDevice != null) {
                moveToState(State.CONNECTED);
            } else {
                moveToState(State.TURNING_ON_BT);
            }
                
			break;
		}
		case TURNING_ON_BT: {

			// After enableBT the machine stays here until ACTION_STATE_CHANGED reports STATE_ON
			// and mReceiver re-enters this state.
			if (!mBtAdapter.isEnabled()) {
				enableBT();
			} else {
                moveToState(State.DISCOVERING);
			}

			break;
		}
		case DISCOVERING: {
			Log.d("4. Discovery AudioDock in range...");
            doDiscovery();
			break;
		}
        case CONNECTING:
        	// Starts the connection; the outcome arrives later as a sink state change in
        	// mReceiver.
        	connectToAudioDock(targetDevice);
            break;
		case CONNECTED:
            isConnectionInProgress = false;
            rememberCurrentBtDevice();
			onConnected();
			break;
		case FAILED:
            isConnectionInProgress = false;
			onFailed();
			break;
		default:
			break;
		}

	}

    
	/**
	 * Cancels any scan, turns the adapter off if it was off at the start, broadcasts failure and
	 * stops; onDestroy then removes the receivers.
	 */
	private void onFailed() {
		stopDiscovery();
		disableBluetooth();

		Intent intent = new Intent(ACTION_CONNECTION_FAILED);
		sendBroadcast(intent);

		stopSelf();
	}

	/**
	 * Also called straight from onStart when a dock is already connected, in which case
	 * startConnectionTime has just been set.
	 */
	private void onConnected() {
        long conTime = System.currentTimeMillis() - startConnectionTime;
        Log.d("Total connection time: " + conTime + "ms");

        AudioVolumeHelper audioVolumeHelper = new AudioVolumeHelper(this);
        audioVolumeHelper.adjustOnConnect();

        Intent intent = new Intent(ACTION_CONNECTION_SUCCESSFUL);
        sendBroadcast(intent);

        stopSelf();
	}

    
	/**
	 * Pairing finishes asynchronously; mReceiver handles the bond state change while the state is
	 * still DISCOVERING, and only an exception from starting the bond fails here.
	 */
	private void startPairingProcess(BluetoothDevice targetBTDev) {
		try {
            BluetoothHelper.createBond(targetBTDev);
		}
		catch (Exception e) {
            Log.e("", e);
            moveToState(State.FAILED);
		}
	}
	
	/**
	 * Only a RemoteException fails the run here; a refused connection shows up as a sink change
	 * from CONNECTING to DISCONNECTED.
	 */
	private void connectToAudioDock(BluetoothDevice device) {
		Log.d("6.Connecting to AudioDock...");

		try {
            BluetoothHelper.connectToAudioDock(device);
		}
		catch (RemoteException e) {
			e.printStackTrace();
			moveToState(State.FAILED);
		}
	}
	

	private final BroadcastReceiver mReceiver = new BroadcastReceiver() {
		@Override
		public void onReceive(Context context, Intent intent) {
			String action = intent.getAction();

			if (BluetoothAdapter.ACTION_STATE_CHANGED.equals(action)) {

				final int btState = intent
						.getIntExtra(BluetoothAdapter.EXTRA_STATE,
								BluetoothAdapter.STATE_OFF);

				switch (btState) {
				case BluetoothAdapter.STATE_OFF:
				case BluetoothAdapter.STATE_TURNING_OFF: {
					Log.d("BT adapter state STATE_TURNING_OFF or STATE_OFF");
					// The adapter went off while being turned on, so enabling is requested again.
					if (currState == State.TURNING_ON_BT) {
						enableBT();
					}
					break;
				}
				case BluetoothAdapter.STATE_ON: {
					Log.d("BT adapter state STATE_ON");
					if (currState == State.TURNING_ON_BT) {
						// Re-entering the state now finds the adapter enabled and moves on to
						// DISCOVERING.
						moveToState(State.TURNING_ON_BT);
					}
					break;
				}
				}
			}

			if (BluetoothDevice.ACTION_FOUND.equals(action)) {
				if (isExitingImmediately) {
					return;
				}
				BluetoothDevice device = intent
						.getParcelableExtra(BluetoothDevice.EXTRA_DEVICE);
				if (device == null) {
					return;
				}
                
                String devName = device.getName();
				Log.d("Found a BT device: " + devName);
				Log.d("Current state " + currState.toString());
				// Found devices count only during a scan and only when BluetoothHelper accepts the
				// name as a dock.
				if (currState == State.DISCOVERING && BluetoothHelper.isItAudioDock(devName)) {
                    
                    if(discoveredDevices.size() > 0) {
                        try {
                            boolean alreadyAdded = false;
                            int count = discoveredDevices.size();
                            for(int i=0; i<count;i++) {
                                BluetoothDevice deviceInList = discoveredDevices.get(i);
                                // Matches on both name and address; if the comparison throws, for
                                // instance on a listed device whose name is null, the catch below
                                // adds the device anyway.
                                if(deviceInList.getName().equals(devName) && deviceInList.getAddress().equals(device.getAddress())) {
                                    alreadyAdded = true;
                                    break;
                                }
                            }
                            if(!alreadyAdded) {
                                discoveredDevices.add(device);
                            }
                        } catch (Exception e) {
                            Log.d(e.getMessage());
                            discoveredDevices.add(device);
                        }
                    } else {
                        discoveredDevices.add(device);
                    }
                    
                    Log.d("Added the " + devName + " to discovered devices list");

                    // HomeActivity is launched as soon as the first dock turns up, before the scan
                    // window ends.
                    if(discoveredDevices.size() == 1)
                        startMainActivity();
                }
			}

			if (BluetoothAdapter.ACTION_DISCOVERY_FINISHED.equals(action)) {
			}

			if (Intent.ACTION_POWER_DISCONNECTED.equalsIgnoreCase(action)) {
                // A power disconnect fails the run in any state except CONNECTING, where it is
                // ignored.
                if(currState != State.CONNECTING) {
                    Log.d("While running search, dock was disconnected");
                    moveToState(State.FAILED);
                }
			} else if (BluetoothDevice.ACTION_BOND_STATE_CHANGED.equals(action)) {
				// Connect once pairing has completed.
				if (currState == State.DISCOVERING) {
                    BluetoothDevice device = intent.getParcelableExtra(BluetoothDevice.EXTRA_DEVICE);
                    int bondState = intent.getIntExtra(BluetoothDevice.EXTRA_BOND_STATE,
							BluetoothDevice.BOND_NONE);

					if (bondState == BluetoothDevice.BOND_BONDED) {
						Log.d("Bond state chanhed: BOND_BONDED");
                        targetDevice = device;
                        mHandler.postDelayed(new Runnable() { public void run() { moveToState(State.CONNECTING);}	}, 1000);
					} else if (bondState == BluetoothDevice.BOND_NONE) {
                        Log.d("Bond state chanhed: BOND_NONE");
                        moveToState(State.FAILED);
					}
				}
			} else if (BluetoothHelper.ACTION_SINK_STATE_CHANGED.equals(action)) {
                int prevState = intent.getIntExtra(BluetoothHelper.EXTRA_PREVIOUS_SINK_STATE, BluetoothProfile.STATE_DISCONNECTED);
                int state = intent.getIntExtra(BluetoothHelper.EXTRA_SINK_STATE, BluetoothProfile.STATE_DISCONNECTED);
                Log.d("SINK state changed " + prevState + " -> " + state);

                // A connected sink ends the run as CONNECTED from any state; in express mode the
                // activity is only launched now, since processFoundedDevice skipped it.
                if (state == BluetoothProfile.STATE_CONNECTED) {

                    if (isInExpressMode) {
                        startMainActivity();
                    }

                    moveToState(State.CONNECTED);
                }
                else if (prevState == BluetoothProfile.STATE_CONNECTING && state == BluetoothProfile.STATE_DISCONNECTED) {

                    if (isInExpressMode) {
                        disableExpressModeAndRetry();
                    }
                    else {
                        Log.d("Failed because of express mode");
                        moveToState(State.FAILED);
                    }
                }
			}

		}


	};


    /**
     * Handles the pick dialog: a selected address found among the scanned docks cancels the
     * timeout and goes on with that dock; missing extras or an unknown address change nothing, so
     * the timeout still applies.
     */
    private final BroadcastReceiver mPickUpDeviceDialogReceiver = new BroadcastReceiver() {
		public void onReceive(Context context, Intent intent) {
			final String action = intent.getAction();
			if (PickUpDeviceDialog.PICKUP_DIALOG_DEVICE_SELECTED.equals(action)) {
				Log.d("PICKUP_DIALOG_DEVICE_SELECTED");
				Bundle extra = intent.getExtras();
				if(extra != null) {
					String selectedAddr = extra.getString("device.address");
					for(BluetoothDevice dev : discoveredDevices) {
						if(dev.getAddress().equals(selectedAddr)) {
							cancelWaitPickupDevice();
                            processFoundedDevice(dev);
							break;
						}
					}
				}
			} else if (PickUpDeviceDialog.PICKUP_DIALOG_CANCELED.equals(action)) {
				Log.d("PICKUP_DIALOG_CANCELED");
                cancelWaitPickupDevice();
				moveToState(State.FAILED);
			}
		}
	};


	
	/**
	 * The request is asynchronous; its result comes back as ACTION_STATE_CHANGED to mReceiver.
	 */
	private void enableBT() {
		mBtAdapter.enable();
	}

	private void startMainActivity() {
		Log.d("Launch activity");
		Intent activityIntent = new Intent(this, HomeActivity.class);
		// NEW_TASK is needed to start an activity from a service context, and SINGLE_TOP reuses an
		// instance already at the top.
		activityIntent.addFlags(Intent.FLAG_FROM_BACKGROUND);
		activityIntent.addFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP);
		activityIntent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);

        activityIntent.putExtra(KEY_START_FROM_SERVICE, true);
		startActivity(activityIntent);
	}

	@Override
	public void onDestroy() {
        // Keeps the discovery timeout, the delayed connect and a waiting start from firing after
        // the service is gone.
        mHandler.removeCallbacksAndMessages(null);
        // Cancelled whatever the scan state, since the adapter may still be scanning when the run
        // stops.
        if (mBtAdapter != null) {
            mBtAdapter.cancelDiscovery();
        }
		unRegisterReceiver();
        cancelWaitPickupDevice();
        // Lets a later start of this instance run again; the static flag is cleared too so other
        // classes see no connection in progress.
        isAlreadyStarted = false;
        isConnectionInProgress = false;
        
		Log.d("Service destroyed ______________________________________________________________________________________________________");
	}

	private void unRegisterReceiver() {
        // Runs that ended in onStart before registerReceiver never registered, so nothing is
        // unregistered for them.
        if(isReceiverRegistered) {
            unregisterReceiver(mReceiver);
            unregisterReceiver(mPickUpDeviceDialogReceiver);
        }
	}

	/**
	 * With no saved address it scans and arms a single 10 s finish message, removing any pending
	 * one first; with an address it builds the device from it and goes straight on without a scan.
	 */
	private void doDiscovery() {
		stopDiscovery();
        discoveredDevices.clear();

        String lastUsedDevAddress = PreferenceManager.getDefaultSharedPreferences(this).getString(KEY_LAST_USED_BT_ADDRESS, null);
        if(lastUsedDevAddress == null) {
            isInExpressMode = false;
            Log.d("Discovery mode to find device");
            mBtAdapter.startDiscovery();
            mHandler.removeMessages(MSG_FINISH_DISCOVERY);
            mHandler.sendEmptyMessageDelayed(MSG_FINISH_DISCOVERY, DISCOVERY_TIMEOUT);
        } else { //Try to use last used BT device
            Log.d("EXPRESS mode. Try to use last used device");
            isInExpressMode = true;
            BluetoothDevice lastUsed = BluetoothAdapter.getDefaultAdapter().getRemoteDevice(lastUsedDevAddress);
            processFoundedDevice(lastUsed);
        }
	}


	private void stopDiscovery() {
		if (mBtAdapter != null) {
			if (mBtAdapter.isDiscovering()) {
				mBtAdapter.cancelDiscovery();
			}
		}
	}

	/**
	 * Turns the adapter off only if this run found it off, putting back the state the user had.
	 */
	private void disableBluetooth() {
		if (!btStateOnStart && mBtAdapter != null) {
			Log.d("Disabling BT adapter.");
			mBtAdapter.disable();
		}
	}

    private void rememberCurrentBtDevice() {
        if(targetDevice!=null) {

            Log.d("Remembered device " + targetDevice.getAddress());

            String address = targetDevice.getAddress();
            // commit writes the address synchronously, so the next run's doDiscovery sees it.
            PreferenceManager.getDefaultSharedPreferences(this).edit().putString(KEY_LAST_USED_BT_ADDRESS, address).commit();
        }
    }

    private void cancelWaitPickupDevice() {
        mHandler.removeMessages(MSG_WAIT_PICKUP_DEVICE);
    }

    /**
     * Rearms the 30 s pick timeout and passes each scanned dock as indexed extras, e.g. two docks
     * give device.name.0, device.address.0, device.name.1 and device.address.1.
     */
    private void sendPickAudioDockNotify() {

        Log.d("Multiple AudioDocks found. Need to pick up a target device");

        this.cancelWaitPickupDevice();
        mHandler.sendEmptyMessageDelayed(MSG_WAIT_PICKUP_DEVICE, WAIT_PICKUP_DEVICE_TIMEOUT);


        Intent intent = new Intent(this , PickUpDeviceDialog.class);
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);

        int i=0;
        for(BluetoothDevice dev : discoveredDevices) {
            intent.putExtra("device.name." + i, dev.getName());
            intent.putExtra("device.address." + i, dev.getAddress());
            i++;
        }

        startActivity(intent);
    }

    private void disableExpressModeAndRetry() {

        // Clearing the address makes the next doDiscovery scan; START then reruns the whole chain
        // with express mode off.
        PreferenceManager.getDefaultSharedPreferences(this).edit().putString(KEY_LAST_USED_BT_ADDRESS, null).commit();
        moveToState(State.START);
    }

    private void processFoundedDevice(BluetoothDevice device) {
        String devName = device.getName();
        // A bonded dock is connected at once; an unpaired one is paired first and the state stays
        // DISCOVERING until the bond change arrives.
        if( device.getBondState() == BluetoothDevice.BOND_BONDED) {
            Log.d("Available Audio Dock found: " + devName);
            targetDevice = device;
            moveToState(State.CONNECTING);
        }
        else {
            Log.d("Available Audio Dock found: " + devName + " [UNPAIRED]");
            startPairingProcess(device);
        }

        /*
        For regular non EXPRESS mode start the activity right away.
        For EXPRESS mode wait until connection really made.
         */
        if(!isInExpressMode) {
            startMainActivity();
        }
    }


    public static boolean isConnectionInProgress() {
        return isConnectionInProgress;
    }
}
