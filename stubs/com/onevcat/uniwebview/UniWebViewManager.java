// Stand-in for the UniWebView engine plug-in's dialog registry (it ships inside the Unity
// plug-in, which no registry serves): the open dialogs by name.
package com.onevcat.uniwebview;

import java.util.HashMap;
import java.util.Map;

public class UniWebViewManager {
    private static final UniWebViewManager INSTANCE = new UniWebViewManager();
    private final Map<String, UniWebViewDialog> dialogs = new HashMap<>();

    public static UniWebViewManager getInstance() {
        return INSTANCE;
    }

    public UniWebViewDialog getUniWebViewDialog(String name) {
        return dialogs.get(name);
    }

    void add(String name, UniWebViewDialog dialog) {
        dialogs.put(name, dialog);
    }

    void remove(String name) {
        dialogs.remove(name);
    }
}
