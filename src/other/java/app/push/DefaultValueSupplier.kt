/*
 * Returns a fixed value chosen by the constructor's selector on every call. The value is Unit, a
 * new empty collection, a reflective lookup of SQLiteDatabase thread-session methods, or a D_2
 * built from a type name and an enum's values. Only selector 1 has a side effect, an error log.
 */
package app.push

import P9.D_2
import android.database.sqlite.SQLiteDatabase
import android.database.sqlite.SQLiteTransactionListener
import android.os.CancellationSignal
import com.getcapacitor.Logger
import java.lang.reflect.Method

class DefaultValueSupplier(private val selector: Int) : () -> Any? {
    override fun invoke(): Any? {
        // Every selector above 10, and any negative one, falls to else, so selector 42 yields the
        // Month value.
        when (selector) {
            0 -> return Unit
            1 -> {
                Logger.error(
                    Logger.tags("NotificationChannel"),
                    "Channel creation is not supported on this device",
                    null
                )
                return Unit
            }
            2, 3 -> return Unit
            4 -> return Unit
            // Cases 5, 8 and 9 build a new collection per call, so callers never share one
            // instance.
            5 -> return LinkedHashMap<Any?, Any?>()
            // Hidden framework method; null when it cannot be reached.
            6 -> return try {
                val threadSessionMethod = SQLiteDatabase::class.java.getDeclaredMethod("getThreadSession")
                // Needed to invoke a non-public method; the Method itself is returned, not its
                // result.
                threadSessionMethod.isAccessible = true
                threadSessionMethod
            } catch (e: Throwable) {
                null
            }
            // Looks up beginTransaction on the thread session's class; null when unavailable.
            7 -> return try {
                // A field that is not a Lazy, or a value that is not a Method, throws
                // ClassCastException, which the catch turns into null.
                val threadSessionMethod = (j2.d_2.u as Lazy<*>).value as Method?
                threadSessionMethod?.returnType?.getDeclaredMethod(
                    "beginTransaction",
                    Int::class.javaPrimitiveType,
                    SQLiteTransactionListener::class.java,
                    Int::class.javaPrimitiveType,
                    CancellationSignal::class.java
                )
            } catch (e: Throwable) {
                null
            }
            8 -> return ArrayList<Any?>()
            9 -> return ArrayList<Any?>()
            10 -> return D_2("io.ktor.util.date.WeekDay", v8.f_2.values())
            else -> return D_2("io.ktor.util.date.Month", v8.e_2.values())
        }
    }

}
