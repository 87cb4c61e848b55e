/*
 * Forwards calls made on a dynamic proxy to a target object, either at once on the calling thread
 * or queued on an Android Handler. NewProxyInstance wraps one interface; each call on the proxy
 * reaches invoke, which calls the same method on target by reflection with the same arguments.
 */
package com.privotix.unityplugin;

import android.os.Handler;
import android.util.Log;

import java.lang.reflect.InvocationHandler;
import java.lang.reflect.Method;
import java.lang.reflect.Proxy;

public class MobaThreadDispatcher implements InvocationHandler {
	private static final String TAG = "MobaThreadDispatcher";

	private Handler handler;
	private Object target;

	public MobaThreadDispatcher(Handler handler, Object target) {
		this.handler = handler;
		this.target = target;
	}

	@Override
	public Object invoke(Object proxy, final Method method, final Object[] args) throws Throwable {
		// Captured once so the queued Runnable logs by the mode in force when the call was made.
		final boolean isDebugMode = AppInfo.isDebugMode();

		// Without a handler the caller gets the target's return value, or null when the target
		// throws.
		if (handler == null) {
			Object result = null;
			try {
				if (isDebugMode) {
					Log.d(TAG, "invoke, method:" + method.getName() + " start");
				}

				result = method.invoke(target, args);

				if (isDebugMode) {
					Log.d(TAG, "invoke, method:" + method.getName() + " end");
				}
			} catch (final Throwable e) {
				if (isDebugMode) {
					Log.d(TAG, "invoke, Exception:" + e);
				}
			}

			return result;
		}

		// With a handler the call runs later on the handler's thread and null is returned at once,
		// so results and exceptions never reach the caller.
		handler.post(new Runnable() {
			@Override
			public void run() {
				try {
					if (isDebugMode) {
						Log.d(TAG, "invoke, method:" + method.getName() + " start.");
					}

					method.invoke(target, args);

					if (isDebugMode) {
						Log.d(TAG, "invoke, method:" + method.getName() + " end.");
					}
				} catch (final Throwable e) {
					if (isDebugMode) {
						Log.d(TAG, "invoke, Exception:" + e);
					}
				}
			}
		});

		return null;
	}

	public static Object NewProxyInstance(Class<?> interfaceRef, Handler handler, Object target) {
		Object result = null;

		try {
			MobaThreadDispatcher dispatcher = new MobaThreadDispatcher(handler, target);
			// Any failure here, such as interfaceRef not being an interface, is logged in debug
			// mode and yields null.
			result = Proxy.newProxyInstance(MobaThreadDispatcher.class.getClassLoader(), new Class[] { interfaceRef }, dispatcher);
		} catch (final Throwable e) {
			if (AppInfo.isDebugMode()) {
				Log.e(TAG, "newProxyInstance, Exception:" + e);
			}
		}

		return result;
	}
}
