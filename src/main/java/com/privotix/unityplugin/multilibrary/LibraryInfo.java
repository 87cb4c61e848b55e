/*
 * Holds one manifest entry: a relative file name, its expected MD5 text and an integer load
 * priority, all fixed at construction.
 */
package com.privotix.unityplugin.multilibrary;

public class LibraryInfo {

    private String mName;
    private String mMD5;
    private int mPriority;

    // 构造函数
    public LibraryInfo(String name, String md5, int priority) {
        this.mName = name;
        this.mMD5 = md5;
        this.mPriority = priority;
    }

    public String getName() {
        return mName;
    }

    public String getMD5() {
        return mMD5;
    }

    public int getPriority() {
        return mPriority;
    }

}
