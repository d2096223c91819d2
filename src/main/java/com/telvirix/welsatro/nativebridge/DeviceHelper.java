/*
 * Gathers device, locale and network facts as strings or booleans through static methods, so a
 * Unity caller needs no instance. The shared context is read from UnityPlayer.currentActivity when
 * the class loads and again whenever an instance is built. Most methods that reach a system
 * service catch every exception and return an empty string, so a null context or missing service
 * gives a default instead of an error. currentNetworkConfig joins the interface-name VPN test and
 * the proxy-property test into one label. Root detection and category matching stand alone.
 */
package com.telvirix.welsatro.nativebridge;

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
     * Needed by every lookup that asks for a system service; it stays null if the Unity activity
     * did not exist when it was last read.
     */
    private static Context sAppContext;  //api context
    private static boolean sEmulatorChecked;
    private static boolean sIsEmulator;

    /**
     * Exact category strings accepted by isMoneyUser, filled once in the static block below.
     */
    private static Set<String> categorySet;

    static {
        // Runs at class load; if the Unity activity is not set yet this stores null, and only the
        // constructor reads it again.
        sAppContext = UnityPlayer.currentActivity;
        sEmulatorChecked = false;
        sIsEmulator = false;
        categorySet = new HashSet<>();
        categorySet.add("Facebook Ads");
        categorySet.add("social_share");
        categorySet.add("SocialShare");
        categorySet.add("Non-organic");
        categorySet.add("SelfTraffic");
    }

    public DeviceHelper() {
        // Building an instance only refreshes the shared static context, so one can be created
        // after the activity exists to replace a null taken at class load.
        sAppContext = UnityPlayer.currentActivity;
    }

    public static String systemType() {
        // On Android this property holds the kernel version string, not the Android release.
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

        // getCountry gives an empty string, not null, for a locale without a country, so the US
        // fallback applies only to a null result.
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
        // getRawOffset is in milliseconds and ignores daylight saving; integer division truncates
        // toward zero, so +5:30 gives 19800000 / 1000 / 60 / 60 = 5, and -3:30 gives -3.
        return TimeZone.getDefault().getRawOffset() / 1000 / 60 / 60;
    }

    public static String currentMacAddr() {
        String macAddress = "";
        try {
            // Any failure, such as a null context, is swallowed and leaves the empty string; a
            // null from getMacAddress is returned unchanged.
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
            // While Wi-Fi is connected the result is empty instead of the mobile operator; a null
            // NetworkInfo throws here and is caught, which also gives empty.
            if (wifiNetInfo.isConnected())
                return "";

            TelephonyManager telephonyManager = (TelephonyManager) sAppContext.getSystemService(Context.TELEPHONY_SERVICE);

            // The operator string is the mobile country code followed by the network code as
            // digits, three MCC digits then two or three MNC digits.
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
            // Same Wi-Fi gate as currentNetworkMCCInfo: with Wi-Fi connected the carrier name is
            // reported as empty.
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

    public static String currentVenderId() {
        String venderId = "";

        // 平台下我们无法判断 venderId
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

        // startsWith is case-sensitive: manufacturer "Acme" with model "Acme X1" gives "Acme X1",
        // model "X1" gives "Acme X1", and an empty manufacturer always matches, so only the model
        // is returned.
        return  model.startsWith(manufacturer) ? model : (manufacturer + " " + model);
    }

    public static String currentCpuInfo() {
        String cpuInfo = "";
        try {
            // CPU_ABI reports only the primary ABI, such as arm64-v8a.
            cpuInfo = Build.CPU_ABI;
            if (cpuInfo == null) {
                cpuInfo = "";
            }
        } catch (Exception e) {

        }

        return cpuInfo;
    }

    public static String currentAndroidID() {

        // There is no catch here, so a null context throws to the caller, and a missing setting
        // comes back as null.
        return Settings.Secure.getString(sAppContext.getContentResolver(), Settings.System.ANDROID_ID);
    }

    public static String currentIMEI() {

        String imeiNum = "";
        try {
            TelephonyManager tm = (TelephonyManager) sAppContext.getSystemService(Context.TELEPHONY_SERVICE);

            if (tm != null) {
                // getDeviceId can throw SecurityException without the phone-state permission; that
                // or any other exception leaves the empty string, while a null result is returned
                // as null.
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
     * True when any of the four JVM proxy host properties (HTTP, HTTPS, FTP, SOCKS) is set at all,
     * even to an empty value.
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

        // Both checks run on each call; the if chain below ranks VPN&Proxy first, then VPN, then
        // Proxy, then Without_NetHelper.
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

                // Decided by name alone and returns at the first match: ppp0 and tap0 match by
                // containment, tun0 only exactly, so tun1 does not match.
                if (interfaceName.contains("ppp") || interfaceName.equals("tun0") || interfaceName.contains("tap")) {

                    netVpnInfo.put("isVPN", "YES");
                    return true;
                }

            }
            netVpnInfo.put("isVPN", "NO");

            return false;
        } catch (SocketException ex) {
            // An enumeration failure is logged and returns false, the same result as finding no
            // VPN interface.
            Log.e("checkForVPNConnectivity", "getNetworkInterfaces failed.");
            netVpnInfo.put("isVPN", "ERROR");

            return false;
        }
    }


    /**
     * Uses the caller's context, not the static one; a null context or no active network gives
     * false, otherwise the active network's availability flag.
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
     * Three checks run in order and stop at the first hit: a test-keys build tag, a file at one of
     * ten fixed su or Superuser.apk paths, then any output from which su.
     */
    public static boolean isRooted() {
        String tag = Build.TAGS;
        //测试设备和未发布的版本一般是test-keys
        if (tag != null && tag.contains("test-keys")) {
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
            // If the which binary is absent at this path, exec throws and the catch returns false;
            // readLine waits until the command prints a line or closes its output, and finally
            // destroys the process on every exit.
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
        // Always returns this fixed string without inspecting the device.
        String res = "unkown";

        return res;
    }

    public static boolean isMoneyUser(String category) {
        // Compares each stored category exactly and case-sensitively; a null argument matches
        // nothing and gives false.
        for (String s : categorySet
                ) {
            if (s.equals(category)) return true;
        }

        return false;
    }

}
