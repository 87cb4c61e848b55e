/*
 * Wraps the service object held inside this process's InputMethodManager in a dynamic proxy so
 * that showSoftInput and hideSoftInput calls are seen on their way through. hookInputMethod saves
 * the real object in originalService and installs the proxy, HookInvocationHandler tells the
 * current ProxyRenderActivity and then forwards every call to that saved object, and
 * unhookInputMethod puts the saved object back. The hooked flag, checked again under a lock on the
 * class, stops the swap from happening twice.
 */
package com.bytedance.ttgame.subprocessrenderview.internal.input

import android.content.Context
import android.util.Log
import android.view.inputmethod.InputMethodManager
import com.bytedance.ttgame.subprocessrenderview.utils.ReflectionUtils
import com.bytedance.ttgame.subprocessrenderview.internal.proxy.ProxyRenderActivity
import java.lang.reflect.Field
import java.lang.reflect.InvocationHandler
import java.lang.reflect.InvocationTargetException
import java.lang.reflect.Method
import java.lang.reflect.Proxy

/**
 * Hook输入法的显示和隐藏，使其能监听到
 */
object InputMethodHook {
    /**
     * Nullable; when it is null, hookInputMethod returns without doing anything.
     */
    private val serviceField =
        ReflectionUtils.getField(InputMethodManager::class.java, "mService")
    /**
     * The object the handler forwards every call to, and the one unhook writes back.
     */
    private var originalService: Any? = null

    @Volatile
    var hooked = false
        private set

    fun hookInputMethod(context: Context) {
        if (hooked) return
        val serviceField = this.serviceField ?: return
        synchronized(InputMethodHook::class.java) {
            // Checked again under the lock: a second wrap would save the proxy itself as
            // originalService, and every call would then be forwarded back into the proxy.
            if (hooked) return
            val inputMethodManager =
                context.getSystemService(Context.INPUT_METHOD_SERVICE) as InputMethodManager
            try {
                originalService = serviceField[inputMethodManager]
                val klass = Class.forName("com.android.internal.view.IInputMethodManager")
                serviceField[inputMethodManager] = Proxy.newProxyInstance(
                    InputMethodHook::class.java.classLoader,
                    arrayOf(klass),
                    HookInvocationHandler
                )
                // Set only after the proxy is installed, so a failure leaves it false and a later
                // call can try again.
                hooked = true
            } catch (e: Exception) {
                Log.e("IMSHook", "Hook failed with exception", e)
            }
        }
    }

    fun unhookInputMethod(context: Context) {
        if (!hooked) return
        synchronized(InputMethodHook::class.java) {
            try {
                val inputMethodManager =
                    context.getSystemService(Context.INPUT_METHOD_SERVICE) as InputMethodManager
                // Cannot be null here, because hooked only becomes true after serviceField was
                // found.
                serviceField!![inputMethodManager] = originalService
                hooked = false
            } catch (e: Exception) {
                Log.e("IMSHook", "Unhook failed with exception", e)
            }
        }
    }

    private object HookInvocationHandler : InvocationHandler {
        override fun invoke(proxy: Any?, method: Method, args: Array<out Any?>?): Any? {
            when (method.name) {
                "showSoftInput" -> ProxyRenderActivity.getCurrentActivity()?.showInputMethod()
                "hideSoftInput" -> ProxyRenderActivity.getCurrentActivity()?.hideInputMethod()
            }
            try {
                // Calls without parameters arrive with null args, so an empty array is spread
                // instead; the result is the real service's own.
                return method.invoke(originalService, *args ?: emptyArray())
            } catch (e: InvocationTargetException) {
                // Rethrows the service's own exception, not the reflection wrapper, so callers see
                // the same error as without the proxy.
                throw e.targetException ?: e
            }
        }
    }
}
