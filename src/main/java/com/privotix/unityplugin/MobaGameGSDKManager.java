/*
 * Runs the game's startup against the GSDKImpl class, which it reaches only through reflection.
 * isAgreedPrivacyProtection caches the activity and both channel strings. The privacy callback
 * then runs the SDK init and the game init hook, and waitForInitAndLogin checks the init state
 * before starting either the no-UI or the regular login. Each SDK call that reports back gets a
 * dynamic IGSDKCallback proxy that forwards its onResult map to a handler here. A successful login
 * builds the auth key and queries verification, after which the registered GameActivityInterface
 * is sent to presetup. All state lives in static fields that the Get* accessors read back, and
 * isSkipCppLogin is set when init, login or verification fails.
 */
package com.privotix.unityplugin;

import android.app.Activity;
import android.content.Intent;
import android.os.Handler;
import android.util.Log;

import com.privotix.unityplugin.ui.PromptDialog;

import java.lang.reflect.InvocationHandler;
import java.lang.reflect.Method;
import java.lang.reflect.Proxy;
import java.util.HashMap;
import java.util.Timer;

import org.json.JSONObject;

public class MobaGameGSDKManager {
	/**
	 * Set only after the verification callback has run; once true, Login goes straight to presetup
	 * and loginCallBack drops any further results.
	 */
	private static boolean ms_bIsGSDKLoginFinished = false;
	private static final String TAG = "MobaGameGSDKManager";
	/**
	 * The user fields below are filled from a successful login result, so until then the getters
	 * return empty strings, zero and false.
	 */
	private static String accessToken = "";
	private static String userId = "";// 用户ID，字符串格式
	private static int userType = 0;
	private static boolean isGuest = false;// 登录用户是否为游客类型账号。true：游客账号；false：正常账号。
	/**
	 * Query-string style key built in loginCallBack; empty until a login succeeds.
	 */
	private static String authkey = "";
	/**
	 * When true, the caller is told to bypass its own login step; this class sets it on init,
	 * login or verification failure and never resets it to false.
	 */
	private static boolean isSkipCppLogin = false;
	// channel 是下载渠道,channelop是运营渠道
	private static String GSDKChannel = "";
	/**
	 * Both channel strings are read from the SDK in isAgreedPrivacyProtection; while still empty,
	 * setActivityHandler treats them as neither osdk nor bsdk.
	 */
	private static String GSDKChannelOP = "";


	/**
	 * Receives the game init and presetup notifications; the call* helpers do nothing while it is
	 * null.
	 */
	private static GameActivityInterface activityHandler;
	// 静态 Activity 实例
	private static Activity mActivity;
	// GSDK反射相关
	private static Class<?> sGSDKClass;
	private static Object sGSDKInstance;
	// 轮询相关
	private static Timer timer;
	private final long period = 1000; // 定时间隔
	private final long duration = 2 * 60 * 1000; // 轮询时间 2分钟
	private boolean timeout = false;


	public static void setActivityHandler(GameActivityInterface handler) {
		// Registers the SDK account status listener for every operator channel except osdk and
		// bsdk, using the activity cached by isAgreedPrivacyProtection, before storing the new
		// handler.
		if (!(GSDKChannelOP.equals("osdk") || GSDKChannelOP.equals("bsdk"))
) {
			GSDKAccountStatusChangedListener(mActivity);
		}
		activityHandler = handler;
	}

	public static void clearActivityHandler() {
		activityHandler = null;
	}

	public static void callGameInit() {
		if (activityHandler != null) {
			activityHandler.onGameInit();
		}
	}

	public static void callGotoPresetup() {
		if (activityHandler != null) {
			activityHandler.onGotoPresetup();
		}
	}
	/**
	 * Caches the activity for all later SDK calls, reads both channel strings, then returns the
	 * SDK's consent answer. A Boolean result is returned as is. Any other non-null value goes
	 * through Boolean.parseBoolean, so only text equal to true, ignoring case, gives true. A null
	 * result or any reflection failure gives false.
	 */
	public static boolean isAgreedPrivacyProtection(Activity activity) {
        try {
			mActivity = activity;
            // 使用反射调用 isAgreedPrivacyProtection 方法
            Class<?> gsdkClass = getGSDKClass();
            Object gsdkInstance = getGSDKInstance();
			Method method = gsdkClass.getMethod("isAgreedPrivacyProtection");
            Object result = method.invoke(gsdkInstance);
			
			// The channel lookups run after the consent query, so a failure in either one discards
			// the consent answer and the method returns false.
			Method methodGetChannelOp = gsdkClass.getMethod("GetChannelOp", android.content.Context.class);
            GSDKChannelOP = (String) methodGetChannelOp.invoke(gsdkInstance, mActivity);

			Method methodGetChannel = gsdkClass.getMethod("GetChannel", android.content.Context.class);
            GSDKChannel = (String) methodGetChannel.invoke(gsdkInstance, mActivity);

			
            // 处理返回结果
            if (result instanceof Boolean) {
                return (Boolean) result;
            }
            
            // 尝试转换为布尔值
            if (result != null) {
                String stringValue = result.toString();
                return Boolean.parseBoolean(stringValue);
            }
            
        } catch (Exception e) {
            Log.d("MobaGameGSDKManager", "isAgreedPrivacyProtection reflection error: " + e.toString());
        }
        return false;
    }
	 /**
	  * Public entry that wraps PrivacyProtection; any exception is logged and dropped.
	  */
	 public static void OpenPrivacyProtection() {
        try {
            PrivacyProtection();
        } catch (Exception e) {
            Log.d("MobaGameGSDKManager", "OpenPrivacyProtection reflection error: " + e.toString());
        }
    }
	private static void PrivacyProtection() { 
		try { 
			Log.d("MobaGameGSDKManager", ", OpenPrivacyProtection");
			
			Class<?> gsdkClass = getGSDKClass();
			Object gsdkInstance = getGSDKInstance();
			Class<?> callbackInterface = getGSDKCallbackClass();
			
			// 创建 IGSDKCallback 代理对象
			Object callbackProxy = createGSDKCallback("OpenPrivacyProtection", (parameters) -> {
				onPrivacyCallback(parameters);
			});

			Log.d("MobaGameGSDKManager", ", OpenPrivacyProtection  callbackProxy");

			// 执行隐私协议的代码
			Method method = gsdkClass.getMethod("openPrivacyProtection",  
					Activity.class, callbackInterface);
			method.invoke(gsdkInstance, mActivity, callbackProxy);
		} catch (Exception e) { 
			Log.d("MobaGameGSDKManager", "OpenPrivacyProtection reflection error: " + e.toString());
		} 
	 }
	private static void onPrivacyCallback(Object parameters) {
		try {
			Log.d("MobaGameGSDKManager", ", OpenPrivacyProtection  onPrivacyCallback："+parameters);

			// 处理隐私协议回调参数
			if (parameters instanceof HashMap) {
                HashMap<String, Object> resultMap = (HashMap<String, Object>) parameters;
                JSONObject result = new JSONObject(resultMap);
                
                String resultFunc = result.optString("resultFunc", "");
                String loginRet = result.optString("result", "");
                
               // Any result other than the exact string true exits the game, including a missing
               // key, which reads as empty. On acceptance the SDK init runs before the game init
               // hook, so the SDK is initialised when the game starts.
               if (!"true".equals(loginRet)) {
					AndroidUtile.ExitGame(mActivity);
				}else {
					callGSDKInit();
					callGameInit();
				}
            }
		} catch (Throwable e) {
			Log.d("MobaGameGSDKManager", "handlePrivacyResult error: " + e.toString());
		}
	}
	// activity 回调
	public static void GSDKActivityResult(int requestCode, int resultCode, Intent data,Activity activity) {
        try {
            Object gsdkInstance = getGSDKInstance();
            Class<?> gsdkClass = getGSDKClass();
            
            // 执行反射调用 onActivityResult 方法
            Method onActivityResultMethod = gsdkClass.getMethod("onActivityResult", 
                int.class, int.class, Intent.class, Activity.class);
            onActivityResultMethod.invoke(gsdkInstance, requestCode, resultCode, data, activity);
            
            Log.d("MobaGameGSDKManager", "onActivityResult called successfully");
            
        } catch (Exception e) {
            Log.d("MobaGameGSDKManager", "onActivityResult error: " + e.toString());
        }
	}
	// activity 回调
	private static void GSDKNewIntent(Activity activity) {
        try {
            Object gsdkInstance = getGSDKInstance();
            Class<?> gsdkClass = getGSDKClass();
            
            // 执行反射调用 onNewIntent 方法
            Method onActivityResultMethod = gsdkClass.getMethod("onNewIntent", 
                Activity.class);
            onActivityResultMethod.invoke(gsdkInstance, activity);
            
            Log.d("MobaGameGSDKManager", "onNewIntent called successfully");
            
        } catch (Exception e) {
            Log.d("MobaGameGSDKManager", "onNewIntent error: " + e.toString());
        }
	}
	// 注册账号状态变化监听
	private static void GSDKAccountStatusChangedListener(Activity activity) {
        try {
            Object gsdkInstance = getGSDKInstance();
            Class<?> gsdkClass = getGSDKClass();
            
            // 执行反射调用 onAccountStatusChangedListener 方法
            Method onActivityResultMethod = gsdkClass.getMethod("onAccountStatusChangedListener", 
                Activity.class);
            onActivityResultMethod.invoke(gsdkInstance, activity);
            
            Log.d("MobaGameGSDKManager", "onAccountStatusChangedListener called successfully");
            
        } catch (Exception e) {
            Log.d("MobaGameGSDKManager", "onAccountStatusChangedListener error: " + e.toString());
        }
	}
	
	/**
	 * Looks GSDKImpl up by name again rather than through the cached helpers, and passes init the
	 * application of the cached activity, so mActivity must be set first.
	 */
	private static void callGSDKInit() {
		// 使用反射调用 GSDKImpl 的 init 方法
        Class<?> GSDKImplClass;
        try {
            // 获取 GSDKImpl 类
            GSDKImplClass = Class.forName("com.welteren.gsdk.GSDKImpl");
            
            // 获取 getInstance 方法
            Method getInstanceMethod = GSDKImplClass.getMethod("getInstance");
            
            // 获取 init 方法
            Method bddInitMethod = GSDKImplClass.getMethod("init", android.app.Application.class);
            
            // 调用 getInstance() 获取实例（静态方法，第一个参数为 null）
            Object GSDKImplInstance = getInstanceMethod.invoke(null);
            
            // 调用 init 方法传入当前 Application
            bddInitMethod.invoke(GSDKImplInstance, mActivity.getApplication());
        } catch (Exception e) {
            Log.d("MobaGameGSDKManager", "callGSDKInit error: " + e.toString());
        }
	}

	/**
	 * Reads the SDK init state as a string. Any value containing ok, for example init_ok, leads to
	 * Login. Null or anything else sets isSkipCppLogin and goes straight to presetup. A reflection
	 * error is only logged, so neither branch runs.
	 */
	public static void waitForInitAndLogin() {
		try {

			Class<?> gsdkClass = getGSDKClass();
			Object gsdkInstance = getGSDKInstance();
			
			// 获取 initState 方法
			Method initStateMethod = gsdkClass.getMethod("initState");
			
			// 调用 initState 方法
			String initState = (String) initStateMethod.invoke(gsdkInstance);

			if (AppInfo.isDebugMode()) {
				Log.d("MobaGameGSDKManager", " ,waitForInitAndLogin  initState:" + initState);
			}
			// 初始化状态：字符串格式，包含 ok 表示初始化成功，其他表示失败
			if (initState != null && initState.contains("ok")) {
				if (AppInfo.isDebugMode()) {
					Log.d("MobaGameGSDKManager", " ,waitForInitAndLogin  Login");
				}
				Login();
			} else {
				isSkipCppLogin = true;
				callGotoPresetup();

			}
		} catch (Exception e) {
			if (AppInfo.isDebugMode()) {
				Log.e(TAG, "waitForInitAndLogin: " + e.getMessage());
			}
		}
	}
	// 登录
	private static void Login() {
		// A finished login short-circuits to presetup. Otherwise the app channel chooses the flow:
		// a channel containing and_noUI uses loginNoUI, and every other channel uses the regular
		// login. Both report to loginCallBack.
		if (ms_bIsGSDKLoginFinished) {
			callGotoPresetup();
			return;
		}
		if (AppInfo.isDebugMode()) {
			Log.d("MobaGameGSDKManager", " ,Login  NativeLogin.isInitialized:" + NativeLogin.isInitialized());
		}
		if (AppInfo.getChannel().contains("and_noUI")) {
			if (AppInfo.isDebugMode()) {
				Log.d("MobaGameGSDKManager", " ,loginNoUI");
			}
			callLoginNoUIReflection(mActivity);
		} else {
			if (AppInfo.isDebugMode()) {
				Log.d("MobaGameGSDKManager", " , java  login  ");
			}
			callLoginReflection(mActivity);
		}
	}
	// 反射调用无界面登录 loginNoUI
	private static void callLoginNoUIReflection(Activity activity) {
		try {
			Class<?> gsdkClass = getGSDKClass();
			Object gsdkInstance = getGSDKInstance();
			Class<?> callbackInterface = getGSDKCallbackClass();

			// 创建 IGSDKCallback 代理对象
			Object callbackProxy = createGSDKCallback("loginNoUI", (parameters) -> {
				loginCallBack(parameters);
			});

			if (AppInfo.isDebugMode()) {
				Log.d("MobaGameGSDKManager", "调用 loginNoUI 反射方法");
			}

			// 执行登录的代码
			Method method = gsdkClass.getMethod("loginNoUI", 
					Activity.class, callbackInterface);
			method.invoke(gsdkInstance, activity, callbackProxy);

		} catch (Exception e) {
			if (AppInfo.isDebugMode()) {
				Log.e(TAG, "反射调用 loginNoUI 失败: " + e.getMessage());
			}
		}
	}
	// 反射调用登录 login
	private static void callLoginReflection(Activity activity) {
        try {
            Class<?> gsdkClass = getGSDKClass();
            Object gsdkInstance = getGSDKInstance();
            Class<?> callbackInterface = getGSDKCallbackClass();

            // 创建 IGSDKCallback 代理对象
            Object callbackProxy = createGSDKCallback("login", (parameters) -> {
                loginCallBack(parameters);
            });

            if (AppInfo.isDebugMode()) {
                Log.d("MobaGameGSDKManager", "调用 login 反射方法");
            }

            // 执行登录的代码
            Method method = gsdkClass.getMethod("login", 
                    Activity.class, callbackInterface);
            method.invoke(gsdkInstance, activity, callbackProxy);

        } catch (Exception e) {
            if (AppInfo.isDebugMode()) {
                Log.e(TAG, "反射调用 login 失败: " + e.getMessage());
            }
        }
    }
	// 登录回调方法
	static void loginCallBack(HashMap<String, Object> parameters) {
		try {
			if (AppInfo.isDebugMode()) {
				Log.d("MobaGameGSDKManager", " ,loginCallBack parameters:" + parameters.keySet());
			}
			// Results arriving after the flow has finished are ignored, so a late or repeated
			// callback cannot overwrite the stored user fields.
			if (ms_bIsGSDKLoginFinished) {
				return;
			}
			// 解析登录结果
			JSONObject loginResult = new JSONObject(parameters); 
			String resultFunc = loginResult.optString("resultFunc", "");
			if (AppInfo.isDebugMode()) {
				Log.d("MobaGameGSDKManager", " ,loginCallBack resultFunc:" + resultFunc.toString());
			}
			// Only resultFunc equal to onSuccess counts as success; anything else, including a
			// missing key, goes to the failure path and the retry dialog.
			if ("onSuccess".equals(resultFunc)) {
				
				accessToken = loginResult.optString("accessToken", "");

				// The token sits at the top level of the result, while the user fields come from
				// the nested extraData object.
				JSONObject extraData = loginResult.optJSONObject("extraData");

				isGuest = extraData.optBoolean("isGuest", false);
				userType = extraData.optInt("userType", 0);
				userId = extraData.optString("userId", "");
				
				if (AppInfo.isDebugMode()) {
					Log.d("MobaGameGSDKManager", " ,onLoginSuccess 1111111");
				}
				String identityType = extraData.optString("identityType", "");
				// Example: token abc, user 42, type 0 and not a guest give
				// token=abc&userid=42&usertype=0&isguest=false, followed by the bddevice and nid
				// parts.
				authkey = "token="+accessToken+"&userid="+userId.toString()+"&usertype="+userType+"&isguest="+isGuest+"&bddevice="+GetGSDKDeviceId()+"&nid="+NativeLogin.getDeviceUniqueIdentifier();
				if (AppInfo.isDebugMode()) {
					Log.d("MobaGameGSDKManager", " ,onLoginSuccess onSuccess");
				}
				// hasVerified below only queries verification; login is marked finished in its
				// callback, so presetup waits for that answer.
				timer = null;
				// 查询实名认证状态
				hasVerified();
			} else {
				Log.d("MobaGameGSDKManager", " ,onLoginerror ");
				// Failure sets the skip flag before showing the retry dialog.
				isSkipCppLogin = true;

				String errorCode = loginResult.optString("errorCode", "");
				String errorMsg = loginResult.optString("errorMsg", "");
				String detailErrorCode = loginResult.optString("detailErrorCode", "");
				String detailErrorMsg = loginResult.optString("detailErrorMsg", "");
				String additionalErrorMsg = loginResult.optString("additionalErrorMsg", "");
				startLoginCalls();
			}
		} catch (Throwable e) {
			Log.d("MobaGameGSDKManager", "login, Throwable: " + e.toString());
		}
	}
	/**
	 * Shows a retry prompt on the UI thread and replaces any dialog already held in the shared
	 * activity field. Pressing OK clears that field and calls Login again after one second, so
	 * each further failure brings the prompt back. mActivity must already be set.
	 */
	public static void startLoginCalls() {
		// 在主线程显示重试登录对话框
		mActivity.runOnUiThread(new Runnable() {
			@Override
			public void run() {
				if (MobaGameUnityActivity.mNoSpaceErrorPromptDialog != null) {
					MobaGameUnityActivity.mNoSpaceErrorPromptDialog.dismiss();
					MobaGameUnityActivity.mNoSpaceErrorPromptDialog = null;
				}
				MobaGameUnityActivity.mNoSpaceErrorPromptDialog = new PromptDialog(mActivity).setDialogType(4).setAnimationEnable(true).setContentText("未登录成功请重试。")
						.setPositiveListener(com.privotix.unityplugin.R.string.button_ok, new PromptDialog.OnPositiveListener() {
										@Override
										public void onClick(PromptDialog dialog) {
											dialog.dismiss();
											MobaGameUnityActivity.mNoSpaceErrorPromptDialog = null;
											// new Handler() here binds to the looper of the thread
											// running onClick, which is the UI thread.
											new Handler().postDelayed(new Runnable() {
												@Override
												public void run() {
													
													Login();
												}
											}, 1000);
										}
									});
				MobaGameUnityActivity.mNoSpaceErrorPromptDialog.show();
			}
		});

	}
	/**
	 * Asks the SDK whether the user passed identity verification; the answer arrives in
	 * hasVerifiedCallback.
	 */
	private static void hasVerified() { 
        try { 
            Class<?> gsdkClass = getGSDKClass();
            Object gsdkInstance = getGSDKInstance();
            Class<?> callbackInterface = getGSDKCallbackClass();
            
            // 创建 IGSDKCallback 代理对象
            Object callbackProxy = createGSDKCallback("hasVerified", (parameters) -> {
                hasVerifiedCallback(parameters);
            });

            if (AppInfo.isDebugMode()) {
                Log.d("MobaGameGSDKManager", "调用 hasVerified 反射方法");
            }

            // 执行实名认证查询的代码
            Method method = gsdkClass.getMethod("hasVerified",  
                    Activity.class, callbackInterface);
            method.invoke(gsdkInstance, mActivity, callbackProxy); 
        } catch (Throwable e) { 
            Log.d("MobaGameGSDKManager", "hasVerified, Throwable: " + e.toString()); 
        } 
    }
	private static void hasVerifiedCallback(HashMap<String, Object> parameters) {
        try {
			if (AppInfo.isDebugMode()) {
				Log.d("MobaGameGSDKManager", " ,hasVerified parameters: " + parameters.toString());
			}
			JSONObject hasVerifiedResult = new JSONObject(parameters); 
			String resultFunc = hasVerifiedResult.optString("resultFunc", "");
            if ("onSuccess".equals(resultFunc)) {
            	// Both keys are read with getBoolean, so a missing or non-boolean value throws.
            	// That takes the catch path, which goes to presetup without marking the login
            	// finished.
            	boolean isAgeVerify = hasVerifiedResult.getBoolean("isVerify");
			  	boolean isNeedParentVerify = hasVerifiedResult.getBoolean("isNeedParentVerify");
				// The skip flag is set when the user is not verified or still needs parent
				// verification; for example, isVerify true with isNeedParentVerify true still
				// skips.
				if(!isAgeVerify || isNeedParentVerify){
					isSkipCppLogin = true;
				}
				
            }else{
				isSkipCppLogin = true;
			}
			// Setting this before presetup makes a later Login call go straight to presetup and
			// makes later login results be ignored.
			ms_bIsGSDKLoginFinished = true;
			callGotoPresetup();
			return;
        } catch (Throwable e) {
            Log.d("MobaGameGSDKManager", "hasVerified, Throwable: " + e.toString());
            // 异常情况下也尝试继续初始化
            callGotoPresetup();
        }
    }

	/**
	 * Empty until a login succeeds; only the length is logged, not the key itself.
	 */
	public static String GetAuthKey() {
		if (AppInfo.isDebugMode()) {
			Log.d("MobaGameGSDKManager", " ,onLoginSuccess CS GetAuthKey, length:" + authkey.length());
		}
		return authkey;
	}

	public static String GetaccessToken() {
		if (AppInfo.isDebugMode()) {
			Log.d("MobaGameGSDKManager", " ,onLoginSuccess  GetaccessToken, length:" + accessToken.length());
		}
		return accessToken;
	}
	public static String GetUserId() {
		if (AppInfo.isDebugMode()) {
			Log.d("MobaGameGSDKManager", " ,onLoginSuccess  GetUserId:" + userId);
		}
		return userId;
	}
	public static boolean GetisGuest() {
		if (AppInfo.isDebugMode()) {
			Log.d("MobaGameGSDKManager", " ,onLoginSuccess GetisGuest:" + isGuest);
		}
		return isGuest;
	}
	public static int GetuserType() {
		if (AppInfo.isDebugMode()) {
			Log.d("MobaGameGSDKManager", " ,onLoginSuccess GetuserType:" + userType);
		}
		return userType;
	}
	public static boolean GetisSkipCppLogin() {
		if (AppInfo.isDebugMode()) {
			Log.d("MobaGameGSDKManager", " ,onLoginSuccess GetisSkipCppLogin:" + isSkipCppLogin);
		}
		return isSkipCppLogin;
	}
	public static String GetChannelOp() {
		if (AppInfo.isDebugMode()) {
			Log.d("MobaGameGSDKManager", " ,onLoginSuccess GSDKChannelOP:" + GSDKChannelOP);
		}
		return GSDKChannelOP;
	}
	public static String GetDownloadChannel() {
		if (AppInfo.isDebugMode()) {
			Log.d("MobaGameGSDKManager", " ,onLoginSuccess GetDownloadChannel:" + GSDKChannel);
		}
		return GSDKChannel;
	}
	/**
	 * Returns the SDK device id as text, or null when the call throws or returns null.
	 * loginCallBack concatenates the result, so a null shows up as the text null in the auth key.
	 */
	public static String GetGSDKDeviceId() {
        try {
			Class<?> gsdkClass = getGSDKClass();
            Object gsdkInstance = getGSDKInstance();
            // 使用反射调用 GetDeviceId 方法
            Method methodGetDeviceId = gsdkClass.getMethod("GetDeviceId");
            Object deviceId = methodGetDeviceId.invoke(gsdkInstance);
			if (AppInfo.isDebugMode()) {
				Log.d("MobaGameGSDKManager", " ,GetGSDKDeviceId  :"+ deviceId.toString());
			}
            // 处理返回结果
            if (deviceId !=null) {
				if (AppInfo.isDebugMode()) {
					Log.d("MobaGameGSDKManager", " ,onLoginSuccess GetGSDKDeviceId:"+ deviceId.toString());
				}
                return deviceId.toString();
            }
            
        } catch (Exception e) {
            Log.e(TAG, "Failed to get device id", e);
        }
        return null;
	}

	// 获取 GSDKImpl 单例实例
    private static Object getGSDKInstance() throws Exception {
        // Lazy lookup of the singleton through the static getInstance; a null result is not
        // cached, so the next call asks again.
        if (sGSDKInstance != null) {
            return sGSDKInstance;
        }
        
        Class<?> gsdkClass = getGSDKClass();
        Method getInstanceMethod = gsdkClass.getMethod("getInstance");
        sGSDKInstance = getInstanceMethod.invoke(null);
        return sGSDKInstance;
    }

    // 获取 GSDKImpl 类
    private static Class<?> getGSDKClass() throws Exception {
        // Cached only after a successful lookup; a failed lookup throws to the caller and is
        // retried on the next call.
        if (sGSDKClass != null) {
            return sGSDKClass;
        }
        sGSDKClass = Class.forName("com.welteren.gsdk.GSDKImpl");
        return sGSDKClass;
    }

    // 获取 IGSDKCallback 接口类
    private static Class<?> getGSDKCallbackClass() throws Exception {
        // Not cached: each call looks the interface up by name again.
        return Class.forName("com.welteren.gsdk.base.IGSDKCallback");
    }

    // 创建 IGSDKCallback 代理对象
    private static Object createGSDKCallback(final String tag, final GSDKCallbackHandler handler) throws Exception {
        Class<?> callbackInterface = getGSDKCallbackClass();
        
        // Every method on the proxy returns null. Only onResult with at least one argument reaches
        // the handler, and its first argument is cast to HashMap, so a different map type makes
        // the cast throw inside the SDK's call.
        return Proxy.newProxyInstance(
            MobaGameGSDKManager.class.getClassLoader(),
            new Class<?>[]{callbackInterface},
            new InvocationHandler() {
                @Override
                public Object invoke(Object proxy, Method method, Object[] args) throws Throwable {
                    if (AppInfo.isDebugMode()) {
                        Log.d("MobaGameGSDKManager", tag + " callback - method: " + method.getName());
                    }
                    
                    // 处理 IGSDKCallback 的方法
                    if ("onResult".equals(method.getName()) && args != null && args.length > 0) {
                        @SuppressWarnings("unchecked")
                        HashMap<String, Object> parameters = (HashMap<String, Object>) args[0];
                        
                        handler.onResult(parameters);
                    }
                    return null;
                }
            }
        );
    }

	// GSDK 回调处理接口
    private interface GSDKCallbackHandler {
        /**
         * Receives the map the SDK passes to onResult.
         */
        void onResult(HashMap<String, Object> parameters);
    }


	// 定义内部接口
	public interface GameActivityInterface {
		/**
		 * onGameInit follows privacy acceptance, while onGotoPresetup follows the end of login or
		 * verification, or an init failure.
		 */
		void onGameInit();

		void onGotoPresetup();
	}

}
