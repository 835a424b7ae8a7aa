/*
 * Supplies the ViewModelStore and CreationExtras that ViewModelLazy needs, both taken from the
 * owner held by lazyOwner, whose value is produced on first access. Kinds 0 and 2 return the
 * store, while 1 and every other kind return the extras.
 */
package app.universe

import androidx.lifecycle.HasDefaultViewModelProviderFactory
import androidx.lifecycle.ViewModelStoreOwner
import androidx.lifecycle.viewmodel.CreationExtras
import kotlin.jvm.internal.Lambda

class ViewModelStoreLambda(private val lazyOwner: Lazy<*>, private val kind: Int) : Lambda<Any?>(0) ,
    Function0<Any?> {
    override fun invoke(): Any? {
        return when (this.kind) {
            0 -> {
                // The lazy's value must be a ViewModelStoreOwner or the cast throws
                // ClassCastException.
                val owner = lazyOwner.value as ViewModelStoreOwner
                owner.viewModelStore
            }

            1 -> {
                val owner = lazyOwner.value as ViewModelStoreOwner
                // Owners without a default factory get CreationExtras.Empty instead of failing.
                val factoryOwner = owner as? HasDefaultViewModelProviderFactory
                factoryOwner?.defaultViewModelCreationExtras ?: CreationExtras.Empty
            }

            2 -> {
                val owner = lazyOwner.value as ViewModelStoreOwner
                owner.viewModelStore
            }

            else -> {
                val owner = lazyOwner.value as ViewModelStoreOwner
                val factoryOwner = owner as? HasDefaultViewModelProviderFactory
                factoryOwner?.defaultViewModelCreationExtras ?: CreationExtras.Empty
            }
        }
    }
}
