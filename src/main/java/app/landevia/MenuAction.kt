/*
 * What a pod-controller menu item does when it is chosen: redirect, reload or hand its key to the
 * page. type is the item's key, which the page is told as actionPodController.
 */
package app.landevia

sealed class MenuAction {
    abstract val type: String
}
