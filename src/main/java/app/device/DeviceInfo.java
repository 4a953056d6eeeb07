/*
 * Collects device and locale details into Text fields once, when the shared instance is first
 * built by getInstance. The constructor reads the telephony device id and software version,
 * falling back when either is refused or absent. It then sets fixed product and OS labels, records
 * the configuration locale's country and language codes, and finally overwrites platform with the
 * device model. The static helpers answer from constants or from the screen height and keep no
 * state of their own.
 */
package app.device;

import android.content.Context;
import android.content.res.Configuration;
import android.content.res.Resources;
import android.os.Build;
import android.telephony.TelephonyManager;
import android.util.Log;

import app.base.GameContext;
import app.platform.Screen;
import app.platform.Text;

import java.util.Locale;

public final class DeviceInfo extends GameContext {

    public static float density = 2.0F;
    /**
     * Starts as the text "null" so the field holds a value even when there is no telephony service
     * or the id is refused.
     */
    public Text deviceId = new Text("null");
    /**
     * Only the telephony branch sets this, so it stays null when no telephony service is returned.
     */
    public Text softwareVersion;
    public Text product;
    public Text os;
    public Text platform;

    public static boolean checkRooted() {
        return false;
    }

    private static DeviceInfo instance;

    Locale locale;
    public Text language;
    public Text country;
    public Text osLabel;

    public DeviceInfo() {
        // The service lookup can return null, so every telephony read below is inside the null
        // check.
        TelephonyManager telephonyManager = (TelephonyManager) this.getActivity().getSystemService(Context.TELEPHONY_SERVICE);
        if (telephonyManager != null) {
            // Newer systems refuse the device id to ordinary apps (SecurityException); deviceId then
            // keeps the "null" text, as without a telephony service.
            String deviceId = null;
            try {
                deviceId = telephonyManager.getDeviceId();
            } catch (SecurityException e) {
                deviceId = null;
            }
            if (deviceId != null) {
                this.deviceId = new Text(deviceId);
            }
            // A null or refused software version becomes "1.0", so whenever telephony is present
            // this field is never null.
            String os;
            try {
                os = telephonyManager.getDeviceSoftwareVersion();
            } catch (SecurityException e) {
                os = null;
            }
            if (os != null) {
                this.softwareVersion = new Text(os);
            } else {
                this.softwareVersion = new Text("1.0");
            }
        }

        this.product = new Text("dr");
        this.os = new Text("android");
        this.platform = new Text("android");
        Resources resources = getActivity().getResources();
        Configuration cfg = resources.getConfiguration();
        // The locale is read only here, so language and country keep the values from construction
        // even if the configuration changes later.
        locale = cfg.locale;

        // The country code is the locale's region, for example "US" for en_US; a locale with no
        // region gives an empty code.
        country = new Text(locale.getCountry());
        String displayLanguage = locale.getDisplayLanguage();
        String displayName = locale.getDisplayName();
        // The language code, for example "en", is what the language field keeps; the display names
        // are only logged.
        String lan = locale.getLanguage();
        language = new Text(lan);

        Log.d("", "displayLanguage:" + displayLanguage + "displayName:" + displayName + "lan:" + lan);

        this.osLabel = new Text("ANDROID");
        // The model name replaces the generic platform label set above
        this.platform = new Text(Build.MODEL);
    }

    /**
     * The first call runs the constructor, with its telephony and locale reads, and later calls
     * return that same object.
     */
    public static DeviceInfo getInstance() {
        if (instance == null) {
            instance = new DeviceInfo();
        }

        return instance;
    }

    public static boolean isDebug() {
        return false;
    }

    /**
     * The test is strictly greater than 320, so a height of 480 counts as wide and a height of
     * exactly 320 does not.
     */
    public static boolean isWideScreen() {
        return Screen.height > 320;
    }

    public static void prepare() {
    }

}
