/*
 * Stand-in: compile-time declaration of the platform's hidden A2DP binder interface, which no
 * public SDK jar carries. Only the methods BluetoothHelper calls; at run time the device's own
 * class of this name is used (BluetoothHelper reaches Stub.asInterface by reflection).
 */
package android.bluetooth;

import android.os.IBinder;
import android.os.IInterface;
import android.os.RemoteException;

import java.util.List;

public interface IBluetoothA2dp extends IInterface {

	abstract class Stub extends android.os.Binder implements IBluetoothA2dp {
		public static IBluetoothA2dp asInterface(IBinder obj) {
			IInterface local = obj == null ? null : obj.queryLocalInterface("android.bluetooth.IBluetoothA2dp");
			return local instanceof IBluetoothA2dp ? (IBluetoothA2dp) local : null;
		}
	}

	// up to Android 2.3
	boolean connectSink(BluetoothDevice device) throws RemoteException;
	boolean disconnectSink(BluetoothDevice device) throws RemoteException;
	BluetoothDevice[] getNonDisconnectedSinks() throws RemoteException;
	int getSinkState(BluetoothDevice device) throws RemoteException;

	// from Android 3.0
	boolean connect(BluetoothDevice device) throws RemoteException;
	boolean disconnect(BluetoothDevice device) throws RemoteException;
	List<BluetoothDevice> getDevicesMatchingConnectionStates(int[] states) throws RemoteException;
	int getConnectionState(BluetoothDevice device) throws RemoteException;
}
