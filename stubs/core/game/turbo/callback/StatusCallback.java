// Stand-in for the Xiaomi game turbo SDK (a device's own service): thermal status listener.
package core.game.turbo.callback;

import turbo.service.listener.EventListener;

public interface StatusCallback extends EventListener {
    void onStatus(int status);
}
