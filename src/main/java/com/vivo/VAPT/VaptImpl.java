/*
 * Bridges a Unity game to VturboManager through static calls: vaptInit checks permission and
 * support before initialising, then vaptStartService and vaptStopService switch services by type,
 * and callbackInit stores the Unity object and method names that the registered callback later
 * reads to forward payloads with UnitySendMessage. arrayList records every service type ever
 * started, and the screen receiver replays that list to stop services when the screen goes off and
 * restart them when it comes on. A second group of methods manages named local sockets:
 * localSocket is a client that writes go through on a single-thread executor, and receiveSocket is
 * filled by a one-shot server accept.
 */
package com.vivo.VAPT;

import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.net.LocalServerSocket;
import android.net.LocalSocket;
import android.net.LocalSocketAddress;
import android.os.Build;
import android.os.Bundle;
import android.os.ParcelFileDescriptor;
import android.os.SharedMemory;
import android.system.ErrnoException;
import android.util.Log;

import com.unity3d.player.UnityPlayer;
import com.vivo.vturbo.CallBack;
import com.vivo.vturbo.VturboManager;

import java.io.IOException;
import java.io.OutputStream;
import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

public class VaptImpl {
    private static final String TAG = "VaptImpl";
    /**
     * Only this flag and FLAG_CALLBACK_VAPT are routed by the callback in registerVaptCallback;
     * every other flag value is ignored there.
     */
    public static final int FLAG_CALLBACK_GAME = 2;
    public static final int FLAG_CALLBACK_VAPT = 8;
    public static int FLAG_CALLBACK_NET_RATE = 0x00000001;
    // 温度等级，实时上报
    public static int FLAG_CALLBACK_TEMP_LEVEL = 0x00000004;

    // 超分状态，实时上报
    public static int FLAG_CALLBACK_SUPER_RESOLUTION = 0x00000010;

    public static int FLAG_CALLBACK_INTERPOLATION_FRAME = 0x00000020;
    // 未分配的功能位1
    public static int FLAG_CALLBACK_UNALLOCATED_KEY1 = 0x00000040;

    // 未分配的功能位2
    public static int FLAG_CALLBACK_UNALLOCATED_KEY2 = 0x00000080;

    public static int NET_OPT_FLAG = 0x00000100;

    /**
     * Service types passed to vaptStartService. vaptStopService does not remove entries, so this
     * holds every type started since the class loaded, and the screen receiver restarts all of
     * them on screen-on.
     */
    static List<Integer> arrayList = Collections.synchronizedList(new ArrayList<Integer>());
    private static String permissionCode = "YOUR_PERMISSION_CODE";
    private static boolean isSupported = false;
    private static boolean isdebug = false;

    private static String mGameObjectName, mVAPTFunctionName, mGAMEFuncitonName;

    /**
     * Client socket for ConnectLocalSocket and WriteLocalSocket; CloseLocalSocket swaps in a fresh
     * instance after closing this one.
     */
    static LocalSocket localSocket = new LocalSocket();
    static LocalServerSocket serverSocket;
    /**
     * Starts as an unconnected socket and is replaced by the socket accepted in
     * ConnectServerSocket.
     */
    static LocalSocket receiveSocket = new LocalSocket();
    static  String SOCKET_ADDRESS = "perfsdkmon";

    /**
     * 2 * 1024 = 2048 bytes, applied to both the receive and send buffers of the accepted socket.
     */
    static  int LOCALSERVER_BUFFER_SIZE = 2 * 1024;

    /**
     * One worker thread, so queued writes run one at a time in submission order and never block
     * the caller.
     */
    private static final ExecutorService writeExecutor = Executors.newSingleThreadExecutor();
    /**
     * Non-null once registered, which makes RegisterScreenReceiver run only once per process.
     */
    private static BroadcastReceiver screenReceiver;

    public static boolean checkPermission() {
        if(isdebug){
            Log.d(TAG, " ,checkPermission:" + VturboManager.getInstance().checkPermission(permissionCode));
        }
        // Queries the manager again instead of reusing the logged value, so the result reflects
        // the current state.
        return VturboManager.getInstance().checkPermission(permissionCode);
    }

    public static boolean vaptSupported() {
        // Cached in isSupported, which IsSupport returns without asking the manager; it stays
        // false until this method runs.
        isSupported = VturboManager.getInstance().vapt_isSupported();
        if(isdebug){
            Log.d(TAG, " ,vaptSupported:" + isSupported);
        }
        return isSupported;
    }

    public static boolean IsSupport() {
        return isSupported;
    }

    public static void callbackInit(String gameObjectName, String vaptFunctionName, String gameFunctionName) {
        mGameObjectName = gameObjectName;
        mVAPTFunctionName = vaptFunctionName;
        mGAMEFuncitonName = gameFunctionName;
        registerVaptCallback();
        if(isdebug){
            Log.d(TAG, " ,callbackInit gameObjectName:" + gameObjectName
                    + " ,mVAPTFunctionName:" + mVAPTFunctionName
                    + " ,mVAPTFunctionName:" + mGAMEFuncitonName);
        }
    }

    public static int vaptInit() {
        int vaptInitResult = 0;
        // Short-circuit: support is only queried when permission passes, so on a permission
        // failure isSupported keeps its previous value and the method returns 0.
        if (checkPermission() && vaptSupported()) {
            if(isdebug){
                Log.d(TAG, " ,vaptInit:" + VturboManager.getInstance().vapt_init());
            }
            vaptInitResult = VturboManager.getInstance().vapt_init();
        }
        return vaptInitResult;
    }

    public static int vaptStartService(int serviceType) {
        // The list's own per-call locking does not make contains-then-add atomic, so both run
        // under its monitor to keep each type at most once.
        synchronized (arrayList) {
            if(!arrayList.contains(serviceType)){
                arrayList.add(serviceType);
            }
        }
        int result = VturboManager.getInstance().vapt_start(serviceType);
        // getServiceName is used only for this log text; unknown types give an empty name.
        String info = "startService " + getServiceName(serviceType)+ " " + result;
        if(isdebug){
            Log.d(TAG, " ,vaptStartService result:" + result + " ,info:" + info);
        }
        return result;
    }

    public static int vaptStopService(int serviceType) {
        int result = VturboManager.getInstance().vapt_stop(serviceType);
        if(isdebug){
            Log.d(TAG, " ,vaptStopService:" + result);
        }
        return result;
    }

    public static int vaptRelease() {
        int result = VturboManager.getInstance().vapt_release();
        if(isdebug){
            Log.d(TAG, " ,vaptRelease:" + result);
        }
        return result;
    }

    public static int getApiVersion() {
        int apiVersion = VturboManager.getInstance().getApiVersion();
        if(isdebug){
            Log.d(TAG, " ,getApiVersion:" + apiVersion);
        }
        return apiVersion;
    }

    public static void vaptSetVaptConfigCpuGpuMonitorPeriod(int period) {
        VturboManager.getInstance().vapt_cpuGpuBaseMonitorPeriod(period);
    }

    /**
     * 注册关键线程
     *
     * @param arrSize 线程数量
     * @param tid     线程id
     */
    public static void vaptRegisterThread(int arrSize, int[] tid) {
        // getApiVersion queries the manager on every call; below 200 the call returns silently and
        // no threads are registered.
        if (getApiVersion() < 200) {//api 200及以上
            return;
        }
        int result = VturboManager.getInstance().registerCriticalThreads(arrSize, tid);
        if(isdebug){
            Log.d(TAG, " ,vaptRegisterThread result:" + tid + " ,result:" + result);
        }
    }

    public static void vaptUnRegisterThread(int[] tid) {
        if (getApiVersion() < 200) {//api 200及以上
            return;
        }
        int result = VturboManager.getInstance().unRegisterCriticalThreads(tid);
        if(isdebug){
            Log.d(TAG, " ,vaptUnRegisterThread result:" + result);
        }
    }

    public static void vaptTestShareMemory(){
        ParcelFileDescriptor parcelFileDescriptor = VturboManager.getInstance().vapt_getAshmem();
        testReadShareMemoryData(parcelFileDescriptor);
    }

    private static void testReadShareMemoryData(ParcelFileDescriptor parcelFileDescriptor){
        Log.d(TAG, "testReadShareMemoryData parcelFileDescriptor " + parcelFileDescriptor);
        if(parcelFileDescriptor != null){
            // Below this SDK level the descriptor is only closed and nothing is read.
            if(android.os.Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU){
                SharedMemory sharedMemory = SharedMemory.fromFileDescriptor(parcelFileDescriptor);
                try {
                    ByteBuffer buffer = sharedMemory.mapReadOnly();
                    // 设置字节顺序
                    buffer.order(ByteOrder.nativeOrder());
                    // Reads the int at offset 0 of the read-only mapping, in the device's native
                    // byte order set just above.
                    int firstDataInt = buffer.getInt(0);
                    Log.d(TAG, "testReadShareMemoryData firstDataInt = " + firstDataInt);

                    SharedMemory.unmap(buffer);
                } catch (ErrnoException e) {
                    // The finally block closes sharedMemory before the wrapped exception leaves
                    // the method.
                    throw new RuntimeException(e);
                } finally {
                    sharedMemory.close();
                }
            } else {
                try {
                    parcelFileDescriptor.close();
                } catch (IOException e) {
                    Log.e(TAG, "testReadShareMemoryData close error " + e.toString());
                }
            }
        }else{
            Log.d(TAG, "vaptTestShareMemory parcelFileDescriptor = null");
        }
    }

    /**
     * 查询当前vapt的开关组合数据
     */
    public static String vaptQueryShareMemoryConfig() {
        String result = VturboManager.getInstance().vapt_getAshmemConfig(new int[]{}, true);
        if(isdebug){
            Log.d(TAG, " ,vaptQueryShareMemoryConfig result:" + result);
        }
        return result;
    }

    public static void registerVaptCallback() {
        if(isdebug){
            Log.d(TAG, " ,registerVaptCallback");
        }
        CallBack callBack = new CallBack() {
            @Override
            public void onCallBack(int flag, Bundle bundle) {
                // May be null if the bundle has no "value" entry; it is passed to Unity unchanged.
                String valueStr = bundle.getString("value");
                switch (flag) {
                    case FLAG_CALLBACK_GAME:
                        if(isdebug){
                            Log.d(TAG, " ,FLAG_CALLBACK_VAPT:" + FLAG_CALLBACK_GAME + " valueStr = " + valueStr);
                        }
                        // The names are read when the callback fires, so a later callbackInit
                        // redirects messages without registering again.
                        UnityPlayer.UnitySendMessage(mGameObjectName, mGAMEFuncitonName, valueStr);
                        break;
                    case FLAG_CALLBACK_VAPT:
                        if(isdebug){
                            Log.d(TAG, " ,FLAG_CALLBACK_VAPT:" + FLAG_CALLBACK_VAPT + " valueStr = " + valueStr);
                        }
                        UnityPlayer.UnitySendMessage(mGameObjectName, mVAPTFunctionName, valueStr);
                        break;

                    default:
                        break;
                }
            }
        };
        // Each call registers a new callback object with the manager.
        VturboManager.getInstance().registerCallBack(callBack, 10);
    }

    public static boolean ConnectLocalSocket(String socketAddress) {
        // The connect runs on a new thread, but join makes this method block until that thread
        // ends, so the return value reflects the attempt.
        Thread connectThread = new Thread(() ->{
            try{
                SOCKET_ADDRESS = socketAddress;
                // An already connected socket is kept as is, even when socketAddress differs;
                // SOCKET_ADDRESS is still updated above.
                if (localSocket.isConnected()) {
                    return;
                }
                localSocket.connect(new LocalSocketAddress(SOCKET_ADDRESS));
                if(isdebug){
                    Log.d(TAG, " ,ConnectLocalSocket isConnected");
                }
            }catch (IOException e){
                Log.e(TAG, "localSocket:ConnectLocalSocket,error" + e.toString());
            }
        });
        connectThread.start();
        try {
            connectThread.join();
        } catch (InterruptedException e) {
            // Restores the interrupt flag so callers can see it, then falls through to report the
            // current connection state.
            Thread.currentThread().interrupt();
        }
        return localSocket.isConnected();
    }

    public static boolean WriteLocalSocket(String message) {
        // The task checks the connection only when it runs; if the socket is not connected then,
        // the message is dropped with no signal to the caller.
        writeExecutor.execute(() ->{
            try{
                if(isdebug){
                    Log.d(TAG, " ,WriteLocalSocket isConnected:" + localSocket.isConnected());
                }
                if (!localSocket.isConnected()){
                    return;
                }
                if(isdebug){
                    Log.d(TAG, " ,WriteLocalSocket message:" + message);
                }
                OutputStream outputStream = localSocket.getOutputStream();
                // Encodes with the platform default charset and writes the bytes with no length
                // prefix or delimiter.
                outputStream.write(message.getBytes());
                outputStream.flush();
            }catch (IOException e){
                Log.e(TAG, "localSocket:writeLocalSocket,error" + e.toString());
            }
        });
        // Always true: the write outcome is only known later on the executor thread.
        return true;
    }

    public static void CloseLocalSocket(String message) {
        new Thread(() ->{
            try{
                if (localSocket == null){
                    return;
                }
                localSocket.close();
                // A fresh unconnected socket is stored so that a later ConnectLocalSocket has a
                // socket it can connect again.
                localSocket = new LocalSocket();
            }catch (IOException e){
                Log.e(TAG, "localSocket:closeLocalSocket,error" + e.toString());
            }
        }).start();
    }
    public static boolean ConnectServerSocket(String socketAddress) {
        new Thread(() ->{
            SOCKET_ADDRESS = socketAddress;
            LocalServerSocket socket;
            try{
                // The single-argument LocalServerSocket constructor binds the name in the Linux
                // abstract namespace.
                socket = serverSocket = new LocalServerSocket(socketAddress);
            } catch (IOException e) {
                Log.e(TAG, "localSocket:ConnectServerSocket2,error" + e.toString());
                return;
            }
            try {
                LocalSocket previousSocket = receiveSocket;
                // Blocks this background thread until one client connects; only that one
                // connection is accepted per call.
                receiveSocket = socket.accept();
                receiveSocket.setReceiveBufferSize(LOCALSERVER_BUFFER_SIZE);
                receiveSocket.setSendBufferSize(LOCALSERVER_BUFFER_SIZE);
                // The old socket is closed only after a new one has been accepted and configured.
                if (previousSocket != null) {
                    previousSocket.close();
                }
            } catch (IOException e) {
                Log.e(TAG, "localSocket:ConnectServerSocket4,error" + e.toString());
            } finally {
                try {
                    // Closing the server socket afterwards means later clients are refused until
                    // ConnectServerSocket is called again.
                    socket.close();
                } catch (IOException e) {
                    Log.e(TAG, "localSocket:ConnectServerSocket5,error" + e.toString());
                }
            }
        }).start();
        // Read right after the thread starts, so it describes receiveSocket as it was before this
        // call's accept; the first call sees the initial unconnected socket and returns false.
        return receiveSocket != null && receiveSocket.isConnected();
    }

    public static void RegisterScreenReceiver(Activity activity){
        if (screenReceiver != null) {
            return;
        }
        BroadcastReceiver receiver = new BroadcastReceiver() {
            @Override
            public void onReceive(Context context, Intent intent) {
                if (intent.getAction().equals(Intent.ACTION_SCREEN_OFF)){
                    if(isdebug){
                        Log.d(TAG, "屏幕关闭");
                    }
                    // Iterates over a copy, so the loop never runs over the synchronized list
                    // while vaptStartService may modify it.
                    for (Integer serviceType : new ArrayList<>(arrayList)) {
                        vaptStopService(serviceType);
                    }
                } else if(intent.getAction().equals(Intent.ACTION_SCREEN_ON)){
                    if(isdebug){
                        Log.d(TAG, "屏幕打开");
                    }
                    for (Integer serviceType : new ArrayList<>(arrayList)) {
                        vaptStartService(serviceType);
                    }
                }
            }
        };
        IntentFilter filter = new IntentFilter();
        filter.addAction(Intent.ACTION_SCREEN_ON);
        filter.addAction(Intent.ACTION_SCREEN_OFF);
        screenReceiver = receiver;
        // Registered on the application context, so the receiver stays registered after the
        // activity is gone.
        activity.getApplicationContext().registerReceiver(receiver, filter);
    }

    private static String getServiceName(int serviceType) {
        String serviceName;

        switch (serviceType) {
            case 1:
                serviceName = "SERVICE_TYPE_CPU_GPU_BASE";
                break;
            case 7:
                serviceName = "SERVICE_TYPE_BATTERY";
                break;
            case 8:
                serviceName = "SERVICE_TYPE_THERMAL";
                break;
            default:
                serviceName = "";
                break;
        }
        return serviceName;
    }

}
