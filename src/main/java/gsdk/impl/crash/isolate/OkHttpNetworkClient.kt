/*
 * Provides the get and two post overrides of the superclass k using OkHttp: one GET, one POST with
 * form fields and one POST with raw bytes. Each call builds its own client and turns the URL and
 * header map into a request. It runs the request synchronously on the calling thread, reports the
 * HTTP status outcome to the crash service's configured network listener through notifyListener,
 * and returns the body text. Any exception, including a null or unparsable URL, is logged and
 * yields an empty string, and then the listener is not called.
 */
package gsdk.impl.crash.isolate

import android.util.Log
import android.util.Pair
import com.bytedance.common.utility.k
import com.bytedance.ttgame.module.crash.CrashService
import com.bytedance.ttgame.module.crash.OnNetworkClientListener
import okhttp3.FormBody
import okhttp3.Headers
import okhttp3.HttpUrl.Companion.toHttpUrlOrNull
import okhttp3.OkHttpClient
import okhttp3.Request
import okhttp3.RequestBody
import java.util.concurrent.TimeUnit

class OkHttpNetworkClient : k() {


    private val logTag = "DefaultOkHttpClient"

    override fun get(url: String?, headers: MutableMap<String, String>?, param: k.a_2?): String {
        Log.d(logTag, "request get: $url")
        // A new client is built on every call with a 100 s read limit and 60 s connect and write
        // limits; because execute() below is synchronous, the caller's thread waits out these
        // limits.
        val okHttpClient = OkHttpClient.Builder()
            .readTimeout(100, TimeUnit.SECONDS)//设置读取超时时间
            .connectTimeout(60, TimeUnit.SECONDS)//设置超时时间
            .writeTimeout(60, TimeUnit.SECONDS)//设置写的超时时间
            .build()

        var responseBody = ""

        val requestBuilder = Request.Builder()

        try {
            // A null URL, or one toHttpUrlOrNull cannot parse, makes the !! throw a
            // NullPointerException, which the catch below turns into an empty result.
            val httpBuilder = url?.toHttpUrlOrNull()!!.newBuilder()
            val request1 = requestBuilder
                .url(httpBuilder.build())
                .get()
                .headers(buildHeaders(headers))
                .build()


            okHttpClient.newCall(request1).execute().run {
                // isSuccessful is true only for status codes 200 to 299; a 404, for example,
                // reports false to the listener, yet its body is still read and returned.
                if (this.isSuccessful){
                    CrashService.getInstance().config?.networkClientListener?.let {
                        notifyListener(true, url, it)
                    }
                }else{
                    CrashService.getInstance().config?.networkClientListener?.let {
                        notifyListener(false, url, it)
                    }
                }
                // string() reads the whole body into memory and closes it; a response without a
                // body leaves the empty string.
                body?.let {
                    responseBody = it.string()
                }
            }
        }catch (throwable: Throwable){
            Log.e(logTag,"get request failed")
            throwable.printStackTrace()
        }
        return responseBody ?: ""
    }

    override fun post(url: String?, params: MutableList<Pair<String, String>>?, headers: MutableMap<String, String>?, param: k.a_2?): String {
        Log.d(logTag, "request post: $url")
        val okHttpClient = OkHttpClient.Builder()
            .readTimeout(100, TimeUnit.SECONDS)//设置读取超时时间
            .connectTimeout(60, TimeUnit.SECONDS)//设置超时时间
            .writeTimeout(60, TimeUnit.SECONDS)//设置写的超时时间
            .build()

        var responseBody = ""

        val requestBuilder = Request.Builder()

        try {
            val requestParams = url?.toHttpUrlOrNull()!!.newBuilder()
            val formBody = FormBody.Builder()
            // Pairs are form-encoded in list order; duplicate names stay separate fields, and a
            // null list sends an empty form.
            params?.forEach {
                formBody.add(it.first, it.second)
            }
            val request = requestBuilder
                .url(requestParams.build())
                .post(formBody.build())
                .headers(buildHeaders(headers))
                .build()

            okHttpClient.newCall(request).execute().run {
                if (this.isSuccessful){
                    CrashService.getInstance().config?.networkClientListener?.let {
                        notifyListener(true, url, it)
                    }
                }else{
                    CrashService.getInstance().config?.networkClientListener?.let {
                        notifyListener(false, url, it)
                    }
                }
                body?.let {
                    responseBody = it.string()
                }
            }
        }catch (throwable: Throwable){
            Log.e(logTag,"post request failed")
            throwable.printStackTrace()
        }
        return responseBody ?: ""
    }

    override fun post(url: String?, params: ByteArray?, headers: MutableMap<String, String>?, param: k.a_2?): String {
        Log.d(logTag, "request post: $url")
        val okHttpClient = OkHttpClient.Builder()
            .readTimeout(100, TimeUnit.SECONDS)//设置读取超时时间
            .connectTimeout(60, TimeUnit.SECONDS)//设置超时时间
            .writeTimeout(60, TimeUnit.SECONDS)//设置写的超时时间
            .build()

        var responseBody = ""

        val requestBuilder = Request.Builder()

        try {
            val requestParams = url?.toHttpUrlOrNull()!!.newBuilder()
            // A null media type means the body itself sets no Content-Type, so any type must come
            // from the caller's headers; a null array throws here and ends in the empty result.
            val formBody = RequestBody.create(null, params!!)
            val request = requestBuilder
                .url(requestParams.build())
                .post(formBody)
                .headers(buildHeaders(headers))
                .build()

            okHttpClient.newCall(request).execute().run {
                if (this.isSuccessful){
                    CrashService.getInstance().config?.networkClientListener?.let {
                        notifyListener(true, url, it)
                    }
                }else{
                    CrashService.getInstance().config?.networkClientListener?.let {
                        notifyListener(false, url, it)
                    }
                }
                body?.let {
                    responseBody = it.string()
                }
            }
        }catch (throwable: Throwable){
            Log.e(logTag,"post request failed")
            throwable.printStackTrace()
        }
        return responseBody ?: ""
    }

    private fun notifyListener(
        result: Boolean,
        url: String?,
        networkClientListener: OnNetworkClientListener
    ) {
        // The listener gets "success" as the string "true" or "false", plus the request URL, which
        // may be null.
        val map = HashMap<String, String?>()
        map["success"] = result.toString()
        map["url"] = url
        networkClientListener.onFinished(map)
    }

    /**
     * Copies each map entry into OkHttp headers; an entry whose value looks up as null is skipped,
     * and a null map gives empty headers.
     */
    private fun buildHeaders(headers: MutableMap<String, String>?): Headers {
        val headersBuilder = Headers.Builder()
        headers?.keys?.forEach {
            headers[it]?.let { it1 -> headersBuilder.add(it, it1) }
        }
        return headersBuilder.build()
    }
}
