package com.bytedance.android.monitorV2.i.a;

/**
 * Stand-in (hybrid monitor SDK): the app config of the monitor, made by its builder a_2
 * (a app key, b host, c channel, d aid, e version name, f version code, g install id, h device id,
 * i user id).
 */
public final class c_2 {

    public final String[] values;

    private c_2(String[] values) {
        this.values = values;
    }

    public static final class a_2 {
        private final String[] values = new String[9];

        public a_2 a(String appKey) { values[0] = appKey; return this; }

        public a_2 b(String host) { values[1] = host; return this; }

        public a_2 c(String channel) { values[2] = channel; return this; }

        public a_2 d(String aid) { values[3] = aid; return this; }

        public a_2 e(String versionName) { values[4] = versionName; return this; }

        public a_2 f(String versionCode) { values[5] = versionCode; return this; }

        public a_2 g(String installId) { values[6] = installId; return this; }

        public a_2 h(String deviceId) { values[7] = deviceId; return this; }

        public a_2 i(String userId) { values[8] = userId; return this; }

        public c_2 a() {
            return new c_2(values.clone());
        }
    }
}
