package com.bytedance.ttgame.gamelive.framework.network;

import android.os.Parcel;
import android.os.Parcelable;

import java.util.HashMap;
import java.util.Map;

/**
 * Raw HTTP result: status code, response headers and body bytes. Parcelable, so it can come back
 * from the main process over IPCNetworkCallback.
 */
public class HttpResponse implements Parcelable {

    private final int statusCode;
    private final Map<String, String> headers;
    private final byte[] responseBytes;

    public HttpResponse(int statusCode, Map<String, String> headers, byte[] responseBytes) {
        this.statusCode = statusCode;
        this.headers = headers != null ? headers : new HashMap<>();
        this.responseBytes = responseBytes != null ? responseBytes : new byte[0];
    }

    protected HttpResponse(Parcel in) {
        statusCode = in.readInt();
        headers = new HashMap<>();
        in.readMap(headers, String.class.getClassLoader());
        responseBytes = in.createByteArray();
    }

    public int getStatusCode() {
        return statusCode;
    }

    public Map<String, String> getHeaders() {
        return headers;
    }

    public byte[] getResponseBytes() {
        return responseBytes;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeInt(statusCode);
        dest.writeMap(headers);
        dest.writeByteArray(responseBytes);
    }

    @Override
    public int describeContents() {
        return 0;
    }

    public static final Creator<HttpResponse> CREATOR = new Creator<HttpResponse>() {
        @Override
        public HttpResponse createFromParcel(Parcel in) {
            return new HttpResponse(in);
        }

        @Override
        public HttpResponse[] newArray(int size) {
            return new HttpResponse[size];
        }
    };
}
