/*
 * Provides device, locale and network facts to a Unity caller through static methods returning
 * strings or booleans. A static context taken from UnityPlayer.currentActivity, at class load and
 * on each construction, feeds the system-service lookups, and most of those lookups catch every
 * exception so a failure yields an empty string. currentNetworkConfig merges a VPN check based on
 * interface names with a proxy check based on JVM properties into one label. Root detection and
 * the attribution category test use no shared state.
 */
package com.welsatro.bridge.androidfoundationhelper;

import android.annotation.SuppressLint;
import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.wifi.WifiInfo;
import android.net.wifi.WifiManager;
import android.os.Build;
import android.provider.Settings;
import android.telephony.TelephonyManager;
import android.util.Log;

import com.unity3d.player.UnityPlayer;

import java.io.BufferedReader;
import java.io.File;
import java.io.InputStreamReader;
import java.net.NetworkInterface;
import java.net.SocketException;
import java.util.Enumeration;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Locale;
import java.util.Map;
import java.util.Properties;
import java.util.Set;
import java.util.TimeZone;

public class DeviceHelper {
    /**
     * Null whenever the Unity activity was absent at its last read; the lookups that catch
     * exceptions then return empty values.
     */
    private static Context sAppContext;  //api context
    private static boolean sEmulatorChecked = false;
    private static boolean sIsEmulator = false;

    /**
     * Only the static block adds to this set, giving isMoneyUser five exact strings to match.
     */
    private static Set<String> categorySet;

    static {
        // Captured once at class load; the constructor is the only other place that reads the
        // activity again.
        sAppContext = UnityPlayer.currentActivity;
        categorySet = new HashSet<>();
        categorySet.add("Facebook Ads");
        categorySet.add("social_share");
        categorySet.add("SocialShare");
        categorySet.add("Non-organic");
        categorySet.add("SelfTraffic");
    }

    public DeviceHelper() {
        // Constructing an instance exists to refresh the static context, for example after the
        // activity becomes available.
        sAppContext = UnityPlayer.currentActivity;
    }

    public static String systemType() {
        // On Android this property gives the kernel version, not the release shown in settings.
        String systemType = System.getProperty("os.version");

        if (systemType == null) {
            systemType = "";
        }

        return systemType;
    }

    public static String systemVersion() {
        String systemVersion = Build.VERSION.RELEASE;


        if (systemVersion == null) {
            systemVersion = "";
        }

        return systemVersion;
    }

    public static String currentCountry() {
        String countryCode = "";

        // getCountry returns empty rather than null when no country is set, so the US default
        // covers only a null result.
        countryCode = Locale.getDefault().getCountry();
        if (countryCode == null) {
            countryCode = "US";
        }

        return countryCode;
    }

    public static String currentTimeZone() {
        String timeZoneId = "";

        timeZoneId = TimeZone.getDefault().getID();

        if (timeZoneId == null) {
            timeZoneId = "America/Los_Angeles";
        }

        return timeZoneId;

    }

    public static int currentIntTimeZone() {
        // Milliseconds to whole hours by truncating division, ignoring daylight saving: an offset
        // of -9:30 is -34200000 ms, giving -9.
        return TimeZone.getDefault().getRawOffset() / 1000 / 60 / 60;
    }

    public static String currentMacAddr() {
        String macAddress = "";
        try {
            // A null context, a missing service or any other exception leaves the empty string; a
            // null MAC from getMacAddress is passed through.
            WifiManager wifiMan = (WifiManager) sAppContext.getSystemService(Context.WIFI_SERVICE);
            WifiInfo wifiInfo = wifiMan.getConnectionInfo();
            macAddress = wifiInfo.getMacAddress();
        } catch (Exception e) {

        }
        return macAddress;
    }

    public static String currentNetworkMCCInfo() {
        String mccInfo = "";

        try {
            ConnectivityManager connectivityManager = (ConnectivityManager) sAppContext.getSystemService(Context.CONNECTIVITY_SERVICE);
            NetworkInfo wifiNetInfo = connectivityManager.getNetworkInfo(ConnectivityManager.TYPE_WIFI);
            // A connected Wi-Fi network makes the result empty; if getNetworkInfo returns null the
            // resulting exception is caught with the same empty outcome.
            if (wifiNetInfo.isConnected())
                return "";

            TelephonyManager telephonyManager = (TelephonyManager) sAppContext.getSystemService(Context.TELEPHONY_SERVICE);

            // The returned digits are the mobile country code followed by the network code, three
            // MCC digits then two or three MNC digits.
            mccInfo = telephonyManager.getNetworkOperator();
            if (mccInfo == null) {
                mccInfo = "";
            }
        } catch (Exception e) {

        }


        return mccInfo;
    }

    public static String currentCarrierName() {
        String netName = "";

        try {
            ConnectivityManager connectivityManager = (ConnectivityManager) sAppContext.getSystemService(Context.CONNECTIVITY_SERVICE);
            NetworkInfo wifiNetInfo = connectivityManager.getNetworkInfo(ConnectivityManager.TYPE_WIFI);
            // Shares the Wi-Fi gate with currentNetworkMCCInfo, so a carrier name is only reported
            // off Wi-Fi.
            if (wifiNetInfo.isConnected())
                return "";

            TelephonyManager telephonyManager = (TelephonyManager) sAppContext.getSystemService(Context.TELEPHONY_SERVICE);

            netName = telephonyManager.getNetworkOperatorName();
            if (netName == null) {
                netName = "";
            }
        } catch (Exception e) {

        }
        return netName;
    }

    // Android没有对应功能，返回空字符串
    public static String currentVenderId() {
        String venderId = "";

        return venderId;
    }


    public static String currentProduct() {
        String productName = "";
        try {
            productName = Build.PRODUCT;
            if (productName == null) {
                productName = "";
            }
        } catch (Exception e) {

        }


        return productName;
    }

    public static String currentDeviceModel() {
        String manufacturer = Build.MANUFACTURER;
        String model = Build.MODEL;

        if (manufacturer == null) {
            manufacturer = "";
        }

        if (model == null) {
            model = "";
        }

        // Avoids repeating the maker: model "Acme Z2" with manufacturer "Acme" stays "Acme Z2",
        // model "Z2" becomes "Acme Z2"; the test is case-sensitive and an empty manufacturer
        // returns the bare model.
        return  model.startsWith(manufacturer) ? model : (manufacturer + " " + model);
    }

    public static String currentCpuInfo() {
        String cpuInfo = "";
        try {
            // Only the primary ABI is reported, for example armeabi-v7a.
            cpuInfo = Build.CPU_ABI;
            if (cpuInfo == null) {
                cpuInfo = "";
            }
        } catch (Exception e) {

        }


        return cpuInfo;
    }

    public static String currentAndroidID() {

        // Not wrapped in a catch, so a null context throws to the caller; an absent setting
        // returns null.
        return Settings.Secure.getString(sAppContext.getContentResolver(), Settings.System.ANDROID_ID);
    }

    public static String currentIMEI() {

        String imeiNum = "";
        try {
            TelephonyManager tm = (TelephonyManager) sAppContext.getSystemService(Context.TELEPHONY_SERVICE);

            if (tm != null) {
                // Without the phone-state permission getDeviceId throws SecurityException, which
                // the catch turns into the empty string; a null id is returned as null.
                imeiNum = tm.getDeviceId();
            }
        } catch (Exception e) {

        }


        return imeiNum;

    }

    public static String currentTelephonyDeviceId() {
        return "";
    }

    @SuppressLint("NewApi")
    public static String currentSerialNumber() {

        String serialNumber = "";
        try {
            serialNumber = Build.SERIAL;
        } catch (Exception e) {

        }

        return serialNumber;
    }

    /**
     * Any one of the HTTP, HTTPS, FTP or SOCKS proxy host properties being present, even as an
     * empty string, makes this true.
     */
    private static boolean checkOverProxyServer() {

        Map<String, String> netProxyInfo = new HashMap<String, String>();
        Properties properties = System.getProperties();

        String httpHost = properties.getProperty("http.proxyHost");
        String httpsHost = properties.getProperty("https.proxyHost");
        String ftpHost = properties.getProperty("ftp.proxyHost");
        String socksHost = properties.getProperty("socksProxyHost");


        if (httpHost == null && httpsHost == null && ftpHost == null && socksHost == null) {
            netProxyInfo.put("isProxy", "NO");

            return false;

        } else {
            netProxyInfo.put("isProxy", "YES");

            return true;
        }

    }

    public static String currentNetworkConfig() {

        // VPN is checked before proxy on every call, and the branches rank VPN&Proxy, VPN, Proxy,
        // then Without_NetHelper.
        boolean vpn = checkForVPNConnectivity();
        boolean proxy = checkOverProxyServer();
        //检查vpn or proxy 模式是否开启

        if (vpn && proxy) {
            return "VPN&Proxy";
        } else if (vpn) {
            return "VPN";
        } else if (proxy) {
            return "Proxy";

        } else {
            return "Without_NetHelper";
        }


    }


    public static boolean checkForVPNConnectivity() {

        Map<String, String> netVpnInfo = new HashMap<String, String>();


        try {
            Enumeration<NetworkInterface> enumeration = NetworkInterface.getNetworkInterfaces();

            while (enumeration.hasMoreElements()) {
                NetworkInterface networkInterface = enumeration.nextElement();

                String interfaceName = networkInterface.getName();
                if (interfaceName == null) {
                    interfaceName = "";
                }

                // Name rules: contains ppp, contains tap, or equals tun0 exactly; the loop returns
                // true at the first interface that matches.
                if (interfaceName.contains("ppp") || interfaceName.equals("tun0") || interfaceName.contains("tap")) {

                    netVpnInfo.put("isVPN", "YES");
                    return true;
                }

            }
            netVpnInfo.put("isVPN", "NO");

            return false;
        } catch (SocketException ex) {
            // A SocketException is logged and yields false, which callers see the same as no VPN.
            Log.e("checkForVPNConnectivity", "getNetworkInterfaces failed.");
            netVpnInfo.put("isVPN", "ERROR");

            return false;
        }
    }


    /**
     * Reads from the passed context, not the static one; null context or no active network returns
     * false, otherwise whether that network is available.
     */
    public static boolean isNetworkConnected(Context context) {
        if (context != null) {
            ConnectivityManager connectivityManager = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
            NetworkInfo networkInfo = connectivityManager.getActiveNetworkInfo();

            return networkInfo != null ? networkInfo.isAvailable() : false;
        }

        return false;
    }


    /**
     * 验证该设备是否被ROOT
     * <p>
     * 依次检测：系统签名是否为 test-keys；常见路径下是否存在 su 或 Superuser.apk；
     * 最后通过 which su 检测设备是否具有 su 命令
     *
     * @return true，设备已被ROOT
     */
    public static boolean isRooted(){
        String tag = Build.TAGS;
        //测试设备和未发布的版本一般是test-keys
        if(tag != null && tag.contains("test-keys")){
            return true;
        }

        String[] paths = {"/system/app/Superuser.apk", "/sbin/su",
                "/system/bin/su", "/system/xbin/su", "/data/local/xbin/su",
                "/data/local/bin/su", "/system/sd/xbin/su",
                "/system/bin/failsafe/su", "/data/local/su", "/su/bin/su"};

        for (String path : paths) {
            File sf = new File(path);
            if (sf.exists()) {
                return true;
            }
        }

        //which su 有输出说明存在 su 命令
        Process process = null;
        try {
            // A missing which binary makes exec throw and the catch return false; one line of
            // output means su was found, and finally destroys the process whichever way the method
            // exits.
            process = Runtime.getRuntime().exec(new String[]{"/system/xbin/which", "su"});
            BufferedReader in = new BufferedReader(new InputStreamReader(process.getInputStream()));
            return in.readLine() != null;
        } catch (Throwable t) {
            return false;
        } finally {
            if (process != null) {
                process.destroy();
            }
        }
    }

    public static String isEmulator() {
        // Returns this fixed string on every call without examining the device.
        String res = "unkown";

        return res;
    }

    public static boolean isMoneyUser(String category) {
        // Exact, case-sensitive match against each stored category; null never equals a stored
        // string, so it returns false.
        for (String s : categorySet
                ) {
            if (s.equals(category)) return true;
        }

        return false;
    }
}
