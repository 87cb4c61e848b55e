/*
 * Fetches a remote settings document over HTTP and returns only its "game_turbo" entry as a
 * JSONObject, or null on any failure. fetch builds a fresh OkHttp client on each call and picks a
 * host from the region code via getBaseUrl. It then sends a GET with the aid and device_id query
 * parameters and parses the body with Gson into SettingsResponseData. Only a response whose
 * message matches "success" ignoring case produces a result.
 */
package com.bytedance.frameworks.gpm.selvilio.config

import android.util.Log
import com.bytedance.frameworks.gpm.selvilio.IConfigRequest
import com.google.gson.Gson
import java.util.concurrent.TimeUnit
import okhttp3.HttpUrl.Companion.toHttpUrlOrNull
import okhttp3.OkHttpClient
import okhttp3.Request
import org.json.JSONObject

class CloudRequest(private val serverRegion: Int, private val aid: String, private val deviceId: String) :
    IConfigRequest {


    /**
     * Runs the call synchronously with execute, so the caller is blocked for up to the configured
     * timeouts. Every exception, including a malformed URL or a network error, is caught and
     * logged, leaving the result null.
     */
    override fun fetch(): JSONObject? {

        val builder: OkHttpClient.Builder

        builder = OkHttpClient.Builder()
            .readTimeout(100, TimeUnit.SECONDS)
            .connectTimeout(60, TimeUnit.SECONDS)
            .writeTimeout(60, TimeUnit.SECONDS)

        val client = builder.build()
        val requestBuilder = Request.Builder()


        var rsp: JSONObject? = null
        try {
            val baseUrl = getBaseUrl()
            // An unknown region code gives an empty base, so no request is sent and null is
            // returned.
            if (baseUrl.isNotEmpty()) {
                val builder = "${baseUrl}service/settings/v3/".toHttpUrlOrNull()!!
                    .newBuilder()
                builder.addQueryParameter("aid", aid)
                builder.addQueryParameter("device_id", deviceId)
                val response =
                    client.newCall(
                        requestBuilder.url(builder.build())
                            .addHeader("Content-Type", "application/json")
                            .get().build()
                    )
                        .execute()
                val data = Gson().fromJson(
                    response.body?.string(),
                    SettingsResponseData::class.java
                )
                if (data != null && data.isSuccess) {
                    // The entry, which Gson decoded as an untyped value, is written back to JSON
                    // text and reparsed so the caller gets an org.json object. An entry that is
                    // not a JSON object makes the JSONObject constructor throw, and the catch
                    // turns that into null.
                    data.data?.settings?.get("game_turbo")?.let {
                        rsp = JSONObject(Gson().toJson(it))
                    }
                }
            }else{
                Log.e("selvilio", "base url empty")
            }
        } catch (e: Throwable) {
            Log.e("selvilio", "fail to request ${e}")
        }
        return rsp
    }

    private  fun getBaseUrl(): String {
        // Region codes 10 and 20 each map to their own host, ending in a slash so the settings
        // path can be appended; any other value yields an empty string.
        return when (serverRegion) {
            10 -> "https://gsdk-sg.bytegsdk.com/"
            20 -> "https://gsdk-va.bytegsdk.com/"
            else -> ""
        }

    }
}
