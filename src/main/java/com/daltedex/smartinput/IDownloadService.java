/*
 * Binder interface for one call, downloadAndInstall, which carries a language string between
 * processes. Stub runs in the service: asInterface gives callers in the same process the object
 * itself and gives others a Proxy, and onTransact unpacks incoming parcels into the abstract
 * method. Proxy runs in the client: it writes the interface token and argument, sends the
 * transaction and rethrows any exception the service reported.
 */
package com.daltedex.smartinput;

public interface IDownloadService extends android.os.IInterface
{
    public static abstract class Stub extends android.os.Binder implements IDownloadService
    {
        /**
         * Token checked on both sides; a parcel written under another descriptor fails
         * enforceInterface.
         */
        private static final String DESCRIPTOR = "com.daltedex.smartinput.IDownloadService";
        public Stub()
        {
            this.attachInterface(this, DESCRIPTOR);
        }
        public static IDownloadService asInterface(android.os.IBinder obj)
        {
            if ((obj==null)) {
                return null;
            }
            android.os.IInterface iin = (android.os.IInterface)obj.queryLocalInterface(DESCRIPTOR);
            if (((iin!=null)&&(iin instanceof IDownloadService))) {
                return ((IDownloadService)iin);
            }
            return new IDownloadService.Stub.Proxy(obj);
        }
        public android.os.IBinder asBinder()
        {
            return this;
        }
        @Override public boolean onTransact(int code, android.os.Parcel data, android.os.Parcel reply, int flags) throws android.os.RemoteException
        {
            switch (code)
            {
                // Answers the system's descriptor query with this interface's name.
                case INTERFACE_TRANSACTION:
                {
                    reply.writeString(DESCRIPTOR);
                    return true;
                }
                case TRANSACTION_downloadAndInstall:
                {
                    // Rejects data not written by a proxy for this interface, then reads the
                    // argument in the order the proxy wrote it.
                    data.enforceInterface(DESCRIPTOR);
                    String _arg0;
                    _arg0 = data.readString();
                    this.downloadAndInstall(_arg0);
                    reply.writeNoException();
                    return true;
                }
                default:
                {
                    return super.onTransact(code, data, reply, flags);
                }
            }
        }
        /**
         * The proxy sends this same code, so the two sides must agree on it.
         */
        static final int TRANSACTION_downloadAndInstall = (android.os.IBinder.FIRST_CALL_TRANSACTION + 0);
        private static class Proxy implements IDownloadService
        {
            private android.os.IBinder mRemote;
            Proxy(android.os.IBinder remote)
            {
                mRemote = remote;
            }
            public android.os.IBinder asBinder()
            {
                return mRemote;
            }
            public String getInterfaceDescriptor()
            {
                return DESCRIPTOR;
            }
            public void downloadAndInstall(String language) throws android.os.RemoteException
            {
                android.os.Parcel _data = android.os.Parcel.obtain();
                android.os.Parcel _reply = android.os.Parcel.obtain();
                try {
                    _data.writeInterfaceToken(DESCRIPTOR);
                    _data.writeString(language);
                    // Flags of 0 make the call wait until the service has replied.
                    mRemote.transact(Stub.TRANSACTION_downloadAndInstall, _data, _reply, 0);
                    _reply.readException();
                }
                finally {
                    // Parcels are recycled in finally so they return to the pool even if the call
                    // throws.
                    _reply.recycle();
                    _data.recycle();
                }
            }
        }
    }
	public void downloadAndInstall(String language) throws android.os.RemoteException;
}
