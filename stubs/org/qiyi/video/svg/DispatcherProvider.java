package org.qiyi.video.svg;

import android.content.ContentProvider;
import android.content.ContentValues;
import android.database.Cursor;
import android.net.Uri;
import android.os.Bundle;
import android.os.IBinder;

/**
 * Stand-in for Andromeda's dispatcher (part of the Andromeda stand-in): lives in the app's main
 * process (authority <package>.andromeda.dispatcher) and holds the services of every process.
 * "register" keeps the binder of the extras under the service name; "get" hands it back.
 */
public class DispatcherProvider extends ContentProvider {
    static final String AUTHORITY_SUFFIX = ".andromeda.dispatcher";
    static final String REGISTER = "register";
    static final String GET = "get";
    static final String BINDER = "binder";

    @Override
    public Bundle call(String method, String service, Bundle extras) {
        if (REGISTER.equals(method) && extras != null && extras.getBinder(BINDER) != null) {
            Andromeda.SERVICES.put(service, extras.getBinder(BINDER));
            return null;
        }
        IBinder binder = GET.equals(method) ? Andromeda.SERVICES.get(service) : null;
        if (binder == null) {
            return null;
        }
        Bundle found = new Bundle();
        found.putBinder(BINDER, binder);
        return found;
    }

    @Override
    public boolean onCreate() {
        return true;
    }

    @Override
    public Cursor query(Uri uri, String[] projection, String selection, String[] selectionArgs, String sortOrder) {
        return null;
    }

    @Override
    public String getType(Uri uri) {
        return null;
    }

    @Override
    public Uri insert(Uri uri, ContentValues values) {
        return null;
    }

    @Override
    public int delete(Uri uri, String selection, String[] selectionArgs) {
        return 0;
    }

    @Override
    public int update(Uri uri, ContentValues values, String selection, String[] selectionArgs) {
        return 0;
    }
}
