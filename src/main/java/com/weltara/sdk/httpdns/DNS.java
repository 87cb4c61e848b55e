/*
 * Exposes the HTTPDNS client library through static methods that take and return only strings and
 * ints. Init parses a JSON string into an InitConfig builder, registers it for the account and
 * keeps the service in httpDns. The resolve and pre-resolve methods then use that field, and until
 * Init has set it they return null or do nothing. Host lists come in and go out as comma-separated
 * strings, and IP types are passed as RequestIpType ordinals. SetCacheTtlChanger must run before
 * Init for the TTL hook to be registered.
 */
package com.weltara.sdk.httpdns;

import android.app.Activity;
import android.text.TextUtils;
import android.util.Log;

import com.alibaba.sdk.android.httpdns.CacheTtlChanger;
import com.alibaba.sdk.android.httpdns.HttpDns;
import com.alibaba.sdk.android.httpdns.HttpDnsService;
import com.alibaba.sdk.android.httpdns.ILogger;
import com.alibaba.sdk.android.httpdns.InitConfig;
import com.alibaba.sdk.android.httpdns.RequestIpType;
import com.alibaba.sdk.android.httpdns.probe.IPProbeItem;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.json.JSONObject;

public class DNS
{
    private static final String TAG = "DNS";
    /**
     * Read at every log site. Init updates it as soon as the JSON is parsed, so errors later in
     * Init are logged only if the parameters enable it.
     */
    private static boolean sandbox = false;
    private static HttpDnsService httpDns = null;
    /**
     * Caller-supplied hook. The adapter from getCacheTtlChanger reads it on every TTL query, so
     * replacing it after Init still takes effect, provided one was set before Init.
     */
    private static ICacheTtlChanger cacheTtlChanger = null;
    /**
     * Created lazily on first use and reused by later Init calls.
     */
    private static CacheTtlChanger _cacheTtlChanger = null;

    public static void Init(Activity activity, String parameters)
    {
        // This branch only logs. Execution goes on into the JSON parse, which then throws an
        // exception that the catch below handles.
        if (TextUtils.isEmpty(parameters))
        {
            Log.d(TAG, "parameters is null or empty");
        }

        try
        {
            JSONObject result = new JSONObject(parameters);
            sandbox = result.optBoolean("sandbox", false);

            String region = result.optString("region");
            // These flags are ints where only 1 means true, and a missing key defaults to 1.
            // "enableHttps":0 and "enableHttps":2 both disable HTTPS.
            boolean enableHttps = (1 == result.optInt("enableHttps", 1));
            // Timeout in milliseconds, 10000 when absent.
            int timeout = result.optInt("timeoutMS", 10000);
            boolean enableCacheIp = (1 == result.optInt("enableCacheIp", 1));
            final String ipProbeItems = result.optString("ipProbeItems");
            List<IPProbeItem> ipProbeItemList = null;
            if (!TextUtils.isEmpty(ipProbeItems))
            {
                ipProbeItemList = new ArrayList<>();
                // Expected format is comma-separated host:port pairs, so "h:80,g:443" gives two
                // probe items. An item without ':' or with a non-numeric port throws, and the
                // catch below then abandons the rest of Init.
                String[] items = ipProbeItems.split(",");
                for (String item : items)
                {
                    String[] i = item.split(":");
                    ipProbeItemList.add(new IPProbeItem(i[0], Integer.parseInt(i[1])));
                }
            }
            final String hostListWithFixedIp = result.optString("hostListWithFixedIp");
            List<String> hostWithFixedIpList = null;
            if (!TextUtils.isEmpty(hostListWithFixedIp))
            {
                String[] hosts = hostListWithFixedIp.split(",");
                // Arrays.asList gives a fixed-size list backed by the split array.
                hostWithFixedIpList = Arrays.asList(hosts);
            }
            String accountID = result.optString("accountID");
            String secretKey = result.optString("secretKey");

            boolean enableExpiredIp = (1 == result.optInt("enableExpiredIp", 1));

            InitConfig.Builder builder = new InitConfig.Builder()
                    .setRegion(region)
                    .setEnableHttps(enableHttps)
                    .setTimeout(timeout)
                    .setEnableCacheIp(enableCacheIp)
                    .setEnableExpiredIp(enableExpiredIp);

            if (ipProbeItemList != null)
            {
                builder.setIpProbeItems(ipProbeItemList);
            }
            // Only a changer set before this point is installed. Once installed, the adapter
            // defers to whatever cacheTtlChanger holds at query time.
            if (cacheTtlChanger != null)
            {
                builder.configCacheTtlChanger(getCacheTtlChanger());
            }
            if (hostWithFixedIpList != null)
            {
                builder.configHostWithFixedIp(hostWithFixedIpList);
            }

            // Passes the built config to the library, keyed by accountID, ahead of getService for
            // the same account.
            builder.buildFor(accountID);

            httpDns = HttpDns.getService(activity.getApplicationContext(), accountID, secretKey);
            // HTTPS is set both in the config and directly on the service.
            httpDns.setHTTPSRequestEnabled(enableHttps);

            httpDns.setLogEnabled(sandbox);
            if (sandbox)
            {
                httpDns.setLogger(new ILogger()
                {
                    @Override
                    public void log(String msg)
                    {
                        Log.d(TAG, ", AliyunHttpDNS, msg:" + msg);
                    }
                });
            }
        }
        catch (Exception e)
        {
            if (sandbox)
            {
                Log.e(TAG, "Init, Exception: " + e.toString());
            }
        }
    }

    public static void SetCacheTtlChanger(ICacheTtlChanger cacheTtlChanger)
    {
        DNS.cacheTtlChanger = cacheTtlChanger;
    }

    private static CacheTtlChanger getCacheTtlChanger()
    {
        if (_cacheTtlChanger != null)
        {
            return _cacheTtlChanger;
        }

        _cacheTtlChanger = new CacheTtlChanger()
        {
            @Override
            public int changeCacheTtl(String host, RequestIpType requestIpType, int ttl)
            {
                if (cacheTtlChanger == null)
                {
                    return ttl;
                }
                else
                {
                    return cacheTtlChanger.changeCacheTtl(host, requestIpType.ordinal(), ttl);
                }
            }
        };

        return _cacheTtlChanger;
    }

    // Maps an ordinal of RequestIpType back to the enum, falling back to auto
    private static RequestIpType getIpType(int ipType)
    {
        if (ipType == RequestIpType.v4.ordinal())
        {
            return RequestIpType.v4;
        }
        else if (ipType == RequestIpType.v6.ordinal())
        {
            return RequestIpType.v6;
        }
        else if (ipType == RequestIpType.both.ordinal())
        {
            return RequestIpType.both;
        }
        else
        {
            return RequestIpType.auto;
        }
    }

    public static void SetPreResolveHosts(String hostNames, int ipType)
    {
        if (TextUtils.isEmpty(hostNames))
        {
            if (sandbox)
            {
                Log.d(TAG, "SetPreResolveHosts, hostNames is null or empty");
            }

            return;
        }

        try
        {
            // Interior empty segments are kept: "a,,b" yields three entries, one of them an empty
            // host.
            String [] hosts = hostNames.split(",");
            ArrayList<String> hostList = new ArrayList<>();
            for (String host : hosts)
            {
                hostList.add(host);
            }

            RequestIpType ipTypeConverted = getIpType(ipType);

            // Before Init has run, httpDns is null and this line throws NullPointerException,
            // which the catch turns into a sandbox-only log.
            httpDns.setPreResolveHosts(hostList, ipTypeConverted);
        }
        catch (Exception e)
        {
            if (sandbox)
            {
                Log.d(TAG, "SetPreResolveHosts, Exception: " + e.toString());
            }
        }
    }

    public static String GetIpByHostAsync(String host, int ipType)
    {
        if (TextUtils.isEmpty(host))
        {
            if (sandbox)
            {
                Log.d(TAG, "GetIpByHostAsync, host is null or empty");
            }

            return null;
        }

        if (httpDns == null)
        {
            if (sandbox)
            {
                Log.d(TAG, "GetIpByHostAsync, httpDns is null");
            }

            return null;
        }

        String result = null;

        try
        {
            // Only the v6 ordinal selects the IPv6 lookup. v4, both, auto and any unknown value
            // all use the IPv4 lookup.
            if (ipType == RequestIpType.v4.ordinal())
            {
                result = httpDns.getIpByHostAsync(host);
            }
            else if (ipType == RequestIpType.v6.ordinal())
            {
                result = httpDns.getIPv6ByHostAsync(host);
            }
            else
            {
                result = httpDns.getIpByHostAsync(host);
            }
        }
        catch (Exception e)
        {
            if (sandbox)
            {
                Log.d(TAG, "GetIpByHostAsync, Exception: " + e.toString());
            }
        }

        return result;
    }

    public static String GetIpsByHostAsync(String host, int ipType)
    {
        if (TextUtils.isEmpty(host))
        {
            if (sandbox)
            {
                Log.d(TAG, "GetIpsByHostAsync, host is null or empty");
            }

            return null;
        }

        if (httpDns == null)
        {
            if (sandbox)
            {
                Log.d(TAG, "GetIpsByHostAsync, httpDns is null");
            }

            return null;
        }

        // Stays null for any ipType other than v4 or v6, so both and auto make the method return
        // null.
        String [] resultArray = null;

        try
        {
            if (ipType == RequestIpType.v4.ordinal())
            {
                resultArray = httpDns.getIpsByHostAsync(host);
            }
            else if (ipType == RequestIpType.v6.ordinal())
            {
                resultArray = httpDns.getIPv6sByHostAsync(host);
            }
        }
        catch (Exception e)
        {
            if (sandbox)
            {
                Log.d(TAG, "GetIpsByHostAsync, Exception: " + e.toString());
            }
        }

        if (resultArray == null)
        {
            return null;
        }

        // Joins the addresses with no spaces, so {"a","b"} becomes "a,b". An empty array gives an
        // empty string rather than null.
        StringBuilder stringBuilder = new StringBuilder();
        for (int i = 0; i < resultArray.length; ++i)
        {
            if (i != 0)
            {
                stringBuilder.append(",");
            }
            stringBuilder.append(resultArray[i]);
        }

        return stringBuilder.toString();
    }

    /**
     * Int-based counterpart of CacheTtlChanger. ipType is a RequestIpType ordinal, and the
     * returned value replaces ttl.
     */
    public interface ICacheTtlChanger
    {
        int changeCacheTtl(String host, int ipType, int ttl);
    }
}
