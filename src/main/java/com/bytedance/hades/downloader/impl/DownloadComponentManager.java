/*
 * Holds the process-wide singletons the downloader shares: the application context, a default
 * service handler, two lazily built thread pools and one OkHttp client. Each getter builds its
 * object on first use under a class-level lock, and the volatile fields make the result visible to
 * other threads. The OkHttp client sends lookups through the HttpDns service first and falls back
 * to the system resolver. Each lookup is reported as a "download_http_dns" monitor event, and each
 * response gets a header naming the remote address. setAppContext should run before
 * createDownloadClient, because the client setup reads appContext.
 */
package com.bytedance.hades.downloader.impl;

import android.content.Context;
import android.os.Build;
import android.util.Log;

import com.bytedance.hades.downloader.impl.monitor.DownloadMonitor;
import com.bytedance.hades.downloader.impl.okhttp.HadesHttpDnsDepend;
import com.bytedance.hades.downloader.impl.okhttp.URLRealConnection;
import com.bytedance.hades.downloader.impl.service.DefaultDownloadServiceHandler;
import com.bytedance.hades.downloader.impl.service.IDownloadServiceHandler;
import com.bytedance.hades.downloader.impl.settings.DownloadSetting;
import com.bytedance.ttgame.downloader.impl.thread.DefaultThreadFactory;
import com.zalretra.httpdns.DnsResult;
import com.zalretra.httpdns.HttpDns;

import java.io.IOException;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.UnknownHostException;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.ThreadPoolExecutor;
import java.util.concurrent.TimeUnit;

import okhttp3.Connection;
import okhttp3.Dns;
import okhttp3.Interceptor;
import okhttp3.OkHttpClient;
import okhttp3.Protocol;
import okhttp3.Request;
import okhttp3.Response;
import okhttp3.Route;

import org.json.JSONException;
import org.json.JSONObject;

public class DownloadComponentManager {

    private static final String TAG = "Hades-J-DownloadComMan";

    /**
     * Set at most once: later calls to setAppContext leave the first stored context in place.
     */
    private static volatile Context appContext;

    /**
     * Error codes reported as err_code in the DNS event; 0 means HttpDns produced the address
     * list.
     */
    private static final int HTTPDNS_CLOUD_CLOSE = -1;

    private static final int HTTPDNS_RESULT_EMPTY = -2;

    private static final int HTTPDNS_RESULT_ERROR = -3;

    /**
     * Built on first request by their getters. The CPU pool has cores + 1 threads and the IO pool
     * cores * 2 + 1, so 8 cores give 9 and 17 threads.
     */
    private static volatile ExecutorService cpuThreadExecutor;
    private static volatile ExecutorService ioThreadExecutor;


    //cpu密集型线程池核心数
    private static final int fixedCPUPoolSize = Runtime.getRuntime().availableProcessors() + 1;

    // IO密集型线程池核心数
    private static final int fixedIOPoolSize =  Runtime.getRuntime().availableProcessors() * 2 +1 ;



    /**
     * Null until the first getDownloadServiceHandler call installs the default handler.
     */
    private static volatile IDownloadServiceHandler downloadServiceHandler;

    /**
     * Stays null until createDownloadClient runs on SDK level 20 or above.
     */
    private static volatile OkHttpClient sOkHttpClient;



    public static synchronized void setAppContext(Context context) {
        if (context != null && appContext == null) {
            // Storing the application context keeps a shorter-lived context, such as an Activity,
            // from being held by this static field.
            appContext = context.getApplicationContext();
        }
    }

    public static synchronized Context getAppContext() {
        return appContext;
    }


    public static IDownloadServiceHandler getDownloadServiceHandler() {
        if (downloadServiceHandler == null) {
            synchronized (DownloadComponentManager.class) {
                // The second null check under the lock stops two threads that both saw null from
                // creating two handlers.
                if (downloadServiceHandler == null) {
                    downloadServiceHandler = new DefaultDownloadServiceHandler();
                }
            }
        }

        return downloadServiceHandler;
    }



    public static ExecutorService getCPUThreadExecutor () {

        if ( cpuThreadExecutor == null) {
            synchronized (DownloadComponentManager.class) {
                if ( cpuThreadExecutor == null ) {
                    // Core and maximum size are equal and the queue is unbounded, so extra tasks
                    // wait in the queue instead of being rejected or spawning threads.
                    ThreadPoolExecutor threadPoolExecutor =
                        new ThreadPoolExecutor(fixedCPUPoolSize, fixedCPUPoolSize, 15L,
                            TimeUnit.SECONDS, new LinkedBlockingQueue<Runnable>(),
                            new DefaultThreadFactory("HADES-CPU-J", true));
                    try {
                        // Lets even core threads exit after 15 idle seconds. A failure here is
                        // only logged, and the pool is still published.
                        threadPoolExecutor.allowCoreThreadTimeOut(true);
                    } catch (Throwable tr) {
                        tr.printStackTrace();
                    }
                    DownloadComponentManager.cpuThreadExecutor = threadPoolExecutor;
                }
            }
        }
        return cpuThreadExecutor;

    }


    public static ExecutorService getIOThreadExecutor () {
        if ( ioThreadExecutor == null) {
            synchronized (DownloadComponentManager.class) {
                if ( ioThreadExecutor == null ) {
                    // Same construction as the CPU pool but with the larger IO thread count and
                    // its own thread name prefix.
                    ThreadPoolExecutor threadPoolExecutor =
                        new ThreadPoolExecutor(fixedIOPoolSize,fixedIOPoolSize, 15L,
                            TimeUnit.SECONDS, new LinkedBlockingQueue<Runnable>(),
                            new DefaultThreadFactory("Hades-IO-J", true));
                    try {
                        threadPoolExecutor.allowCoreThreadTimeOut(true);
                    } catch (Throwable tr) {
                        tr.printStackTrace();
                    }
                    DownloadComponentManager.ioThreadExecutor = threadPoolExecutor;
                }
            }
        }
        return ioThreadExecutor;
    }


    public static OkHttpClient getDownloadClient() {
        // Returns null before createDownloadClient has built the client, and always on SDK level
        // 19 or below.
        return sOkHttpClient;
    }




    /**
     * The '#' characters are replaced with dots when the domain is passed to HttpDns.
     */
    private static final String HTTPDNS_HOST_CN = "dig#hades-dns#example";
    private static final String HTTPDNS_HOST_OVERSEA = "203#0#113#10";


    /**
     * DownloadClient timeout setting
     * @param connectTimeoutMillis
     * @param readTimeoutMillis
     */
    public static void createDownloadClient(int connectTimeoutMillis,
                                            int readTimeoutMillis) {

        // On these levels only the connection-based path receives the timeouts, and sOkHttpClient
        // is never built.
        if (Build.VERSION.SDK_INT <= 19) {
            Log.w("Hades-J-DownloadComMan", "Build.VERSION.SDK_INT <= 19, use HttpURLConnection instead of OKHttp");
            URLRealConnection.setTimeout(connectTimeoutMillis, readTimeoutMillis);
            return;
        }

        // Only the first call builds the client; timeouts passed to later calls are ignored.
        if (sOkHttpClient == null) {
            synchronized (DownloadComponentManager.class) {
                if (sOkHttpClient == null) {

                    // Passes whatever appContext currently holds, which is null if setAppContext
                    // has not run yet.
                    HttpDns.getService().setHttpDnsDepend(new HadesHttpDnsDepend(appContext));

                    // 根据服务器区域设置HTTPDNS请求的域名
                    if (DownloaderImpl.getInstance().getServerRegion() == 0) {
                        HttpDns.getService().setHttpDnsDomain(HTTPDNS_HOST_CN.replace('#', '.'));
                    } else {
                        HttpDns.getService().setHttpDnsDomain(HTTPDNS_HOST_OVERSEA.replace('#', '.'));
                    }

                    OkHttpClient.Builder builder = new OkHttpClient.Builder();

                    // Limited to HTTP/1.1, with redirects followed and connection failures
                    // retried.
                    builder.connectTimeout(connectTimeoutMillis, TimeUnit.MILLISECONDS)
                        .readTimeout(readTimeoutMillis, TimeUnit.MILLISECONDS)
                        .followRedirects(true)
                        .retryOnConnectionFailure(true)
                        .protocols(Collections.singletonList(Protocol.HTTP_1_1))
                        .addNetworkInterceptor(new Interceptor() {
                            @Override
                            public Response intercept(Chain chain) throws IOException {
                                Request request = chain.request();
                                Response response = chain.proceed(request);
                                // Any failure while reading the route is swallowed and the
                                // unmodified response is returned, so reporting never breaks a
                                // download.
                                try {
                                    Connection connection = chain.connection();
                                    if (connection != null) {
                                        Route route = connection.route();
                                        InetSocketAddress inetSocketAddress = route.socketAddress();
                                        String address = inetSocketAddress.getAddress().getHostAddress();
                                        int port = inetSocketAddress.getPort();
                                        return response.newBuilder()
                                            .addHeader("x-net-info.remoteaddr",
                                                address + ":" + port)
                                            .build();

                                    }
                                } catch (Throwable ignore) {

                                }

                                return response;
                            }
                        })
                        .dns(new Dns() {
                            @Override
                            public List<InetAddress> lookup(String host) throws UnknownHostException {

                                List<InetAddress> dnsResult = null;
                                long rtt = 0;
                                long ttl = 0;
                                int source = -1;
                                int errCode = 0;
                                String errMsg = "";

                                try {

                                    // Maps any nonzero region to 1, so the default strategy is 0
                                    // for region 0 and 1 otherwise.
                                    int serverRegion = (DownloaderImpl.getInstance().getServerRegion() == 0) ? 0 : 1;

                                    // Strategy 0 skips HttpDns, 2 puts IPv6 first, 3 interleaves,
                                    // and any other value (the default 1 included) puts IPv4
                                    // first. With no setting, region 0 therefore uses the system
                                    // resolver only.
                                    final int strategy = DownloadSetting.getInstance().optInt("httpdns_strategy", serverRegion);
                                    if (strategy == 0) {
                                        errCode = HTTPDNS_CLOUD_CLOSE;
                                    } else {
                                        DnsResult dr = HttpDns.getService().getHttpDnsResultForHostSyncBlock(host);
                                        // A null result or empty IPv4 and IPv6 lists count as
                                        // empty, and the code -2 triggers the system fallback.
                                        if (dr == null || (dr.ipv4List.isEmpty() && dr.ipv6List.isEmpty())) {
                                            errCode = HTTPDNS_RESULT_EMPTY;
                                        } else {
                                            source = dr.source.ordinal();
                                            rtt = dr.rtt;
                                            ttl = dr.ttl;
                                            dnsResult = new ArrayList<>(dr.ipv4List.size() + dr.ipv6List.size());
                                            switch (strategy) {
                                                case 2:
                                                    for (String ipv6 : dr.ipv6List) {
                                                        dnsResult.add(InetAddress.getByName(ipv6));
                                                    }
                                                    for (String ipv4 : dr.ipv4List) {
                                                        dnsResult.add(InetAddress.getByName(ipv4));
                                                    }
                                                    break;
                                                case 3:
                                                    // Example: IPv6 [a, b, c] and IPv4 [x] give minSize
                                                    // 1 and maxList IPv6, so the order is a, x, b, c.
                                                    int minSize = dr.ipv6List.size();
                                                    List<String> maxList = dr.ipv4List;
                                                    if (dr.ipv4List.size() < minSize) {
                                                        minSize = dr.ipv4List.size();
                                                        maxList = dr.ipv6List;
                                                    }
                                                    for (int index = 0; index < minSize; index++) {
                                                        dnsResult.add(InetAddress.getByName(dr.ipv6List.get(index)));
                                                        dnsResult.add(InetAddress.getByName(dr.ipv4List.get(index)));
                                                    }
                                                    for (int index = minSize; index < maxList.size(); index++) {
                                                        dnsResult.add(InetAddress.getByName(maxList.get(index)));
                                                    }
                                                    break;
                                                default:
                                                    for (String ipv4 : dr.ipv4List) {
                                                        dnsResult.add(InetAddress.getByName(ipv4));
                                                    }
                                                    for (String ipv6 : dr.ipv6List) {
                                                        dnsResult.add(InetAddress.getByName(ipv6));
                                                    }
                                                    break;
                                            }

                                        }
                                    }
                                } catch (Throwable e) {
                                    // Any throwable, including a getByName failure on a returned
                                    // address, leads to the system fallback with its text kept for
                                    // the event.
                                    errCode = HTTPDNS_RESULT_ERROR;

                                    e.printStackTrace();
                                    errMsg = e.toString();
                                }

                                // Fall back to the system resolver whenever HttpDNS did not resolve the host;
                                // the event is reported even if the system lookup throws.
                                try {
                                    // errCode stays 0 only when HttpDns produced a list, so that
                                    // list is used without a system query.
                                    if (errCode != 0) {
                                        dnsResult = Dns.SYSTEM.lookup(host);
                                    }
                                } finally {
                                    // The finally block reports the event even when the system
                                    // lookup throws; ip_list then holds whatever dnsResult
                                    // contained, or is empty.
                                    StringBuilder ips = new StringBuilder();
                                    if (dnsResult != null) {
                                        for (InetAddress item : dnsResult) {
                                            ips.append(item.getHostAddress() + ";");
                                        }
                                    }
                                    JSONObject jsonObject = new JSONObject();
                                    try {
                                        jsonObject.put("host_name", host);
                                        jsonObject.put("ip_list", ips.toString());
                                        // source stays -1 and rtt and ttl stay 0 whenever the
                                        // HttpDns result was not used.
                                        jsonObject.put("source", source);
                                        jsonObject.put("err_code", errCode);
                                        jsonObject.put("err_msg", errMsg);
                                        jsonObject.put("rtt", rtt);
                                        jsonObject.put("ttl", ttl);

                                    } catch (JSONException e) {
                                        e.printStackTrace();
                                    }
                                    DownloadMonitor.onEvent("download_http_dns", jsonObject);
                                }
                                // OkHttp tries these addresses in list order, so the strategy's
                                // ordering decides which address family is tried first.
                                return dnsResult;
                            }
                        });
                    sOkHttpClient = builder.build();
                }
            }
        }

    }


}
