/*
 * A suspending entry point that delegates each run() call to repository.b().
 */
package app.landevia

import M.v0_2

class MenuLoadCoroutine(private val repository: v0_2) {

    suspend fun run() {
        repository.b()
    }
}
