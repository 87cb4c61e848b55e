/*
 * Web view activity that attaches a localized, AppCompat-themed base context, runs an injection
 * check before the parent's creation, and caches looked-up views by id until cleared.
 */
package com.bytedance.ttgame.module.webview

import android.content.Context
import android.os.Bundle
import android.view.View
import com.bytedance.ttgame.module.webview.api.util.Aabutil
import gsdk.impl.webview.isolate.LanguageUtils
import gsdk.impl.webview.isolate.WebViewActivity

class MainByteWebActivity : WebViewActivity() {
    private var cachedViews: HashMap<Int, View?>? = null

    override fun attachBaseContext(newBase: Context) {
        val  contextInLpm = LanguageUtils.getLocalizedContext(newBase)

        // Wrap the localized context in an AppCompat theme that keeps its configuration
        val config = LocalizedThemeWrapper(contextInLpm.resources.configuration
            ,contextInLpm,
            contextInLpm,R.style.Base_Theme_AppCompat_Empty)
        super.attachBaseContext(config)
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        // Runs before super.onCreate, so the check happens ahead of the parent's own setup.
        Aabutil.checkInject(this)
        super.onCreate(savedInstanceState)
    }

    fun getCachedView(id:Int): View? {
        if (cachedViews==null){
            cachedViews = HashMap<Int, View?>()
        }
        // A stored null counts as a miss, so an id with no matching view is looked up again on
        // every call.
        var view:View? = cachedViews!!.get(id)
        if (view==null){
            view = findViewById(id)
            cachedViews!!.set(id,view)
        }
        return view
    }

    fun clearViewCache(){
        cachedViews?.clear()
    }
}
