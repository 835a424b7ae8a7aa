/*
 * A MenuAction holding a url and a type; toString prints a short Redirect form.
 */
package app.landevia

data class RedirectAction(
    val url: String,
    override val type: String
) : MenuAction() {

    override fun toString(): String = "Redirect(url=$url, type=$type)"
}
