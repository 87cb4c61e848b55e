/*
 * Stand-in: the binder contract of the vendor game-space app's touch-transmission service
 * (its AIDL is not served). Written by hand from the callers in res/share; descriptor = class name.
 */
package com.transsion.touchshare;

import android.os.Binder;
import android.os.IBinder;
import android.os.IInterface;
import android.os.Parcel;
import android.os.RemoteException;

public interface ITouchTransmissionService
  extends IInterface
{
  public static final String DESCRIPTOR = "com.transsion.touchshare.ITouchTransmissionService";

  public abstract void prepareResources(String transmissionKey, ITouchTransmissionCallback callback)
    throws RemoteException;

  public abstract String getTransmissionUri()
    throws RemoteException;

  public abstract void clearCachedResources()
    throws RemoteException;

  public static abstract class Stub
    extends Binder
    implements ITouchTransmissionService
  {
    static final int TRANSACTION_prepareResources = 1;
    static final int TRANSACTION_getTransmissionUri = 2;
    static final int TRANSACTION_clearCachedResources = 3;

    public Stub()
    {
      attachInterface(this, DESCRIPTOR);
    }

    public static ITouchTransmissionService asInterface(IBinder obj)
    {
      if (obj == null) {
        return null;
      }
      IInterface iin = obj.queryLocalInterface(DESCRIPTOR);
      if ((iin != null) && ((iin instanceof ITouchTransmissionService))) {
        return (ITouchTransmissionService)iin;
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
      case TRANSACTION_prepareResources:
        prepareResources(data.readString(), ITouchTransmissionCallback.Stub.asInterface(data.readStrongBinder()));
        reply.writeNoException();
        return true;
      case TRANSACTION_getTransmissionUri:
        String _result = getTransmissionUri();
        reply.writeNoException();
        reply.writeString(_result);
        return true;
      case TRANSACTION_clearCachedResources:
        clearCachedResources();
        reply.writeNoException();
        return true;
      }
      return super.onTransact(code, data, reply, flags);
    }

    private static class Proxy
      implements ITouchTransmissionService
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

      public void prepareResources(String transmissionKey, ITouchTransmissionCallback callback)
        throws RemoteException
      {
        Parcel _data = Parcel.obtain();
        Parcel _reply = Parcel.obtain();
        try
        {
          _data.writeInterfaceToken(DESCRIPTOR);
          _data.writeString(transmissionKey);
          _data.writeStrongInterface(callback);
          mRemote.transact(TRANSACTION_prepareResources, _data, _reply, 0);
          _reply.readException();
        }
        finally
        {
          _reply.recycle();
          _data.recycle();
        }
      }

      public String getTransmissionUri()
        throws RemoteException
      {
        Parcel _data = Parcel.obtain();
        Parcel _reply = Parcel.obtain();
        try
        {
          _data.writeInterfaceToken(DESCRIPTOR);
          mRemote.transact(TRANSACTION_getTransmissionUri, _data, _reply, 0);
          _reply.readException();
          return _reply.readString();
        }
        finally
        {
          _reply.recycle();
          _data.recycle();
        }
      }

      public void clearCachedResources()
        throws RemoteException
      {
        Parcel _data = Parcel.obtain();
        Parcel _reply = Parcel.obtain();
        try
        {
          _data.writeInterfaceToken(DESCRIPTOR);
          mRemote.transact(TRANSACTION_clearCachedResources, _data, _reply, 0);
          _reply.readException();
        }
        finally
        {
          _reply.recycle();
          _data.recycle();
        }
      }
    }
  }
}
