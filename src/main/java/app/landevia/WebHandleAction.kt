/*
 * A MenuAction holding only a type, printed by toString in a short WebHandle form.
 */
package app.landevia

data class WebHandleAction(
    override val type: String
) : MenuAction() {

    override fun toString(): String = "WebHandle(type=$type)"
}
