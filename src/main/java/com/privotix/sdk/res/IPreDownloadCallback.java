/*
 * Defines a one-method Binder callback that carries named events, each with one string argument,
 * back to the listener passed to IBgPreDownloadServer.registerPreDownloadEventCallback. On the
 * receiving side, Stub checks the interface token and unpacks the two strings for onEvent, while
 * on the sending side, Proxy packs them in the same order. asInterface chooses between a local
 * object and a Proxy, and Default ignores every event.
 */
package com.privotix.sdk.res;

import android.os.Binder;
import android.os.IBinder;
import android.os.IInterface;
import android.os.Parcel;
import android.os.RemoteException;

public abstract interface IPreDownloadCallback
  extends IInterface
{
  public static final String DESCRIPTOR = "com.privotix.sdk.res.IPreDownloadCallback";
  
  public abstract void onEvent(String eventName, String args)
    throws RemoteException;
  
  public static abstract class Stub
    extends Binder
    implements IPreDownloadCallback
  {
    static final int TRANSACTION_onEvent = 1;
    
    public Stub()
    {
      attachInterface(this, "com.privotix.sdk.res.IPreDownloadCallback");
    }
    
    public static IPreDownloadCallback asInterface(IBinder obj)
    {
      if (obj == null) {
        return null;
      }
      IInterface iin = obj.queryLocalInterface("com.privotix.sdk.res.IPreDownloadCallback");
      if ((iin != null) && ((iin instanceof IPreDownloadCallback))) {
        return (IPreDownloadCallback)iin;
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
      if ((code >= 1) && (code <= 16777215)) {
        data.enforceInterface("com.privotix.sdk.res.IPreDownloadCallback");
      }
      if (code == IBinder.INTERFACE_TRANSACTION)
      {
        reply.writeString("com.privotix.sdk.res.IPreDownloadCallback");
        return true;
      }
      if (code == 1)
      {
        // Reads eventName and then args, the order in which Proxy.onEvent writes them; changing
        // the order on one side swaps the two values.
        onEvent(data.readString(), data.readString());
        return true;
      }
      return super.onTransact(code, data, reply, flags);
    }
    
    private static class Proxy
      implements IPreDownloadCallback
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
        return "com.privotix.sdk.res.IPreDownloadCallback";
      }
      
      public void onEvent(String eventName, String args)
        throws RemoteException
      {
        Parcel _data = Parcel.obtain();
        try
        {
          _data.writeInterfaceToken("com.privotix.sdk.res.IPreDownloadCallback");
          _data.writeString(eventName);
          _data.writeString(args);
          // Sent with FLAG_ONEWAY, so the sender does not wait for the listener and gets no reply
          // or exception back.
          mRemote.transact(1, _data, null, 1);
        }
        finally
        {
          _data.recycle();
        }
      }
    }
  }
  
  /**
   * Ignores every event, and asBinder returns null.
   */
  public static class Default
    implements IPreDownloadCallback
  {
    public IBinder asBinder()
    {
      return null;
    }
    
    public void onEvent(String eventName, String args)
      throws RemoteException
    {}
  }
}
