package com.privotix.common.network.http;

public final class R {
    private R() {
    }

    public static final class raw {

        public static int isrg_root_x1 = 2131623939;

        private raw() {
        }
    }
}
