package net.garrimex.common;

import android.content.Context;
import android.text.TextUtils;

import net.garrimex.config.GarriMexContext;
import net.garrimex.utils.DeviceUuidFactory;

/**
 * Process-wide login state kept in static fields; nothing here is synchronized.
 */
public abstract class SessionState {

    /**
     * Trims, then percent-encodes /, +, #, space and |, so "a b|c" becomes "a%20b%7Cc". Encoding |
     * stops a user id from adding a second separator to "deviceUuid|userId". Only values that
     * passed isValidValue reach here, so trim never sees null.
     */
    private static String escapeValue(String value) {
        return value.trim()
                .replace("/", "%2F")
                .replace("+", "%2B")
                .replace("#", "%23")
                .replace(" ", "%20")
                .replace("|", "%7C");
    }

    /** Current identity value; initialized to the device id and replaced by setIdentityValue. */
    public static String deviceId = "";

    /** Pending user ID. */
    public static String pendingUserId = "";

    /** User identity ("anonymous" after a reset). */
    public static String userIdentity = "";

    /** Display name for the user identity. */
    public static String userName = "";

    /** Session token. */
    public static String sessionToken = "";

    public static String sessionId = "";

    /** Serialized additional session attributes. */
    public static String extraInfoJson = "{}";

    /** Application key. */
    public static String appKey = "";

    /** Retry counter. */
    public static int retryCount = 0;

    /** Last recorded error message. */
    public static String lastError = "";

    public static boolean isValueChanged(String value, String userId) {
        // Compares against a freshly built value, so userId is escaped and prefixed the same way
        // before the comparison.
        return !TextUtils.equals(value, SessionState.buildIdentityValue(userId));
    }

    public static void initialize(Context context) {
        deviceId = DeviceUuidFactory.id(context);
        // deviceId is set before resetSession because resetSession leaves deviceId, pendingUserId,
        // appKey and retryCount untouched.
        pendingUserId = "";
        SessionState.resetSession();
    }

    public static void resetSession() {
        userIdentity = "anonymous";
        userName = "";
        // "-1" is one of the sentinels isValidValue rejects.
        sessionId = "-1";
        extraInfoJson = "{}";
        sessionToken = "";
        lastError = "";
    }

    /**
     * Builds the stored identity value from a raw user id.
     * When includeDeviceInIdentity is true, prefixes it with the device uuid: "deviceUuid|escapedUserId".
     * Invalid user ids yield the current deviceId value.
     */
    public static String buildIdentityValue(String userId) {
        if (SessionState.isValidValue(userId)) {
            String escaped = SessionState.escapeValue(userId);
            return AppInfo2.includeDeviceInIdentity
                    ? String.format("%s|%s", DeviceUuidFactory.id(GarriMexContext.getInstance().getContext()), escaped)
                    : escaped;
        }
        // An invalid id yields the current deviceId, so setIdentityValue called with one leaves
        // deviceId unchanged.
        return deviceId;
    }

    public static boolean isValidValue(String value) {
        // Null, empty, "0" and "-1" all count as no user.
        return !TextUtils.isEmpty(value) && !"0".equals(value) && !"-1".equals(value);
    }

    /**
     * Stores the identity value built from the given user id in deviceId.
     */
    public static void setIdentityValue(String userId) {
        deviceId = SessionState.buildIdentityValue(userId);
    }
}
