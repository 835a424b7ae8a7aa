/*
 * Bridges a web page's payment flow to native Android through the Capacitor "Payment" plugin.
 * startTransaction shows a bottom sheet at the PaymentProvider's URL and saves the caller's data
 * in SecurePrefs under "paymentTransaction", as AES-GCM Base64 when SecurePrefs.encryptionEnabled
 * is set. getDataTransaction reads and decrypts that entry, commitTransaction dismisses the sheet
 * and posts the callback URL on UniverseEventBus, and clearDataTransaction wipes the store. The
 * shared UniverseGlobal paymentInProgress flag is raised by doPayment and lowered when the sheet
 * closes or cannot be shown, and startTransaction rejects while it is raised.
 */
package com.daltavio.universe.plugin.payment;

import android.content.Context;
import android.content.SharedPreferences;
import android.util.Base64;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentActivity;
import androidx.fragment.app.FragmentManager;

import app.capacitor.http.PluginUtils;

import com.getcapacitor.Bridge;
import com.getcapacitor.JSObject;
import com.getcapacitor.Plugin;
import com.getcapacitor.PluginCall;
import com.getcapacitor.PluginMethod;
import com.getcapacitor.annotation.CapacitorPlugin;
import com.google.android.material.bottomsheet.BottomSheetDialogFragment;
import com.daltavio.universe.events.UniverseEvent;
import com.daltavio.universe.events.UniverseEventBus;
import com.daltavio.universe.interfaces.PaymentProvider;
import com.daltavio.universe.presentation.sheet.UniverseBottomSheet;
import com.daltavio.universe.utils.UniverseGlobal;

import java.nio.ByteBuffer;
import java.security.SecureRandom;

import javax.crypto.Cipher;
import javax.crypto.spec.GCMParameterSpec;
import javax.crypto.spec.SecretKeySpec;

import config.AppConfig;

import prefs.SecurePrefs;

import kotlin.text.Charsets;
import kotlin.text.StringsKt;

@CapacitorPlugin(name = "Payment")
public final class PaymentPlugin extends Plugin {
    /**
     * Rejection messages returned to JavaScript through call.reject, so the web side sees these
     * exact strings.
     */
    private final String REJECT_INVALID_DATA = "Data is invalid";
    private final String REJECT_INVALID_CALLBACK_URL = "callbackUrl is empty or invalid";
    private final String REJECT_ANDROID_NULL_CONTEXT = "Android null context";
    private final String REJECT_PAYMENT_IN_PROGRESS = "Payment is in progress";
    private final String REJECT_NO_PAYMENT_URL = "No payment url found in android";
    /**
     * doPayment shows the sheet under this tag and closePaymentSheet finds it by the same tag, so
     * both must keep using this one value.
     */
    private final String SHEET_TAG = "PaymentBottomSheet";

    /**
     * Success payload shared by the methods, shaped as {"status": status}.
     */
    private final JSObject statusResult(boolean status) {
        JSObject ret = new JSObject();
        ret.put("status", status);
        return ret;
    }

    /**
     * Rejects only when the bridge or its context is missing; if getPrefs returns null nothing is
     * cleared, yet the call still resolves with status true.
     */
    @PluginMethod
    public final void clearDataTransaction(PluginCall call) {
        Bridge bridge = this.bridge;
        if (bridge == null) {
           call.reject(this.REJECT_ANDROID_NULL_CONTEXT);
        } else {
           Context context = bridge.getContext();
           if (context != null) {
              SharedPreferences preferences = SecurePrefs.getPrefs(context);
              if (preferences != null) {
                 SharedPreferences.Editor editor = preferences.edit();
                 // clear removes every entry in the SecurePrefs store, not only
                 // "paymentTransaction", and apply writes in the background, so the resolve does
                 // not wait for the disk write.
                 editor.clear();
                 editor.apply();
              }

              call.resolve(this.statusResult(true));
           } else {
              call.reject(this.REJECT_ANDROID_NULL_CONTEXT);
           }
        }
    }

    @PluginMethod
    public final void commitTransaction(PluginCall call) {
        // A missing or whitespace-only value such as "  " is rejected before any sheet or event
        // work starts.
        String callbackUrl = call.getString("callbackUrl", null);
        if (callbackUrl == null || StringsKt.isBlank(callbackUrl)) {
           call.reject(this.REJECT_INVALID_CALLBACK_URL);
        } else {
           // Closing the sheet first also lowers paymentInProgress when the sheet is found, so a
           // later startTransaction is not refused.
           this.closePaymentSheet();
           this.openCallbackUrl(callbackUrl);
           call.resolve(this.statusResult(true));
        }
    }

    /**
     * Resolves {"data": value}, where value is null when the store, the entry or decryption is
     * missing or fails; none of those cases rejects the call.
     */
    @PluginMethod
    public final void getDataTransaction(PluginCall call) {
        Bridge bridge = this.bridge;
        if (bridge == null) {
           call.reject(this.REJECT_ANDROID_NULL_CONTEXT);
        } else {
           Context context = bridge.getContext();
           if (context == null) {
              call.reject(this.REJECT_ANDROID_NULL_CONTEXT);
           } else {
              SharedPreferences preferences = SecurePrefs.getPrefs(context);
              String data;
              if (preferences != null) {
                 data = preferences.getString("paymentTransaction", null);
                 if (data != null) {
                    // With encryption off the stored text is returned as is, so reads must use the
                    // same mode as the write; plain text read with encryption on fails to decode
                    // and yields null.
                    if (SecurePrefs.encryptionEnabled) {
                       String secret = AppConfig.getEncryptionSecret(context);
                       // Stored layout: 16-byte salt, 12-byte IV, then the AES-GCM ciphertext
                       try {
                          ByteBuffer buffer = ByteBuffer.wrap(Base64.decode(data, Base64.DEFAULT));
                          byte[] salt = new byte[16];
                          buffer.get(salt);
                          // Rebuilding the key from the stored salt and the app secret gives the
                          // same key that startTransaction used for this entry.
                          SecretKeySpec key = AppConfig.deriveKey(secret, salt);
                          byte[] iv = new byte[12];
                          buffer.get(iv);
                          // The remainder is the ciphertext followed by the 16-byte GCM tag, e.g.
                          // a 10-byte payload is stored as 16 + 12 + 10 + 16 = 54 bytes before
                          // Base64.
                          byte[] encrypted = new byte[buffer.remaining()];
                          buffer.get(encrypted);
                          GCMParameterSpec spec = new GCMParameterSpec(128, iv);
                          Cipher cipher = Cipher.getInstance("AES/GCM/NoPadding");
                          cipher.init(Cipher.DECRYPT_MODE, key, spec);
                          // doFinal checks the tag, so a wrong secret, altered bytes or an input
                          // shorter than salt plus IV throws and ends in the catch below.
                          byte[] plain = cipher.doFinal(encrypted);
                          data = new String(plain, Charsets.UTF_8);
                       } catch (Throwable e) {
                          // Failure is reported through wrapFailure and turned into a null result
                          // rather than a rejection.
                          PluginUtils.wrapFailure(e);
                          data = null;
                       }
                    }
                 } else {
                    data = null;
                 }
              } else {
                 data = null;
              }

              JSObject ret = new JSObject();
              ret.put("data", data);
              call.resolve(ret);
           }
        }
    }

    @PluginMethod
    public final void startTransaction(PluginCall call) {
        String data = call.getString("data", null);
        // The flag stays raised from doPayment until the sheet is closed, so a second transaction
        // cannot start while a sheet is open.
        if (UniverseGlobal.INSTANCE.getPaymentInProgress()) {
           call.reject(this.REJECT_PAYMENT_IN_PROGRESS);
        } else {
           if (data != null) {
              if (!StringsKt.isBlank(data)) {
                 PaymentProvider paymentProvider = UniverseGlobal.INSTANCE.getPaymentProvider();
                 String paymentUrl;
                 if (paymentProvider != null) {
                    paymentUrl = paymentProvider.getPaymentUrl();
                 } else {
                    paymentUrl = null;
                 }

                 // A null provider or null URL falls through to the REJECT_NO_PAYMENT_URL
                 // rejection further down, the same outcome as a blank URL here.
                 if (paymentUrl != null) {
                    if (StringsKt.isBlank(paymentUrl)) {
                       call.reject(this.REJECT_NO_PAYMENT_URL);
                       return;
                    }

                    // doPayment raises paymentInProgress, the flag checked at the top of this
                    // method.
                    this.doPayment(paymentUrl);
                    Bridge bridge = this.bridge;
                    if (bridge == null) {
                       call.reject(this.REJECT_ANDROID_NULL_CONTEXT);
                       return;
                    }

                    Context context = bridge.getContext();
                    if (context != null) {
                       SharedPreferences preferences = SecurePrefs.getPrefs(context);
                       if (preferences != null) {
                          SharedPreferences.Editor editor = preferences.edit();
                          if (SecurePrefs.encryptionEnabled) {
                             String secret = AppConfig.getEncryptionSecret(context);
                             try {
                                // Each write gets a new random salt and IV, so the derived key and
                                // the IV differ per entry; GCM needs an IV never reused under one
                                // key.
                                byte[] salt = new byte[16];
                                new SecureRandom().nextBytes(salt);
                                SecretKeySpec key = AppConfig.deriveKey(secret, salt);
                                byte[] iv = new byte[12];
                                new SecureRandom().nextBytes(iv);
                                GCMParameterSpec spec = new GCMParameterSpec(128, iv);
                                Cipher cipher = Cipher.getInstance("AES/GCM/NoPadding");
                                cipher.init(Cipher.ENCRYPT_MODE, key, spec);
                                byte[] bytes = data.getBytes(Charsets.UTF_8);
                                byte[] encrypted = cipher.doFinal(bytes);
                                // 16-byte salt + 12-byte IV in front of the ciphertext
                                ByteBuffer buffer = ByteBuffer.allocate(28 + encrypted.length);
                                buffer.put(salt);
                                buffer.put(iv);
                                buffer.put(encrypted);
                                // Base64.DEFAULT inserts line breaks, which the Base64.DEFAULT
                                // decode in getDataTransaction accepts.
                                data = Base64.encodeToString(buffer.array(), Base64.DEFAULT);
                             } catch (Throwable e) {
                                // On failure data becomes null, that null is passed to putString,
                                // and the call still resolves with status true.
                                PluginUtils.wrapFailure(e);
                                data = null;
                             }
                          }
                          editor.putString("paymentTransaction", data);
                          editor.apply();
                       }

                       // Resolves true even when getPrefs returned null and nothing was stored.
                       call.resolve(this.statusResult(true));
                       return;
                    }

                    call.reject(this.REJECT_ANDROID_NULL_CONTEXT);
                    return;
                 }

                 call.reject(this.REJECT_NO_PAYMENT_URL);
                 return;
              }
           }

           call.reject(this.REJECT_INVALID_DATA);
        }
    }

    /**
     * Lowers paymentInProgress only when a fragment with SHEET_TAG is found and added; it is
     * dismissed only if it is a BottomSheetDialogFragment, and errors from dismiss go to
     * wrapFailure.
     */
    private final void closePaymentSheet() {
        Bridge bridge = this.bridge;
        if (bridge != null) {
            FragmentActivity activity = bridge.getActivity();
            if (activity != null) {
                FragmentManager manager = activity.getSupportFragmentManager();
                if (manager != null) {
                    Fragment fragment = manager.findFragmentByTag(this.SHEET_TAG);
                    if (fragment != null && fragment.isAdded()) {
                        UniverseGlobal.INSTANCE.setPaymentInProgress(false);

                        try {
                            BottomSheetDialogFragment sheet;
                            if (fragment instanceof BottomSheetDialogFragment) {
                                sheet = (BottomSheetDialogFragment) fragment;
                            } else {
                                sheet = null;
                            }

                            if (sheet != null) {
                                sheet.dismiss();
                            }
                        } catch (Throwable e) {
                            PluginUtils.wrapFailure(e);
                        }
                    }
                }
            }
        }

    }

    /**
     * Raises the flag before showing; it is lowered again when state is already saved, since
     * showing a fragment after the state is saved throws, or when show throws. Without bridge,
     * activity or manager the flag is left as it was.
     */
    private final void doPayment(String paymentUrl) {
        Bridge bridge = this.bridge;
        if (bridge != null) {
            FragmentActivity activity = bridge.getActivity();
            if (activity != null) {
                FragmentManager manager = activity.getSupportFragmentManager();
                if (manager != null) {
                    UniverseGlobal.INSTANCE.setPaymentInProgress(true);

                    try {
                        if (!manager.isStateSaved()) {
                            UniverseBottomSheet sheet = new UniverseBottomSheet(paymentUrl, null, false, null, null, 26, null);
                            sheet.show(manager, this.SHEET_TAG);
                        } else {
                            // No sheet is shown, so no payment is in progress.
                            UniverseGlobal.INSTANCE.setPaymentInProgress(false);
                        }
                    } catch (Throwable e) {
                        UniverseGlobal.INSTANCE.setPaymentInProgress(false);
                        PluginUtils.wrapFailure(e);
                    }
                }
            }
        }

    }

    /**
     * Hands the URL to UniverseEventBus with "PaymentPlugin" as sender; opening it is left to
     * whatever receives OpenCallbackUrl.
     */
    private final void openCallbackUrl(String callbackUrl) {
        UniverseEvent.OpenCallbackUrl event = new UniverseEvent.OpenCallbackUrl(callbackUrl);
        UniverseEventBus.INSTANCE.sendEvent(event, "PaymentPlugin");
    }
}
