/*
 * Describes one resource by group name and index, with a fixed length and absolute path. Its path
 * and MD5 are not stored but are looked up on each call from the TGRPServiceImpl singleton, keyed
 * by tgrpName and index.
 */
package com.bytedance.hades.tgrp.impl;

import com.bytedance.hades.tgrp.api.ResInfo;

public class ResInfoImpl implements ResInfo {
    private final long dataLength;
    private final String absPath;
    final String tgrpName;
    public final int index;

    public ResInfoImpl(String tgrpName, long dataLength, String absPath, int index) {
        this.tgrpName = tgrpName;
        this.dataLength = dataLength;
        this.absPath = absPath;
        this.index = index;
    }

    public String getResPath() {
        String resPath = TGRPServiceImpl.getInstance().getResInfoResPath(tgrpName, index);
        return resPath;
    }

    public String getAbsPath() {
        return absPath;
    }

    public long getDataLength() {
        return dataLength;
    }

    public String getMd5() {
        return TGRPServiceImpl.getInstance().getResInfoMd5(tgrpName, index);
    }
}
