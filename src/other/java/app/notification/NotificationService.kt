/*
 * Holds one payload in `value`, and each constructor picks it and tags it with an integer `kind`.
 * Every method casts `value` to the type it needs, so a method works only on an instance built by
 * the matching constructor; any other payload throws ClassCastException. The payloads include
 * input-content wrappers, spring and vectorized animation specs, fling values, keyboard and insets
 * helpers, content info and its builder, a per-pointer LongMap, accessibility node providers, a
 * wrapped service, and a lazily created ApiClient. Token binding runs from bindToken/unbindToken
 * on a wrapping instance, which switches to the IO scheduler and calls
 * requestBindToken/requestUnbindToken on the wrapped service, whose payload is the Lazy client.
 */
package app.notification

import spring.ThresholdSpringAnimations

import android.content.ClipData
import android.content.ClipDescription
import android.net.Uri
import android.os.Build
import android.os.Bundle
import android.view.ContentInfo
import android.view.MenuItem
import android.view.View
import android.view.Window
import android.view.inputmethod.InputMethodManager

import androidx.appcompat.widget.ActionMenuView
import androidx.appcompat.widget.Toolbar

import local.NotificationLocalSource

import java.io.IOException
import java.io.StringWriter
import java.util.ArrayList
import java.util.Locale
import java.util.Objects

import actionbar.ActionBarMenuClickListener

import kotlin.reflect.KType
import kotlin.reflect.typeOf

import notification.dto.BaseRemoteDTO
import notification.dto.NotificationTokenBindDTO

import widget.MenuPresenterBase
import widget.MenuViewCallback
import widget.ToolbarMenuClickForwarder

import viewcompat.ContentBuilderAccess
import viewcompat.ContentInfoAccess
import viewcompat.ContentInfoHelpers
import viewcompat.ContentInfoWrapper
import viewcompat.InsetsControllerApi26
import viewcompat.InsetsControllerApi30
import viewcompat.InsetsControllerLegacy
import viewcompat.ShowKeyboardTask
import viewcompat.ViewHelper

import coroutines.ContextSwitch

import dispatch.IoScheduler

import accessibility.NodeInfo
import accessibility.NodeProviderApi26
import accessibility.NodeProviderLegacy

import client.ApiClient
import collection.LongMap
import compat.ContentInfoCalls
import compat.PositionMapper
import encoding.JsonEncoderConfig
import encoding.JsonEncoderContext
import events.ProducedEvent
import fling.FlingDefaults
import http.ContentTypes
import http.HttpVerb
import http.UrlParsing
import inputcontent.InputContentApi25
import lazyinit.ClientInitializer
import listeners.StateListener
import logging.LogLevel
import params.AuthParam
import params.LanguageParam
import params.TokenParam
import physics.FlingValues
import pointer.PointerChange
import pointer.PointerEventData
import pointer.PointerSnapshot
import request.RequestBuilder
import response.HttpResult
import shared.Carrier
import typeinfo.TypeDescriptor
import unit.DensityProvider
import v4.InputContentLegacy

import anim.FloatAnimations
import anim.FloatSpec
import anim.FloatSpring
import anim.ValueVector
import anim.VectorizedFloatSpec
import anim.VectorizedSpec

/**
 * Both properties are public, and `value` is mutable. Secondary constructors call the primary one
 * first, often with null, and then assign `value` in their body, so the payload type depends on
 * which constructor ran.
 */
open class NotificationService(
    @JvmField val kind: Int,
    @JvmField var value: Any?,
) : PresenterCallback, MenuBuilderCallback, MenuViewCallback, StateListener, ContentInfoAccess, ContentBuilderAccess,
    FloatAnimations, VectorizedSpec {
    /**
     * Kind 23. From API 25 the payload is the InputContentApi25 wrapper, and below that it is
     * InputContentLegacy; both take the same content URI, description and optional link URI.
     */
    constructor(
      value: Uri,
        clipDescription: ClipDescription,
        linkUri: Uri?
    ) : this(23, null) {
        this.value =
            if (Build.VERSION.SDK_INT >= 25) {
                InputContentApi25(
                    value,
                    clipDescription,
                    linkUri,
                )
            } else {
                InputContentLegacy(
                    value,
                    clipDescription,
                    linkUri,
                )
            }
    }

    /**
     * Kind 22, with a VectorizedFloatSpec payload. With a threshold it wraps
     * ThresholdSpringAnimations; with a null threshold it wraps a nested kind-20 instance, whose
     * FloatSpring uses the fixed threshold 0.01f.
     */
    constructor(dampingRatio: Float, stiffness: Float, visibilityThreshold: ValueVector?): this(
        22,
        VectorizedFloatSpec(
            if (visibilityThreshold != null) ThresholdSpringAnimations(dampingRatio, stiffness, visibilityThreshold)
            else NotificationService(dampingRatio, stiffness)
        ),
    )

    /**
     * Works only on a kind-10 instance, whose payload is the ContentInfo passed to its
     * constructor.
     */
    override fun getContentInfo(): ContentInfo = value as ContentInfo

    /**
     * Always returns null for any index.
     */
    fun getRouteAt(index: Int): NodeInfo? {
        return null
    }

    /**
     * Kind 16. Only remoteSource is stored; bindToken and unbindToken cast it back and call its
     * request methods.
     */
    constructor(localSource: NotificationLocalSource, remoteSource: NotificationService): this(16, remoteSource)

    /**
     * Kind 20. The spring's visibility threshold is always 0.01f.
     */
    constructor(
        dampingRatio: Float,
        stiffness: Float,
    ) : this(20, FloatSpring(dampingRatio, stiffness, 0.01f))

    /**
     * Only kind is kept, and `value` stays null.
     */
    constructor(kind: Int, flag: Boolean) : this(kind, null)

    constructor(notificationService: NotificationService) : this(6, notificationService)


    /**
     * Kind 18. The coefficient is the density times the constant product, so for example a density
     * of 2.0 gives 2 × 386.0878 × 160 × 0.84 ≈ 103780.4.
     */
    constructor(density: DensityProvider) : this(18, null) {
        val friction = FlingDefaults.friction
        val values = FlingValues(0)
        values.friction = friction
        // Deceleration coefficient scaled by the screen density
        values.coefficient = density.density() * 386.0878f * 160.0f * 0.84f
        value = values
    }

    /**
     * Kind 12. From API 30 the payload is a ViewHelper. Below that it is a nested kind-11 instance
     * whose payload is the View itself, which is what hideKeyboard and showKeyboard cast to.
     */
    constructor(view: View) : this(12, null) {
        if (Build.VERSION.SDK_INT >= 30) {
            val helper = ViewHelper(11, view)
            helper.view = view
            value = helper
        } else {
            value = NotificationService(11, view)
        }
    }

    /**
     * Kind 13. A kind-12 keyboard helper is built for the view and handed to an insets controller
     * chosen for API 30 and up, 26 to 29, or below 26.
     */
    constructor(window: Window, view: View) : this(13, null) {
        val keyboard = NotificationService(view)
        val sdk = Build.VERSION.SDK_INT
        if (sdk >= 30) {
            // The API 30 controller also needs the window set after construction.
            val controller = InsetsControllerApi30(window.insetsController, keyboard)
            controller.window = window
            value = controller
        } else if (sdk >= 26) {
            value = InsetsControllerApi26(window, keyboard)
        } else {
            value = InsetsControllerLegacy(window, keyboard)
        }
    }

    constructor(info: ContentInfo) : this(10, info)

    /**
     * Kind 9. The builder payload is what setExtras, setLinkUri, setFlags and build2 cast to.
     */
    constructor(data: ClipData, source: Int) : this(9, ContentInfoCalls.newBuilder(data, source))

    /**
     * The index is ignored, so every index returns the same spec. Kind 20 needs a FloatSpring
     * payload, and other kinds need any FloatSpec.
     */
    override fun get(index: Int): FloatSpec {
        return when (this.kind) {
            20 -> value as FloatSpring
            else -> value as FloatSpec
        }
    }

    /**
     * Always returns null.
     */
    fun getRoute(id: Int): NodeInfo? {
        return null
    }

    /**
     * The payload must be a LogLevel. The result is true when the stored level orders at or before
     * the requested one, so a stored DEBUG passes debug() because compareTo returns 0.
     */
    fun isLoggable(lvl: LogLevel): Boolean {
        return (value as LogLevel).compareTo(lvl) <= 0
    }

    /**
     * The companion log discards messages, so the check is the only observable work.
     */
    fun logIfEnabled(lvl: LogLevel, msg: String) {
        if (isLoggable(lvl)) {
            log(lvl, msg)
        }
    }

    fun debug(msg: String) {
        logIfEnabled(LogLevel.DEBUG, msg)
    }

    /**
     * Needs a View or null payload; null does nothing. The keyboard is hidden for the view's
     * window token with no flags.
     */
    fun hideKeyboard() {

        (value as View?)?.run {
            (context.getSystemService("input_method") as InputMethodManager)
                .hideSoftInputFromWindow(
                    windowToken,
                    0
                )
        }
    }

    /**
     * A view that is a text editor, or is in edit mode, takes focus itself. Otherwise the view
     * that already holds focus in its hierarchy is used.
     */
    fun showKeyboard() {
        val view = value as View? ?: return
        var focused: View? = if (!view.isInEditMode && !view.onCheckIsTextEditor()) {
            view.rootView.findFocus()
        } else {
            view.requestFocus()
            view
        }
        // Falls back to the content root when nothing holds focus
        if (focused == null) {
            focused = view.rootView.findViewById(android.R.id.content)
        }
        // Nothing is shown unless the chosen view has window focus. The request is posted, so it
        // runs on a later pass of the view's message queue.
        if (focused != null && focused.hasWindowFocus()) {
            focused.post(ShowKeyboardTask(focused, 0))
        }
    }

    /**
     * The cast's result is discarded; it only checks that the payload is a VectorizedFloatSpec.
     */
    override fun release() {
        // Only fails when no vectorized spec is held
        value as VectorizedFloatSpec
    }

    override fun onCheckLevel(level: Int) {
    }

    /**
     * This and the following overrides forward to the kind-22 VectorizedFloatSpec payload
     * unchanged.
     */
    override fun getMinFlingSpeed(density: ValueVector, target: ValueVector, velocity: ValueVector): Long {
        return (value as VectorizedFloatSpec).getMinFlingSpeed(density, target, velocity)

    }

    override fun getValueAt(playTimeNanos: Long, density: ValueVector, target: ValueVector, velocity: ValueVector): ValueVector {
        return (value as VectorizedFloatSpec).getValueAt(playTimeNanos, density, target, velocity)

    }

    override fun getMaxFlingSpeed(playTimeNanos: Long, density: ValueVector, target: ValueVector, velocity: ValueVector): ValueVector {
        return (value as VectorizedFloatSpec).getMaxFlingSpeed(
            playTimeNanos,
            density,
            target,
            velocity
        )
    }

    override fun getEndVelocity(initialValue: ValueVector, targetValue: ValueVector, initialVelocity: ValueVector): ValueVector {
        return (value as VectorizedFloatSpec).getEndVelocity(initialValue, targetValue, initialVelocity)
    }

    override fun onScrollChanged(position: Int, x: Float) {
    }
    override fun onStateChanged(state: Int) {
    }

    /**
     * Always returns false.
     */
    fun onPerformAction(action: Int, state: Int, appData: Bundle?): Boolean {
        return false
    }

    /**
     * These three need a kind-10 ContentInfo payload.
     */
    override fun getSource2(): Int = (value as ContentInfo).source
    override fun getClip2(): ClipData = (value as ContentInfo).clip
    override fun getFlags2(): Int = (value as ContentInfo).flags

    fun onResultReceived(
        id: Int,
        info: NodeInfo?,
        extraDataKey: String?,
        arguments: Bundle?,
    ) {
    }

    /**
     * The payload must be a JsonEncoderConfig, which supplies the encoders and the null-skipping
     * flag to a fresh context per call. The context is closed before its writer is flushed. On
     * IOException the method returns whatever text had already reached the StringWriter.
     */
    fun toJson(obj: Any?): String {
        val writer = StringWriter()
            try {
                val config = value as JsonEncoderConfig
                val context = JsonEncoderContext(
                    writer,
                    config.objectEncoders,
                    config.valueEncoders,
                    config.fallbackEncoder,
                    config.ignoreNullValues
                )
                context.add(obj)
                context.close()
                context.jsonWriter.flush()
            } catch (e: IOException) {
                // Writing into a StringWriter is not expected to fail
            }
        return writer.toString()
    }

    /**
     * Pairs each pointer's current data with its last recorded state to make one PointerChange per
     * id. A pointer with no snapshot reports its own uptime and position as previous, with
     * previousDown false, so its first appearance reads as a press. Snapshots store screen
     * positions and are mapped to local space on each call, so the previous position follows the
     * mapper's current layout. For example, pointer 3 down at uptime 100 and again at 116 gives a
     * second change with previousUptime 100.
     */
    fun produce(event: Carrier, mapper: PositionMapper): ProducedEvent {
        // The entry count is used as the initial capacity of the result map.
        val size = (event.entries as ArrayList<*>).size
        val changes = LongMap(size)
        val entries = event.entries as ArrayList<*>
        val count = entries.size
        for (i in 0 until count) {
            val data = entries[i] as PointerEventData
            val id = data.id
            // The payload must be the kind-8 LongMap, which carries state from one call to the
            // next.
            val previousById = value as LongMap
            val previous = previousById.get(id) as PointerSnapshot?
            val previousUptime: Long
            val previousPosition: Long
            val previousDown: Boolean
            if (previous == null) {
                previousUptime = data.uptime
                previousPosition = data.position
                previousDown = false
            } else {
                previousPosition = mapper.screenToLocal(previous.screenPosition)
                previousUptime = previous.uptime
                previousDown = previous.down
            }
            changes.put(
                data.id,
                PointerChange(
                    data.id,
                    data.uptime,
                    data.position,
                    data.down,
                    data.pressure,
                    previousUptime,
                    previousPosition,
                    previousDown,
                    data.type,
                    data.historical,
                    data.scrollDelta,
                    data.originalPosition,
                ),
            )
            // Pointers that are still down are kept for the next event
            if (data.down) {
                previousById.put(data.id, PointerSnapshot(data.uptime, data.screenPosition, data.down))
            } else {
                // Releasing a pointer drops its snapshot, so its next appearance starts fresh as a
                // new press.
                previousById.remove(data.id)
            }
        }
        return ProducedEvent(17, changes, event, false)
    }


    /**
     * Kind 10 shows the wrapped ContentInfo, and every other kind uses the default Object text.
     */
    override fun toString(): String {
        return when(kind) {
            10 -> "ContentInfoCompat{${value as ContentInfo}}"
            else -> super.toString()
        }
    }

    override fun setExtras(extras: Bundle?) {
        ContentInfoHelpers.setExtras(value as ContentInfo.Builder, extras)
    }

    override fun setLinkUri(uri: Uri?) {
        ContentInfoHelpers.setLinkUri(value as ContentInfo.Builder, uri)
    }

    override fun setFlags(flags: Int) {
        ContentInfoCalls.setFlags(value as ContentInfo.Builder, flags)
    }

    /**
     * Builds from the kind-9 builder and wraps the ContentInfo in a new kind-10 instance, so the
     * getters and toString work on the result.
     */
    override fun build2(): ContentInfoWrapper {
        return ContentInfoWrapper(NotificationService((value as ContentInfo.Builder).build()))
    }

    /**
     * The payload must be a MenuPresenterBase. Closing the presenter's own menu returns false
     * without notifying anyone. For any other menu, requireNonNull throws NullPointerException
     * when the submenu has no item, and otherwise the presenter callback decides, giving false
     * when there is none.
     */
    override fun onMenuClosed(menu: MenuGroup): Boolean {
        val presenter = (value as MenuPresenterBase)
       if (menu === presenter.menu) {
           return false
       }else{
           Objects.requireNonNull((menu as SubMenuGroup).item)
           val callback: PresenterCallback? = presenter.callback
           return callback?.onMenuClosed(menu) ?: false
       }
    }

    /**
     * The payload must be an ActionMenuView. Nothing happens when its M field is null.
     */
    override fun onMenuOpened(menu: MenuGroup) {
        val callback = (value as ActionMenuView).M
        callback?.onMenuOpened(menu)
    }

    /**
     * A submenu closes the whole tree from its root menu before the presenter callback is
     * notified.
     */
    override fun onPanelClosed(menu: MenuGroup, allMenusAreClosing: Boolean) {
        (menu as? SubMenuGroup)?.apply{
            parentMenu.rootMenu().close(false)
        }
        val callback: PresenterCallback? = (value as MenuPresenterBase).callback
        callback?.onPanelClosed(menu, allMenusAreClosing)
    }

    /**
     * The item counts as handled only when `toolbar.a0.a(item)` returns true. Failing that, it is
     * handled when the click listener's window callback returns true for panel 0. A null R returns
     * false.
     */
    override fun onMenuItemSelected(menu: MenuGroup, item: MenuItem): Boolean {
        val listener = (value as ActionMenuView).R
        var handled = false
        if (listener != null) {
            val toolbar: Toolbar = (listener as ToolbarMenuClickForwarder).toolbar
            val selected = if (toolbar.a0.a(item)) {
                true
            } else {
                val clickListener = toolbar.c0
                if (clickListener != null) {
                    (clickListener as ActionBarMenuClickListener).actionBar.decor.windowCallback
                        .onMenuItemSelected(0, item)
                } else {
                    false
                }
            }
            if (selected) {
                handled = true
            }
        }
        return handled
    }

    /**
     * Because log does nothing, debug and logIfEnabled produce no output at any level.
     */
    companion object {
        @JvmStatic
        fun log(level: LogLevel, msg: String) {
            // Messages are discarded
        }
    }

}
