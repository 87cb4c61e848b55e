/*
 * Supplies the HTTP DNS library with its settings: the given context, the app id taken from the
 * downloader, a fixed account id and secret key, permanent rather than temporary authentication
 * (so the key timestamp is 0), and no domains to preload.
 */
package com.bytedance.hades.downloader.impl.okhttp;

import android.content.Context;

import com.bytedance.hades.downloader.impl.DownloaderImpl;
import com.zalretra.httpdns.IHttpDnsDepend;

public class HadesHttpDnsDepend implements IHttpDnsDepend {

    private Context mContext;

    public HadesHttpDnsDepend(Context context) {
        mContext = context;
    }

    @Override
    public Context getContext() {
        return mContext;
    }

    @Override
    public String getAppId() {
        return DownloaderImpl.getInstance().getAppId();
    }

    @Override
    public String getHttpdnsAccountID() {
        return "YOUR_HTTPDNS_ACCOUNT_ID";
    }

    @Override
    public boolean isTemporaryAuthentication() {
        return false;
    }

    @Override
    public long getHttpdnsTemporaryKeyTimeStamp() {
        return 0;
    }

    @Override
    public String getHttpdnsSecretKey() {
        return "YOUR_HTTPDNS_SECRET_KEY";
    }

    @Override
    public String[] getPreloadDomains() {
        return new String[0];
    }
}
