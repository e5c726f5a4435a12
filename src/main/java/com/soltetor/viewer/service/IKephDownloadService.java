/*
 * Declares the two-call binder contract for registering download callbacks and implements both
 * sides of it. The service extends Stub, which unpacks incoming transactions into registerCallback
 * and unregisterCallback, while Proxy packs the same calls into parcels for a remote binder.
 * asInterface picks between them, returning the local Stub when the binder lives in this process
 * and a Proxy otherwise. Both sides rely on the same DESCRIPTOR and transaction codes, so these
 * change together.
 */
package com.soltetor.viewer.service;

import android.os.Binder;
import android.os.IBinder;
import android.os.IInterface;
import android.os.Parcel;
import android.os.RemoteException;

/**
 * Binder interface (written out as the AIDL compiler would) of KephDownloadService: clients
 * register and unregister their download callbacks.
 */
public interface IKephDownloadService extends IInterface {

	void registerCallback(IKephDownloadServiceCallback cb) throws RemoteException;

	void unregisterCallback(IKephDownloadServiceCallback cb) throws RemoteException;

	public static abstract class Stub extends Binder implements IKephDownloadService {
		private static final String DESCRIPTOR = "com.soltetor.viewer.service.IKephDownloadService";
		/**
		 * Codes count up from FIRST_CALL_TRANSACTION; the Proxy sends these constants and
		 * onTransact switches on them.
		 */
		static final int TRANSACTION_registerCallback = IBinder.FIRST_CALL_TRANSACTION;
		static final int TRANSACTION_unregisterCallback = IBinder.FIRST_CALL_TRANSACTION + 1;

		public Stub() {
			attachInterface(this, DESCRIPTOR);
		}

		public static IKephDownloadService asInterface(IBinder obj) {
			if (obj == null) {
				return null;
			}
			// A binder in the same process answers with the Stub itself, so calls skip parceling
			// entirely.
			IInterface iin = obj.queryLocalInterface(DESCRIPTOR);
			if (iin instanceof IKephDownloadService) {
				return (IKephDownloadService) iin;
			}
			return new Proxy(obj);
		}

		@Override
		public IBinder asBinder() {
			return this;
		}

		@Override
		protected boolean onTransact(int code, Parcel data, Parcel reply, int flags) throws RemoteException {
			switch (code) {
			// Answers the framework's query for the interface descriptor.
			case INTERFACE_TRANSACTION:
				reply.writeString(DESCRIPTOR);
				return true;
			case TRANSACTION_registerCallback:
				// Throws SecurityException when the parcel's interface token differs from
				// DESCRIPTOR.
				data.enforceInterface(DESCRIPTOR);
				// The callback arrives as a binder and is wrapped back into the callback
				// interface; a null binder yields null.
				registerCallback(IKephDownloadServiceCallback.Stub.asInterface(data.readStrongBinder()));
				reply.writeNoException();
				return true;
			case TRANSACTION_unregisterCallback:
				data.enforceInterface(DESCRIPTOR);
				unregisterCallback(IKephDownloadServiceCallback.Stub.asInterface(data.readStrongBinder()));
				reply.writeNoException();
				return true;
			}
			// Unknown codes go to Binder's default handling.
			return super.onTransact(code, data, reply, flags);
		}

		private static class Proxy implements IKephDownloadService {
			private final IBinder mRemote;

			Proxy(IBinder remote) {
				mRemote = remote;
			}

			@Override
			public IBinder asBinder() {
				return mRemote;
			}

			private void call(int code, IKephDownloadServiceCallback cb) throws RemoteException {
				Parcel data = Parcel.obtain();
				Parcel reply = Parcel.obtain();
				try {
					data.writeInterfaceToken(DESCRIPTOR);
					// A null callback is sent as a null binder, which the receiving side turns
					// back into null.
					data.writeStrongBinder(cb != null ? cb.asBinder() : null);
					mRemote.transact(code, data, reply, 0);
					// Rethrows on this side any exception the remote side wrote into the reply.
					reply.readException();
				} finally {
					// Both parcels go back to the pool even when transact throws.
					reply.recycle();
					data.recycle();
				}
			}

			@Override
			public void registerCallback(IKephDownloadServiceCallback cb) throws RemoteException {
				call(TRANSACTION_registerCallback, cb);
			}

			@Override
			public void unregisterCallback(IKephDownloadServiceCallback cb) throws RemoteException {
				call(TRANSACTION_unregisterCallback, cb);
			}
		}
	}
}
