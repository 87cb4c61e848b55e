/*
 * Requests the users.get method with fixed name and photo fields at API version 5.131 and returns
 * the raw response text. Any exception is logged and yields null.
 */
package com.weltara.sdk;

import android.util.Log;

import com.vk.api.sdk.VKApiManager;
import com.vk.api.sdk.VKApiResponseParser;
import com.vk.api.sdk.VKMethodCall;
import com.vk.api.sdk.internal.ApiCommand;

public class VKUserCommand extends ApiCommand<String> {
    /**
     * Hands back the response unchanged, so callers get the raw text, not a parsed object.
     */
    private class ResponseApiParser implements VKApiResponseParser<String> {
        @Override
        public String parse(String response) {
            return response;
        }
    }

    @Override
    protected String onExecute(VKApiManager manager) {
        try {
            String data = manager.execute(new VKMethodCall.Builder()
                    .method("users.get")
                    .args("fields", "id,first_name,last_name,photo_big,photo_max,photo_medium,photo,photo_max_orig")
                    .version("5.131")
                    .build(), new ResponseApiParser());
            return data;
        } catch (Exception ex) {
            Log.e("SDKVK", "onExecute, Exception: " + ex.toString());
        }
        // Reached only after a caught exception, so callers must handle null.
        return null;
    }
}
