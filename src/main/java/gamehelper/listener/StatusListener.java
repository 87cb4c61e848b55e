/*
 * An abstract StatusCallback that leaves onStatus(int) to its subclasses.
 */
package gamehelper.listener;

import core.game.turbo.callback.StatusCallback;

public abstract class StatusListener implements StatusCallback {
    public abstract void onStatus(int i);
}
