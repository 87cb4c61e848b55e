/*
 * Content provider that serves files by URI through androidx FileProvider and accepts one narrow
 * insert. attachInfo lets the superclass set up and ignores any failure. It then uses reflection
 * on FileProvider's private members to drop the cached path strategy for the first listed
 * authority and build a fresh one. A fallback only rewrites mAuthority and clears that cache
 * entry. The openFile overrides log and delegate. insert saves the app's version code in shared
 * preferences when it gets an install_flag URI with a positive from_gamespace value.
 */
package com.privotix.unityplugin.res.share;

import android.content.ContentValues;
import android.content.Context;
import android.content.pm.PackageInfo;
import android.content.pm.ProviderInfo;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.CancellationSignal;
import android.os.ParcelFileDescriptor;

import androidx.core.content.FileProvider;

import com.privotix.unityplugin.Utile;

import java.io.FileNotFoundException;
import java.lang.reflect.Field;
import java.lang.reflect.Method;
import java.util.HashMap;

public class TouchTransmissionFileProvider extends FileProvider {

    private static final String TAG = "Transmission-FileProvider";

    @Override
    public void attachInfo(Context context, ProviderInfo info) {
        Utils.logD(TAG, "attachInfo, start");

        // Any superclass failure is swallowed so that the reflective setup below still runs.
        try {
            super.attachInfo(context, info);
        } catch (Throwable throwable) {
        }

        try {
            // Only the text before the first semicolon is used, so for authorities "a;b" the cache
            // entry and the strategy are both for "a".
            String authority = info.authority.split(";")[0];
            Field sCacheField = FileProvider.class.getDeclaredField("sCache");
            sCacheField.setAccessible(true);
            HashMap cache = (HashMap) sCacheField.get(null);
            synchronized (cache) {
                cache.remove(authority);
            }

            Field mResourceIdField = FileProvider.class.getDeclaredField("mResourceId");
            mResourceIdField.setAccessible(true);
            // The strategy is rebuilt from the same resource id the superclass stored. On success
            // the method returns and skips the fallback.
            int mResourceId = mResourceIdField.getInt(this);

            Field mStrategyField = FileProvider.class.getDeclaredField("mStrategy");
            mStrategyField.setAccessible(true);

            Method mGetPathStrategy = FileProvider.class.getDeclaredMethod(
                    "getPathStrategy", new Class[]{Context.class, String.class, Integer.TYPE});
            mGetPathStrategy.setAccessible(true);
            mStrategyField.set(this, mGetPathStrategy.invoke(null,
                    new Object[]{context, authority, Integer.valueOf(mResourceId)}));
            Utils.logE(TAG, "attachInfo, end");
            return;
        } catch (Throwable throwable) {
            Utils.logE(TAG, "attachInfo, Exception:" + throwable.toString());
        }

        // Runs only if the block above threw. It sets the authority and evicts its cache entry,
        // but leaves mStrategy as it was.
        try {
            String authority = info.authority.split(";")[0];

            Field mLockField = FileProvider.class.getDeclaredField("mLock");
            mLockField.setAccessible(true);
            Object mLock = mLockField.get(this);

            Field fileProviderMAuthority = FileProvider.class.getDeclaredField("mAuthority");
            fileProviderMAuthority.setAccessible(true);
            fileProviderMAuthority.set(this, authority);

            Field fileProviderSCache = FileProvider.class.getDeclaredField("sCache");
            fileProviderSCache.setAccessible(true);
            HashMap cache = (HashMap) fileProviderSCache.get(null);
            if (null == mLock || null == cache) {
                Utils.logE(TAG, "attachInfo, lock, or cache is null");
                return;
            }

            synchronized (mLock) {
                fileProviderMAuthority.set(this, authority);
            }

            synchronized (cache) {
                cache.remove(authority);
            }
        } catch (Throwable throwable) {
            Utils.logE(TAG, "attachInfo, Exception:" + throwable.toString());
        }
        Utils.logD(TAG, "attachInfo, end");
    }

    @Override
    public ParcelFileDescriptor openFile(Uri uri, String mode) throws FileNotFoundException {
        Utils.logD("ResShare-ts", "SafeFileProvider, uri:" + uri + "  mode:" + mode);
        return super.openFile(uri, mode);
    }

    @Override
    public ParcelFileDescriptor openFile(Uri uri, String mode, CancellationSignal signal) throws FileNotFoundException {
        Utils.logD("ResShare-ts", "SafeFileProvider, uri:" + uri + "  mode:" + mode + " signal:" + signal);
        // The three-argument form delegates to the two-argument override, so both paths log once
        // and then reach the superclass.
        return openFile(uri, mode);
    }

    @Override
    public Uri insert(Uri uri, ContentValues values, Bundle extras) {
        return insert(uri, values);
    }

    @Override
    public Uri insert(Uri uri, ContentValues values) {
        try {
            // Only a URI whose last segment is install_flag, with values present, is accepted.
            // Anything else returns null.
            if (!"install_flag".equals(uri.getLastPathSegment()) || values == null) {
                Utils.logE(TAG, "insert, No external inserts");
                return null;
            }

            Integer fromGameSpace = values.getAsInteger("from_gamespace");
            // A missing or non-positive from_gamespace value returns the URI unchanged without
            // writing anything.
            int gameSpaceFlag = fromGameSpace == null ? 0 : fromGameSpace;
            Utils.logD(TAG, "insert, from GameSpace:" + gameSpaceFlag);
            if (gameSpaceFlag <= 0) {
                return uri;
            }

            Context context = getContext();
            if (context == null) {
                return uri;
            }

            PackageInfo packageInfo = context.getPackageManager().getPackageInfo(
                    context.getPackageName(), 0);
            // From API 28 the long version code is used, and older levels read the int field. The
            // value is saved as text under the mlsdk_res_touch_transmission_install key.
            long versionCode = 1;
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.P) {
                versionCode = packageInfo.getLongVersionCode();
            } else {
                versionCode = packageInfo.versionCode;
            }

            Utile.SetSharedPreferences(context,//存储sp
                    "mlsdk_res_touch_transmission_install",
                    String.valueOf(versionCode));
        } catch (Throwable throwable) {
            Utils.logE(TAG, "insert, Exception:" + throwable.toString());
        }
        // The URI is returned even when the package lookup or the save failed.
        return uri;
    }
}
