/*
 * Defines the three download events and both binder sides for them. Proxy writes the library id,
 * the internal id and, for progress and completion, one int into a parcel, and Stub's onTransact
 * reads them back in the same order before calling the matching method. asInterface returns the
 * local Stub for a binder in the same process and a Proxy for a remote one. Calls are sent with
 * flags 0, so each event makes the sender wait until the receiver's method returns.
 */
package com.soltetor.viewer.service;

import android.os.Binder;
import android.os.IBinder;
import android.os.IInterface;
import android.os.Parcel;
import android.os.RemoteException;

/**
 * Binder interface (written out as the AIDL compiler would) through which KephDownloadService tells
 * its clients that a book download started, progressed or completed.
 */
public interface IKephDownloadServiceCallback extends IInterface {

	void onStarted(String libraryId, String internalId) throws RemoteException;

	void onProgressUpdated(String libraryId, String internalId, int progress) throws RemoteException;

	void onCompleted(String libraryId, String internalId, boolean success) throws RemoteException;

	public static abstract class Stub extends Binder implements IKephDownloadServiceCallback {
		private static final String DESCRIPTOR = "com.soltetor.viewer.service.IKephDownloadServiceCallback";
		/**
		 * Codes follow declaration order from FIRST_CALL_TRANSACTION; Proxy and onTransact both
		 * key on these constants.
		 */
		static final int TRANSACTION_onStarted = IBinder.FIRST_CALL_TRANSACTION;
		static final int TRANSACTION_onProgressUpdated = IBinder.FIRST_CALL_TRANSACTION + 1;
		static final int TRANSACTION_onCompleted = IBinder.FIRST_CALL_TRANSACTION + 2;

		public Stub() {
			attachInterface(this, DESCRIPTOR);
		}

		public static IKephDownloadServiceCallback asInterface(IBinder obj) {
			if (obj == null) {
				return null;
			}
			IInterface iin = obj.queryLocalInterface(DESCRIPTOR);
			if (iin instanceof IKephDownloadServiceCallback) {
				return (IKephDownloadServiceCallback) iin;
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
			case INTERFACE_TRANSACTION:
				reply.writeString(DESCRIPTOR);
				return true;
			case TRANSACTION_onStarted:
				data.enforceInterface(DESCRIPTOR);
				// The reads mirror the Proxy's writes: library id, then internal id.
				onStarted(data.readString(), data.readString());
				reply.writeNoException();
				return true;
			case TRANSACTION_onProgressUpdated:
				data.enforceInterface(DESCRIPTOR);
				// The progress int comes after the two strings, in the order call writes it.
				onProgressUpdated(data.readString(), data.readString(), data.readInt());
				reply.writeNoException();
				return true;
			case TRANSACTION_onCompleted:
				data.enforceInterface(DESCRIPTOR);
				// success arrives as an int, 1 or 0, and any nonzero value reads back as true.
				onCompleted(data.readString(), data.readString(), data.readInt() != 0);
				reply.writeNoException();
				return true;
			}
			return super.onTransact(code, data, reply, flags);
		}

		private static class Proxy implements IKephDownloadServiceCallback {
			private final IBinder mRemote;

			Proxy(IBinder remote) {
				mRemote = remote;
			}

			@Override
			public IBinder asBinder() {
				return mRemote;
			}

			/**
			 * value is null for onStarted, which writes no int; for the other events it carries
			 * the progress or the 1/0 success flag, e.g. onCompleted(lib, id, true) writes the two
			 * strings and then 1.
			 */
			private void call(int code, String libraryId, String internalId, Integer value) throws RemoteException {
				Parcel data = Parcel.obtain();
				Parcel reply = Parcel.obtain();
				try {
					data.writeInterfaceToken(DESCRIPTOR);
					data.writeString(libraryId);
					data.writeString(internalId);
					// Leaving out the int for onStarted keeps the parcel matching what that
					// transaction reads.
					if (value != null) {
						data.writeInt(value);
					}
					mRemote.transact(code, data, reply, 0);
					// Throws here any exception the receiving method raised that was written into
					// the reply.
					reply.readException();
				} finally {
					reply.recycle();
					data.recycle();
				}
			}

			@Override
			public void onStarted(String libraryId, String internalId) throws RemoteException {
				call(TRANSACTION_onStarted, libraryId, internalId, null);
			}

			@Override
			public void onProgressUpdated(String libraryId, String internalId, int progress) throws RemoteException {
				call(TRANSACTION_onProgressUpdated, libraryId, internalId, progress);
			}

			@Override
			public void onCompleted(String libraryId, String internalId, boolean success) throws RemoteException {
				// Sent as 1 or 0 in the int slot that onTransact reads back with != 0.
				call(TRANSACTION_onCompleted, libraryId, internalId, success ? 1 : 0);
			}
		}
	}
}
