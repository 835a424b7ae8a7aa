/*
 * Exposes a Capacitor "Payment" plugin that lets the web layer open a payment bottom sheet and
 * store a transaction string, then read it back, clear it or finish the payment. startTransaction
 * shows the sheet at the provider's payment URL and sets the shared
 * UniverseGlobal.paymentInProgress flag. It then saves the data under "paymentTransaction", sealed
 * with AES-GCM when SecurePrefs.encryptionEnabled is true, and getDataTransaction reverses that sealing.
 * commitTransaction closes the sheet, which clears the flag, and posts the callback URL on
 * UniverseEventBus. The flag is what blocks a second startTransaction until the sheet is closed
 * here.
 */
package com.daltavio.universe.plugin.payment

import android.util.Base64
import androidx.core.content.edit
import com.getcapacitor.JSObject
import com.getcapacitor.Plugin
import com.getcapacitor.PluginCall
import com.getcapacitor.PluginMethod
import com.getcapacitor.annotation.CapacitorPlugin
import prefs.SecurePrefs
import config.AppConfig
import com.google.android.material.bottomsheet.BottomSheetDialogFragment
import com.daltavio.universe.events.UniverseEvent
import com.daltavio.universe.events.UniverseEventBus
import com.daltavio.universe.presentation.sheet.UniverseBottomSheet
import com.daltavio.universe.utils.UniverseGlobal
import java.nio.ByteBuffer
import java.security.SecureRandom
import javax.crypto.Cipher
import javax.crypto.SecretKey
import javax.crypto.spec.GCMParameterSpec

@CapacitorPlugin(name = "Payment")
class PaymentPlugin : Plugin() {

    /**
     * The same tag is used to show the sheet and to find it again when closing, so the two must
     * stay equal.
     */
    private val SHEET_TAG = "PaymentBottomSheet"
    private val REJECT_INVALID_DATA = "Data is invalid"
    private val REJECT_INVALID_CALLBACK_URL = "callbackUrl is empty or invalid"
    private val REJECT_ANDROID_NULL_CONTEXT = "Android null context"
    private val REJECT_PAYMENT_IN_PROGRESS = "Payment is in progress"
    private val REJECT_NO_PAYMENT_URL = "No payment url found in android"

    private fun closePaymentSheet() {
        val activity = this.bridge?.activity ?: return

        val fragmentManager = activity.supportFragmentManager

        if (fragmentManager != null) {

            val bottomSheet = fragmentManager.findFragmentByTag(SHEET_TAG)

            // if found currently any bottomsheet open
            if (bottomSheet?.isAdded == true) {
                // The in-progress flag is reset only when a sheet with this tag is attached;
                // otherwise it keeps its value.
                UniverseGlobal.paymentInProgress = false
                // A failing dismiss is swallowed, but the flag has already been reset before the
                // attempt.
                runCatching {
                    //  Dismiss.
                    (bottomSheet as? BottomSheetDialogFragment)?.dismiss()
                }
            }
        }
    }

    private fun doPayment(sheetData: String) {

        val activity = bridge?.activity ?: return

        val fragmentManager = activity.supportFragmentManager


        if (fragmentManager != null) {
            // Setting the flag here is what makes startTransaction reject later calls until
            // closePaymentSheet resets it (at once when no sheet is shown).
            UniverseGlobal.paymentInProgress = true
            runCatching {
                // Committing a fragment after the activity state is saved throws, so the sheet is
                // only shown while that state is still writable.
                if (fragmentManager.isStateSaved == false) {
                    UniverseBottomSheet(sheetData, isDismissible = false).show(fragmentManager, SHEET_TAG)
                } else {
                    // No sheet is shown, so no payment is in progress.
                    UniverseGlobal.paymentInProgress = false
                }
            }.onFailure { UniverseGlobal.paymentInProgress = false }
        }
    }

    private fun openCallbackUrl(callbackUrl: String) {
        // The URL travels as an event tagged with this plugin's name, and listeners on the bus
        // handle the opening.
        val event = UniverseEvent.OpenCallbackUrl(callbackUrl)
        UniverseEventBus.sendEvent(event, "PaymentPlugin")
    }

    private fun statusResult(status: Boolean): JSObject {
        return JSObject().apply {
            put("status", status)
        }
    }

    @PluginMethod
    fun clearDataTransaction(call: PluginCall) {
        bridge?.context.let { context ->
            if (context != null) {
                // clear() removes every entry in this store, not only paymentTransaction.
                SecurePrefs.getPrefs(context)?.edit {
                    clear()
                }

                call.resolve(statusResult(true))

                return
            }

            call.reject(REJECT_ANDROID_NULL_CONTEXT)
        }
    }

    @PluginMethod
    fun commitTransaction(call: PluginCall) {
        val callbackUrl = call.getString("callbackUrl")

        // validate
        if (callbackUrl.isNullOrBlank()) {
            call.reject(REJECT_INVALID_CALLBACK_URL)

            return
        }

        // Closing first resets the in-progress flag, so a new startTransaction is accepted once
        // the callback is posted.
        closePaymentSheet()

        openCallbackUrl(callbackUrl)

        call.resolve(statusResult(true))
    }

    @PluginMethod
    fun getDataTransaction(call: PluginCall) {
        bridge?.context.let { context ->
            if (context != null) {
                var transaction: String? = SecurePrefs.getPrefs(context)?.getString("paymentTransaction", null)

                if (transaction != null) {
                    // Decryption runs only when SecurePrefs.encryptionEnabled is true; otherwise the stored string is
                    // returned unchanged. The blob must match what startTransaction writes: 16
                    // salt bytes, then 12 IV bytes, then ciphertext with its 16-byte tag.
                    if (SecurePrefs.encryptionEnabled) {
                        val password = AppConfig.getEncryptionSecret(context)
                        try {
                            val byteBuffer = ByteBuffer.wrap(Base64.decode(transaction, Base64.DEFAULT))

                            val salt = ByteArray(16)
                            // Reads consume the buffer in order, so the salt must be read before
                            // the IV; a blob shorter than 28 bytes throws and ends in the catch.
                            byteBuffer.get(salt)

                            // The key comes from AppConfig.deriveKey with the salt read from the blob, matching
                            // the call made when the value was saved.
                            val key = AppConfig.deriveKey(password, salt)

                            val iv = ByteArray(12)
                            byteBuffer.get(iv)

                            val encrypted = ByteArray(byteBuffer.remaining())
                            byteBuffer.get(encrypted)

                            val gcmSpec = GCMParameterSpec(128, iv)
                            val cipher = Cipher.getInstance("AES/GCM/NoPadding")
                            cipher.init(Cipher.DECRYPT_MODE, key, gcmSpec)

                            // doFinal checks the 128-bit tag, so an altered blob or a different
                            // key throws and the result becomes null.
                            val decrypted = cipher.doFinal(encrypted)

                            transaction = String(decrypted, Charsets.UTF_8)
                        } catch (err: Throwable) {
                            // a value that cannot be decrypted is returned as no data
                            transaction = null
                        }
                    }
                }

                // data is null both when nothing is stored and when decryption failed, so callers
                // cannot tell these apart.
                call.resolve(JSObject().apply {
                    put("data", transaction)
                })

                return
            }

            call.reject(REJECT_ANDROID_NULL_CONTEXT)
        }
    }

    @PluginMethod
    fun startTransaction(call: PluginCall) {
        val data = call.getString("data")

        // validate
        when {
            // The in-progress check runs before the data check, so a busy sheet is reported even
            // for blank data.
            UniverseGlobal.paymentInProgress -> {
                call.reject(REJECT_PAYMENT_IN_PROGRESS)

                return
            }
            data.isNullOrBlank() -> {
                call.reject(REJECT_INVALID_DATA)

                return
            }
        }

        val paymentUrl = UniverseGlobal.paymentProvider?.paymentUrl

        if (paymentUrl.isNullOrBlank()) {
            call.reject(REJECT_NO_PAYMENT_URL)

            return
        }

        // create bottomsheet and show.
        doPayment(paymentUrl)

        val context = bridge?.context

        // then after the bottomsheet show, then save data transaction.
        if (context != null) {
            SecurePrefs.getPrefs(context)?.edit {
                // With SecurePrefs.encryptionEnabled false, the data is stored as plain text.
                var transaction: String? = data
                if (SecurePrefs.encryptionEnabled) {
                    val password = AppConfig.getEncryptionSecret(context)
                    transaction = try {
                        // A fresh random salt and IV are drawn on every save, because reusing an
                        // IV with the same key breaks GCM.
                        val salt = ByteArray(16).apply { SecureRandom().nextBytes(this) }
                        val key: SecretKey = AppConfig.deriveKey(password, salt)

                        val iv = ByteArray(12).apply { SecureRandom().nextBytes(this) }
                        val gcmSpec = GCMParameterSpec(128, iv)
                        val cipher = Cipher.getInstance("AES/GCM/NoPadding")
                        cipher.init(Cipher.ENCRYPT_MODE, key, gcmSpec)
                        val encrypted = cipher.doFinal(data.toByteArray(Charsets.UTF_8))
                        // Example: 10 UTF-8 bytes encrypt to 26 bytes (10 plus the 16-byte tag),
                        // giving a 54-byte blob that Base64 turns into 72 characters.
                        val combined = ByteBuffer.allocate(16 + 12 + encrypted.size).apply {
                            put(salt)
                            put(iv)
                            put(encrypted)
                        }.array()
                        Base64.encodeToString(combined, Base64.DEFAULT)
                    } catch (err: Throwable) {
                        // nothing is stored when encryption fails
                        null
                    }
                }
                // putString with null removes the key, so a failed encryption also erases any
                // earlier transaction.
                putString("paymentTransaction", transaction)
            }


            // The call resolves true whether or not a value was stored.
            call.resolve(statusResult(true))
        } else {
            call.reject(REJECT_ANDROID_NULL_CONTEXT)
        }
    }
}
