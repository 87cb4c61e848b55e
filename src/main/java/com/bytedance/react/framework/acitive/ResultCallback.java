package com.bytedance.react.framework.acitive;

import java.util.List;

public interface ResultCallback {
    void onsucess(List<String> list);

    void onfail(String errmessage);
}
