/*
 * Groups the nullable s_2 values for icon, background and border; any of them may be absent.
 */
package app.landevia

import i0.s_2

data class UniverseMeatBallMenuColor(
    val icon: s_2?,
    val background: s_2?,
    val border: s_2?
)
