/*
 * Packs several single-argument callbacks into one class: kind selects the branch and subject is the
 * object that branch acts on. Each construction site must pair kind with a subject of the type that branch
 * casts to, or the cast throws ClassCastException. The branches cover connectivity and loading
 * notices, a modifier-node visitor, copying and drawing layer properties, error delivery to a
 * pending task, printing packed collections that may contain themselves, slot release and
 * placement of a list of items.
 */
package app.network

import collection.PackedMap
import collection.PackedSet

import com.daltavio.universe.plugin.network.NetworkPlugin
import com.daltavio.universe.presentation.UniverseFragment
import com.daltavio.universe.utils.UniverseListener

import drawscope.DrawTarget

import graphics.GraphicsHelpers
import graphics.LayerModifier
import graphics.LayerScope

import java.util.ArrayList

import jobs.PendingTask

import kotlin.jvm.internal.Lambda

import layer.LayerContent
import layer.LayerDrawer
import layer.LayerNode

import modifier.ModifierNode
import modifier.NodeOwner

import nodes.NodeTraversal

import placement.PlaceScope
import placement.PlaceableItem
import placement.SlotHandle
import placement.SlotRegistry

import traversal.TraversalAction

public class CallbackAdapter(@JvmField val kind: Int, @JvmField val subject: Any?) : Lambda<Any?>(1), Function1<Any?, Any?> {

    public override fun invoke(p1: Any?): Any? {
        when (kind) {
            // Forwards the connectivity flag to the monitor's plugin only while a listener is
            // attached; with none attached, it does nothing.
            0 -> {
                val initialCheck: Boolean = p1 as Boolean
                val callback = (subject as NetworkMonitor).callback
                if (callback != null) {
                    NetworkPlugin.notifyConnectionChange(callback.owner as NetworkPlugin, initialCheck)
                }
                return Unit
            }
            1 -> {
                // Taken as a Number rather than an Int, so any numeric state is accepted and
                // narrowed.
                val state: Int = (p1 as Number).toInt()
                val universeListener: UniverseListener? = (subject as UniverseFragment).universeListener
                if (universeListener != null) {
                    val onLoadingCallback: ((Int) -> Unit)? = universeListener.onLoadingCallback
                    if (onLoadingCallback != null) {
                        onLoadingCallback.invoke(state)
                    }
                }
                return Unit
            }
            // Traversal visitor: a detached node's whole subtree is skipped.
            2 -> {
                val current = p1 as ModifierNode
                val action: TraversalAction
                if (!current.node.isAttached) {
                    action = TraversalAction.SkipSubtreeAndContinueTraversal
                } else {
                    val pending = current.pendingTarget
                    action = TraversalAction.ContinueTraversal
                    // A pending target is visited first with a new visitor for the same owner, and
                    // its descendants are walked only if that visit returns ContinueTraversal, so
                    // chained pending targets are followed depth-first.
                    if (pending != null) {
                        val owner = subject as NodeOwner
                        val child = pending as ModifierNode
                        val visitor = CallbackAdapter(2, owner)
                        if (visitor.invoke(child) == action) {
                            NodeTraversal.traverseDescendants(child, visitor)
                        }
                    }
                    // Cleared after the visit, so a later traversal that reaches this node no
                    // longer finds the link.
                    current.pendingTarget = null
                    current.pendingSource = null
                }
                return action
            }

            3 -> {
                // Copies the modifier's layer properties into the scope, flagging each changed one
                val scope = p1 as LayerScope
                val modifier = subject as LayerModifier

                scope.setScaleX(modifier.scaleX)
                scope.setScaleY(modifier.scaleY)

                val alpha = modifier.alpha
                // Each property is compared before it is written, so only real changes raise its
                // bit in changedFlags. The bits are distinct (alpha 4, translationX 8,
                // translationY 0x10), so a change to both alpha and translationX leaves 0xC set.
                if (scope.alpha != alpha) {
                    scope.changedFlags = scope.changedFlags or 4
                    scope.alpha = alpha
                }

                val translationX = modifier.translationX
                if (scope.translationX != translationX) {
                    scope.changedFlags = scope.changedFlags or 8
                    scope.translationX = translationX
                }

                val translationY = modifier.translationY
                if (scope.translationY != translationY) {
                    scope.changedFlags = scope.changedFlags or 0x10
                    scope.translationY = translationY
                }

                scope.setShadowElevation(modifier.shadowElevation)

                val rotationX = modifier.rotationX
                if (scope.rotationX != rotationX) {
                    scope.changedFlags = scope.changedFlags or 0x100
                    scope.rotationX = rotationX
                }

                val rotationY = modifier.rotationY
                if (scope.rotationY != rotationY) {
                    scope.changedFlags = scope.changedFlags or 0x200
                    scope.rotationY = rotationY
                }

                val rotationZ = modifier.rotationZ
                if (scope.rotationZ != rotationZ) {
                    scope.changedFlags = scope.changedFlags or 0x400
                    scope.rotationZ = rotationZ
                }

                val cameraDistance = modifier.cameraDistance
                if (scope.cameraDistance != cameraDistance) {
                    scope.changedFlags = scope.changedFlags or 0x800
                    scope.cameraDistance = cameraDistance
                }

                scope.setTransformOrigin(modifier.transformOrigin)
                scope.setShape(modifier.shape)

                val clip = modifier.clip
                if (scope.clip != clip) {
                    scope.changedFlags = scope.changedFlags or 0x4000
                    scope.clip = clip
                }

                val renderEffect: Any? = null
                if (renderEffect != null) {
                    scope.changedFlags = scope.changedFlags or 0x20000
                }

                scope.setAmbientShadowColor(modifier.ambientShadowColor)
                scope.setSpotShadowColor(modifier.spotShadowColor)
                val strategy = modifier.compositingStrategy
                if (!GraphicsHelpers.strategiesEqual(scope.compositingStrategy, strategy)) {
                    scope.changedFlags = scope.changedFlags or 0x8000
                    scope.compositingStrategy = strategy
                }
                return Unit
            }

            4 -> {
                val target = p1 as DrawTarget
                (subject as LayerDrawer).drawInto(target)
                return Unit
            }

            5 -> {
                // Records the content into the layer first, then passes it to onDraw when one is
                // set.
                val content = p1 as LayerContent
                val layerNode = subject as LayerNode
                layerNode.record(content)
                val onDraw = layerNode.onDraw
                if (onDraw != null) {
                    (onDraw as (Any?) -> Any?).invoke(content)
                }
                return Unit
            }

            6 -> {
                val error = p1 as Throwable
                // The continuation is resumed with the error once and then dropped, so a second
                // error on the same task finds null and is ignored.
                val task = subject as PendingTask
                val continuation = task.continuation
                if (continuation != null) {
                    continuation.resumeWithError(error)
                }
                task.continuation = null
                return Unit
            }

            7 -> {
                // Element printer for PackedMap's text form: the map itself prints as "(this)", so
                // a map that contains itself doesn't recurse without end.
                return if (p1 === (subject as PackedMap)) "(this)" else p1.toString()
            }

            8 -> {
                // The same rule applied to PackedSet.
                return if (p1 === (subject as PackedSet)) "(this)" else p1.toString()
            }

            9 -> {
                val entry = p1 as Map.Entry<*, *>
                val key = entry.key
                val handle = entry.value as SlotHandle
                val registry = subject as SlotRegistry
                // Entries whose key sits within the first activeCount slots of keyIndex are kept
                // and return false. Any other key, including an absent one at index -1, has its
                // handle released and returns true. For example, with activeCount 3, a key at
                // index 5 is released.
                val index = registry.keyIndex.indexOf(key)
                val released: Boolean
                if (index >= 0 && index < registry.activeCount) {
                    released = false
                } else {
                    handle.release()
                    released = true
                }
                return released
            }

            else -> {
                // Default branch: places every item of the list at offset 0, 0, in list order.
                val scope = p1 as PlaceScope
                val placeables = subject as ArrayList<*>
                val size = placeables.size
                for (index in 0 until size) {
                    PlaceScope.place(scope, placeables[index] as PlaceableItem, 0, 0)
                }
                return Unit
            }
        }
    }
}
