/*
 * A MenuAction holding only a type, printed by toString in a short Reload form.
 */
package app.landevia

data class ReloadAction(
    override val type: String
) : MenuAction() {

    override fun toString(): String = "Reload(type=$type)"
}
