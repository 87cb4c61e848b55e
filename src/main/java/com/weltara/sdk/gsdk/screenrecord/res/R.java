package com.weltara.sdk.gsdk.screenrecord.res;

public final class R
{
    private R() {
    }
}
