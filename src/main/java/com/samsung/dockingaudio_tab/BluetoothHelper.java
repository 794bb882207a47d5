/*
 * Finds, connects, disconnects and queries a Bluetooth A2DP audio dock through the hidden
 * IBluetoothA2dp binder interface, which getIBluetoothA2dp obtains by reflection on
 * ServiceManager. Each operation fetches a fresh interface, then chooses between the older
 * sink-based calls and the newer connection-state calls by comparing the SDK level with Honeycomb.
 * A device counts as a dock when isItAudioDock matches its name. getAlreadyConnectedDevice returns
 * the first dock among the devices that getConnectedDevicesInternal reports, and the no-argument
 * disconnect and getSinkState build on that lookup. The class keeps no mutable state; its
 * constants are fixed when the class loads.
 */
package com.samsung.dockingaudio_tab;

import android.bluetooth.BluetoothDevice;
import android.bluetooth.IBluetoothA2dp;
import android.os.Build;
import android.os.IBinder;
import android.os.RemoteException;

import com.samsung.dockingaudio_tab.util.Log;

import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import java.util.List;

public class BluetoothHelper
{

    /**
     * True for SDK levels up to 10, the same boundary that the methods below test with SDK_INT <
     * HONEYCOMB; here it only chooses the broadcast action and extra names.
     */
    private static final boolean PRE_HONEYCOMB = Build.VERSION.SDK_INT <= Build.VERSION_CODES.GINGERBREAD_MR1;

    /**
     * These values follow the BluetoothProfile state numbering, so they can be passed to
     * getDevicesMatchingConnectionStates and compared with the value getSinkState returns.
     */
    public static final int SINK_STATE_CONNECTED    = 2;
    public static final int SINK_STATE_CONNECTING   = 1;
    public static final int SINK_STATE_DISCONNECTED = 0;
    public static final int SINK_STATE_DISCONNECTING = 3;

    /**
     * Receivers must register for this value, because the broadcast action name differs between
     * the two API generations.
     */
    public static final String ACTION_SINK_STATE_CHANGED = PRE_HONEYCOMB
            ? "android.bluetooth.a2dp.action.SINK_STATE_CHANGED"
            : "android.bluetooth.a2dp.profile.action.CONNECTION_STATE_CHANGED";

    public static final String EXTRA_SINK_STATE = PRE_HONEYCOMB
            ? "android.bluetooth.a2dp.extra.SINK_STATE"
            : "android.bluetooth.profile.extra.STATE";

    public static final String EXTRA_PREVIOUS_SINK_STATE = PRE_HONEYCOMB
            ? "android.bluetooth.a2dp.extra.PREVIOUS_SINK_STATE"
            : "android.bluetooth.profile.extra.PREVIOUS_STATE";

    /**
     * isItAudioDock lowercases the device name before matching, so entries only match if they are
     * written in lowercase.
     */
    private static final String[] AUDIO_DOCK_BT_NAMES = new String[] {
            "[samsung]"
    };

    /**
     * Get an array of BluetoothDevices that are: Connected, in a 'Connecting' 
     * state or in a 'Disconnecting' state
     * 
     * @return - array of BTDevices or NULL
     */
    protected static BluetoothDevice[] getConnectedDevicesInternal()
    {
        // The result stays null when the service is unavailable or the remote call throws, so
        // callers must check for null.
        BluetoothDevice[] devArray = null;

        IBluetoothA2dp a2dp = getIBluetoothA2dp();
        if (null == a2dp)
        {
            devArray = null;
        }
        else
        {
            try
            {
                if (Build.VERSION.SDK_INT < Build.VERSION_CODES.HONEYCOMB)
                {
                    devArray = a2dp.getNonDisconnectedSinks();
                }
                else
                {
                    // Disconnected devices are left out because only these three states are
                    // requested.
                    List<BluetoothDevice> devList = a2dp.getDevicesMatchingConnectionStates(new int[] {
                            BluetoothHelper.SINK_STATE_CONNECTED,
                            BluetoothHelper.SINK_STATE_CONNECTING,
                            BluetoothHelper.SINK_STATE_DISCONNECTING }); // return devices in these states

                    // The array is sized to the list, so toArray fills it in place without
                    // allocating another.
                    devArray = new BluetoothDevice[devList.size()];
                    devList.toArray(devArray);
                }

            }
            catch (RemoteException e)
            {
                e.printStackTrace();
            }
        }

        return devArray;
    }

    /**
     * Returns the first dock in service order, or null when the lookup failed or no reported
     * device is a dock.
     */
    public static BluetoothDevice getAlreadyConnectedDevice()
    {
        BluetoothDevice[] connectedDevArray = getConnectedDevicesInternal();
        if (null != connectedDevArray)
        {
            // getName() may return null, and isItAudioDock returns false for a null name.
            for (BluetoothDevice device : connectedDevArray)
                if (isItAudioDock(device.getName()))
                    return device;

            return null;
        }

        return null;
    }

    /**
     * Devices that are still connecting or disconnecting also count as connected here.
     */
    public static boolean isAlreadyConnectedToAudioDock()
    {
        BluetoothDevice device = getAlreadyConnectedDevice();
        if (device != null && isItAudioDock(device.getName()))
            return true;
        else 
            return false;
    }

    /**
     * Connect to the given device through the internal A2DP service
     * 
     * @param device - a device to connect to
     * @return True if the operation succeeded, False otherwise
     * 
     * @throws RemoteException - if it's impossible to connect to Bluetooth.A2DP_service
     */
    public static boolean connectToAudioDock(BluetoothDevice device) throws RemoteException
    {
        // Returns false for a null device or a missing service; a RemoteException from the connect
        // call reaches the caller, unlike in the other methods.
        boolean connected = false;

        if (null != device)
        {
            IBluetoothA2dp a2dp = getIBluetoothA2dp();
            if (null == a2dp)
            {
                return false;
            }

            if (Build.VERSION.SDK_INT < Build.VERSION_CODES.HONEYCOMB)
                connected = a2dp.connectSink(device);
            else
                connected = a2dp.connect(device);
        }

        return connected;
    }

    /**
     * Disconnect from previously connected audio dock.
     * If the dock is not connected, nothing will be done.
     */
    public static void disconnectFromAudioDock()
    {
        if (isAlreadyConnectedToAudioDock())
        {
            // The dock is looked up a second time, so it can be null if it went away after the
            // check above.
            BluetoothDevice dev = getAlreadyConnectedDevice();
            if (null != dev) 
                disconnectFromAudioDock(dev);
        }
    }

    /**
     * Disconnect from the given audio dock.
     * 
     * @param device - BluetoothDevice instance
     */
    public static void disconnectFromAudioDock(BluetoothDevice device)
    {
        // Returns silently when there is nothing to disconnect; the result of the remote call is
        // never checked.
        if (null == device) return;

        IBluetoothA2dp a2dp = getIBluetoothA2dp();
        if (null == a2dp)
        {
            return;
        }

        try
        {
            if (Build.VERSION.SDK_INT < Build.VERSION_CODES.HONEYCOMB)
                a2dp.disconnectSink(device);
            else
                a2dp.disconnect(device);
        }
        catch (RemoteException e)
        {
            e.printStackTrace();
        }
    }

    /**
     * Matching uses substring containment on the lowercased name, so an entry "abc" would match a
     * device named "Dock ABC 2"; a null name gives false.
     */
    public static boolean isItAudioDock(String btDevName)
    {
        if (null != btDevName)
            for (String devName : AUDIO_DOCK_BT_NAMES)
                if (btDevName.toLowerCase().contains(devName))
                    return true;

        return false;
    }

    /**
     * Get access to the A2DP_service of the Bluetooth, by calling it's Binder, method 'asInterface'. 
     * 
     *  BluetoothA2dp implements the default Bluetooth Advanced Audio Distribution Profile (A2DP) profile.
     *  A2DP is a streaming protocol designed for audio data.
     *  
     * @return access object to the Bluetooth.A2DP_service
     */
    private static IBluetoothA2dp getIBluetoothA2dp()
    {
        IBluetoothA2dp a2dp = null;
        IBinder asBinder;
        Class<?> classBluetoothA2dp = null;

        try
        {
            final Class<?> serviceManager = Class.forName("android.os.ServiceManager");

            final Method getService = serviceManager.getDeclaredMethod("getService", String.class);
            {
                // The raw binder of the "bluetooth_a2dp" system service is fetched through the
                // hidden ServiceManager.getService.
                asBinder = (IBinder) getService.invoke(null, "bluetooth_a2dp");

                classBluetoothA2dp = Class.forName("android.bluetooth.IBluetoothA2dp");

                // The first nested class is taken to be the generated Stub, whose static
                // asInterface wraps the binder as IBluetoothA2dp.
                Class<?> stubA2dp = classBluetoothA2dp.getDeclaredClasses()[0];
                final Method asInterface = stubA2dp.getDeclaredMethod("asInterface", IBinder.class);
                {
                    asInterface.setAccessible(true);
                    a2dp = (IBluetoothA2dp) asInterface.invoke(null, asBinder);
                }
            }
        }
        catch (Exception e)
        {
            // Any reflection or lookup failure is only logged, so the method returns null.
            Log.e("Error " + e.getMessage());
        }

        return a2dp;
    }

    /**
     * Calls the hidden BluetoothDevice.createBond by reflection and discards its result; a null
     * device does nothing, and reflection errors reach the caller.
     */
    public static void createBond(BluetoothDevice targetBTDev) throws NoSuchMethodException, InvocationTargetException, IllegalAccessException
    {
        if (null != targetBTDev)
        {
            Method createBondMethod = BluetoothDevice.class.getDeclaredMethod("createBond");
            createBondMethod.invoke(targetBTDev);
        }
    }
    
    /**
     * @see BluetoothHelper
     * 
     * @return sink (connection) state of the connected audio dock, or -1
     */
    public static int getSinkState()
    {
        // Returns the dock's state in SINK_STATE_* numbering, or -1 when no dock is found, the
        // service is missing, or the remote call fails.
        BluetoothDevice dev = getAlreadyConnectedDevice();

        if (null != dev)
        {
            IBluetoothA2dp a2dp = getIBluetoothA2dp();
            if (null == a2dp)
            {
                return -1;
            }

            try
            {
                if (Build.VERSION.SDK_INT < Build.VERSION_CODES.HONEYCOMB)
                    return a2dp.getSinkState(dev);
                else
                    return a2dp.getConnectionState(dev);
            }
            catch (RemoteException e)
            {
                e.printStackTrace();
            }
        }

        return -1;
    }
}
