// Stand-in for the SensorsData analytics SDK (SensorsDataAPI): events are sent nowhere and kept nowhere; super properties live in memory for the app to read back.
package com.sensorsdata.analytics.android.sdk;

import android.content.Context;
import android.os.Build;
import android.provider.Settings;

import org.json.JSONException;
import org.json.JSONObject;

import java.util.Iterator;
import java.util.UUID;

public class SensorsDataAPI {
    private static final SensorsDataAPI instance = new SensorsDataAPI();
    private final JSONObject superProperties = new JSONObject();
    private Context context;
    private String anonymousId;

    public static SensorsDataAPI sharedInstance() {
        return instance;
    }

    /**
     * The options are ignored and only the context is kept, unlike the SDK, which takes its server
     * URL, auto-track types and logging from them.
     */
    public static void startWithConfigOptions(Context context, SAConfigOptions options) {
        instance.context = context.getApplicationContext();
    }

    public void enableHeatMap() {
    }

    public void trackInstallation(String eventName, JSONObject properties) {
    }

    public void track(String eventName, JSONObject properties) {
    }

    public void login(String loginId) {
    }

    public synchronized void registerSuperProperties(JSONObject properties) {
        if (properties == null) {
            return;
        }
        try {
            for (Iterator<String> keys = properties.keys(); keys.hasNext(); ) {
                String key = keys.next();
                superProperties.put(key, properties.get(key));
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    public synchronized JSONObject getSuperProperties() {
        try {
            return new JSONObject(superProperties.toString());
        } catch (JSONException e) {
            return new JSONObject();
        }
    }

    /**
     * Just five keys, where the SDK also gives others such as $app_version and $screen_width.
     */
    public JSONObject getPresetProperties() {
        JSONObject properties = new JSONObject();
        try {
            properties.put("$os", "Android");
            properties.put("$os_version", Build.VERSION.RELEASE);
            properties.put("$manufacturer", Build.MANUFACTURER);
            properties.put("$model", Build.MODEL);
            properties.put("$device_id", getAnonymousId());
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return properties;
    }

    public synchronized String getAnonymousId() {
        if (anonymousId == null) {
            String androidId = context == null ? null
                    : Settings.Secure.getString(context.getContentResolver(), Settings.Secure.ANDROID_ID);
            anonymousId = androidId != null && !androidId.isEmpty() ? androidId : UUID.randomUUID().toString();
        }
        return anonymousId;
    }
}
