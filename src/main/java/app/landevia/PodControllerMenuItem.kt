/*
 * One menu entry made of a label, an icon integer and a MenuAction, compared by all three.
 */
package app.landevia

data class PodControllerMenuItem(
    val label: String,
    val icon: Int,
    val action: MenuAction
)
