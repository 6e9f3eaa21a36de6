/*
 * Publishes the engine binder into `DecodingInfo.service` once binding completes and sets it back
 * to null on disconnect, so callers see an unbound engine as null.
 */
package com.quararex.input;

import android.content.ComponentName;
import android.content.ServiceConnection;
import android.os.IBinder;

final class ImeServiceConnection implements ServiceConnection {
	final DecodingInfo owner;
	ImeServiceConnection(DecodingInfo owner) {
		this.owner = owner;
	}
	@Override
	public final void onServiceConnected(ComponentName className,
			IBinder service) {
		owner.service = com.quararex.input.IIMEServiceStub.asInterface(service);
	}

	@Override
	public final void onServiceDisconnected(ComponentName className) {
		owner.service = null;
	}
}
