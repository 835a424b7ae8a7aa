package app.universe.device;

import android.content.Context;
import android.os.Build;
import android.provider.Settings;
import android.telephony.TelephonyManager;

/**
 * The device facts behind the Device plugin: the context its methods read, and whether data
 * roaming is on (which needs READ_PHONE_STATE from API 29).
 */
public class DeviceImplementation {

    public final Context context;

    public DeviceImplementation(Context context) {
        this.context = context;
    }

    public Boolean isDataRoaming() {
        if (Build.VERSION.SDK_INT >= 29) {
            return context.getSystemService(TelephonyManager.class).isDataRoamingEnabled();
        }
        return Settings.Global.getInt(context.getContentResolver(), Settings.Global.DATA_ROAMING, 0) != 0;
    }
}
