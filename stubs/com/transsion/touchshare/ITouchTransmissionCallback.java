/*
 * Stand-in: the binder contract of the vendor game-space app's touch-transmission callback
 * (its AIDL is not served). Written by hand from the callers in res/share; descriptor = class name.
 */
package com.transsion.touchshare;

import android.os.Binder;
import android.os.IBinder;
import android.os.IInterface;
import android.os.Parcel;
import android.os.RemoteException;

public interface ITouchTransmissionCallback
  extends IInterface
{
  public static final String DESCRIPTOR = "com.transsion.touchshare.ITouchTransmissionCallback";

  public abstract void onProgressUpdate(int progress)
    throws RemoteException;

  public abstract void onError(int code, String message)
    throws RemoteException;

  public abstract void onResourcesReady(String json)
    throws RemoteException;

  public static abstract class Stub
    extends Binder
    implements ITouchTransmissionCallback
  {
    static final int TRANSACTION_onProgressUpdate = 1;
    static final int TRANSACTION_onError = 2;
    static final int TRANSACTION_onResourcesReady = 3;

    public Stub()
    {
      attachInterface(this, DESCRIPTOR);
    }

    public static ITouchTransmissionCallback asInterface(IBinder obj)
    {
      if (obj == null) {
        return null;
      }
      IInterface iin = obj.queryLocalInterface(DESCRIPTOR);
      if ((iin != null) && ((iin instanceof ITouchTransmissionCallback))) {
        return (ITouchTransmissionCallback)iin;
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
        data.enforceInterface(DESCRIPTOR);
      }
      if (code == IBinder.INTERFACE_TRANSACTION)
      {
        reply.writeString(DESCRIPTOR);
        return true;
      }
      switch (code)
      {
      case TRANSACTION_onProgressUpdate:
        onProgressUpdate(data.readInt());
        return true;
      case TRANSACTION_onError:
        onError(data.readInt(), data.readString());
        return true;
      case TRANSACTION_onResourcesReady:
        onResourcesReady(data.readString());
        return true;
      }
      return super.onTransact(code, data, reply, flags);
    }

    private static class Proxy
      implements ITouchTransmissionCallback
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

      public void onProgressUpdate(int progress)
        throws RemoteException
      {
        Parcel _data = Parcel.obtain();
        try
        {
          _data.writeInterfaceToken(DESCRIPTOR);
          _data.writeInt(progress);
          mRemote.transact(TRANSACTION_onProgressUpdate, _data, null, 1);
        }
        finally
        {
          _data.recycle();
        }
      }

      public void onError(int code, String message)
        throws RemoteException
      {
        Parcel _data = Parcel.obtain();
        try
        {
          _data.writeInterfaceToken(DESCRIPTOR);
          _data.writeInt(code);
          _data.writeString(message);
          mRemote.transact(TRANSACTION_onError, _data, null, 1);
        }
        finally
        {
          _data.recycle();
        }
      }

      public void onResourcesReady(String json)
        throws RemoteException
      {
        Parcel _data = Parcel.obtain();
        try
        {
          _data.writeInterfaceToken(DESCRIPTOR);
          _data.writeString(json);
          mRemote.transact(TRANSACTION_onResourcesReady, _data, null, 1);
        }
        finally
        {
          _data.recycle();
        }
      }
    }
  }
}
