// Stand-in for the Xiaomi game turbo SDK (a device's own service): the shared event registry.
package core.game.turbo;

import turbo.service.EventRegistry;

public class GameTurboManager extends EventRegistry {
    private static GameTurboManager instance;

    public static synchronized GameTurboManager getInstance() {
        if (instance == null) {
            instance = new GameTurboManager();
        }
        return instance;
    }
}
