/*
 * Sets up Andromeda-based IPC between the app's processes and hands out typed proxies to remote
 * AIDL services. init picks a registration set by process. The main process publishes the
 * floating, network, report-interceptor, player-event and app-log services. Any other process
 * publishes the global-params and settings sync services. getService is the lookup side: it turns
 * the remote binder for an interface into a proxy through the interface's generated
 * Stub.asInterface, and caches that reflected method per interface.
 */
package com.bytedance.ttgame.gamelive.player.webview.ipc

import android.content.Context
import android.os.IBinder
import android.os.IInterface
import android.util.LruCache
import com.bytedance.ttgame.gamelive.framework.IGlobalParamsSync
import com.bytedance.ttgame.gamelive.framework.ISettingsSync
import com.bytedance.ttgame.gamelive.framework.util.ProcessUtils2
import com.bytedance.ttgame.gamelive.player.webview.GlobalParamsSyncService
import com.bytedance.ttgame.gamelive.player.webview.IIPCReportInterceptor
import com.bytedance.ttgame.gamelive.player.webview.IPCReportInterceptor
import com.bytedance.ttgame.gamelive.player.webview.SettingsSyncService
import com.bytedance.ttgame.gamelive.player.webview.floating.FloatingMainService
import com.bytedance.ttgame.gamelive.player.webview.floating.IFloatingMainService
import com.bytedance.ttgame.gamelive.player.webview.ipc.subprocess.IIPCAppLogDepend
import com.bytedance.ttgame.gamelive.player.webview.ipc.subprocess.IPCAppLogDepend
import com.bytedance.ttgame.gamelive.player.webview.listener.IPlayerEventDispatcher
import com.bytedance.ttgame.gamelive.player.webview.listener.PlayerEventDispatchService
import com.bytedance.ttgame.gamelive.player.webview.network.INetworkMainService
import com.bytedance.ttgame.gamelive.player.webview.network.NetworkMainService
import org.qiyi.video.svg.Andromeda
import java.lang.reflect.Method

object IpcServiceManager {

    /**
     * Keyed by the AIDL interface class and holds up to 10 asInterface methods, so a miss costs
     * only one reflective lookup before the method is cached again.
     */
    private val methodCache = LruCache<Class<*>, Method>(10)

    // 注册服务代理
    private val floatingServices: Map<Class<out IInterface>, () -> IBinder> = mapOf(
        IFloatingMainService::class.java to { FloatingMainService() },
        INetworkMainService::class.java to { NetworkMainService() },
        IIPCReportInterceptor::class.java to { IPCReportInterceptor() },
        IPlayerEventDispatcher::class.java to { PlayerEventDispatchService() },
        // 主进程提供didaid数据代理
        IIPCAppLogDepend::class.java to { IPCAppLogDepend() }
    )

    // 注册服务代理
    private val syncServices: Map<Class<out IInterface>, () -> IBinder> = mapOf(
        IGlobalParamsSync::class.java to { GlobalParamsSyncService() },
        ISettingsSync::class.java to { SettingsSyncService() }
    )

    private const val TAG = "IPCServiceManager"

    /**
     * Call this before getService in each process; Andromeda is initialised before any service is
     * registered with it.
     */
    fun init(context: Context) {
        Andromeda.init(context)
        if (ProcessUtils2.isMainProcess(context)) {
            registerMainServices()
        } else {
            registerSyncServices()
        }
    }

    /**
     * Builds the proxy by reflection: for IFoo it loads IFoo$Stub and its static
     * asInterface(IBinder). The class must therefore be an AIDL-generated interface, or
     * Class.forName or getMethod throws.
     */
    fun <T : IInterface> getService(context: Context, clazz: Class<T>): T? {
        val method = methodCache.get(clazz) ?: run {
            val stubClazz = Class.forName("${clazz.name}\$Stub")
            val m = stubClazz.getMethod("asInterface", IBinder::class.java)
            methodCache.put(clazz, m)
            m
        }
        // asInterface is static, so the receiver is null; the binder from Andromeda is passed in
        // and the result is cast unchecked to T.
        return method.invoke(null, Andromeda.with(context).getRemoteService(clazz)) as T?
    }

    private fun registerMainServices() {
        registerServices(floatingServices)
    }

    private fun registerSyncServices() {
        registerServices(syncServices)
    }

    private fun registerServices(
        serviceMap: Map<Class<out IInterface>, () -> IBinder>
    ) {
        // Each factory lambda runs here once per registration, so every registration gets a fresh
        // binder instance.
        serviceMap.forEach { (s, binder) ->
            Andromeda.registerRemoteService(s, binder())
        }
    }
}
