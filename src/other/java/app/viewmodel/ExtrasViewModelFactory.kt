/*
 * Supplies ViewModel constructor parameters from the parameters list given at creation, and builds
 * a SavedStateHandle from CreationExtras whenever one is requested.
 */
package app.viewmodel

import androidx.lifecycle.SavedStateHandle
import androidx.lifecycle.createSavedStateHandle
import androidx.lifecycle.viewmodel.CreationExtras
import kotlin.reflect.KClass
import org.koin.core.parameter.ParametersHolder

class ExtrasViewModelFactory(
    initializer: (() -> ParametersHolder)?,
    val extras: CreationExtras
) : ParametersHolder(initializer?.invoke()?.values?.toMutableList() ?: mutableListOf()) {
    override fun <T> getOrNull(clazz: KClass<*>): T? {
        val fromParameters = { super.getOrNull<T>(clazz) }
        // A SavedStateHandle is never looked up among the parameters, and a new one is built from
        // extras on every such request.
        return if (clazz == SavedStateHandle::class) {
            @Suppress("UNCHECKED_CAST")
            extras.createSavedStateHandle() as T
        } else {
            fromParameters()
        }
    }
}
