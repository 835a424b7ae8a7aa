/*
 * PlatformAdapter implements many small callback and policy interfaces, and the integer kind set
 * at construction picks the branch taken by getFlag, toString and createExecutorFactory. The
 * companion holds two shared instances plus stateless helpers. These turn in-app message protos
 * into models, delete glyph spans around a collapsed cursor, test for the main thread and compute
 * Montgomery terms. The secondary constructors fix the kind, and the modulus one fills a map of
 * terms through montgomeryMultiply. Most other overrides do nothing, return a constant, or hand a
 * ByteBuffer, file or parcel to a platform API.
 */
package app.platform.shim

import android.content.Context
import android.content.pm.PackageManager
import android.content.pm.Signature
import android.media.MediaExtractor
import android.media.MediaMetadataRetriever
import android.os.Looper
import android.os.Parcel
import android.text.Editable
import android.text.Selection
import android.text.TextUtils
import android.util.Log
import app.shape.ShapeHandler
import appset.AppSetCallbackStub
import appset.AppSetClient
import appset.AppSetOptions
import appset.AppSetParcels
import appset.AppSetServiceProxy
import appset.PairHolder
import bundles.AppBundles
import bytes.ByteBuffers
import callbacks.CompletionCallback
import callbacks.ItemPredicate
import clients.BaseClient
import com.google.android.gms.internal.measurement.C3_2
import com.google.android.gms.internal.measurement.D3_2
import com.google.android.gms.internal.measurement.E3_2
import com.google.android.gms.internal.measurement.k3_2
import com.google.android.gms.internal.measurement.l3_2
import com.google.android.gms.internal.measurement.m3_2
import com.daltavio.universe.interfaces.WebViewProvider
import common.DigestWrapper
import common.SelectionResult
import encoding.DataEncoder
import encoding.EncodeOptions
import flags.FlagSupplier
import gif.GifDrawableData
import gif.GifFrameLoader
import inappmodel.ActionModel
import inappmodel.ButtonModel
import inappmodel.TextModel
import input.BatchEditConnection
import java.io.File
import java.io.IOException
import java.nio.ByteBuffer
import java.security.MessageDigest
import java.security.NoSuchAlgorithmException
import java.util.concurrent.ExecutorService
import java.util.concurrent.Executors
import lifecycle.LifecycleCallback
import lifecycle.LifecycleHost
import lifecycle.LifecycleTracker
import logging.AnalyticsLogger
import modules.ModuleVersionPolicy
import modules.ModuleVersions
import parcel.ParcelWriter
import protos.ActionProto
import protos.ButtonProto
import protos.TextProto
import remote.RemoteCall
import resources.DrawableResource
import rpc.RpcUtil
import rpc.SharedResource
import spans.GlyphSpan
import tasks.TaskSource
import video.ByteBufferDataSource
import video.MediaSourceInitializer

/**
 * The companion instances use kinds 28 and 29, and the secondary constructors use 1 and 24, while
 * other kinds come only through the primary constructor.
 */
open class PlatformAdapter(
    @JvmField val kind: Int,
    sentinel: Byte,
) : FlagSupplier, WebViewProvider, MediaSourceInitializer, ItemPredicate, CompletionCallback, DataEncoder, ModuleVersionPolicy, SharedResource, LifecycleHost,
    LifecycleTracker, RemoteCall, ShapeHandler {

    /**
     * Kind 28 returns m3_2.b.b() cast to Boolean, and any other kind, including
     * alternateInstance's 29, returns E3_2.a.b() instead.
     */
    override fun getFlag(): Any = if (kind == 28) {
        val flags = k3_2.e.d.d as l3_2
        (m3_2.b.b() as Boolean)
    } else {
        val flags = C3_2.e.d.d as D3_2
        (E3_2.a.b() as Boolean)
    }

    /**
     * Sends one binder call to the app set service whose parcel holds the interface token, an int
     * 1, a header written by ParcelWriter and a callback stub wrapping the TaskSource. Both
     * arguments must be an AppSetClient and a TaskSource or the casts throw.
     */
    override fun accept(clientArg: Any?, callbackArg: Any?) {
        val client: BaseClient = clientArg as AppSetClient
        val callback = callbackArg as TaskSource
        val service = client.getService() as AppSetServiceProxy
        val serviceBinder = AppSetCallbackStub(callback)
        val message = Parcel.obtain()
        message.writeInterfaceToken("com.google.android.gms.appset.internal.IAppSetService")
        val marker = AppSetParcels.marker
        message.writeInt(1)
        // finishHeader takes the value beginHeader returned, so the two calls stay paired, and the
        // header comes before the callback binder in the parcel.
        ParcelWriter.finishHeader(message, ParcelWriter.beginHeader(message, 20293))
        message.writeStrongBinder(serviceBinder)
        val reply = Parcel.obtain()
        // Transaction code 1 is sent with flags 0, so the call waits for the reply, and
        // readException rethrows any exception written into it.
        try {
            service.remote.transact(1, message, reply, 0)
            reply.readException()
        } finally {
            // Recycling in finally returns both parcels to the pool even when transact or
            // readException throws.
            message.recycle()
            reply.recycle()
        }
    }

    companion object {
        /**
         * Shared instance of kind 28, the only kind that takes the first getFlag branch.
         */
        @JvmField
        val defaultInstance = PlatformAdapter(28, 0)

        /**
         * Shared instance of kind 29, which takes the default branches.
         */
        @JvmField
        val alternateInstance = PlatformAdapter(29, 0)

        /**
         * Unless the button equals the proto default instance, the checks run in this order: text
         * colour when text is present, then button colour, then text presence, each throwing
         * IllegalArgumentException. For example, a coloured button without text throws "Button
         * model must have text". Blank strings count as missing throughout.
         */
        @JvmStatic
        fun toButtonModel(action: ActionProto, button: ButtonProto): ActionModel {
            val buttonBuilder = newButtonBuilder(action)
            if (button != ButtonProto.getDefaultInstance()) {
                val buttonColor = if (!TextUtils.isEmpty(button.getButtonHexColor())) button.getButtonHexColor() else null
                var textModel: TextModel? = null
                if (button.hasText()) {
                    val textProto = button.getText()
                    val text = if (!TextUtils.isEmpty(textProto.getText())) textProto.getText() else null
                    val color = if (!TextUtils.isEmpty(textProto.getHexColor())) textProto.getHexColor() else null
                    if (TextUtils.isEmpty(color)) {
                        throw IllegalArgumentException("Text model must have a color")
                    }
                    textModel = TextModel(text, color)
                }
                if (TextUtils.isEmpty(buttonColor)) {
                    throw IllegalArgumentException("Button model must have a color")
                }
                if (textModel == null) {
                    throw IllegalArgumentException("Button model must have text")
                }
                buttonBuilder.second = ButtonModel(textModel, buttonColor)
            }
            return ActionModel(buttonBuilder.first as String?, buttonBuilder.second as ButtonModel?)
        }

        /**
         * Only the colour is required, and blank text becomes null and is passed to TextModel as
         * is, the same rule the text branch of toButtonModel applies.
         */
        @JvmStatic
        fun toTextModel(textProto: TextProto): TextModel {
            val color = if (!TextUtils.isEmpty(textProto.getHexColor())) textProto.getHexColor() else null
            val text = if (!TextUtils.isEmpty(textProto.getText())) textProto.getText() else null
            if (TextUtils.isEmpty(color)) {
                throw IllegalArgumentException("Text model must have a color")
            }
            return TextModel(text, color)
        }

        /**
         * first receives the action URL only when it is non-empty, and second is left for
         * toButtonModel to fill.
         */
        @JvmStatic
        fun newButtonBuilder(action: ActionProto): PairHolder {
            val builder = PairHolder(15)
            if (!TextUtils.isEmpty(action.getActionUrl())) {
                val actionUrl = action.getActionUrl()
                if (!TextUtils.isEmpty(actionUrl)) {
                    builder.first = actionUrl
                }
            }
            return builder
        }

        /**
         * Deletes only when the range touches a GlyphSpan, widened to cover each such span whole.
         * It returns false without editing on a null Editable, a negative length, a missing or
         * non-collapsed selection, an unpaired surrogate in code-point mode, or no span in range.
         * Example: cursor 5, beforeLength 2, afterLength 3 and text length 6 give 3..6, and a span
         * at 2..4 widens this to 2..6.
         */
        @JvmStatic
        fun deleteSpansAroundSelection(
            editable: BatchEditConnection,
            spannable: Editable?,
            beforeLength: Int,
            afterLength: Int,
            inCodePoints: Boolean,
        ): Boolean {
            val selectionStart: Int
            val selectionEnd: Int
            if (spannable == null || beforeLength < 0 || afterLength < 0) {
                return false
            }
            selectionStart = Selection.getSelectionStart(spannable)
            selectionEnd = Selection.getSelectionEnd(spannable)
            if (selectionStart == -1 || selectionEnd == -1 || selectionStart != selectionEnd) {
                return false
            }
            var selStart = selectionStart
            var selEnd = selectionEnd
            // In this mode the lengths count code points, so a surrogate pair steps as one unit
            // and a broken pair fails the whole call.
            if (inCodePoints) {
                // Step back over whole code points; -1 marks an unpaired surrogate.
                var remaining = Math.max(beforeLength, 0)
                val length = spannable.length
                if (selStart >= 0 && length >= selStart && remaining >= 0) {
                    var sawSingle = false
                    while (remaining != 0) {
                        // Walking backwards, a low surrogate sets sawSingle and must be followed
                        // by a high surrogate, while a high surrogate met first is unpaired.
                        selStart--
                        if (selStart < 0) {
                            // Reaching the start ends the walk at 0 unless a low surrogate is
                            // still waiting for its high half.
                            selStart = if (sawSingle) -1 else 0
                            break
                        }
                        val c = spannable[selStart]
                        if (sawSingle) {
                            if (!Character.isHighSurrogate(c)) {
                                selStart = -1
                                break
                            }
                            remaining--
                            sawSingle = false
                        } else if (!Character.isSurrogate(c)) {
                            remaining--
                        } else if (Character.isHighSurrogate(c)) {
                            selStart = -1
                            break
                        } else {
                            sawSingle = true
                        }
                    }
                } else {
                    selStart = -1
                }

                // Step forward over whole code points the same way.
                var remaining2 = Math.max(afterLength, 0)
                val length2 = spannable.length
                // The forward walk mirrors this: a high surrogate is stepped over and must be
                // followed by a low one, and reaching the end while waiting fails.
                if (selEnd >= 0 && length2 >= selEnd && remaining2 >= 0) {
                    var sawSingle = false
                    while (remaining2 != 0) {
                        if (selEnd >= length2) {
                            selEnd = if (sawSingle) -1 else length2
                            break
                        }
                        val c = spannable[selEnd]
                        if (sawSingle) {
                            if (!Character.isLowSurrogate(c)) {
                                selEnd = -1
                                break
                            }
                            remaining2--
                            selEnd++
                            sawSingle = false
                        } else if (!Character.isSurrogate(c)) {
                            remaining2--
                            selEnd++
                        } else if (Character.isLowSurrogate(c)) {
                            selEnd = -1
                            break
                        } else {
                            selEnd++
                            sawSingle = true
                        }
                    }
                } else {
                    selEnd = -1
                }

                if (selStart == -1 || selEnd == -1) {
                    return false
                }
            } else {
                // Here the lengths are UTF-16 units, and the range is clamped to 0 and to the text
                // length instead of failing.
                selStart = Math.max(selectionStart - beforeLength, 0)
                selEnd = Math.min(selectionEnd + afterLength, spannable.length)
            }

            val spans = spannable.getSpans(selStart, selEnd, GlyphSpan::class.java)
            if (spans == null || spans.isEmpty()) {
                return false
            }
            // Spans may reach past the range, so the bounds grow to each one; a span at 1..8 with
            // range 3..6 gives 1..8.
            for (span in spans) {
                val spanStart = spannable.getSpanStart(span)
                val spanEnd = spannable.getSpanEnd(span)
                selStart = Math.min(spanStart, selStart)
                selEnd = Math.max(spanEnd, selEnd)
            }
            val safeStart = Math.max(selStart, 0)
            val safeEnd = Math.min(selEnd, spannable.length)
            editable.beginBatchEdit()
            spannable.delete(safeStart, safeEnd)
            editable.endBatchEdit()
            return true
        }

        /**
         * A thread without a Looper gets null from myLooper and so returns false.
         */
        @JvmStatic
        fun isMainThread(): Boolean {
            return Looper.myLooper() == Looper.getMainLooper()
        }

        /**
         * Starting from c = 1, it consumes bits in 32-bit passes plus one shorter final pass. Each
         * pass masks inverse * c to the pass width, multiplies that by modulus in 64-bit
         * arithmetic, adds c and shifts right by the width. For example, bits = 70 gives two
         * 32-bit passes and one 6-bit pass.
         */
        @JvmStatic
        fun montgomeryMultiply(modulus: Int, inverse: Int, bits: Int): Int {
            var multiplier = bits
            var c = 1
            while (multiplier >= 32) {
                val value = inverse * c
                c = (((value.toLong() and 0xffffffffL) * modulus + c) ushr 32).toInt()
                multiplier -= 32
            }
            if (multiplier > 0) {
                val value = inverse * c
                // Kotlin takes shift counts mod 32, so -1 ushr -multiplier shifts by 32 -
                // multiplier and keeps the low multiplier bits; for 6 the mask is 0x3F.
                val value2 = value and (-1 ushr -multiplier)
                c = (((value2.toLong() and 0xffffffffL) * modulus + c) ushr multiplier).toInt()
            }
            return c
        }
    }

    override fun onDetach(listener: LifecycleCallback) {
    }

    override fun canHandle(chunk: Any?): Boolean {
        return true
    }

    /**
     * selection is 0 when both versions are 0, -1 when the local version is at least the remote
     * one, and 1 otherwise. For example, local 3 and remote 5 give 1, 5 and 5 give -1, and 0 and 4
     * give 1.
     */
    override fun resolveLoaderInfo(mediaItem: Context, moduleId: String, extension: ModuleVersions): SelectionResult {
        val loaderInfo = SelectionResult()
        loaderInfo.localVersion = extension.getLocalVersion(mediaItem, moduleId)
        val version = extension.getRemoteVersion(mediaItem, moduleId, true)
        loaderInfo.remoteVersion = version
        val cookie = loaderInfo.localVersion
        val direction = if (cookie != 0 || version != 0) {
            if (cookie >= version) {
                -1
            } else 1
        } else 0
        loaderInfo.selection = direction
        return loaderInfo
    }

    /**
     * Writes the decoder's raw bytes to the file and returns false only on IOException.
     * asReadOnlyBuffer has its own position, so writing does not move the decoder's buffer.
     */
    override fun writeGifData(input: Any?, file: File, options: EncodeOptions): Boolean {
        val source = (input as DrawableResource).get() as GifDrawableData
        return try {
            ByteBuffers.writeToFile((source.state.frameLoader as GifFrameLoader).decoder.rawData.asReadOnlyBuffer(), file)
            true
        } catch (e: IOException) {
            // Level 5 is Log.WARN, so the warning appears only when that level is loggable for the
            // tag.
            if (Log.isLoggable("GifEncoder", 5)) {
                Log.w("GifEncoder", "Failed to encode GIF drawable data", e)
            }
            false
        }
    }

    /**
     * data must be a ByteBuffer, which is wrapped so the retriever reads from memory;
     * setExtractorSource does the same for MediaExtractor.
     */
    override fun setDataSourceFromBuffer(retriever: MediaMetadataRetriever, data: Any?) {
        retriever.setDataSource(ByteBufferDataSource(data as ByteBuffer))
    }

    /**
     * An unknown package throws NameNotFoundException, while a found package may still return null
     * signatures.
     */
    @Throws(PackageManager.NameNotFoundException::class)
    fun getSignatures(ctx: PackageManager, pkg: String): Array<Signature>? {
        return ctx.getPackageInfo(pkg, 64).signatures
    }

    @Throws(IOException::class)
    override fun setExtractorSource(extractor: MediaExtractor, data: Any?) {
        extractor.setDataSource(ByteBufferDataSource(data as ByteBuffer))
    }

    fun acceptsSequence(cs: CharSequence?): Boolean {
        return false
    }

    /**
     * Kind 14 reports itself as EmptyConsumer, and other kinds use Object's default string.
     */
    override fun toString(): String {
        return if (kind == 14) "EmptyConsumer" else super.toString()
    }

    /**
     * Logs the value under "description" through AnalyticsLogger, skipping any key for which
     * u_2.j(key, "adjust") holds.
     */
    override fun trackEvent(key: String, value: String) {
        if (!kotlin.text.u_2.j(key, "adjust")) {
            val bundle = AppBundles.bundleOf("description" to value)
            AnalyticsLogger.getInstance().logEvent(key, bundle)
        }
    }

    /**
     * Kind 6 gives a SHA-256 DigestWrapper, with a missing algorithm rethrown as RuntimeException.
     * Kind 21 gives a cached pool with threads named from grpc-okhttp-%d. Any other kind gives a
     * new empty ArrayList.
     */
    override fun createExecutorFactory(): Any {
        return when (kind) {
            6 -> try {
                DigestWrapper(MessageDigest.getInstance("SHA-256"))
            } catch (e: NoSuchAlgorithmException) {
                throw RuntimeException(e)
            }
            21 -> Executors.newCachedThreadPool(RpcUtil.namedThreadFactory("grpc-okhttp-%d"))
            else -> ArrayList<Any>()
        }
    }

    override fun onCompleted(result: Any?) {
    }

    override fun release(listener: LifecycleCallback) {
        listener.onStart()
    }

    override fun getEncodeStrategy(options: EncodeOptions): Int {
        return 1
    }

    /**
     * Pairs with the kind 21 pool: shutdown lets queued tasks finish but refuses new ones.
     */
    override fun shutdownExecutor(service: Any?) {
        (service as ExecutorService).shutdown()
    }

    // Precomputes Montgomery terms for the powers of two up to the bit length of modulus - 2.
    constructor(modulus: Int) : this(1, 0) {
        val map = HashMap<Int, Int>()
        // For modulus 1000, limit 998 is 1111100110 in binary and bitLength is 10. Powers of two
        // give keys 64, 128 and 256, and set bits 7, 8 and 9 give the low parts 102, 230 and 486.
        // Keys below 64 are skipped.
        val limit = modulus - 2
        val bitLength = 32 - Integer.numberOfLeadingZeros(limit)
        val negated = -modulus
        // Newton iterations for the inverse of the negated modulus mod 2^32.
        var inverse = (2 - negated * negated) * negated
        inverse *= 2 - negated * inverse
        inverse *= 2 - negated * inverse
        inverse *= 2 - negated * inverse
        // Each pass adds at most two keys: the power of two below bit shift and, when that bit of
        // limit is set, the part of limit below it.
        for (shift in 1 until bitLength) {
            val key = 1 shl (shift - 1)
            if (key >= 64 && !map.containsKey(key)) {
                map[key] = montgomeryMultiply(modulus, inverse, key)
            }
            val bit = 1 shl shift
            if ((limit and bit) != 0) {
                val key2 = (bit - 1) and limit
                if (key2 >= 64 && !map.containsKey(key2)) {
                    map[key2] = montgomeryMultiply(modulus, inverse, key2)
                }
            }
        }
    }

    /**
     * Only kind 24 is fixed, and the options are not read.
     */
    constructor(options: AppSetOptions) : this(24, 0) {
    }
}
