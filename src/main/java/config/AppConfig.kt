package config

import android.content.Context
import com.brivivia.telkomselku.utils.BaseConfig
import javax.crypto.SecretKeyFactory
import javax.crypto.spec.PBEKeySpec
import javax.crypto.spec.SecretKeySpec

/** The encryption secret of the secure preferences and the AES key derived from it (PaymentPlugin). */
object AppConfig {

    @JvmStatic
    fun getEncryptionSecret(context: Context): String = BaseConfig.encryptionSecret

    /** A 256-bit AES key from [secret] and [salt] (PBKDF2 with HMAC-SHA256). */
    @JvmStatic
    fun deriveKey(secret: String, salt: ByteArray): SecretKeySpec {
        val spec = PBEKeySpec(secret.toCharArray(), salt, 10000, 256)
        val bytes = SecretKeyFactory.getInstance("PBKDF2WithHmacSHA256").generateSecret(spec).encoded
        return SecretKeySpec(bytes, "AES")
    }
}
