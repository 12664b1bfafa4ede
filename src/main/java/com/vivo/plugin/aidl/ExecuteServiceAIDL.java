/*
 * Written in the form the AIDL tool generates; keep the descriptor and the transaction codes as
 * they are, the companion app uses the same.
 */
package com.vivo.plugin.aidl;

/**
 * Binder interface of the companion app com.vivo.sdkplugin.
 */
public interface ExecuteServiceAIDL extends android.os.IInterface {
    /**
     * Local-side IPC implementation stub class.
     */
    public static abstract class Stub extends android.os.Binder implements com.vivo.plugin.aidl.ExecuteServiceAIDL {
        /**
         * Proxy writes this text as the interface token and onTransact checks it with
         * enforceInterface, so both sides must use the same string or the call is refused.
         */
        private static final java.lang.String DESCRIPTOR = "com.vivo.plugin.aidl.ExecuteServiceAIDL";

        /**
         * Construct the stub at attach it to the interface.
         */
        public Stub() {
            // Attaching the stub lets queryLocalInterface return it in the same process, so
            // asInterface hands back this object without a proxy.
            this.attachInterface(this, DESCRIPTOR);
        }

        /**
         * Cast an IBinder object into an com.vivo.plugin.aidl.ExecuteServiceAIDL interface,
         * generating a proxy if needed.
         */
        public static com.vivo.plugin.aidl.ExecuteServiceAIDL asInterface(android.os.IBinder obj) {
            // A null binder gives a null interface rather than a proxy around nothing.
            if ((obj == null)) {
                return null;
            }
            android.os.IInterface iin = obj.queryLocalInterface(DESCRIPTOR);
            if (((iin != null) && (iin instanceof com.vivo.plugin.aidl.ExecuteServiceAIDL))) {
                return ((com.vivo.plugin.aidl.ExecuteServiceAIDL) iin);
            }
            // A binder from another process has no local interface, so it is wrapped in a Proxy
            // that parcels each call.
            return new com.vivo.plugin.aidl.ExecuteServiceAIDL.Stub.Proxy(obj);
        }

        @Override
        public android.os.IBinder asBinder() {
            return this;
        }

        /**
         * Arguments are read in exactly the order Proxy writes them. For doCommand that is int,
         * string, string, int, and any mismatch reads the wrong values.
         */
        @Override
        public boolean onTransact(int code, android.os.Parcel data, android.os.Parcel reply, int flags) throws android.os.RemoteException {
            java.lang.String descriptor = DESCRIPTOR;
            switch (code) {
                // Answers the standard descriptor query that binders use to identify an interface.
                case INTERFACE_TRANSACTION: {
                    reply.writeString(descriptor);
                    return true;
                }
                case TRANSACTION_doCommand: {
                    data.enforceInterface(descriptor);
                    int _arg0;
                    _arg0 = data.readInt();
                    java.lang.String _arg1;
                    _arg1 = data.readString();
                    java.lang.String _arg2;
                    _arg2 = data.readString();
                    int _arg3;
                    _arg3 = data.readInt();
                    this.doCommand(_arg0, _arg1, _arg2, _arg3);
                    // The no-exception marker goes before any result, because Proxy calls
                    // readException before it reads the result.
                    reply.writeNoException();
                    return true;
                }
                case TRANSACTION_checkApkAbility: {
                    data.enforceInterface(descriptor);
                    java.lang.String _arg0;
                    _arg0 = data.readString();
                    java.lang.String _arg1;
                    _arg1 = data.readString();
                    java.lang.String _arg2;
                    _arg2 = data.readString();
                    boolean _result = this.checkApkAbility(_arg0, _arg1, _arg2);
                    reply.writeNoException();
                    // The boolean travels as 1 or 0, and Proxy takes any non-zero value as true.
                    reply.writeInt(((_result) ? (1) : (0)));
                    return true;
                }
                default: {
                    // Unknown codes fall through to Binder's default handling.
                    return super.onTransact(code, data, reply, flags);
                }
            }
        }

        private static class Proxy implements com.vivo.plugin.aidl.ExecuteServiceAIDL {
            private android.os.IBinder mRemote;

            Proxy(android.os.IBinder remote) {
                mRemote = remote;
            }

            @Override
            public android.os.IBinder asBinder() {
                return mRemote;
            }

            public java.lang.String getInterfaceDescriptor() {
                return DESCRIPTOR;
            }

            @Override
            public void doCommand(int commandKey, java.lang.String jsonArg, java.lang.String pkgName, int sdkVersion) throws android.os.RemoteException {
                // Both parcels come from the pool and are recycled in finally, even when transact
                // or readException throws.
                android.os.Parcel _data = android.os.Parcel.obtain();
                android.os.Parcel _reply = android.os.Parcel.obtain();
                try {
                    _data.writeInterfaceToken(DESCRIPTOR);
                    _data.writeInt(commandKey);
                    _data.writeString(jsonArg);
                    _data.writeString(pkgName);
                    _data.writeInt(sdkVersion);
                    // Flags 0 make this a blocking two-way call: the caller waits until the remote
                    // side has run doCommand.
                    mRemote.transact(Stub.TRANSACTION_doCommand, _data, _reply, 0);
                    // Rethrows here any exception the remote side wrote into the reply.
                    _reply.readException();
                } finally {
                    _reply.recycle();
                    _data.recycle();
                }
            }

            @Override
            public boolean checkApkAbility(java.lang.String ability, java.lang.String reserved1, java.lang.String reserved2) throws android.os.RemoteException {
                android.os.Parcel _data = android.os.Parcel.obtain();
                android.os.Parcel _reply = android.os.Parcel.obtain();
                boolean _result;
                try {
                    _data.writeInterfaceToken(DESCRIPTOR);
                    _data.writeString(ability);
                    _data.writeString(reserved1);
                    _data.writeString(reserved2);
                    mRemote.transact(Stub.TRANSACTION_checkApkAbility, _data, _reply, 0);
                    _reply.readException();
                    // Read only after readException, because the result follows the exception
                    // marker in the reply.
                    _result = (0 != _reply.readInt());
                } finally {
                    _reply.recycle();
                    _data.recycle();
                }
                return _result;
            }
        }

        /**
         * Codes count up from FIRST_CALL_TRANSACTION: doCommand is +0 and checkApkAbility is +1.
         * The companion app must number them the same way.
         */
        static final int TRANSACTION_doCommand = (android.os.IBinder.FIRST_CALL_TRANSACTION + 0);
        static final int TRANSACTION_checkApkAbility = (android.os.IBinder.FIRST_CALL_TRANSACTION + 1);
    }

    /**
     * Runs command commandKey with its arguments (JSON object text) for the game pkgName. Any
     * answer comes back as the reply broadcast that cmd.CommandClient receives.
     */
    public void doCommand(int commandKey, java.lang.String jsonArg, java.lang.String pkgName, int sdkVersion) throws android.os.RemoteException;

    /**
     * True when this companion version has the ability, for example "authentic".
     */
    public boolean checkApkAbility(java.lang.String ability, java.lang.String reserved1, java.lang.String reserved2) throws android.os.RemoteException;
}
