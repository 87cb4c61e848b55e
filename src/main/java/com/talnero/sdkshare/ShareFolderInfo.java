package com.talnero.sdkshare;

import android.os.Parcel;
import android.os.Parcelable;

import java.util.ArrayList;
import java.util.List;

/**
 * One shared folder: its path, how many files it holds, their names (filled page by page on the
 * receiving side), the content URI they are read under and the folder-info version.
 */
public class ShareFolderInfo implements Parcelable {
    private final String folderPath;
    private final int type;
    private final long fileCount;
    private final List<String> fileList;
    private final String baseUri;
    private final int version;

    public ShareFolderInfo(String folderPath, int type, long fileCount, List<String> fileList, String baseUri, int version) {
        this.folderPath = folderPath;
        this.type = type;
        this.fileCount = fileCount;
        this.fileList = fileList;
        this.baseUri = baseUri;
        this.version = version;
    }

    public ShareFolderInfo(String folderPath, List<String> fileList, String baseUri, int version) {
        this(folderPath, 0, fileList.size(), fileList, baseUri, version);
    }

    public String getFolderPath() {
        return folderPath;
    }

    public long getFileCount() {
        return fileCount;
    }

    public List<String> getFileList() {
        return fileList;
    }

    public String getBaseUri() {
        return baseUri;
    }

    public int getVersion() {
        return version;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(folderPath);
        dest.writeInt(type);
        dest.writeLong(fileCount);
        dest.writeStringList(fileList);
        dest.writeString(baseUri);
        dest.writeInt(version);
    }

    @Override
    public int describeContents() {
        return 0;
    }

    public static final Creator<ShareFolderInfo> CREATOR = new Creator<ShareFolderInfo>() {
        @Override
        public ShareFolderInfo createFromParcel(Parcel in) {
            String folderPath = in.readString();
            int type = in.readInt();
            long fileCount = in.readLong();
            List<String> fileList = new ArrayList<String>();
            in.readStringList(fileList);
            return new ShareFolderInfo(folderPath, type, fileCount, fileList, in.readString(), in.readInt());
        }

        @Override
        public ShareFolderInfo[] newArray(int size) {
            return new ShareFolderInfo[size];
        }
    };
}
