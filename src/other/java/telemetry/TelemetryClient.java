/*
 * Builds a static API value from a name string, a TelemetryClientBuilder and a ClientKey, and
 * defines a GoogleApi subclass whose constructor passes its arguments unchanged to the base class.
 */
package telemetry;

import android.content.Context;

import api.ApiOptions;
import api.ApiSettings;
import api.GoogleApi;

import com.google.android.gms.internal.measurement.L1_2;

import keys.ClientKey;

public final class TelemetryClient extends GoogleApi {
    public static final L1_2 API;

    static {
        ClientKey clientKey = new ClientKey(19);
        L1_2 telemetryApi = new L1_2("ClientTelemetry.API", new TelemetryClientBuilder(0), clientKey);
        API = telemetryApi;
    }

    public TelemetryClient(Context context, L1_2 telemetryApi, ApiOptions options, ApiSettings settings) {
        super(context, telemetryApi, options, settings);
    }
}
