/*
 * Binder interface for setLoadLanguage, which passes a language id string across processes. The
 * Stub side in the service dispatches incoming transactions to the abstract method, and the Proxy
 * side in the client packs the call into parcels. Both sides share DESCRIPTOR as the interface
 * token and TRANSACTION_setLoadLanguage as the call code, so a change to either affects both ends
 * of the call.
 */
package com.daltedex.smartinput;

public interface IOptionService extends android.os.IInterface
{
    /** Local-side IPC implementation stub class. */
    public static abstract class Stub extends android.os.Binder implements IOptionService
    {
        private static final String DESCRIPTOR = "com.daltedex.smartinput.IOptionService";
        /** Construct the stub and attach it to the interface. */
        public Stub()
        {
            this.attachInterface(this, DESCRIPTOR);
        }
        /**
         * Cast an IBinder object into an com.daltedex.smartinput.IOptionService interface,
         * generating a proxy if needed.
         */
        public static IOptionService asInterface(android.os.IBinder obj)
        {
            if ((obj==null)) {
                return null;
            }
            // A non-null result means the binder lives in this process, so the object is used
            // directly with no parceling.
            android.os.IInterface iin = (android.os.IInterface)obj.queryLocalInterface(DESCRIPTOR);
            if (((iin!=null)&&(iin instanceof IOptionService))) {
                return ((IOptionService)iin);
            }
            return new IOptionService.Stub.Proxy(obj);
        }
        public android.os.IBinder asBinder()
        {
            return this;
        }
        @Override public boolean onTransact(int code, android.os.Parcel data, android.os.Parcel reply, int flags) throws android.os.RemoteException
        {
            switch (code)
            {
                // Replies with the descriptor when the system asks which interface this binder
                // serves.
                case INTERFACE_TRANSACTION:
                {
                    reply.writeString(DESCRIPTOR);
                    return true;
                }
                case TRANSACTION_setLoadLanguage:
                {
                    // Throws if the caller did not write this interface's token; otherwise the
                    // string is read in the same order the proxy wrote it.
                    data.enforceInterface(DESCRIPTOR);
                    String _arg0;
                    _arg0 = data.readString();
                    this.setLoadLanguage(_arg0);
                    // Tells the proxy the call finished without error, which its readException
                    // relies on.
                    reply.writeNoException();
                    return true;
                }
                default:
                {
                    // Unknown codes go to Binder's default handling.
                    return super.onTransact(code, data, reply, flags);
                }
            }
        }
        static final int TRANSACTION_setLoadLanguage = (android.os.IBinder.FIRST_CALL_TRANSACTION + 0);
        private static class Proxy implements IOptionService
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
            /** Returns the descriptor of the interface. */
            public String getInterfaceDescriptor()
            {
                return DESCRIPTOR;
            }
            public void setLoadLanguage(String language) throws android.os.RemoteException
            {
                android.os.Parcel _data = android.os.Parcel.obtain();
                android.os.Parcel _reply = android.os.Parcel.obtain();
                try {
                    _data.writeInterfaceToken(DESCRIPTOR);
                    _data.writeString(language);
                    mRemote.transact(Stub.TRANSACTION_setLoadLanguage, _data, _reply, 0);
                    // Rethrows an exception the service recorded in the reply and returns quietly
                    // when none was written.
                    _reply.readException();
                }
                finally {
                    // Both parcels go back to the pool whether or not transact throws.
                    _reply.recycle();
                    _data.recycle();
                }
            }
        }
    }
	public void setLoadLanguage(String language) throws android.os.RemoteException;
}
