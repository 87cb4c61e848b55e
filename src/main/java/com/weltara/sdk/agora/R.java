package com.weltara.sdk.agora;

public final class R {
    private R() {
    }
}
