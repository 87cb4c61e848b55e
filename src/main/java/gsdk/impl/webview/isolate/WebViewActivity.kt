/*
 * Hosts a ByteWebFragment in a full-screen activity and registers each instance with
 * WebViewActivityManager, so the last one to finish can run the exit steps. On creation it takes
 * the orientation from the intent extras, sets window and immersive flags, inflates the layout and
 * adds the fragment unless one was restored. In a process whose name contains "webview", it marks
 * the service as detached and finishes on result code 3. On final exit there, it notifies through
 * WebAidlClient and kills its process. Back presses, activity results and permission results are
 * routed to the fragment or to helpers.
 */
package gsdk.impl.webview.isolate

import android.app.Activity
import android.content.Intent
import android.content.pm.ActivityInfo
import android.graphics.Color
import android.os.Build
import android.os.Bundle
import android.os.PersistableBundle
import android.util.Log
import android.view.View
import android.view.WindowManager
import androidx.appcompat.app.AppCompatActivity
import com.bytedance.ttgame.module.webview.ByteWebFragment
import com.bytedance.ttgame.module.webview.R
import com.bytedance.ttgame.module.webview.aidl.Command.IWebAidlResultCallback
import com.bytedance.ttgame.module.webview.api.WebViewService
import com.bytedance.ttgame.module.webview.api.common.GSDKError
import com.bytedance.ttgame.module.webview.api.util.ProcessUtils

open class WebViewActivity : AppCompatActivity() {

    private var webFragment: ByteWebFragment? = null

    private val serviceTag = "gsdk_webview_service"

    /**
     * These are values of the "orientation" extra: 1 requests sensor landscape and 2 sensor
     * portrait, while 0 (the default when the extra is missing) or any other value leaves the
     * requested orientation unchanged.
     */
    val orientationLandscape = 1
    val orientationReverse = 2

    /**
     * This is the result code that, in the webview process, makes the activity finish itself; see
     * onActivityResult.
     */
    val finishResultCode = 3

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // The activity is registered first, so the count checked in onDestroy includes this
        // instance until it is destroyed.
        WebViewActivityManager.instance.addActivity(this)

        val processName = ProcessUtils.getProcessName(this)
        if(processName.contains("webview")) {
            WebViewService.setDetachedProcess(true)
        }
        // The value is null when the intent has no extras, and then no orientation is requested.
        val orientation = intent.extras?.getInt("orientation", 0)
        if (orientation != null) {
            if (orientation == orientationLandscape) {
                requestedOrientation = ActivityInfo.SCREEN_ORIENTATION_SENSOR_LANDSCAPE
            } else if (orientation == orientationReverse) {
                requestedOrientation = ActivityInfo.SCREEN_ORIENTATION_SENSOR_PORTRAIT
            }
        }
        //调整界面布局
        applyWindowFlags()
        // This runs after applyWindowFlags, and on API 19 and above it assigns systemUiVisibility
        // outright. That replaces the visibility flags the previous call set but keeps its window
        // flags and status bar color.
        applyImmersiveMode(this, true)
        setContentView(R.layout.gsdk_webview_activity_main)
        WebViewService.prepare()
        // After a recreation the FragmentManager has already restored the fragment into the
        // container, so it is reused instead of a second one being added.
        webFragment = supportFragmentManager.findFragmentById(R.id.web_main_container) as? ByteWebFragment
        if (webFragment == null) {
            webFragment = ByteWebFragment.newFragment(intent.extras)
            supportFragmentManager.beginTransaction().also { transaction ->
                transaction.add(R.id.web_main_container, webFragment!!)
                transaction.commit()
            }
        }
        ActivityLayoutHelper.attach(this)
    }

    override fun onDestroy() {
        super.onDestroy()
        // The activity is removed before the count check, so the count covers only activities
        // still alive.
        WebViewActivityManager.instance.removeActivity(this)
        // An activity destroyed for a configuration change is not finishing, so the exit steps are
        // skipped for it.
        if (isFinishing && WebViewActivityManager.instance.getActivityCount() == 0) {
            val processName = ProcessUtils.getProcessName(this)
            if(processName.contains("webview")) {
                WebAidlClient.getInstance().notifyExit(object : IWebAidlResultCallback{
                    override fun onResult(method: String?, t: Any?) {
                        WebViewService.getGWebViewLog()?.d(serviceTag, "$method" + "done:${t?.toString()}")
                    }

                    override fun onError(method: String?, error: GSDKError?) {
                        WebViewService.getGWebViewLog()?.d(serviceTag, "$method" + "error:${error?.toString()}")
                    }
                })
                ProcessUtils.killCurrentProcess()
            }
            // The last finishing activity fires this callback once and then clears it, so a later
            // session does not invoke a stale callback.
            WebViewActivityManager.exitCallback?.onExit()
            WebViewActivityManager.exitCallback = null
        }
        webFragment = null
    }

    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)
        // Results are also passed straight to the fragment currently in the container.
        supportFragmentManager.findFragmentById(R.id.web_main_container)?.onActivityResult(requestCode, resultCode, data)
        val processName = ProcessUtils.getProcessName(this)
        if(processName.contains("webview")) {
            // In the webview process, result code 3 closes this activity as well; elsewhere the
            // code only reaches the fragment.
            if(resultCode == finishResultCode) {
                finish()
            }
        }
    }

    override fun onRequestPermissionsResult(
        requestCode: Int,
        permissions: Array<out String>,
        grantResults: IntArray
    ) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults)
        // The three strings are the messages for a file permission refused once, refused, and
        // refused permanently.
        PermissionHelper.dispatchPermissionResult(
            "gsdk_webview",
            this,
            requestCode,
            permissions,
            grantResults,
            getString(R.string.gsdk_permission_file_refused_once),
            getString(R.string.gsdk_permission_file_refused),
            getString(R.string.gsdk_permission_file_refused_permanent)
        )
    }

    override fun onBackPressed() {
        Log.d(serviceTag, "-----onBackPressed: enableWebInterceptBackPress: ${WebViewService.getInstance().enableWebInterceptBackPress()}")
        // With interception on, back never finishes the activity here; the fragment's goBack
        // decides, and nothing happens while webFragment is null.
        if (WebViewService.getInstance().enableWebInterceptBackPress()) {
            webFragment?.goBack()
        } else {
            super.onBackPressed()
        }
    }

    private fun applyWindowFlags() {
        // From API 28, content may extend into the display cutout on the short edges.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.P) {
            window.attributes.layoutInDisplayCutoutMode = WindowManager.LayoutParams.LAYOUT_IN_DISPLAY_CUTOUT_MODE_SHORT_EDGES
        }

        // Below API 19 only fullscreen and hidden navigation are set; API 23 and above get a
        // transparent status bar with dark icons; API 19 to 22 use immersive mode with a
        // translucent status bar.
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.KITKAT) {
            window.decorView.systemUiVisibility = View.SYSTEM_UI_FLAG_FULLSCREEN or View.SYSTEM_UI_FLAG_HIDE_NAVIGATION
        } else if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            window.addFlags(WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS)
            window.decorView.systemUiVisibility = View.SYSTEM_UI_FLAG_LAYOUT_STABLE or View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN
            window.decorView.systemUiVisibility =
                window.decorView.systemUiVisibility or View.SYSTEM_UI_FLAG_LIGHT_STATUS_BAR
            window.statusBarColor = Color.TRANSPARENT
        } else {
            window.decorView.systemUiVisibility = View.SYSTEM_UI_FLAG_IMMERSIVE
            window.addFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS)
        }
    }

    private fun applyImmersiveMode(activity: Activity, enable: Boolean) {
        if (enable && Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
            activity.window.decorView.systemUiVisibility = View.SYSTEM_UI_FLAG_LAYOUT_STABLE or
                    View.SYSTEM_UI_FLAG_LAYOUT_HIDE_NAVIGATION or
                    View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN or
                    View.SYSTEM_UI_FLAG_HIDE_NAVIGATION or
                    View.SYSTEM_UI_FLAG_FULLSCREEN or
                    View.SYSTEM_UI_FLAG_IMMERSIVE_STICKY
        }
    }

    /**
     * Only the two-argument overload, used for persistable activities, is overridden here, and it
     * just logs the saved bundle after the default save.
     */
    override fun onSaveInstanceState(outState: Bundle, outPersistentState: PersistableBundle) {
        super.onSaveInstanceState(outState, outPersistentState)
        Log.d(javaClass.simpleName, outState.toString())
    }

    override fun onRestoreInstanceState(savedInstanceState: Bundle) {
        super.onRestoreInstanceState(savedInstanceState)
        Log.d(javaClass.simpleName, savedInstanceState.toString())
    }
}
