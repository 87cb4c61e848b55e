// Stand-in for the Xiaomi game turbo SDK (a device's own service): the device's system
// properties and the commands sent to the game service.
package core.game.turbo;

import android.util.Log;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class GameTurboSdk {
    private static final Map<String, String> properties = new HashMap<>();
    public static final List<String> commands = new ArrayList<>();

    public static boolean init() {
        return true;
    }

    public static synchronized String getProperty(String key, String def) {
        String value = properties.get(key);
        return value != null ? value : def;
    }

    /** The device's system property, as its build sets it. */
    public static synchronized void setProperty(String key, String value) {
        properties.put(key, value);
    }

    public static synchronized void sendCommand(int command, String data) {
        commands.add(command + " " + data);
        Log.d("GameTurboSdk", "command " + command + " " + data);
    }
}
