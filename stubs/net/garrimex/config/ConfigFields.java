// Stand-in part of the customer-service SDK's settings (not served): a builder of named text
// fields, printed as JSON (unset fields left off).
package net.garrimex.config;

import org.json.JSONException;
import org.json.JSONObject;

abstract class ConfigFields<B extends ConfigFields<B>> {
    private final JSONObject fields = new JSONObject();

    @SuppressWarnings("unchecked")
    B put(String key, String value) {
        try {
            fields.put(key, value);
        } catch (JSONException e) {
            throw new IllegalArgumentException(e);
        }
        return (B) this;
    }

    @Override
    public String toString() {
        return fields.toString();
    }
}
