/*
 * Exposes device facts to the web layer as Capacitor plugin calls. Each method reads one platform
 * source (secure and global settings, Build constants, the battery broadcast, the NFC adapter, the
 * biometric service or the default locale), puts the values into a JSObject and resolves the call.
 * The DeviceImplementation created in load supplies the Context that most methods read, so load
 * must run before those calls. The roaming check is the one method gated on a runtime permission:
 * when READ_PHONE_STATE is not granted it requests it, and the permission callback later resolves
 * or rejects that same call.
 */
package com.daltavio.universe.plugin.device;

import app.compat.BiometricCompat;
import app.universe.device.DeviceImplementation;

import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.hardware.biometrics.BiometricManager;
import android.hardware.fingerprint.FingerprintManager;
import android.nfc.NfcAdapter;
import android.os.BatteryManager;
import android.os.Build;
import android.provider.Settings;
import android.webkit.WebView;

import com.getcapacitor.JSObject;
import com.getcapacitor.Plugin;
import com.getcapacitor.PluginCall;
import com.getcapacitor.PluginMethod;
import com.getcapacitor.PermissionState;
import com.getcapacitor.annotation.CapacitorPlugin;
import com.getcapacitor.annotation.Permission;
import com.getcapacitor.annotation.PermissionCallback;

import java.util.Locale;

@CapacitorPlugin(
        name = "Device",
        permissions = {
                @Permission(
                        strings = {"android.permission.READ_PHONE_STATE"},
                        alias = "READ_PHONE_STATE"
                )
        }
)
public class DevicePlugin extends Plugin {

    // Null until load runs; every method except the two language lookups reads its context, and
    // the roaming check also calls isDataRoaming on it.
    private DeviceImplementation implementation;

    @Override
    public void load() {
        this.implementation = new DeviceImplementation(getContext());
    }

    @PluginMethod
    public void getId(PluginCall call) {
        // Reads the android_id entry from secure settings and resolves it unchanged under
        // "identifier".
        String id = Settings.Secure.getString(implementation.context.getContentResolver(), "android_id");
        JSObject ret = new JSObject();
        ret.put("identifier", id);
        call.resolve(ret);
    }

    @PluginMethod
    public void getInfo(PluginCall call) {
        JSObject ret = new JSObject();
        Runtime runtime = Runtime.getRuntime();
        // Heap currently in use by this process, in bytes: total allocated heap minus its free
        // part, so 64 MB allocated with 20 MB free reports 44 MB.
        long memUsed = runtime.totalMemory() - runtime.freeMemory();
        ret.put("memUsed", memUsed);
        ret.put("model", Build.MODEL);
        ret.put("operatingSystem", "android");
        ret.put("osVersion", Build.VERSION.RELEASE);
        int androidSdkVersion = Build.VERSION.SDK_INT;
        ret.put("androidSDKVersion", androidSdkVersion);
        ret.put("platform", "android");
        ret.put("manufacturer", Build.MANUFACTURER);
        ret.put("brand", Build.BRAND);
        // Emulator heuristic: true when the build fingerprint contains "generic" or the product
        // name contains "sdk"; every other build reports false.
        ret.put("isVirtual", Build.FINGERPRINT.contains("generic") || Build.PRODUCT.contains("sdk"));
        PackageInfo webViewPackage = null;
        String deviceName;
        // The device_name global setting is read only on API 25 (N_MR1) and later; older releases
        // report name as null.
        if (androidSdkVersion >= Build.VERSION_CODES.N_MR1) {
            deviceName = Settings.Global.getString(implementation.context.getContentResolver(), "device_name");
        } else {
            deviceName = null;
        }
        ret.put("name", deviceName);
        // From API 26 the active WebView provider is queried directly; earlier releases look up a
        // fixed package by name, Chrome on API 24–25 and the standalone WebView package below
        // that. If the lookup fails, the exception is printed and webViewPackage stays null.
        if (androidSdkVersion >= Build.VERSION_CODES.O) {
            webViewPackage = WebView.getCurrentWebViewPackage();
        } else {
            try {
                String packageName = androidSdkVersion >= Build.VERSION_CODES.N ? "com.android.chrome" : "com.google.android.webview";
                webViewPackage = implementation.context.getPackageManager().getPackageInfo(packageName, 0);
            } catch (PackageManager.NameNotFoundException e) {
                e.printStackTrace();
            }
        }
        // When no WebView package info was found, the OS release string is reported in its place.
        ret.put("webViewVersion", webViewPackage != null ? webViewPackage.versionName : Build.VERSION.RELEASE);
        call.resolve(ret);
    }

    @PluginMethod
    public void getBatteryInfo(PluginCall call) {
        JSObject ret = new JSObject();
        IntentFilter levelFilter = new IntentFilter("android.intent.action.BATTERY_CHANGED");
        // A null receiver with the sticky BATTERY_CHANGED filter returns the last battery
        // broadcast without registering anything, so nothing has to be unregistered.
        Intent levelStatus = implementation.context.registerReceiver(null, levelFilter);
        int level;
        int scale;
        if (levelStatus != null) {
            level = levelStatus.getIntExtra("level", -1);
            scale = levelStatus.getIntExtra("scale", -1);
        } else {
            scale = -1;
            level = -1;
        }
        // Level over scale gives a fraction, not a percentage: level 45 with scale 100 reports
        // 0.45.
        float batteryLevel = (float) level / scale;
        ret.put("batteryLevel", batteryLevel);
        IntentFilter chargingFilter = new IntentFilter("android.intent.action.BATTERY_CHANGED");
        Intent chargingStatus = implementation.context.registerReceiver(null, chargingFilter);
        boolean isCharging = false;
        if (chargingStatus != null) {
            int status = chargingStatus.getIntExtra("status", -1);
            // Both CHARGING and FULL count as charging; any other status, including a missing
            // extra read as -1, reports false.
            if (status == BatteryManager.BATTERY_STATUS_CHARGING || status == BatteryManager.BATTERY_STATUS_FULL) {
                isCharging = true;
            }
        }
        ret.put("isCharging", isCharging);
        call.resolve(ret);
    }

    @PluginMethod
    public void getLanguageCode(PluginCall call) {
        JSObject ret = new JSObject();
        // Bare language code of the default locale, for example "en".
        ret.put("value", Locale.getDefault().getLanguage());
        call.resolve(ret);
    }

    @PluginMethod
    public void getLanguageTag(PluginCall call) {
        JSObject ret = new JSObject();
        // Full language tag of the default locale, for example "en-US".
        ret.put("value", Locale.getDefault().toLanguageTag());
        call.resolve(ret);
    }

    @PluginMethod
    public void checkNFCFeatureAvailableStatus(PluginCall call) {
        JSObject ret = new JSObject();
        // True whenever the device has an NFC adapter, whether or not NFC is switched on.
        Boolean nfcSupported = NfcAdapter.getDefaultAdapter(implementation.context) != null;
        ret.put("value", nfcSupported);
        call.resolve(ret);
    }

    @PluginMethod
    public void checkNFCStatus(PluginCall call) {
        JSObject ret = new JSObject();
        NfcAdapter defaultAdapter;
        Boolean nfcEnabled;
        // Reports whether the adapter is switched on; a device with no adapter reports false.
        if (NfcAdapter.getDefaultAdapter(implementation.context) != null
                && (defaultAdapter = NfcAdapter.getDefaultAdapter(implementation.context)) != null) {
            nfcEnabled = defaultAdapter.isEnabled();
        } else {
            nfcEnabled = Boolean.FALSE;
        }
        ret.put("value", nfcEnabled);
        call.resolve(ret);
    }

    @PluginMethod
    public void checkAvailableBiometrics(PluginCall call) {
        JSObject ret = new JSObject();
        int sdkInt = Build.VERSION.SDK_INT;
        Context context = implementation.context;
        Boolean biometricsAvailable;
        // Below API 29 this reports fingerprint hardware presence only, whether or not anything is
        // enrolled; a device with no fingerprint service reports false.
        if (sdkInt < Build.VERSION_CODES.Q) {
            FingerprintManager fingerprintManager = (FingerprintManager) context.getSystemService("fingerprint");
            biometricsAvailable = fingerprintManager != null && fingerprintManager.isHardwareDetected();
        } else {
            // From API 29 the biometric service decides availability; if the service is missing,
            // the result is false.
            BiometricManager biometricManager = context.getSystemService(BiometricManager.class);
            if (biometricManager == null) {
                biometricsAvailable = Boolean.FALSE;
            } else {
                int authenticateResult;
                if (sdkInt >= Build.VERSION_CODES.R) {
                    authenticateResult = BiometricCompat.canAuthenticate(biometricManager);
                } else {
                    authenticateResult = biometricManager.canAuthenticate();
                }
                // Success or "none enrolled" both count as available, so true means usable
                // hardware exists even when nothing is enrolled; other results, such as no
                // hardware or hardware unavailable, report false.
                biometricsAvailable = authenticateResult == BiometricManager.BIOMETRIC_SUCCESS || authenticateResult == BiometricManager.BIOMETRIC_ERROR_NONE_ENROLLED;
            }
        }
        ret.put("value", biometricsAvailable);
        call.resolve(ret);
    }

    @PluginMethod
    public void getCheckRoamingStatus(PluginCall call) {
        if (getPermissionState("READ_PHONE_STATE") != PermissionState.GRANTED) {
            // The call is not settled here; once the user answers, Capacitor passes it to the
            // callback named by this string, so the name must match the method below.
            requestPermissionForAlias("READ_PHONE_STATE", call, "readPhoneStatePermissionCallback");
        } else {
            Boolean isDataRoaming = implementation.isDataRoaming();
            JSObject ret = new JSObject();
            ret.put("value", isDataRoaming);
            call.resolve(ret);
        }
    }

    // Runs after the permission prompt and checks the state again, because the user may have
    // denied it; a denial rejects the call.
    @PermissionCallback
    private void readPhoneStatePermissionCallback(PluginCall call) {
        if (getPermissionState("READ_PHONE_STATE") == PermissionState.GRANTED) {
            Boolean isDataRoaming = implementation.isDataRoaming();
            JSObject ret = new JSObject();
            ret.put("value", isDataRoaming);
            call.resolve(ret);
        } else {
            call.reject("Permission is required for data roaming status check.");
        }
    }
}
