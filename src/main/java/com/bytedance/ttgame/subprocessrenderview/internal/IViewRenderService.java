package com.bytedance.ttgame.subprocessrenderview.internal;

import android.os.Binder;
import android.os.Bundle;
import android.os.IBinder;
import android.os.IInterface;
import android.os.Parcel;
import android.os.RemoteException;
import android.text.TextUtils;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.Surface;
import android.view.inputmethod.CompletionInfo;
import android.view.inputmethod.CorrectionInfo;
import android.view.inputmethod.ExtractedText;
import android.view.inputmethod.ExtractedTextRequest;
import android.view.inputmethod.InputContentInfo;
import android.view.inputmethod.SurroundingText;

/**
 * Binder contract of the render service (ViewRenderService) that the game process calls: the
 * surface to draw into, touch events, and the input method calls of its proxy EditText, each
 * with the id of the view they are for. Written by hand as the AIDL compiler would; both
 * processes must agree on the descriptor and the transaction codes.
 */
public interface IViewRenderService extends IInterface {
  String DESCRIPTOR = "com.bytedance.ttgame.subprocessrenderview.internal.IViewRenderService";

  void surfaceChanged(Surface surface, int width, int height, String vid) throws RemoteException;
  void surfaceDestroyed(String vid) throws RemoteException;
  CharSequence getTextBeforeCursor(int n, int flags, String vid) throws RemoteException;
  CharSequence getTextAfterCursor(int n, int flags, String vid) throws RemoteException;
  CharSequence getSelectedText(int flags, String vid) throws RemoteException;
  int getCursorCapsMode(int reqModes, String vid) throws RemoteException;
  ExtractedText getExtractedText(ExtractedTextRequest request, int flags, String vid) throws RemoteException;
  boolean deleteSurroundingText(int beforeLength, int afterLength, String vid) throws RemoteException;
  boolean deleteSurroundingTextInCodePoints(int beforeLength, int afterLength, String vid) throws RemoteException;
  boolean setComposingText(CharSequence text, int newCursorPosition, String vid) throws RemoteException;
  boolean setComposingRegion(int start, int end, String vid) throws RemoteException;
  boolean finishComposingText(String vid) throws RemoteException;
  boolean commitText(CharSequence text, int newCursorPosition, String vid) throws RemoteException;
  boolean commitCompletion(CompletionInfo text, String vid) throws RemoteException;
  boolean commitCorrection(CorrectionInfo correctionInfo, String vid) throws RemoteException;
  boolean setSelection(int start, int end, String vid) throws RemoteException;
  boolean performEditorAction(int editorAction, String vid) throws RemoteException;
  boolean performContextMenuAction(int id, String vid) throws RemoteException;
  boolean beginBatchEdit(String vid) throws RemoteException;
  boolean endBatchEdit(String vid) throws RemoteException;
  boolean sendKeyEvent(KeyEvent event, String vid) throws RemoteException;
  boolean clearMetaKeyStates(int states, String vid) throws RemoteException;
  boolean reportFullscreenMode(boolean enabled, String vid) throws RemoteException;
  boolean performPrivateCommand(String action, Bundle data, String vid) throws RemoteException;
  boolean requestCursorUpdates(int cursorUpdateMode, String vid) throws RemoteException;
  void closeConnection(String vid) throws RemoteException;
  boolean commitContent(InputContentInfo inputContentInfo, int flags, Bundle opts, String vid) throws RemoteException;
  SurroundingText getSurroundingText(int beforeLength, int afterLength, int flags, String vid) throws RemoteException;
  boolean performSpellCheck(String vid) throws RemoteException;
  boolean setImeConsumesInput(boolean imeConsumesInput, String vid) throws RemoteException;
  void dispatchTouchEvent(MotionEvent event, String vid) throws RemoteException;

  abstract class Stub extends Binder implements IViewRenderService {
    static final int TRANSACTION_surfaceChanged = IBinder.FIRST_CALL_TRANSACTION + 0;
    static final int TRANSACTION_surfaceDestroyed = IBinder.FIRST_CALL_TRANSACTION + 1;
    static final int TRANSACTION_getTextBeforeCursor = IBinder.FIRST_CALL_TRANSACTION + 2;
    static final int TRANSACTION_getTextAfterCursor = IBinder.FIRST_CALL_TRANSACTION + 3;
    static final int TRANSACTION_getSelectedText = IBinder.FIRST_CALL_TRANSACTION + 4;
    static final int TRANSACTION_getCursorCapsMode = IBinder.FIRST_CALL_TRANSACTION + 5;
    static final int TRANSACTION_getExtractedText = IBinder.FIRST_CALL_TRANSACTION + 6;
    static final int TRANSACTION_deleteSurroundingText = IBinder.FIRST_CALL_TRANSACTION + 7;
    static final int TRANSACTION_deleteSurroundingTextInCodePoints = IBinder.FIRST_CALL_TRANSACTION + 8;
    static final int TRANSACTION_setComposingText = IBinder.FIRST_CALL_TRANSACTION + 9;
    static final int TRANSACTION_setComposingRegion = IBinder.FIRST_CALL_TRANSACTION + 10;
    static final int TRANSACTION_finishComposingText = IBinder.FIRST_CALL_TRANSACTION + 11;
    static final int TRANSACTION_commitText = IBinder.FIRST_CALL_TRANSACTION + 12;
    static final int TRANSACTION_commitCompletion = IBinder.FIRST_CALL_TRANSACTION + 13;
    static final int TRANSACTION_commitCorrection = IBinder.FIRST_CALL_TRANSACTION + 14;
    static final int TRANSACTION_setSelection = IBinder.FIRST_CALL_TRANSACTION + 15;
    static final int TRANSACTION_performEditorAction = IBinder.FIRST_CALL_TRANSACTION + 16;
    static final int TRANSACTION_performContextMenuAction = IBinder.FIRST_CALL_TRANSACTION + 17;
    static final int TRANSACTION_beginBatchEdit = IBinder.FIRST_CALL_TRANSACTION + 18;
    static final int TRANSACTION_endBatchEdit = IBinder.FIRST_CALL_TRANSACTION + 19;
    static final int TRANSACTION_sendKeyEvent = IBinder.FIRST_CALL_TRANSACTION + 20;
    static final int TRANSACTION_clearMetaKeyStates = IBinder.FIRST_CALL_TRANSACTION + 21;
    static final int TRANSACTION_reportFullscreenMode = IBinder.FIRST_CALL_TRANSACTION + 22;
    static final int TRANSACTION_performPrivateCommand = IBinder.FIRST_CALL_TRANSACTION + 23;
    static final int TRANSACTION_requestCursorUpdates = IBinder.FIRST_CALL_TRANSACTION + 24;
    static final int TRANSACTION_closeConnection = IBinder.FIRST_CALL_TRANSACTION + 25;
    static final int TRANSACTION_commitContent = IBinder.FIRST_CALL_TRANSACTION + 26;
    static final int TRANSACTION_getSurroundingText = IBinder.FIRST_CALL_TRANSACTION + 27;
    static final int TRANSACTION_performSpellCheck = IBinder.FIRST_CALL_TRANSACTION + 28;
    static final int TRANSACTION_setImeConsumesInput = IBinder.FIRST_CALL_TRANSACTION + 29;
    static final int TRANSACTION_dispatchTouchEvent = IBinder.FIRST_CALL_TRANSACTION + 30;

    public Stub() {
      attachInterface(this, DESCRIPTOR);
    }

    /** The local object inside the same process, else a Proxy over the binder; null for null. */
    public static IViewRenderService asInterface(IBinder obj) {
      if (obj == null) {
        return null;
      }
      IInterface iin = obj.queryLocalInterface(DESCRIPTOR);
      if (iin instanceof IViewRenderService) {
        return (IViewRenderService) iin;
      }
      return new Proxy(obj);
    }

    @Override
    public IBinder asBinder() {
      return this;
    }

    @Override
    public boolean onTransact(int code, Parcel data, Parcel reply, int flags) throws RemoteException {
      if (code == INTERFACE_TRANSACTION) {
        reply.writeString(DESCRIPTOR);
        return true;
      }
      if (code < IBinder.FIRST_CALL_TRANSACTION || code > TRANSACTION_dispatchTouchEvent) {
        return super.onTransact(code, data, reply, flags);
      }
      data.enforceInterface(DESCRIPTOR);
      switch (code) {
        case TRANSACTION_surfaceChanged: {
          surfaceChanged(data.readTypedObject(Surface.CREATOR), data.readInt(), data.readInt(), data.readString());
          reply.writeNoException();
          return true;
        }
        case TRANSACTION_surfaceDestroyed: {
          surfaceDestroyed(data.readString());
          reply.writeNoException();
          return true;
        }
        case TRANSACTION_getTextBeforeCursor: {
          CharSequence result = getTextBeforeCursor(data.readInt(), data.readInt(), data.readString());
          reply.writeNoException();
          writeCharSequence(reply, result);
          return true;
        }
        case TRANSACTION_getTextAfterCursor: {
          CharSequence result = getTextAfterCursor(data.readInt(), data.readInt(), data.readString());
          reply.writeNoException();
          writeCharSequence(reply, result);
          return true;
        }
        case TRANSACTION_getSelectedText: {
          CharSequence result = getSelectedText(data.readInt(), data.readString());
          reply.writeNoException();
          writeCharSequence(reply, result);
          return true;
        }
        case TRANSACTION_getCursorCapsMode: {
          int result = getCursorCapsMode(data.readInt(), data.readString());
          reply.writeNoException();
          reply.writeInt(result);
          return true;
        }
        case TRANSACTION_getExtractedText: {
          ExtractedText result = getExtractedText(data.readTypedObject(ExtractedTextRequest.CREATOR), data.readInt(), data.readString());
          reply.writeNoException();
          reply.writeTypedObject(result, 0);
          return true;
        }
        case TRANSACTION_deleteSurroundingText: {
          boolean result = deleteSurroundingText(data.readInt(), data.readInt(), data.readString());
          reply.writeNoException();
          reply.writeInt(result ? 1 : 0);
          return true;
        }
        case TRANSACTION_deleteSurroundingTextInCodePoints: {
          boolean result = deleteSurroundingTextInCodePoints(data.readInt(), data.readInt(), data.readString());
          reply.writeNoException();
          reply.writeInt(result ? 1 : 0);
          return true;
        }
        case TRANSACTION_setComposingText: {
          boolean result = setComposingText(readCharSequence(data), data.readInt(), data.readString());
          reply.writeNoException();
          reply.writeInt(result ? 1 : 0);
          return true;
        }
        case TRANSACTION_setComposingRegion: {
          boolean result = setComposingRegion(data.readInt(), data.readInt(), data.readString());
          reply.writeNoException();
          reply.writeInt(result ? 1 : 0);
          return true;
        }
        case TRANSACTION_finishComposingText: {
          boolean result = finishComposingText(data.readString());
          reply.writeNoException();
          reply.writeInt(result ? 1 : 0);
          return true;
        }
        case TRANSACTION_commitText: {
          boolean result = commitText(readCharSequence(data), data.readInt(), data.readString());
          reply.writeNoException();
          reply.writeInt(result ? 1 : 0);
          return true;
        }
        case TRANSACTION_commitCompletion: {
          boolean result = commitCompletion(data.readTypedObject(CompletionInfo.CREATOR), data.readString());
          reply.writeNoException();
          reply.writeInt(result ? 1 : 0);
          return true;
        }
        case TRANSACTION_commitCorrection: {
          boolean result = commitCorrection(data.readTypedObject(CorrectionInfo.CREATOR), data.readString());
          reply.writeNoException();
          reply.writeInt(result ? 1 : 0);
          return true;
        }
        case TRANSACTION_setSelection: {
          boolean result = setSelection(data.readInt(), data.readInt(), data.readString());
          reply.writeNoException();
          reply.writeInt(result ? 1 : 0);
          return true;
        }
        case TRANSACTION_performEditorAction: {
          boolean result = performEditorAction(data.readInt(), data.readString());
          reply.writeNoException();
          reply.writeInt(result ? 1 : 0);
          return true;
        }
        case TRANSACTION_performContextMenuAction: {
          boolean result = performContextMenuAction(data.readInt(), data.readString());
          reply.writeNoException();
          reply.writeInt(result ? 1 : 0);
          return true;
        }
        case TRANSACTION_beginBatchEdit: {
          boolean result = beginBatchEdit(data.readString());
          reply.writeNoException();
          reply.writeInt(result ? 1 : 0);
          return true;
        }
        case TRANSACTION_endBatchEdit: {
          boolean result = endBatchEdit(data.readString());
          reply.writeNoException();
          reply.writeInt(result ? 1 : 0);
          return true;
        }
        case TRANSACTION_sendKeyEvent: {
          boolean result = sendKeyEvent(data.readTypedObject(KeyEvent.CREATOR), data.readString());
          reply.writeNoException();
          reply.writeInt(result ? 1 : 0);
          return true;
        }
        case TRANSACTION_clearMetaKeyStates: {
          boolean result = clearMetaKeyStates(data.readInt(), data.readString());
          reply.writeNoException();
          reply.writeInt(result ? 1 : 0);
          return true;
        }
        case TRANSACTION_reportFullscreenMode: {
          boolean result = reportFullscreenMode(data.readInt() != 0, data.readString());
          reply.writeNoException();
          reply.writeInt(result ? 1 : 0);
          return true;
        }
        case TRANSACTION_performPrivateCommand: {
          boolean result = performPrivateCommand(data.readString(), data.readTypedObject(Bundle.CREATOR), data.readString());
          reply.writeNoException();
          reply.writeInt(result ? 1 : 0);
          return true;
        }
        case TRANSACTION_requestCursorUpdates: {
          boolean result = requestCursorUpdates(data.readInt(), data.readString());
          reply.writeNoException();
          reply.writeInt(result ? 1 : 0);
          return true;
        }
        case TRANSACTION_closeConnection: {
          closeConnection(data.readString());
          reply.writeNoException();
          return true;
        }
        case TRANSACTION_commitContent: {
          boolean result = commitContent(data.readTypedObject(InputContentInfo.CREATOR), data.readInt(), data.readTypedObject(Bundle.CREATOR), data.readString());
          reply.writeNoException();
          reply.writeInt(result ? 1 : 0);
          return true;
        }
        case TRANSACTION_getSurroundingText: {
          SurroundingText result = getSurroundingText(data.readInt(), data.readInt(), data.readInt(), data.readString());
          reply.writeNoException();
          reply.writeTypedObject(result, 0);
          return true;
        }
        case TRANSACTION_performSpellCheck: {
          boolean result = performSpellCheck(data.readString());
          reply.writeNoException();
          reply.writeInt(result ? 1 : 0);
          return true;
        }
        case TRANSACTION_setImeConsumesInput: {
          boolean result = setImeConsumesInput(data.readInt() != 0, data.readString());
          reply.writeNoException();
          reply.writeInt(result ? 1 : 0);
          return true;
        }
        case TRANSACTION_dispatchTouchEvent: {
          dispatchTouchEvent(data.readTypedObject(MotionEvent.CREATOR), data.readString());
          return true;
        }
        default:
          return super.onTransact(code, data, reply, flags);
      }
    }

    private static class Proxy implements IViewRenderService {
      private final IBinder remote;

      Proxy(IBinder remote) {
        this.remote = remote;
      }

      @Override
      public IBinder asBinder() {
        return remote;
      }

      @Override
      public void surfaceChanged(Surface surface, int width, int height, String vid) throws RemoteException {
        Parcel _data = Parcel.obtain();
        Parcel _reply = Parcel.obtain();
        try {
          _data.writeInterfaceToken(DESCRIPTOR);
          _data.writeTypedObject(surface, 0);
          _data.writeInt(width);
          _data.writeInt(height);
          _data.writeString(vid);
          remote.transact(TRANSACTION_surfaceChanged, _data, _reply, 0);
          _reply.readException();
        } finally {
          _reply.recycle();
          _data.recycle();
        }
      }

      @Override
      public void surfaceDestroyed(String vid) throws RemoteException {
        Parcel _data = Parcel.obtain();
        Parcel _reply = Parcel.obtain();
        try {
          _data.writeInterfaceToken(DESCRIPTOR);
          _data.writeString(vid);
          remote.transact(TRANSACTION_surfaceDestroyed, _data, _reply, 0);
          _reply.readException();
        } finally {
          _reply.recycle();
          _data.recycle();
        }
      }

      @Override
      public CharSequence getTextBeforeCursor(int n, int flags, String vid) throws RemoteException {
        Parcel _data = Parcel.obtain();
        Parcel _reply = Parcel.obtain();
        try {
          _data.writeInterfaceToken(DESCRIPTOR);
          _data.writeInt(n);
          _data.writeInt(flags);
          _data.writeString(vid);
          remote.transact(TRANSACTION_getTextBeforeCursor, _data, _reply, 0);
          _reply.readException();
          return readCharSequence(_reply);
        } finally {
          _reply.recycle();
          _data.recycle();
        }
      }

      @Override
      public CharSequence getTextAfterCursor(int n, int flags, String vid) throws RemoteException {
        Parcel _data = Parcel.obtain();
        Parcel _reply = Parcel.obtain();
        try {
          _data.writeInterfaceToken(DESCRIPTOR);
          _data.writeInt(n);
          _data.writeInt(flags);
          _data.writeString(vid);
          remote.transact(TRANSACTION_getTextAfterCursor, _data, _reply, 0);
          _reply.readException();
          return readCharSequence(_reply);
        } finally {
          _reply.recycle();
          _data.recycle();
        }
      }

      @Override
      public CharSequence getSelectedText(int flags, String vid) throws RemoteException {
        Parcel _data = Parcel.obtain();
        Parcel _reply = Parcel.obtain();
        try {
          _data.writeInterfaceToken(DESCRIPTOR);
          _data.writeInt(flags);
          _data.writeString(vid);
          remote.transact(TRANSACTION_getSelectedText, _data, _reply, 0);
          _reply.readException();
          return readCharSequence(_reply);
        } finally {
          _reply.recycle();
          _data.recycle();
        }
      }

      @Override
      public int getCursorCapsMode(int reqModes, String vid) throws RemoteException {
        Parcel _data = Parcel.obtain();
        Parcel _reply = Parcel.obtain();
        try {
          _data.writeInterfaceToken(DESCRIPTOR);
          _data.writeInt(reqModes);
          _data.writeString(vid);
          remote.transact(TRANSACTION_getCursorCapsMode, _data, _reply, 0);
          _reply.readException();
          return _reply.readInt();
        } finally {
          _reply.recycle();
          _data.recycle();
        }
      }

      @Override
      public ExtractedText getExtractedText(ExtractedTextRequest request, int flags, String vid) throws RemoteException {
        Parcel _data = Parcel.obtain();
        Parcel _reply = Parcel.obtain();
        try {
          _data.writeInterfaceToken(DESCRIPTOR);
          _data.writeTypedObject(request, 0);
          _data.writeInt(flags);
          _data.writeString(vid);
          remote.transact(TRANSACTION_getExtractedText, _data, _reply, 0);
          _reply.readException();
          return _reply.readTypedObject(ExtractedText.CREATOR);
        } finally {
          _reply.recycle();
          _data.recycle();
        }
      }

      @Override
      public boolean deleteSurroundingText(int beforeLength, int afterLength, String vid) throws RemoteException {
        Parcel _data = Parcel.obtain();
        Parcel _reply = Parcel.obtain();
        try {
          _data.writeInterfaceToken(DESCRIPTOR);
          _data.writeInt(beforeLength);
          _data.writeInt(afterLength);
          _data.writeString(vid);
          remote.transact(TRANSACTION_deleteSurroundingText, _data, _reply, 0);
          _reply.readException();
          return _reply.readInt() != 0;
        } finally {
          _reply.recycle();
          _data.recycle();
        }
      }

      @Override
      public boolean deleteSurroundingTextInCodePoints(int beforeLength, int afterLength, String vid) throws RemoteException {
        Parcel _data = Parcel.obtain();
        Parcel _reply = Parcel.obtain();
        try {
          _data.writeInterfaceToken(DESCRIPTOR);
          _data.writeInt(beforeLength);
          _data.writeInt(afterLength);
          _data.writeString(vid);
          remote.transact(TRANSACTION_deleteSurroundingTextInCodePoints, _data, _reply, 0);
          _reply.readException();
          return _reply.readInt() != 0;
        } finally {
          _reply.recycle();
          _data.recycle();
        }
      }

      @Override
      public boolean setComposingText(CharSequence text, int newCursorPosition, String vid) throws RemoteException {
        Parcel _data = Parcel.obtain();
        Parcel _reply = Parcel.obtain();
        try {
          _data.writeInterfaceToken(DESCRIPTOR);
          writeCharSequence(_data, text);
          _data.writeInt(newCursorPosition);
          _data.writeString(vid);
          remote.transact(TRANSACTION_setComposingText, _data, _reply, 0);
          _reply.readException();
          return _reply.readInt() != 0;
        } finally {
          _reply.recycle();
          _data.recycle();
        }
      }

      @Override
      public boolean setComposingRegion(int start, int end, String vid) throws RemoteException {
        Parcel _data = Parcel.obtain();
        Parcel _reply = Parcel.obtain();
        try {
          _data.writeInterfaceToken(DESCRIPTOR);
          _data.writeInt(start);
          _data.writeInt(end);
          _data.writeString(vid);
          remote.transact(TRANSACTION_setComposingRegion, _data, _reply, 0);
          _reply.readException();
          return _reply.readInt() != 0;
        } finally {
          _reply.recycle();
          _data.recycle();
        }
      }

      @Override
      public boolean finishComposingText(String vid) throws RemoteException {
        Parcel _data = Parcel.obtain();
        Parcel _reply = Parcel.obtain();
        try {
          _data.writeInterfaceToken(DESCRIPTOR);
          _data.writeString(vid);
          remote.transact(TRANSACTION_finishComposingText, _data, _reply, 0);
          _reply.readException();
          return _reply.readInt() != 0;
        } finally {
          _reply.recycle();
          _data.recycle();
        }
      }

      @Override
      public boolean commitText(CharSequence text, int newCursorPosition, String vid) throws RemoteException {
        Parcel _data = Parcel.obtain();
        Parcel _reply = Parcel.obtain();
        try {
          _data.writeInterfaceToken(DESCRIPTOR);
          writeCharSequence(_data, text);
          _data.writeInt(newCursorPosition);
          _data.writeString(vid);
          remote.transact(TRANSACTION_commitText, _data, _reply, 0);
          _reply.readException();
          return _reply.readInt() != 0;
        } finally {
          _reply.recycle();
          _data.recycle();
        }
      }

      @Override
      public boolean commitCompletion(CompletionInfo text, String vid) throws RemoteException {
        Parcel _data = Parcel.obtain();
        Parcel _reply = Parcel.obtain();
        try {
          _data.writeInterfaceToken(DESCRIPTOR);
          _data.writeTypedObject(text, 0);
          _data.writeString(vid);
          remote.transact(TRANSACTION_commitCompletion, _data, _reply, 0);
          _reply.readException();
          return _reply.readInt() != 0;
        } finally {
          _reply.recycle();
          _data.recycle();
        }
      }

      @Override
      public boolean commitCorrection(CorrectionInfo correctionInfo, String vid) throws RemoteException {
        Parcel _data = Parcel.obtain();
        Parcel _reply = Parcel.obtain();
        try {
          _data.writeInterfaceToken(DESCRIPTOR);
          _data.writeTypedObject(correctionInfo, 0);
          _data.writeString(vid);
          remote.transact(TRANSACTION_commitCorrection, _data, _reply, 0);
          _reply.readException();
          return _reply.readInt() != 0;
        } finally {
          _reply.recycle();
          _data.recycle();
        }
      }

      @Override
      public boolean setSelection(int start, int end, String vid) throws RemoteException {
        Parcel _data = Parcel.obtain();
        Parcel _reply = Parcel.obtain();
        try {
          _data.writeInterfaceToken(DESCRIPTOR);
          _data.writeInt(start);
          _data.writeInt(end);
          _data.writeString(vid);
          remote.transact(TRANSACTION_setSelection, _data, _reply, 0);
          _reply.readException();
          return _reply.readInt() != 0;
        } finally {
          _reply.recycle();
          _data.recycle();
        }
      }

      @Override
      public boolean performEditorAction(int editorAction, String vid) throws RemoteException {
        Parcel _data = Parcel.obtain();
        Parcel _reply = Parcel.obtain();
        try {
          _data.writeInterfaceToken(DESCRIPTOR);
          _data.writeInt(editorAction);
          _data.writeString(vid);
          remote.transact(TRANSACTION_performEditorAction, _data, _reply, 0);
          _reply.readException();
          return _reply.readInt() != 0;
        } finally {
          _reply.recycle();
          _data.recycle();
        }
      }

      @Override
      public boolean performContextMenuAction(int id, String vid) throws RemoteException {
        Parcel _data = Parcel.obtain();
        Parcel _reply = Parcel.obtain();
        try {
          _data.writeInterfaceToken(DESCRIPTOR);
          _data.writeInt(id);
          _data.writeString(vid);
          remote.transact(TRANSACTION_performContextMenuAction, _data, _reply, 0);
          _reply.readException();
          return _reply.readInt() != 0;
        } finally {
          _reply.recycle();
          _data.recycle();
        }
      }

      @Override
      public boolean beginBatchEdit(String vid) throws RemoteException {
        Parcel _data = Parcel.obtain();
        Parcel _reply = Parcel.obtain();
        try {
          _data.writeInterfaceToken(DESCRIPTOR);
          _data.writeString(vid);
          remote.transact(TRANSACTION_beginBatchEdit, _data, _reply, 0);
          _reply.readException();
          return _reply.readInt() != 0;
        } finally {
          _reply.recycle();
          _data.recycle();
        }
      }

      @Override
      public boolean endBatchEdit(String vid) throws RemoteException {
        Parcel _data = Parcel.obtain();
        Parcel _reply = Parcel.obtain();
        try {
          _data.writeInterfaceToken(DESCRIPTOR);
          _data.writeString(vid);
          remote.transact(TRANSACTION_endBatchEdit, _data, _reply, 0);
          _reply.readException();
          return _reply.readInt() != 0;
        } finally {
          _reply.recycle();
          _data.recycle();
        }
      }

      @Override
      public boolean sendKeyEvent(KeyEvent event, String vid) throws RemoteException {
        Parcel _data = Parcel.obtain();
        Parcel _reply = Parcel.obtain();
        try {
          _data.writeInterfaceToken(DESCRIPTOR);
          _data.writeTypedObject(event, 0);
          _data.writeString(vid);
          remote.transact(TRANSACTION_sendKeyEvent, _data, _reply, 0);
          _reply.readException();
          return _reply.readInt() != 0;
        } finally {
          _reply.recycle();
          _data.recycle();
        }
      }

      @Override
      public boolean clearMetaKeyStates(int states, String vid) throws RemoteException {
        Parcel _data = Parcel.obtain();
        Parcel _reply = Parcel.obtain();
        try {
          _data.writeInterfaceToken(DESCRIPTOR);
          _data.writeInt(states);
          _data.writeString(vid);
          remote.transact(TRANSACTION_clearMetaKeyStates, _data, _reply, 0);
          _reply.readException();
          return _reply.readInt() != 0;
        } finally {
          _reply.recycle();
          _data.recycle();
        }
      }

      @Override
      public boolean reportFullscreenMode(boolean enabled, String vid) throws RemoteException {
        Parcel _data = Parcel.obtain();
        Parcel _reply = Parcel.obtain();
        try {
          _data.writeInterfaceToken(DESCRIPTOR);
          _data.writeInt(enabled ? 1 : 0);
          _data.writeString(vid);
          remote.transact(TRANSACTION_reportFullscreenMode, _data, _reply, 0);
          _reply.readException();
          return _reply.readInt() != 0;
        } finally {
          _reply.recycle();
          _data.recycle();
        }
      }

      @Override
      public boolean performPrivateCommand(String action, Bundle data, String vid) throws RemoteException {
        Parcel _data = Parcel.obtain();
        Parcel _reply = Parcel.obtain();
        try {
          _data.writeInterfaceToken(DESCRIPTOR);
          _data.writeString(action);
          _data.writeTypedObject(data, 0);
          _data.writeString(vid);
          remote.transact(TRANSACTION_performPrivateCommand, _data, _reply, 0);
          _reply.readException();
          return _reply.readInt() != 0;
        } finally {
          _reply.recycle();
          _data.recycle();
        }
      }

      @Override
      public boolean requestCursorUpdates(int cursorUpdateMode, String vid) throws RemoteException {
        Parcel _data = Parcel.obtain();
        Parcel _reply = Parcel.obtain();
        try {
          _data.writeInterfaceToken(DESCRIPTOR);
          _data.writeInt(cursorUpdateMode);
          _data.writeString(vid);
          remote.transact(TRANSACTION_requestCursorUpdates, _data, _reply, 0);
          _reply.readException();
          return _reply.readInt() != 0;
        } finally {
          _reply.recycle();
          _data.recycle();
        }
      }

      @Override
      public void closeConnection(String vid) throws RemoteException {
        Parcel _data = Parcel.obtain();
        Parcel _reply = Parcel.obtain();
        try {
          _data.writeInterfaceToken(DESCRIPTOR);
          _data.writeString(vid);
          remote.transact(TRANSACTION_closeConnection, _data, _reply, 0);
          _reply.readException();
        } finally {
          _reply.recycle();
          _data.recycle();
        }
      }

      @Override
      public boolean commitContent(InputContentInfo inputContentInfo, int flags, Bundle opts, String vid) throws RemoteException {
        Parcel _data = Parcel.obtain();
        Parcel _reply = Parcel.obtain();
        try {
          _data.writeInterfaceToken(DESCRIPTOR);
          _data.writeTypedObject(inputContentInfo, 0);
          _data.writeInt(flags);
          _data.writeTypedObject(opts, 0);
          _data.writeString(vid);
          remote.transact(TRANSACTION_commitContent, _data, _reply, 0);
          _reply.readException();
          return _reply.readInt() != 0;
        } finally {
          _reply.recycle();
          _data.recycle();
        }
      }

      @Override
      public SurroundingText getSurroundingText(int beforeLength, int afterLength, int flags, String vid) throws RemoteException {
        Parcel _data = Parcel.obtain();
        Parcel _reply = Parcel.obtain();
        try {
          _data.writeInterfaceToken(DESCRIPTOR);
          _data.writeInt(beforeLength);
          _data.writeInt(afterLength);
          _data.writeInt(flags);
          _data.writeString(vid);
          remote.transact(TRANSACTION_getSurroundingText, _data, _reply, 0);
          _reply.readException();
          return _reply.readTypedObject(SurroundingText.CREATOR);
        } finally {
          _reply.recycle();
          _data.recycle();
        }
      }

      @Override
      public boolean performSpellCheck(String vid) throws RemoteException {
        Parcel _data = Parcel.obtain();
        Parcel _reply = Parcel.obtain();
        try {
          _data.writeInterfaceToken(DESCRIPTOR);
          _data.writeString(vid);
          remote.transact(TRANSACTION_performSpellCheck, _data, _reply, 0);
          _reply.readException();
          return _reply.readInt() != 0;
        } finally {
          _reply.recycle();
          _data.recycle();
        }
      }

      @Override
      public boolean setImeConsumesInput(boolean imeConsumesInput, String vid) throws RemoteException {
        Parcel _data = Parcel.obtain();
        Parcel _reply = Parcel.obtain();
        try {
          _data.writeInterfaceToken(DESCRIPTOR);
          _data.writeInt(imeConsumesInput ? 1 : 0);
          _data.writeString(vid);
          remote.transact(TRANSACTION_setImeConsumesInput, _data, _reply, 0);
          _reply.readException();
          return _reply.readInt() != 0;
        } finally {
          _reply.recycle();
          _data.recycle();
        }
      }

      @Override
      public void dispatchTouchEvent(MotionEvent event, String vid) throws RemoteException {
        Parcel _data = Parcel.obtain();
        try {
          _data.writeInterfaceToken(DESCRIPTOR);
          _data.writeTypedObject(event, 0);
          _data.writeString(vid);
          remote.transact(TRANSACTION_dispatchTouchEvent, _data, null, IBinder.FLAG_ONEWAY);
        } finally {
          _data.recycle();
        }
      }
    }

    private static void writeCharSequence(Parcel parcel, CharSequence text) {
      parcel.writeInt(text != null ? 1 : 0);
      if (text != null) {
        TextUtils.writeToParcel(text, parcel, 0);
      }
    }

    private static CharSequence readCharSequence(Parcel parcel) {
      return parcel.readInt() != 0 ? TextUtils.CHAR_SEQUENCE_CREATOR.createFromParcel(parcel) : null;
    }
  }
}
