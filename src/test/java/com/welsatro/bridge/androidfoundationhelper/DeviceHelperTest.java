/*
 * Runs every device query test twice, once per helper class named in helpers, and finds each
 * static method by name through reflection. Before each test, a Robolectric activity is published
 * as UnityPlayer.currentActivity and the helper is constructed so it takes that activity as its
 * context. Tests then fake device state through Robolectric shadows, Build fields, JVM defaults or
 * system properties before calling. restore puts back the JVM-wide locale, time zone and proxy
 * properties, which would otherwise carry over into the next test or parameter run.
 */
package com.welsatro.bridge.androidfoundationhelper;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.wifi.WifiInfo;
import android.net.wifi.WifiManager;
import android.os.Build;
import android.provider.Settings;
import android.telephony.TelephonyManager;

import com.unity3d.player.UnityPlayer;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.ParameterizedRobolectricTestRunner;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowBuild;
import org.robolectric.shadows.ShadowNetworkInfo;
import org.robolectric.shadows.ShadowWifiInfo;
import org.robolectric.util.ReflectionHelpers;

import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import java.util.Arrays;
import java.util.Collection;
import java.util.Locale;
import java.util.TimeZone;

/** Jobs 1 to 9, run against both DeviceHelper classes by class and method name, as a game calls them. */
@RunWith(ParameterizedRobolectricTestRunner.class)
public class DeviceHelperTest {
    /**
     * Proxy properties a test may set; restore clears all of them after each test.
     */
    private static final String[] PROXY_PROPERTIES = {"http.proxyHost", "https.proxyHost", "ftp.proxyHost", "socksProxyHost"};

    /**
     * {0} names each run after the helper's class name, so a failure shows which of the two
     * helpers broke.
     */
    @ParameterizedRobolectricTestRunner.Parameters(name = "{0}")
    public static Collection<Object[]> helpers() {
        return Arrays.asList(new Object[][]{
                {"com.welsatro.bridge.androidfoundationhelper.DeviceHelper"},
                {"com.telvirix.welsatro.nativebridge.DeviceHelper"}});
    }

    /**
     * Class under test for this run; only its static methods are called, and instances are made
     * just to run the constructor.
     */
    private final Class<?> helper;
    private Activity activity;
    private Locale locale;
    private TimeZone timeZone;

    public DeviceHelperTest(String className) throws ClassNotFoundException {
        helper = Class.forName(className);
    }

    @Before
    public void startUnity() throws Exception {
        // Saved so restore can undo the defaults changed in readsLocaleAndTimeZone.
        locale = Locale.getDefault();
        timeZone = TimeZone.getDefault();
        activity = Robolectric.buildActivity(Activity.class).setup().get();
        UnityPlayer.currentActivity = activity;
        // Order matters: the constructor is expected to pick up currentActivity, as
        // picksUpUnityActivityOnNewInstance shows, so it must run after the activity is published.
        helper.getConstructor().newInstance();
    }

    @After
    public void restore() {
        Locale.setDefault(locale);
        TimeZone.setDefault(timeZone);
        for (String property : PROXY_PROPERTIES) {
            System.clearProperty(property);
        }
    }

    /**
     * Invokes the first public method found with that name, using a null receiver, so only static
     * methods work; overloads are not told apart by parameter types. An exception thrown inside
     * the method is unwrapped, so tests can catch the helper's own exception, such as the
     * NullPointerException in picksUpUnityActivityOnNewInstance.
     */
    private Object call(String name, Object... args) throws Throwable {
        for (Method method : helper.getMethods()) {
            if (method.getName().equals(name)) {
                try {
                    return method.invoke(null, args);
                } catch (InvocationTargetException e) {
                    throw e.getCause();
                }
            }
        }
        throw new NoSuchMethodException(name);
    }

    private void setWifi(boolean connected) {
        // Registers a Wi-Fi network in the TYPE_WIFI slot only; the active network is left as it
        // was.
        NetworkInfo wifi = ShadowNetworkInfo.newInstance(
                connected ? NetworkInfo.DetailedState.CONNECTED : NetworkInfo.DetailedState.DISCONNECTED, ConnectivityManager.TYPE_WIFI, 0, true,
                connected ? NetworkInfo.State.CONNECTED : NetworkInfo.State.DISCONNECTED);
        shadowOf((ConnectivityManager) activity.getSystemService(Context.CONNECTIVITY_SERVICE)).setNetworkInfo(ConnectivityManager.TYPE_WIFI, wifi);
    }

    @Test
    public void describesTheDevice() throws Throwable {
        ShadowBuild.setManufacturer("Google");
        ShadowBuild.setModel("Pixel 5");
        ShadowBuild.setProduct("redfin");
        ShadowBuild.setVersionRelease("15");
        // SERIAL and CPU_ABI are static fields on Build, written directly by reflection.
        ReflectionHelpers.setStaticField(Build.class, "SERIAL", "SER123");
        ReflectionHelpers.setStaticField(Build.class, "CPU_ABI", "arm64-v8a");

        // systemType is expected to echo the JVM's os.version property, not a Build field.
        assertEquals(System.getProperty("os.version"), call("systemType"));
        assertEquals("15", call("systemVersion"));
        assertEquals("redfin", call("currentProduct"));
        // Manufacturer and model are expected joined with one space.
        assertEquals("Google Pixel 5", call("currentDeviceModel"));
        assertEquals("arm64-v8a", call("currentCpuInfo"));
        assertEquals("SER123", call("currentSerialNumber"));

        // When the model already starts with the manufacturer, the expected result is the model
        // unchanged, not the manufacturer written twice.
        ShadowBuild.setModel("Google Pixel 5");
        assertEquals("Google Pixel 5", call("currentDeviceModel"));
    }

    @Test
    public void readsLocaleAndTimeZone() throws Throwable {
        Locale.setDefault(new Locale("fr", "FR"));
        TimeZone.setDefault(TimeZone.getTimeZone("Asia/Kolkata"));
        // The country comes from the default Locale, here FR from fr_FR.
        assertEquals("FR", call("currentCountry"));
        assertEquals("Asia/Kolkata", call("currentTimeZone"));
        // The whole-hour offset truncates toward zero: Asia/Kolkata is UTC+5:30, giving 5, and
        // GMT-03:30 below gives -3, not -4.
        assertEquals(5, call("currentIntTimeZone"));

        TimeZone.setDefault(TimeZone.getTimeZone("GMT-03:30"));
        assertEquals(-3, call("currentIntTimeZone"));
    }

    @Test
    public void readsCarrierOnlyWithoutWifi() throws Throwable {
        TelephonyManager telephony = (TelephonyManager) activity.getSystemService(Context.TELEPHONY_SERVICE);
        shadowOf(telephony).setNetworkOperator("310260");
        shadowOf(telephony).setNetworkOperatorName("Carrier");
        WifiInfo wifiInfo = ShadowWifiInfo.newInstance();
        shadowOf(wifiInfo).setMacAddress("aa:bb:cc:dd:ee:ff");
        shadowOf((WifiManager) activity.getSystemService(Context.WIFI_SERVICE)).setConnectionInfo(wifiInfo);

        // With Wi-Fi down, the carrier values come from the shadowed TelephonyManager, and the MAC
        // address from WifiManager's connection info.
        setWifi(false);
        assertEquals("310260", call("currentNetworkMCCInfo"));
        assertEquals("Carrier", call("currentCarrierName"));
        assertEquals("aa:bb:cc:dd:ee:ff", call("currentMacAddr"));

        // Once Wi-Fi is connected, both carrier queries are expected to give empty strings.
        setWifi(true);
        assertEquals("", call("currentNetworkMCCInfo"));
        assertEquals("", call("currentCarrierName"));
    }

    @Test
    public void readsIdentifiers() throws Throwable {
        Settings.Secure.putString(activity.getContentResolver(), Settings.Secure.ANDROID_ID, "android-id-1");
        TelephonyManager telephony = (TelephonyManager) activity.getSystemService(Context.TELEPHONY_SERVICE);
        shadowOf(telephony).setDeviceId("356938035643809");

        assertEquals("android-id-1", call("currentAndroidID"));
        assertEquals("356938035643809", call("currentIMEI"));
        // These two are expected to be empty even though a device id is set.
        assertEquals("", call("currentVenderId"));
        assertEquals("", call("currentTelephonyDeviceId"));

        // Without the phone-state permission, the IMEI query is expected to give an empty string
        // instead of throwing.
        shadowOf(telephony).setReadPhoneStatePermission(false);
        assertEquals("", call("currentIMEI"));
    }

    @Test
    public void checksConnectivity() throws Throwable {
        ConnectivityManager connectivity = (ConnectivityManager) activity.getSystemService(Context.CONNECTIVITY_SERVICE);
        // The result follows the active network's availability flag, the fourth argument: true
        // here and false in the next case.
        shadowOf(connectivity).setActiveNetworkInfo(ShadowNetworkInfo.newInstance(
                NetworkInfo.DetailedState.CONNECTED, ConnectivityManager.TYPE_MOBILE, 0, true, NetworkInfo.State.CONNECTED));
        assertEquals(true, call("isNetworkConnected", activity));

        shadowOf(connectivity).setActiveNetworkInfo(ShadowNetworkInfo.newInstance(
                NetworkInfo.DetailedState.CONNECTED, ConnectivityManager.TYPE_MOBILE, 0, false, NetworkInfo.State.CONNECTED));
        assertEquals(false, call("isNetworkConnected", activity));

        // No active network and a null Context both give false. The cast keeps the null as one
        // argument; a bare null would be passed as the whole varargs array.
        shadowOf(connectivity).setActiveNetworkInfo(null);
        assertEquals(false, call("isNetworkConnected", activity));
        assertEquals(false, call("isNetworkConnected", (Context) null));
    }

    @Test
    public void namesVpnAndProxy() throws Throwable {
        // The sandbox's VPN state is not set by the test, so the expected names branch on the
        // helper's own answer.
        boolean vpn = (Boolean) call("checkForVPNConnectivity");
        assertEquals(vpn ? "VPN" : "Without_NetHelper", call("currentNetworkConfig"));

        // Setting socksProxyHost is expected to add the proxy part to the name; restore clears it
        // afterwards.
        System.setProperty("socksProxyHost", "");
        assertEquals(vpn ? "VPN&Proxy" : "Proxy", call("currentNetworkConfig"));
    }

    @Test
    public void findsRoot() throws Throwable {
        // Build.TAGS decides the root check: release-keys gives false and test-keys gives true.
        ShadowBuild.setTags("release-keys");
        assertEquals(false, call("isRooted"));
        ShadowBuild.setTags("test-keys");
        assertEquals(true, call("isRooted"));
        // isEmulator is expected to return this fixed string.
        assertEquals("unkown", call("isEmulator"));
    }

    @Test
    public void matchesPaidTrafficCategory() throws Throwable {
        // The category match is case-sensitive, and a null category gives false.
        assertEquals(true, call("isMoneyUser", "Facebook Ads"));
        assertEquals(false, call("isMoneyUser", "facebook ads"));
        assertEquals(false, call("isMoneyUser", (String) null));
    }

    @Test
    public void picksUpUnityActivityOnNewInstance() throws Throwable {
        Settings.Secure.putString(activity.getContentResolver(), Settings.Secure.ANDROID_ID, "android-id-2");
        // Constructing with no Unity activity leaves the helper without a context: the MAC query
        // still yields an empty string, while the Android ID query throws NullPointerException.
        UnityPlayer.currentActivity = null;
        helper.getConstructor().newInstance();
        assertEquals("", call("currentMacAddr"));
        try {
            call("currentAndroidID");
            fail("a null context throws");
        } catch (NullPointerException expected) {
        }

        // A fresh construction replaces the context, so queries work again with the restored
        // activity.
        UnityPlayer.currentActivity = activity;
        helper.getConstructor().newInstance();
        assertEquals("android-id-2", call("currentAndroidID"));
    }
}
