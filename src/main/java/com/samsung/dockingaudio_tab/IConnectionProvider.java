/*
 * Hand-written binder interface with one synchronous call, connect(deviceAddress). Stub is the
 * receiving side, which unpacks incoming transactions and calls the implementation, while Proxy
 * packs calls from other processes into parcels. asInterface returns the local object when it
 * lives in the same process and a Proxy otherwise. Both sides must write and read the descriptor
 * token and then the address string in the same order, under the same transaction code.
 */
package com.samsung.dockingaudio_tab;

import android.os.Binder;
import android.os.IBinder;
import android.os.IInterface;
import android.os.Parcel;
import android.os.RemoteException;

// Declare the interface.
public interface IConnectionProvider extends IInterface {
	/** Local-side IPC implementation stub class. */
	public abstract static class Stub extends Binder implements
			IConnectionProvider {

		private static final String DESCRIPTOR = "com.samsung.dockingaudio_tab.IConnectionProvider";

		/** Construct the stub at attach it to the interface. */
		public Stub() {
			// Registering the descriptor lets queryLocalInterface find this object, so callers in
			// the same process skip parcel marshalling.
			attachInterface(this, DESCRIPTOR);
		}

		/**
		 * Cast an IBinder object into an
		 * com.samsung.dockingaudio_tab.IConnectionProvider interface, generating
		 * a proxy if needed.
		 */
		public static IConnectionProvider asInterface(IBinder obj) {
			IConnectionProvider result;

			if (obj == null) {
				result = null;
			} else {
				// A null result here means the binder belongs to another process, so a Proxy is
				// built around it.
				IInterface iin = obj.queryLocalInterface(DESCRIPTOR);

				if (iin != null && iin instanceof IConnectionProvider) {
					result = (IConnectionProvider) iin;
				} else {
					result = new Proxy(obj);
				}
			}

			return result;
		}

		@Override
		public IBinder asBinder() {
			return this;
		}

		@Override
		public boolean onTransact(int code, Parcel data, Parcel reply, int flags)
				throws RemoteException {
			boolean result = true;

			switch (code) {
			case INTERFACE_TRANSACTION: {
				reply.writeString(DESCRIPTOR);
			}
				break;

			case TRANSACTION_connect:
				// enforceInterface throws if the caller's token differs from DESCRIPTOR, so
				// mismatched clients are rejected before the address is read.
				data.enforceInterface(DESCRIPTOR);
				String deviceAddress = data.readString();
				connect(deviceAddress);
				// This marks a normal return, which Proxy.connect checks with readException.
				reply.writeNoException();
				break;

			default:
				result = super.onTransact(code, data, reply, flags);
				break;
			}

			return result;
		}

		/**
		 * IPC local proxy which acts as IPC client object, it routes the
		 * requests to the real local implementation.
		 */
		private static class Proxy implements IConnectionProvider {

			private IBinder mRemote;

			Proxy(IBinder remote) {
				mRemote = remote;
			}

			@Override
			public IBinder asBinder() {
				return mRemote;
			}

			public String getInterfaceDescriptor() {
				return DESCRIPTOR;
			}

			@Override
			public void connect(String deviceAddress) throws RemoteException {
				Parcel data = Parcel.obtain();
				Parcel reply = Parcel.obtain();

				try {
					data.writeInterfaceToken(DESCRIPTOR);
					data.writeString(deviceAddress);
					// Flag 0 makes the call synchronous: the caller blocks until onTransact has
					// written the reply.
					mRemote.transact(TRANSACTION_connect, data, reply, 0);
					reply.readException();
				} finally {
					// The parcels are recycled in finally, so they are returned to the pool even
					// if transact or readException throws.
					reply.recycle();
					data.recycle();
				}
			}
		}

		/**
		 * Proxy and onTransact must use this same code for connect.
		 */
		static final int TRANSACTION_connect = IBinder.FIRST_CALL_TRANSACTION + 0;
	}

	public void connect(String deviceAddress) throws RemoteException;

}
