/*
 * A callback stub holding the GameServiceHelperV2 whose marker ToTgpaCallbackStub.onTransact reads
 * when an overheat report arrives.
 */
package selvilio.service;

import selvilio.aidl.ToTgpaCallback.ToTgpaCallbackStub;

public class GameServiceHelper2Callback extends ToTgpaCallbackStub {
    public final GameServiceHelperV2 helper;

    public GameServiceHelper2Callback(GameServiceHelperV2 helper) {
        this.helper = helper;
    }
}
