/*
 * The main screen's PaymentProvider: the lite config's payment URL for the container's payment
 * plugin.
 */
package loader

import com.daltavio.universe.interfaces.PaymentProvider

class LoaderOption(private val url: String) : PaymentProvider {
    override fun getPaymentUrl(): String = url
}
