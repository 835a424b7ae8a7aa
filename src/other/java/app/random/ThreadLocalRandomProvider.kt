/*
 * Hands out the Random returned by randomHolder's get() on each call.
 */
package app.random

import java.util.Random

class ThreadLocalRandomProvider : RandomProviderBase(0) {
    val randomHolder = RandomHolder(0)
    /**
     * The Random comes from randomHolder rather than being stored here.
     */
    override fun getRandom(): Random {
        return randomHolder.get()
    }
}
