/*
 * Defines a Binder contract through which a client controls a pre-download service in another
 * process or the same one: it can query the version, start and pause downloading, register one
 * event callback, delete files and request file info. On the serving side, Stub maps each
 * transaction code back to a method call, and on the client side, Proxy packs the arguments after
 * the interface token. asInterface chooses between the two, and Default does nothing for every
 * call. Both sides must agree on the codes and on the order in which arguments are written and
 * read.
 */
package com.privotix.sdk.res;

import android.os.Binder;
import android.os.IBinder;
import android.os.IInterface;
import android.os.Parcel;
import android.os.RemoteException;

public abstract interface IBgPreDownloadServer
  extends IInterface
{
  /**
   * Proxy writes this token first in every call and Stub.onTransact enforces it, so a parcel meant
   * for another interface is rejected before any argument is read.
   */
  public static final String DESCRIPTOR = "com.privotix.sdk.res.IBgPreDownloadServer";
  
  public abstract int getVersion()
    throws RemoteException;
  
  public abstract void startPreDownload(String param)
    throws RemoteException;
  
  public abstract void pausePreDownload()
    throws RemoteException;
  
  public abstract void registerPreDownloadEventCallback(IPreDownloadCallback callback)
    throws RemoteException;
  
  public abstract void unregisterPreDownloadEventCallback()
    throws RemoteException;
  
  public abstract void deletePreDownloadFiles(String[] fileNames)
    throws RemoteException;
  
  public abstract void getPreDownloadFilesInfo()
    throws RemoteException;
  
  public static abstract class Stub
    extends Binder
    implements IBgPreDownloadServer
  {
    /**
     * Only these numbers travel over Binder, not method names, so changing a code on one side
     * alone sends calls to the wrong method.
     */
    static final int TRANSACTION_getVersion = 1;
    static final int TRANSACTION_startPreDownload = 2;
    static final int TRANSACTION_pausePreDownload = 3;
    static final int TRANSACTION_registerPreDownloadEventCallback = 4;
    static final int TRANSACTION_unregisterPreDownloadEventCallback = 5;
    static final int TRANSACTION_deletePreDownloadFiles = 6;
    static final int TRANSACTION_getPreDownloadFilesInfo = 7;
    
    public Stub()
    {
      attachInterface(this, "com.privotix.sdk.res.IBgPreDownloadServer");
    }
    
    /**
     * Returns the object itself when the binder lives in this process and implements this
     * interface, so calls skip marshalling; otherwise it wraps the binder in a Proxy. A null
     * binder gives null.
     */
    public static IBgPreDownloadServer asInterface(IBinder obj)
    {
      if (obj == null) {
        return null;
      }
      IInterface iin = obj.queryLocalInterface("com.privotix.sdk.res.IBgPreDownloadServer");
      if ((iin != null) && ((iin instanceof IBgPreDownloadServer))) {
        return (IBgPreDownloadServer)iin;
      }
      return new Proxy(obj);
    }
    
    public IBinder asBinder()
    {
      return this;
    }
    
    public boolean onTransact(int code, Parcel data, Parcel reply, int flags)
      throws RemoteException
    {
      // Codes 1 through 16777215 form the user call range, and for them the interface token at the
      // head of the parcel must match before any argument is read.
      if ((code >= 1) && (code <= 16777215)) {
        data.enforceInterface("com.privotix.sdk.res.IBgPreDownloadServer");
      }
      if (code == IBinder.INTERFACE_TRANSACTION)
      {
        reply.writeString("com.privotix.sdk.res.IBgPreDownloadServer");
        return true;
      }
      // Only getVersion writes a reply; the other cases serve one-way calls, so nothing is written
      // back to the caller.
      switch (code)
      {
      case 6: 
        deletePreDownloadFiles(data.createStringArray());
        return true;
      case 7: 
        getPreDownloadFilesInfo();
        return true;
      case 1: 
        int _result = getVersion();
        reply.writeNoException();
        reply.writeInt(_result);
        return true;
      case 2: 
        startPreDownload(data.readString());
        return true;
      case 3: 
        pausePreDownload();
        return true;
      case 4: 
        // Turns the received binder back into a callback, either a local object or a Proxy; a null
        // binder yields a null callback.
        registerPreDownloadEventCallback(IPreDownloadCallback.Stub.asInterface(data.readStrongBinder()));
        return true;
      case 5: 
        unregisterPreDownloadEventCallback();
        return true;
      }
      // Codes not listed here fall through to Binder's own handling.
      return super.onTransact(code, data, reply, flags);
    }
    
    private static class Proxy
      implements IBgPreDownloadServer
    {
      private IBinder mRemote;
      
      Proxy(IBinder remote)
      {
        mRemote = remote;
      }
      
      public IBinder asBinder()
      {
        return mRemote;
      }
      
      public String getInterfaceDescriptor()
      {
        return "com.privotix.sdk.res.IBgPreDownloadServer";
      }
      
      public int getVersion()
        throws RemoteException
      {
        Parcel _data = Parcel.obtain();
        Parcel _reply = Parcel.obtain();
        
        int _result = 1;
        try
        {
          _data.writeInterfaceToken("com.privotix.sdk.res.IBgPreDownloadServer");
          // Flag 0 makes this call wait for the reply, and readException rethrows any exception
          // the server wrote before the int is read.
          mRemote.transact(1, _data, _reply, 0);
          _reply.readException();
          _result = _reply.readInt();
        }
        finally
        {
          // Both parcels go back to the pool even when transact throws.
          _reply.recycle();
          _data.recycle();
        }
        return _result;
      }
      
      public void startPreDownload(String param)
        throws RemoteException
      {
        Parcel _data = Parcel.obtain();
        try
        {
          _data.writeInterfaceToken("com.privotix.sdk.res.IBgPreDownloadServer");
          _data.writeString(param);
          // Flag 1 is FLAG_ONEWAY: transact returns without waiting, so there is no reply parcel
          // and no server result or error reaches this caller; every void method here sends the
          // same way.
          mRemote.transact(2, _data, null, 1);
        }
        finally
        {
          _data.recycle();
        }
      }
      
      public void pausePreDownload()
        throws RemoteException
      {
        Parcel _data = Parcel.obtain();
        try
        {
          _data.writeInterfaceToken("com.privotix.sdk.res.IBgPreDownloadServer");
          mRemote.transact(3, _data, null, 1);
        }
        finally
        {
          _data.recycle();
        }
      }
      
      public void registerPreDownloadEventCallback(IPreDownloadCallback callback)
        throws RemoteException
      {
        Parcel _data = Parcel.obtain();
        try
        {
          _data.writeInterfaceToken("com.privotix.sdk.res.IBgPreDownloadServer");
          // Writes the callback's binder, which the server reads back with readStrongBinder so
          // that events can return through IPreDownloadCallback.onEvent.
          _data.writeStrongInterface(callback);
          mRemote.transact(4, _data, null, 1);
        }
        finally
        {
          _data.recycle();
        }
      }
      
      public void unregisterPreDownloadEventCallback()
        throws RemoteException
      {
        Parcel _data = Parcel.obtain();
        try
        {
          _data.writeInterfaceToken("com.privotix.sdk.res.IBgPreDownloadServer");
          mRemote.transact(5, _data, null, 1);
        }
        finally
        {
          _data.recycle();
        }
      }
      
      public void deletePreDownloadFiles(String[] fileNames)
        throws RemoteException
      {
        Parcel _data = Parcel.obtain();
        try
        {
          _data.writeInterfaceToken("com.privotix.sdk.res.IBgPreDownloadServer");
          _data.writeStringArray(fileNames);
          mRemote.transact(6, _data, null, 1);
        }
        finally
        {
          _data.recycle();
        }
      }
      
      public void getPreDownloadFilesInfo()
        throws RemoteException
      {
        Parcel _data = Parcel.obtain();
        try
        {
          _data.writeInterfaceToken("com.privotix.sdk.res.IBgPreDownloadServer");
          mRemote.transact(7, _data, null, 1);
        }
        finally
        {
          _data.recycle();
        }
      }
    }
  }
  
  /**
   * Every call does nothing, getVersion answers 0, and asBinder returns null, so this object is
   * not tied to any Binder.
   */
  public static class Default
    implements IBgPreDownloadServer
  {
    public IBinder asBinder()
    {
      return null;
    }
    
    public void deletePreDownloadFiles(String[] fileNames)
      throws RemoteException
    {}
    
    public void getPreDownloadFilesInfo()
      throws RemoteException
    {}
    
    public int getVersion()
      throws RemoteException
    {
      return 0;
    }
    
    public void pausePreDownload()
      throws RemoteException
    {}
    
    public void registerPreDownloadEventCallback(IPreDownloadCallback callback)
      throws RemoteException
    {}
    
    public void startPreDownload(String param)
      throws RemoteException
    {}
    
    public void unregisterPreDownloadEventCallback()
      throws RemoteException
    {}
  }
}
