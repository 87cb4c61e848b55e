/*
 * Hosts a web page in a fragment built on AgentWeb, with a collapsing title bar and a bottom bar
 * holding back, forward, refresh and close buttons, and adjusts the layout for notches,
 * orientation and the soft keyboard. onViewCreated wires the chrome client, the page client and
 * the buttons. It creates the WebView before setupAgentWeb loads the URL from the arguments, then
 * runs onPageFinished once on that URL. onPageFinished rejects opaque and local-file URLs and
 * turns the hide_title_bar, hide_nav_bar and orientation query parameters into titleBarVisible,
 * bottomBarVisible and the requested orientation. The keyboard listener and onConfigurationChanged
 * read those two flags and titleHeight to decide which bars to show and how tall the title is.
 */
package com.bytedance.ttgame.module.webview

import android.app.Activity
import android.content.Context
import android.content.Intent
import android.content.pm.ActivityInfo
import android.content.res.Configuration
import android.net.Uri
import android.os.Build
import android.os.Bundle
import android.util.Log
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.view.ViewParent
import android.view.WindowManager
import android.view.inputmethod.InputMethodManager
import android.webkit.WebSettings
import android.webkit.WebView
import android.widget.ImageView
import android.widget.RelativeLayout
import android.widget.TextView
import android.widget.Toast

import androidx.coordinatorlayout.widget.CoordinatorLayout
import androidx.fragment.app.Fragment

import com.bytedance.ttgame.module.webview.api.WebViewService
import com.google.android.material.appbar.AppBarLayout
import com.just.agentweb.AgentWeb
import com.just.agentweb.NestedScrollAgentWebView

import gsdk.impl.webview.isolate.ConcaveScreenUtils
import gsdk.impl.webview.isolate.DelegatingWebViewClient
import gsdk.impl.webview.isolate.FileChooserPresenter
import gsdk.impl.webview.isolate.KeyboardListener
import gsdk.impl.webview.isolate.KeyboardWatcher
import gsdk.impl.webview.isolate.PageCallback
import gsdk.impl.webview.isolate.PageEventListener
import gsdk.impl.webview.isolate.WebViewActivityManager
import gsdk.impl.webview.isolate.WebViewSettings

import org.json.JSONObject

/**
 * Acts as its own click listener, page event listener and page callback, so the buttons, the page
 * client and the chrome client all report back into this one instance.
 */
class ByteWebFragment : Fragment(), View.OnClickListener, PageEventListener, PageCallback {
    private var agentWeb: AgentWeb? = null
    /**
     * Assigned in onViewCreated; onActivityResult reads it, so a result delivered before the view
     * exists would hit an uninitialised lateinit.
     */
    private lateinit var chromeClient : GChromeClient
    private var webView: WebView? = null
    private var backButton: ImageView? = null
    private var secondBackButton: ImageView? = null

    /**
     * Replaces the title taken from the arguments with the page URL whenever it is called.
     */
    override fun onPageLoad(view: WebView?, url: String?) {
        this.view?.findViewById<TextView>(R.id.tv_title)?.text = url
    }

    private var forwardButton: ImageView? = null;
    /**
     * Natural height of the title bar, measured once in onViewCreated before any landscape
     * collapse, and used to restore the bar after it has been squeezed to 0.
     */
    private var titleHeight = 0;
    /**
     * Values accepted for the orientation query parameter; any other non-empty value falls back to
     * sensor-driven rotation in setOrientation.
     */
    private val portraitValue = "portrait"
    private val landscapeValue = "landscape"
    /**
     * Values of the hide_title_bar and hide_nav_bar query parameters. "1" hides the bar, "0" shows
     * it, and any other value leaves the current state.
     */
    private val enabledValue = "1"
    private val disabledValue = "0"
    /**
     * -1 matches no Configuration orientation constant, so the first onConfigurationChanged always
     * counts as an orientation change.
     */
    private var lastOrientation = -1;

    /**
     * Bar visibility requested by the page's URL, kept apart from the views so keyboard and
     * rotation handling only bring back bars the page did not hide.
     */
    private var titleBarVisible = true
    private var bottomBarVisible = true
    private var keyboardHelper: KeyboardWatcher? = null
    /**
     * Bottom padding used in place of the status bar height on the device matched by isPixel3XL.
     */
    private val defaultPadding = 171

    private val pageClient = object : DelegatingWebViewClient() {
        override fun onPageFinished(view: WebView, url: String?) {
            super.onPageFinished(view, url)
        }

        override fun doUpdateVisitedHistory(view: WebView?, url: String?, isReload: Boolean) {
            super.doUpdateVisitedHistory(view, url, isReload)
            Log.d("gsdk_webview_service", "---------doUpdateVisitedHistory: $url, isReload: $isReload")
            // Keeps the back and forward buttons in step with the WebView history; both start
            // disabled in onViewCreated until the first history update.
            backButton?.isEnabled = view?.canGoBack() == true
            forwardButton?.isEnabled = view?.canGoForward() == true
        }
    }

    companion object Factory {
        /**
         * Builds the fragment from an argument bundle that carries the URL, the title and the
         * open-internal flag under WebViewService keys.
         */
        fun newFragment(args: Bundle?): ByteWebFragment {
            val fragment = ByteWebFragment()
            fragment.arguments = args
            return fragment
        }
    }

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {
        return inflater.inflate(R.layout.gsdk_webview_byte_fragment, container, false)
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        chromeClient = GChromeClient().apply {
            // The file chooser presenter is kept on the chrome client so onActivityResult can pass
            // chooser results back to it.
            setChooseFilePresenter(FileChooserPresenter(activity))
            setChromeListener(this@ByteWebFragment)
        }
        pageClient.listener = this

        backButton = view.findViewById(R.id.btn_back)
        secondBackButton = view.findViewById(R.id.btn_second_back)
        // getBoolean yields false for a missing key, so this is null only when the fragment has no
        // arguments at all.
        val openInternalKey = arguments?.getBoolean(WebViewService.getByteOpenBridgeInternalKey())

        if (openInternalKey != null && openInternalKey) {
            secondBackButton?.visibility = View.VISIBLE
        }
        forwardButton = view.findViewById(R.id.btn_forward)

        view.findViewById<TextView>(R.id.tv_title)?.text = arguments?.getString(WebViewService.getByteTitleKey())
        view.findViewById<ImageView>(R.id.btn_back)?.setOnClickListener(this)
        view.findViewById<ImageView>(R.id.btn_second_back)?.setOnClickListener(this)
        view.findViewById<ImageView>(R.id.btn_back)?.isEnabled = false
        view.findViewById<ImageView>(R.id.btn_forward)?.setOnClickListener(this)
        view.findViewById<ImageView>(R.id.btn_forward)?.isEnabled = false
        view.findViewById<ImageView>(R.id.btn_refresh)?.setOnClickListener(this)
        view.findViewById<TextView>(R.id.btn_close)?.setOnClickListener(this)

        // The notch type is fetched here, before adjustStatusBarHeight asks ConcaveScreenUtils for
        // the notch height.
        ConcaveScreenUtils.getNotchType(activity)

        adjustStatusBarHeight()

        val drawable = resources.getDrawable(R.drawable.gsdk_icon_web_rollback)
        val drawablePadding = resources.getDimensionPixelSize(R.dimen.gsdk_webview_icon_padding)
        val size = resources.getDimensionPixelSize(R.dimen.gsdk_webview_icon_size)
        // setCompoundDrawables draws with the drawable's own bounds, so without these bounds the
        // close icon would have no size.
        drawable.setBounds(0, 0, size, size)
        view.findViewById<TextView>(R.id.btn_close)?.setCompoundDrawables(drawable, null, null, null)
        view.findViewById<TextView>(R.id.btn_close)?.compoundDrawablePadding = drawablePadding

        // Built on the activity context so that popups such as select dropdowns and script
        // dialogs have a window token. It must exist before setupAgentWeb, which hands it to AgentWeb.
        webView = NestedScrollAgentWebView(requireContext())

        // Must run after webView is assigned (see above) and before the keyboard listener, which
        // pads webView's parent.
        setupAgentWeb(view)

        initKeyboardListener()

        // UNSPECIFIED specs give the bar's natural height regardless of the current layout.
        // Landscape then sets its height to 0, so the size has to be taken first.
        view.findViewById<RelativeLayout>(R.id.web_title)?.measure(View.MeasureSpec.makeMeasureSpec(0, View.MeasureSpec.UNSPECIFIED), View.MeasureSpec.makeMeasureSpec(0, View.MeasureSpec.UNSPECIFIED));
        view.findViewById<RelativeLayout>(R.id.web_title)?.let { titleHeight = it.measuredHeight };

        // A fragment created in landscape gets the same collapsed title and fullscreen treatment
        // that onConfigurationChanged applies on rotation.
        if (resources.configuration != null && Configuration.ORIENTATION_LANDSCAPE == resources.configuration.orientation) {
            view.findViewById<RelativeLayout>(R.id.web_title)?.apply {
                var layoutParams = layoutParams
                layoutParams?.height = 0
                setLayoutParams(layoutParams)
            }
            enterFullscreen()
        }

        with(view.findViewById<RelativeLayout>(R.id.web_bottom)!!.layoutParams as CoordinatorLayout.LayoutParams) {
            (behavior as BottomNavigationViewBehavior).setOnScrollListener(object : BottomNavigationViewBehavior.ScrollListener {
                override fun onScroll(navigationView: View?, interactedView: View?) {
                    // Reports only at the ends of the slide. For a bar 120px tall, translationY
                    // 120 reports hidden, 0 reports shown, and 60 reports nothing.
                    if (navigationView!!.translationY >= navigationView.height) {
                        reportVisibility(false, interactedView as WebView)
                    }
                    else if (navigationView.translationY <= 0) {
                        reportVisibility(true, interactedView as WebView)
                    }
                }
            })
        }
        // Runs the URL checks and query-parameter handling on the initial URL right away, so bars
        // and orientation are set before the page finishes loading.
        onPageFinished(webView!!, arguments?.getString(WebViewService.getByteUrlKey()))
    }

    private fun adjustStatusBarHeight() {
        val view = requireView().findViewById<View>(R.id.status_bar_stub)
        val params: RelativeLayout.LayoutParams = view!!.layoutParams as RelativeLayout.LayoutParams
        // Sizes the status bar spacer to the notch height, so the title bar sits below the cutout.
        params.height = ConcaveScreenUtils.getNotchHeightPx(activity).toInt()
        view!!.layoutParams = params
    }

    override fun onPageFinished(view: WebView?, url: String?) {
        WebViewService.getInstance().webviewLogPrint("handleUrl", url, 2)
        val parsedUri = Uri.parse(url)
        // Opaque URIs such as mailto:x, file: URLs and /data/data paths are turned away; a normal
        // http(s) URL passes on to the parameter checks.
        if (parsedUri.isOpaque || url?.startsWith("/data/data") == true || url?.startsWith("file:") == true) {
            //无效的 url 直接关闭当前页面(如果返回页面存在则会返回上一页）
            if(agentWeb?.webCreator?.webView != null && agentWeb!!.webCreator.webView.canGoBack()) {
                agentWeb?.back()
            }else {
                WebViewActivityManager.instance.finishAll()
            }
            Toast.makeText(activity, getString(R.string.gsdk_webview_invalid_url), Toast.LENGTH_SHORT).show()
            return
        }

        val hideTitle = parsedUri.getQueryParameter("hide_title_bar")
        // For example, ?hide_title_bar=1&hide_nav_bar=0 collapses the title bar and shows the
        // bottom bar; a missing parameter gives null and changes nothing.
        if (enabledValue == hideTitle) {
            setTitleBarVisible(false)
        }
        else if (disabledValue == hideTitle) {
            setTitleBarVisible(true)
        }

        val hideBottom = parsedUri.getQueryParameter("hide_nav_bar")
        if (enabledValue == hideBottom) {
            setBottomBarVisible(false)
        }
        else if (disabledValue == hideBottom) {
            setBottomBarVisible(true)
        }

        val forcePortrait = parsedUri.getQueryParameter("orientation")
        // For example, orientation=landscape requests SENSOR_LANDSCAPE, while a missing parameter
        // leaves the current request unchanged.
        setOrientation(forcePortrait)
    }

    private fun reportVisibility(visibility: Boolean, interactedView: WebView?) {
        val description: JSONObject = JSONObject()
        try {
            description.put("visible", visibility)
        } catch (exception: Exception) {
            exception.printStackTrace()
        }
    }

    private fun initKeyboardListener() {
        // The watcher is given the decor view and the current orientation, and
        // onConfigurationChanged later updates it with each new orientation.
        keyboardHelper = KeyboardWatcher().apply {
            attach(
                activity?.window?.decorView,
                activity?.resources?.configuration?.orientation,
                object : KeyboardListener {
                    override fun onKeyboardShown() {
                        WebViewService.getInstance().webviewLogPrint("gsdk_webview_service", "keyboard up", 1)
                        // While the keyboard is up in landscape, each bar the page wants visible
                        // is set to GONE to free room; in portrait it stays visible.
                        if (titleBarVisible) {
                            this@ByteWebFragment.view?.findViewById<RelativeLayout>(R.id.web_title)?.apply {
                                visibility = when {
                                    activity?.resources?.configuration?.orientation == Configuration.ORIENTATION_LANDSCAPE -> View.GONE
                                    else -> View.VISIBLE
                                }
                            }
                        }
                        if (bottomBarVisible) {
                            this@ByteWebFragment.view?.findViewById<RelativeLayout>(R.id.web_bottom)?.apply {
                                visibility = when {
                                    activity?.resources?.configuration?.orientation == Configuration.ORIENTATION_LANDSCAPE -> View.GONE
                                    else -> View.VISIBLE
                                }
                            }
                        }
                        // In landscape, the WebView's parent gets bottom padding of the status bar
                        // height, or defaultPadding on the matched device. onKeyboardHidden and
                        // the portrait branch of onConfigurationChanged reset it to 0.
                        if (activity?.resources?.configuration?.orientation == Configuration.ORIENTATION_LANDSCAPE) {
                            var statusHeight = ConcaveScreenUtils.getStatusBarHeight(context)
                            if (isPixel3XL())
                                statusHeight = defaultPadding
                            // A null parent fails the cast; the exception is caught and logged,
                            // and the padding step is skipped.
                            try {
                                val parent = webView?.parent
                                (parent as ViewGroup).setPadding(0, 0, 0, statusHeight)
                            } catch (e: Exception) {
                                WebViewService.getInstance().webviewLogPrint("gsdk_webview_service", "onKeyBordUp: $e", 1)
                            }
                        }
                    }

                    override fun onKeyboardHidden() {
                        WebViewService.getInstance().webviewLogPrint("gsdk_webview_service", "keyboard down", 1)
                        // Restores only the bars the URL did not hide, so a page with
                        // hide_nav_bar=1 keeps its bottom bar gone after typing.
                        if (titleBarVisible) {
                            this@ByteWebFragment.view?.findViewById<RelativeLayout>(R.id.web_title)?.apply {
                                visibility = View.VISIBLE
                            }
                        }
                        if (bottomBarVisible) {
                            this@ByteWebFragment.view?.findViewById<RelativeLayout>(R.id.web_bottom)?.apply {
                                visibility = View.VISIBLE
                            }
                        }
                        try {
                            val parent = webView?.parent
                            (parent as ViewGroup).setPadding(0, 0, 0, 0)
                        } catch (e: Exception) {
                            WebViewService.getInstance().webviewLogPrint("gsdk_webview_service", "onKeyBordDown: $e", 1)
                        }
                    }
                }
            )
        }
    }

    override fun onDetach() {
        super.onDetach()
        // After onDestroyView has detached the watcher and cleared keyboardHelper, this ?. call
        // does nothing.
        keyboardHelper?.detach()
    }

    private fun isPixel3XL(): Boolean {
        return Build.BRAND.equals("google") && Build.MODEL.equals("Pixel 3 XL")
    }

    override fun onConfigurationChanged(newConfig: Configuration) {
        super.onConfigurationChanged(newConfig)

        // Tells the watcher about the new orientation before the layout is changed for it.
        keyboardHelper?.updateOffset(newConfig.orientation)

        if (newConfig.orientation == Configuration.ORIENTATION_LANDSCAPE) { //Horizontal
            view?.findViewById<RelativeLayout>(R.id.web_title)?.apply {
                var layoutParams = layoutParams
                layoutParams?.height = 0
                setLayoutParams(layoutParams)
            }
            enterFullscreen()
        } else { //Vertical
            exitFullscreen()
            // Restores the measured title height only if the page has not hidden the title bar;
            // otherwise it stays at 0.
            if (titleBarVisible) {
                view?.findViewById<RelativeLayout>(R.id.web_title)?.let { relativeLayout ->
                    var layoutParams = relativeLayout.layoutParams
                    layoutParams?.height = titleHeight
                    relativeLayout.setLayoutParams(layoutParams)
                }
            }

            //重置 WebView 父布局的底部 padding
            try {
                val parent = webView?.parent
                (parent as ViewGroup).setPadding(0, 0, 0, 0)
            } catch (e: Exception) {
                WebViewService.getInstance().webviewLogPrint("gsdk_webview_service", "onConfigurationChanged: $e", 1)
            }
        }

        // Only on a real orientation change does it expand the app bar without animation and slide
        // the bottom bar fully back in. It also resets the behavior's offset so later scrolling
        // starts from the shown position.
        if (bottomBarVisible && newConfig.orientation != lastOrientation) {
            requireView().findViewById<AppBarLayout>(R.id.web_title_container)!!.setExpanded(true, false)

            var bottomNavigationView: RelativeLayout = requireView().findViewById(R.id.web_bottom)!!
            bottomNavigationView.translationY = 0F
            with(requireView().findViewById<RelativeLayout>(R.id.web_bottom)?.layoutParams as CoordinatorLayout.LayoutParams) {
                (behavior as BottomNavigationViewBehavior).resetOffset()
            }
        }

        lastOrientation = newConfig.orientation
    }

    private fun enterFullscreen() {
        val activity = activity ?: return
        val window = activity.window
        var params = window.attributes
        // Adds FLAG_FULLSCREEN to the existing window flags rather than replacing them, then lets
        // ConcaveScreenUtils apply its notch-specific fullscreen setup.
        params.flags = params.flags or WindowManager.LayoutParams.FLAG_FULLSCREEN
        window.attributes = params

        ConcaveScreenUtils.setNotchFullscreen(activity.window)

        // From Android P, SHORT_EDGES lets the window draw into the display cutout in landscape.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.P) {
            val window = activity.window
            var params = window.attributes
            params.layoutInDisplayCutoutMode =
                    WindowManager.LayoutParams.LAYOUT_IN_DISPLAY_CUTOUT_MODE_SHORT_EDGES
            window.attributes = params
        }
    }

    private fun exitFullscreen() {
        // Clears only FLAG_FULLSCREEN; the cutout mode set in enterFullscreen is left unchanged.
        activity?.window?.clearFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN)
    }

    override fun onActivityCreated(savedInstanceState: Bundle?) {
        super.onActivityCreated(savedInstanceState)
    }

    override fun onResume() {
        agentWeb?.webLifeCycle?.onResume()
        if (webView == null)
            // Picks the WebView back up from AgentWeb if the field has been cleared.
            webView = agentWeb?.webCreator?.webView
        super.onResume()
    }

    override fun onPause() {
        webView?.onPause()
        super.onPause()
        // Hides the soft keyboard after pausing, so it does not stay open over whatever screen
        // comes next.
        hideKeyboard(activity)
    }

    override fun onDestroy() {
        super.onDestroy()
    }

    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)
        // Passes results from the chooser activity started by the page's file input back to the
        // presenter, which finishes the pending choice.
        chromeClient.chooseFilePresenter?.dispatchActivityResult(requestCode, resultCode, data)
    }

    private fun setupAgentWeb(customWebView: View) {
        val params = CoordinatorLayout.LayoutParams(
            CoordinatorLayout.LayoutParams.MATCH_PARENT, CoordinatorLayout.LayoutParams.MATCH_PARENT
        )
        // ScrollingViewBehavior makes the web content scroll under the AppBarLayout, so the title
        // bar collapses and expands with the page.
        params.behavior = AppBarLayout.ScrollingViewBehavior()

        val webURL = arguments?.getString(WebViewService.getByteUrlKey())
        // Inserts the prebuilt WebView at index 1 of web_root and loads the URL from the arguments
        // through the custom page and chrome clients. A null URL is passed on unchanged.
        agentWeb = AgentWeb.with(this)
            .setAgentWebParent(customWebView.findViewById<CoordinatorLayout>(R.id.web_root), 1, params)
            .useDefaultIndicator()
            .setWebView(webView)
            .setWebViewClient(pageClient)
            .setAgentWebWebSettings(WebViewSettings.createSettings())
            .setWebChromeClient(chromeClient)
            .closeWebViewClientHelper()
            .createAgentWeb()
            .ready()
            .go(webURL)
        enableWebDebugging()
        allowMixedContent()
    }


    private fun enableWebDebugging() {
        // WebView.setWebContentsDebuggingEnabled is static, so once enabled it applies to every
        // WebView in the process, not just this one.
        if (WebViewService.getInstance().isDebug() && Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
            WebView.setWebContentsDebuggingEnabled(true)
        }
    }

    private fun allowMixedContent() {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            // Compatibility mode lets an https page load some http subresources, such as images,
            // while other insecure content stays blocked.
            agentWeb?.webCreator?.webView?.settings?.mixedContentMode = WebSettings.MIXED_CONTENT_COMPATIBILITY_MODE
        }
    }

    override fun onClick(v: View) {
        // Matches the clicked view against the current layout's views by equality. Back walks
        // history, while the second back button finishes only the host activity and close finishes
        // every activity that WebViewActivityManager tracks.
        when (v) {
            view?.findViewById<ImageView>(R.id.btn_back) -> goBack()
            view?.findViewById<ImageView>(R.id.btn_forward) ->
                if (agentWeb?.webCreator?.webView?.canGoForward() == true) {
                    agentWeb?.webCreator?.webView?.goForward()
                }
            view?.findViewById<ImageView>(R.id.btn_refresh) ->
                agentWeb?.webCreator?.webView?.reload()
            view?.findViewById<TextView>(R.id.btn_close) ->
                WebViewActivityManager.instance.finishAll()
            view?.findViewById<ImageView>(R.id.btn_second_back) ->
                activity?.finish()
        }
    }

    /**
     * Goes back in page history when there is any; otherwise it finishes the host activity.
     */
    fun goBack() {
        if(webView != null && webView!!.canGoBack()) {
            agentWeb?.back()
        }else {
            requireActivity()!!.finish()
        }
    }

    override fun onDestroyView() {
        // Detaches the WebView from its parent before AgentWeb destroys it, so the destroyed view
        // is no longer in the fragment's layout.
        webView?.let {
            val parent: ViewParent? = it.parent
            if (parent != null) {
                (parent as ViewGroup).removeView(it)
            }
        }

        agentWeb?.webLifeCycle?.onDestroy()
        webView = null
        keyboardHelper?.detach()
        // Clearing the watcher here leaves nothing to detach later in onDetach.
        keyboardHelper = null
        super.onDestroyView()
    }

    fun setBottomBarVisible(visible: Boolean) {
        bottomBarVisible = visible
        // Uses requireView, so calling this once the view is destroyed throws instead of doing
        // nothing.
        requireView().findViewById<RelativeLayout>(R.id.web_bottom)!!.visibility = if (visible) View.VISIBLE else View.GONE
    }

    fun setTitleBarVisible(visible: Boolean) {
        titleBarVisible = visible
        view?.findViewById<RelativeLayout>(R.id.web_title)?.let { relativeLayout ->
            var layoutParams = relativeLayout.layoutParams
            // Hides the title by setting its height to 0 rather than changing its visibility,
            // which leaves visibility free for the keyboard handling.
            layoutParams?.height = if (visible) titleHeight else 0
            relativeLayout.setLayoutParams(layoutParams)
        }
    }

    fun setOrientation(userSetting: String?) {
        if (userSetting.isNullOrEmpty())
            return

        // SENSOR variants still follow the device sensor within the chosen orientation, so
        // portrait can rotate to reverse portrait.
        activity?.requestedOrientation = when {
            userSetting == portraitValue -> ActivityInfo.SCREEN_ORIENTATION_SENSOR_PORTRAIT
            userSetting == landscapeValue -> ActivityInfo.SCREEN_ORIENTATION_SENSOR_LANDSCAPE
            else -> ActivityInfo.SCREEN_ORIENTATION_SENSOR
        }
    }

    private fun hideKeyboard(activity: Activity?) {
        // Acts only when the activity has a focused view, and uses the fragment view's window
        // token to close the keyboard.
        if (activity != null && null != activity.currentFocus) {
            val inputMethodManager =
                activity.getSystemService(Context.INPUT_METHOD_SERVICE) as InputMethodManager
            inputMethodManager.hideSoftInputFromWindow(
                view?.windowToken,
                InputMethodManager.HIDE_NOT_ALWAYS
            )
        }
    }

    override fun onProgress(newProgress: Int) {
    }
}
