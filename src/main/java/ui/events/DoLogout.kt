/*
 * UI event asking the screen to log out, reporting through the listener.
 */
package ui.events

import com.daltavio.universe.interfaces.LogoutListener

internal data class DoLogout(val listener: LogoutListener): UiEvent()
