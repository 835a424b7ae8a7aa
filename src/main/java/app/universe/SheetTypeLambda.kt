/*
 * Supplies two zero-argument lambdas for UniverseSheetFragment: kind 0 yields the fragment's
 * fullScreen value, comparing with null when UniverseGlobal.authProvider is unset, and any
 * other kind returns the fragment itself.
 */
package app.universe

import com.daltavio.universe.utils.UniverseGlobal
import kotlin.jvm.internal.Lambda

class SheetTypeLambda(private val owner: UniverseSheetFragment, private val kind: Int) : Lambda<Any?>(0) ,
    Function0<Any?> {
    override fun invoke(): Any? {
        return when (this.kind) {
            // compares the provider's login sheet type with the fragment's sheet size
            0 -> UniverseGlobal.authProvider?.getLoginSheetType().equals(owner.sheetSize, true)
            else -> owner
        }
    }
}
