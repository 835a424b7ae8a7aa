/*
 * The pod-controller menu's items, read from assets/menu_items.json: the items whose keys the page
 * hides (PodControllerConfig.menuHiddenList) are dropped, each label is taken in the requested
 * language ("" when it has none), each icon is the R.drawable named by fieldName, and each action
 * is mapped by type: "redirect" with a URL is a RedirectAction, "reload" a ReloadAction, anything
 * else a WebHandleAction. Any fault gives an empty menu.
 */
package menuconfig

import android.content.Context
import android.util.Log
import app.landevia.MenuAction
import app.landevia.PodControllerMenuItem
import app.landevia.RedirectAction
import app.landevia.ReloadAction
import app.landevia.WebHandleAction
import com.brivivia.telkomselku.R
import com.google.gson.Gson
import com.google.gson.reflect.TypeToken
import config.PodControllerConfig

class MenuItemJson(val key: String, val fieldName: String, val translations: List<Translation>, val action: Action?) {
    class Translation(val language: String, val text: String?)
    class Action(val type: String?, val url: String?)
}

fun loadMenuItems(context: Context, language: String): List<PodControllerMenuItem> = try {
    val text = context.assets.open("menu_items.json").bufferedReader().use { it.readText() }
    val list: List<MenuItemJson> = Gson().fromJson(text, object : TypeToken<List<MenuItemJson>>() {}.type)
    list.filter { it.key !in PodControllerConfig.menuHiddenList }.map { item ->
        val label = item.translations.firstOrNull { it.language == language }?.text ?: ""
        val icon = R.drawable::class.java.getDeclaredField(item.fieldName).getInt(null)
        val url = item.action?.url
        val action: MenuAction = when {
            item.action?.type == "redirect" && !url.isNullOrBlank() -> RedirectAction(url, item.key)
            item.action?.type == "reload" -> ReloadAction(item.key)
            else -> WebHandleAction(item.key)
        }
        PodControllerMenuItem(label, icon, action)
    }.also { Log.d("UniversePodController", "MenuItems: $it") }
} catch (e: Exception) {
    e.printStackTrace()
    emptyList()
}
