/*
 * Checks the Binder stub/proxy path of IConnectionProvider. A Stub that reports no local interface
 * makes asInterface return a proxy, and a connect call through that proxy must reach the stub's
 * connect with the same address.
 */
package com.samsung.dockingaudio_tab;

import static org.junit.Assert.*;

import android.os.IInterface;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class ConnectionProviderTest {
	private String received;

	@Test
	public void connectThroughProxyReachesStubWithTheAddress() throws Exception {
		// A binder from another process offers no local interface, so asInterface wraps it in a Proxy.
		IConnectionProvider.Stub remote = new IConnectionProvider.Stub() {
			public void connect(String deviceAddress) {
				received = deviceAddress;
			}

			@Override
			public IInterface queryLocalInterface(String descriptor) {
				return null;
			}
		};
		IConnectionProvider proxy = IConnectionProvider.Stub.asInterface(remote);
		// Not the same object, which proves the call below goes through the proxy rather than
		// directly to the stub.
		assertNotSame(remote, proxy);
		proxy.connect("00:11:22:33:44:01");
		// The transaction completes within the call, so received is already set when connect
		// returns.
		assertEquals("00:11:22:33:44:01", received);
	}
}
