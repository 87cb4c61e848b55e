/*
 * Builds a request-intercepting engine from a JSON config and from the app id, channel and URL
 * patterns a subclass supplies, then answers WebView requests through it. init must run before
 * interceptRequest. When the config disables the feature, or init has not built the engine,
 * interceptRequest returns null.
 */
package com.bytedance.ttgame.gamelive.gecko

import android.content.Context
import android.net.Uri
import android.webkit.WebResourceResponse
import android.webkit.WebView
import com.bytedance.falconx.f
import com.bytedance.falconx.g_2
import com.bytedance.ttgame.gamelive.framework.depend.GeckoDepend
import java.io.File
import java.util.regex.Pattern
import org.json.JSONObject

abstract class BaseGeckoLoader : GeckoDepend {

    private var engine: f? = null

    private var enabled = true

    private lateinit var geckoConfig : JSONObject

    override fun init(context: Context) {
        val appId = getAppId()
        val defaultCache = mutableListOf<Uri>()
        val bundle = Uri.fromFile(File(context.filesDir, "bundles"))
        defaultCache.add(bundle)

        val channel = getChannel()

        // get config json info
        geckoConfig = getGeckoConfig()
        val rules = parsePatterns(geckoConfig)
        // parse access key
        val accessKey = getAccessKey(geckoConfig)
        val cacheDir = collectCacheDirs(context, geckoConfig)

        // A missing enable key counts as 1, so only an explicit other value, such as 0, turns the
        // engine off.
        enabled = geckoConfig.optInt("enable" , 1) == 1

        if(enabled){
            // The access key falls back to the app id when access_key is missing or empty. The
            // default bundles directory is used only when cache_dir is present but empty, because
            // collectCacheDirs already supplies it when the array is absent.
            val config = g_2.a_2(context)
                .e("CN")
                .b("gecko.example")
                .c(if(!accessKey.isNullOrEmpty()) accessKey else appId)
                .a(rules)
                .b(if(cacheDir.isNotEmpty()) cacheDir else defaultCache)
                .d(channel)
                .a()

            engine = f(config)
        }
    }


    override fun interceptRequest(view: WebView?, url: String?): WebResourceResponse? {
        if(!enabled) return null
        return engine?.a(view, url)
    }

    // get pattern config from json
    abstract fun parsePatterns(json: JSONObject) : MutableList<Pattern>


    /**
     * Each cache_dir entry is resolved under filesDir, so ["a","b"] gives filesDir/a and
     * filesDir/b; an entry that throws is skipped after its stack trace is printed.
     */
    private fun collectCacheDirs(context: Context, json : JSONObject): MutableList<Uri> {
        val dirs = mutableListOf<Uri>()
        val cacheDir = json.optJSONArray("cache_dir")
        if(cacheDir != null){
            for(i in 0 until cacheDir.length()){
                try {
                    val dir = Uri.fromFile(File(context.filesDir, cacheDir.optString(i)))
                    dirs.add(dir)
                }catch(e : Throwable){
                    e.printStackTrace()
                }
            }
        }else{
            val bundle = Uri.fromFile(File(context.filesDir, "bundles"))
            dirs.add(bundle)
        }
        return dirs
    }

    abstract fun getChannel(): String

    /**
     * optString returns an empty string when the key is absent, which triggers the app id fallback
     * in init.
     */
    private fun getAccessKey(json : JSONObject) : String {
        return json.optString("access_key")
    }

    abstract fun getAppId(): String

    abstract fun getGeckoConfig(): JSONObject
}
