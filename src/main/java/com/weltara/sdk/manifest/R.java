package com.weltara.sdk.manifest;

public final class R
{
    private R() {
    }
}
