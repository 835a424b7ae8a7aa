package app.compat;

import android.hardware.biometrics.BiometricManager;

import androidx.annotation.RequiresApi;

/** The API 30 form of BiometricManager.canAuthenticate, for the biometrics the API 29 form counts. */
@RequiresApi(30)
public final class BiometricCompat {

    private BiometricCompat() {
    }

    public static int canAuthenticate(BiometricManager biometricManager) {
        return biometricManager.canAuthenticate(BiometricManager.Authenticators.BIOMETRIC_WEAK);
    }
}
