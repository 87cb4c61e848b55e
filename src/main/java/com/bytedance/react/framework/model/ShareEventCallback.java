package com.bytedance.react.framework.model;

import java.util.HashMap;

public interface ShareEventCallback {
    void onShareResultEvent(HashMap<String, Object> result);
}
