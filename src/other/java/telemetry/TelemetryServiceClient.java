/*
 * Connects to the client telemetry service through the GmsClient base class. It supplies the
 * service descriptor, start action, minimum APK version, feature list and the way to wrap the
 * returned binder. The base class drives the connection and calls these overrides; this class only
 * answers them and keeps the options it was given.
 */
package telemetry;

import android.content.Context;
import android.os.Bundle;
import android.os.IBinder;
import android.os.IInterface;
import android.os.Looper;

import api.ConnectionCallbacks;
import api.ConnectionFailedListener;

import common.Feature;

import features.TelemetryFeatures;

import gms.GmsClient;
import gms.TelemetryOptions;

import settings.ClientSettings;

public final class TelemetryServiceClient extends GmsClient {
    public final TelemetryOptions clientSettings;

    public TelemetryServiceClient(Context context, Looper looper, ClientSettings settings, TelemetryOptions options, ConnectionCallbacks callbacks, ConnectionFailedListener failedListener) {
        super(context, looper, 270, settings, callbacks, failedListener);
        this.clientSettings = options;
    }

    @Override // GmsClient
    public final int getMinApkVersion() {
        return 203400000;
    }

    @Override // GmsClient
    public final IInterface createServiceInterface(IBinder iBinder) {
        TelemetryServiceProxy proxy;
        // No binder yields no interface.
        if (iBinder == null) {
            proxy = null;
        } else {
            // A same-process binder returns its local interface, which is used directly when it is
            // already a TelemetryServiceProxy; otherwise a proxy is wrapped around the binder with
            // the same descriptor.
            IInterface queryLocalInterface = iBinder.queryLocalInterface("com.google.android.gms.common.internal.service.IClientTelemetryService");
            if (queryLocalInterface instanceof TelemetryServiceProxy) {
                proxy = (TelemetryServiceProxy) queryLocalInterface;
            } else {
                proxy = new TelemetryServiceProxy(iBinder, "com.google.android.gms.common.internal.service.IClientTelemetryService", 1);
            }
        }
        return proxy;
    }

    @Override // GmsClient
    public final Feature[] getApiFeatures() {
        return TelemetryFeatures.FEATURES;
    }

    @Override // GmsClient
    public final Bundle getServiceRequestExtras() {
        // getClass() on the options works as a null check and throws NullPointerException when no
        // options were given; the extras bundle is always empty.
        this.clientSettings.getClass();
        return new Bundle();
    }

    @Override // GmsClient
    public final String getServiceDescriptor() {
        // Must match the descriptor used in createServiceInterface, or the local-interface lookup
        // will not find the service.
        return "com.google.android.gms.common.internal.service.IClientTelemetryService";
    }

    @Override // GmsClient
    public final String getStartServiceAction() {
        return "com.google.android.gms.common.telemetry.service.START";
    }

    @Override // GmsClient
    public final boolean usesDynamicLookup() {
        return true;
    }
}
