/*
 * Supplies dictionary data as ParcelFileDescriptor handles, all files at once or a reset user
 * dictionary; both calls may throw RemoteException.
 */
package com.daltedex.smartinput.engine;

import android.os.ParcelFileDescriptor;
import android.os.RemoteException;

public interface IDictFileReader {
    ParcelFileDescriptor[] getAllDictFiles() throws RemoteException;
    ParcelFileDescriptor resetUserDictFile() throws RemoteException;
}
