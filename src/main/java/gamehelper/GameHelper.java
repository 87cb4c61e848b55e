/*
 * Sends performance hints to a system game service as numbered commands through GameTurboSdk, most
 * of them with a small JSON payload. Constructing an instance initialises the SDK and fetches the
 * GameTurboManager. Every public hint first calls isSupported, which checks system properties and
 * keeps a positive answer in a static flag. On unsupported systems the hints return silently, and
 * JSON errors are logged rather than thrown.
 */
package gamehelper;

import core.game.turbo.GameTurboManager;
import core.game.turbo.GameTurboSdk;
import android.util.Log;

import org.json.JSONException;
import org.json.JSONObject;

public class GameHelper {
    public GameTurboManager hardware;
    /**
     * Static, so every instance shares these flags. Each construction resets supported to false
     * and overwrites initialized with the SDK's init result.
     */
    public static boolean initialized = false;
    public static boolean supported = false;
    public static volatile GameHelper instance;

    public GameHelper() {
        supported = false;
        initialized = GameTurboSdk.init();
        hardware = GameTurboManager.getInstance();
    }

    public final boolean isSupported() {
        // Once true, the answer is reused and the property lookups are skipped until a new
        // instance resets the flag.
        if (supported) {
            return true;
        }
        // The system counts as supported when at least one of the three properties is present. It
        // is rejected only when all three lookups return null, and that false result is not
        // cached, so the next call queries the properties again.
        if (GameTurboSdk.getProperty("ro.miui.ui.version.code", null) == null && GameTurboSdk.getProperty("ro.miui.ui.version.name", null) == null && GameTurboSdk.getProperty("ro.miui.internal.storage", null) == null) {
            supported = false;
            Log.e("GameHelper", "the system dont support the game sdk");
            return supported;
        }
        supported = true;
        return supported;
    }

    public void hintHeavyScene(boolean bl, int n) {
        if (!this.isSupported()) {
            return;
        }
        // For example, hintHeavyScene(true, 5000) sends command 21 with
        // {"start":true,"timeout":5000}. The timeout is passed through unchecked.
        JSONObject jSONObject = new JSONObject();
        try {
            jSONObject.put("start", bl);
            jSONObject.put("timeout", n);
            GameTurboSdk.sendCommand(21, jSONObject.toString());
            return;
        }
        catch (JSONException jSONException) {
            Log.e("GameHelper", "hint heavy scene failed");
            return;
        }
    }

    public void hintLightScene(boolean bl, int n) {
        if (!this.isSupported()) {
            return;
        }
        // Builds the same start/timeout payload as the heavy-scene hint but sends it as command
        // 20.
        JSONObject jSONObject = new JSONObject();
        try {
            jSONObject.put("start", bl);
            jSONObject.put("timeout", n);
            GameTurboSdk.sendCommand(20, jSONObject.toString());
            return;
        }
        catch (JSONException jSONException) {
            Log.e("GameHelper", "hint light scene failed");
            return;
        }
    }

    public void sendGameInfo(String string) {
        if (!this.isSupported()) {
            return;
        }
        // An empty string is logged and dropped. A null string throws NullPointerException at this
        // length call.
        if (string.length() == 0) {
            Log.e("GameHelper", "the game info cant be empty");
            return;
        }
        // The string is sent as given, without the JSON wrapping the other hints use.
        GameTurboSdk.sendCommand(1, string);
    }

    public void tagThread(HardwareType hardwareType, PerformanceLevel performanceLevel) {
        if (!this.isSupported()) {
            return;
        }
        JSONObject jSONObject = new JSONObject();
        try {
            // The enum codes are sent, not the names: tagging GPU at LEVEL_MID sends
            // {"hardware":2,"level":1} as command 17. A null argument throws NullPointerException
            // before anything is sent.
            jSONObject.put("hardware", hardwareType.code);
            jSONObject.put("level", performanceLevel.level);
            GameTurboSdk.sendCommand(17, jSONObject.toString());
            return;
        }
        catch (JSONException jSONException) {
            Log.e("GameHelper", "tag thread failed");
            return;
        }
    }

    /**
     * Boosts the CPU for timeout ms (command 18) or ends the boost (command 19).
     */
    public void setCpuBoost(boolean start, int timeout) {
        boost(HardwareType.CPU, start, timeout);
    }

    /**
     * The GPU counterpart of setCpuBoost sends hardware code 2 under the same commands 18 and 19.
     */
    public void setGpuBoost(boolean start, int timeout) {
        boost(HardwareType.GPU, start, timeout);
    }

    /**
     * Shared by setCpuBoost and setGpuBoost, which differ only in the hardware code they pass.
     */
    private void boost(HardwareType hardwareType, boolean start, int timeout) {
        if (!this.isSupported()) {
            return;
        }
        JSONObject jSONObject = new JSONObject();
        try {
            jSONObject.put("hardware", hardwareType.code);
            // Only a start carries level and timeout. setCpuBoost(true, 3000) sends command 18
            // with hardware 1, level 2 (LEVEL_HIGH) and timeout 3000, while setCpuBoost(false,
            // 3000) sends command 19 with hardware 1 alone and ignores the timeout.
            if (start) {
                jSONObject.put("level", PerformanceLevel.LEVEL_HIGH.level);
                jSONObject.put("timeout", timeout);
            }
            GameTurboSdk.sendCommand(start ? 18 : 19, jSONObject.toString());
        }
        catch (JSONException jSONException) {
            Log.e("GameHelper", "boost failed");
        }
    }
}
