package com.bytedance.ttgame.rn.model;

import java.util.List;

public class GeckoPackageResponse {
    public int code;
    public String message;
    public GeckoBundle data;

    public static class GeckoBundle {
        public String mode;
        public String gumiho_conf_level;
        public List<GeckoPackage> packages;
    }
}
