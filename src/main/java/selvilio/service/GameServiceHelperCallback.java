/*
 * A callback stub that keeps a final reference to the GameServiceHelper passed at construction.
 */
package selvilio.service;

import ralvetia.ipc.TgpaCallback.TgpaCallbackStub;

public class GameServiceHelperCallback extends TgpaCallbackStub {
    public final GameServiceHelper helper;

    public GameServiceHelperCallback(GameServiceHelper helper) {
        this.helper = helper;
    }
}
