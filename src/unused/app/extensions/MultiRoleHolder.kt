/*
 * A single class carries a kind number and an untyped payload, and acts in many roles: web message
 * listener, multimap appender, exception suppressor, content info wrapper, menu callback, per-tag
 * state cache, extension dispatcher, word selector and scrollbar touch handler. Each role casts
 * the payload to the one type it needs. Calling a method whose payload type does not match the
 * holder's kind throws ClassCastException. The specialised constructors store their argument under
 * a fixed kind, and the plain kind constructor builds a fresh default payload. Holders are not
 * shared between roles; each instance serves the role its payload fits.
 */
package app.extensions

import accessibility.ViewCommand

import ads_mobile_sdk.rd1

import android.content.ClipData
import android.content.ClipDescription
import android.graphics.Rect
import android.net.Uri
import android.os.Build
import android.os.ParcelFileDescriptor
import android.text.TextUtils
import android.view.ContentInfo
import android.view.MotionEvent
import android.view.View
import android.webkit.WebView
import android.widget.TextView

import androidx.emoji2.text.q_2
import androidx.emoji2.text.x_2
import androidx.recyclerview.widget.GridLayoutManager
import androidx.recyclerview.widget.RecyclerView

import board.BoardController

import cache.StateCache

import closing.CloseLogging
import closing.ExceptionSuppressor

import contentinfo.ContentSource

import crypto.EngineProvider
import crypto.EngineSupplier

import divmodel.DivConfig
import divmodel.DivElement
import divmodel.DivNode

import divview.ChildCollector
import divview.DivHostView

import extensions.ExtensionHandler

import files.ChannelSource

import fonts.FontSource

import holders.ValueHolder

import inputcontent.PlatformContentInfo

import lookup.IntSets

import menu.MenuModel
import menu.PresenterCallback
import menu.SubMenuModel

import menubar.ActionMenuHost
import menubar.MenuCallback
import menubar.PopupCallback

import messaging.MessageData
import messaging.MessageListener

import multimap.KeyedValues
import multimap.ValueList

import navigation.NextWordSelector

import pager.PagerAccessibility

import ports.PortAdapter

import providers.VariableProvider

import resolving.ValueResolver

import scrollbar.ScrollThumb

import session.DivSession

import setup.Options

import support.Helpers

import tags.ViewTag

import textview.TextViewHelper

import validation.ValueCheck

import values.StoredValue

import variables.VariableRegistry

import java.io.Closeable
import java.io.IOException
import java.lang.reflect.InvocationHandler
import java.lang.reflect.Method
import java.nio.channels.FileChannel
import java.security.NoSuchAlgorithmException
import java.util.logging.Level

import javax.crypto.NoSuchPaddingException

import org.chromium.support_lib_boundary.JsReplyProxyBoundaryInterface
import org.chromium.support_lib_boundary.WebMessageBoundaryInterface
import org.chromium.support_lib_boundary.WebMessageListenerBoundaryInterface
import org.chromium.support_lib_boundary.WebMessagePayloadBoundaryInterface
import org.chromium.support_lib_boundary.WebMessagePortBoundaryInterface
import org.json.JSONObject

/**
 * The kind only chooses the toString form, and for the int constructor it also chooses the default
 * payload. Every other method trusts the payload's runtime type rather than the kind.
 */
class MultiRoleHolder(
    @JvmField val kind: Int,
    @JvmField val payload: Any?,
) : WebMessageListenerBoundaryInterface, MessageListener, q_2<Any>, ExceptionSuppressor,
    VariableProvider, PopupCallback, ContentSource, PresenterCallback, MenuCallback, EngineSupplier,
    ChannelSource, ValueCheck, NextWordSelector, ViewCommand {

    /**
     * The payload comes from createPayload. For example, kind 6 gets a new KeyedValues, kind 14 an
     * empty LinkedHashMap, and kind 3 falls through to a new Rect.
     */
    constructor(kind: Int) : this(kind, createPayload(kind))

    // 15
    constructor(contentInfo: ContentInfo) :
        this(15, contentInfo)

    // 19
    constructor(extensionHandlers: List<ExtensionHandler>) :
        this(19, extensionHandlers)

    // 20
    constructor(uri: Uri?, clipDescription: ClipDescription?, linkUri: Uri?) :
        this(
            20,
            if (Build.VERSION.SDK_INT >= 25) {
                // On API 25 and higher the platform-backed holder is used. Older versions store
                // the three values in a ValueHolder.
                PlatformContentInfo(uri, clipDescription, linkUri)
            } else {
                ValueHolder(uri, clipDescription, linkUri, 28)
            }
        )

    // 25
    constructor(typefaceProvider: FontSource) :
        this(25, typefaceProvider)

    // 26
    constructor(registry: VariableRegistry?, options: Options?) :
        this(26, registry)

    // 29
    constructor(view: TextView?) :
        this(29, TextViewHelper(view))

    // Appends the values under the key, creating the value list on first use
    fun putAllValues(key: Any?, vararg values: Any?) {
        // asList gives a fixed-size list view over the vararg array, so both branches below
        // iterate the caller's values in order without copying them.
        val iterable: Iterable<Any?> = values.asList()
        // Only a holder whose payload is a KeyedValues, such as one built with kind 6, can use
        // this method.
        val multimap = payload as KeyedValues
        // A null key always throws, and the message lists the values. Example: values a, b give
        // "null key in entry: null=[a, b]".
        if (key == null) {
            val builder = StringBuilder("null key in entry: null=")
            val iterator = iterable.iterator()
            val joined = StringBuilder("[")
            var first = true
            while (iterator.hasNext()) {
                if (!first) {
                    joined.append(", ")
                }
                joined.append(iterator.next())
                first = false
            }
            val message = builder.append(joined.append(']').toString()).toString()
            throw NullPointerException(message)
        }
        // An existing collection is changed in place, so the multimap sees the appended values
        // without another put.
        val collection = multimap.get(key) as MutableCollection<Any?>?
        if (collection != null) {
            for (value in iterable) {
                // Values are checked one at a time, so values added before a failing one stay in
                // the collection.
                Helpers.checkEntryNotNull(key, value)
                collection.add(value)
            }
        } else {
            val iterator = iterable.iterator()
            // An empty values list for a new key puts no entry, so no empty list is ever stored.
            if (iterator.hasNext()) {
                // The new list is filled before put. If checkEntryNotNull throws on some value,
                // put is never reached and the key stays absent, unlike the partial append above
                // for an existing key.
                val list = ValueList.create()
                while (iterator.hasNext()) {
                    val value = iterator.next()
                    Helpers.checkEntryNotNull(key, value)
                    list.add(value)
                }
                multimap.put(key, list)
            }
        }
    }

    /**
     * The payload must be a Method. It is invoked with thrown as the receiver and suppressed as
     * the only argument.
     */
    override fun suppress(closeable: Closeable?, thrown: Throwable?, suppressed: Throwable?) {
        // When both arguments are the same object nothing is attached.
        if (thrown === suppressed) {
            return
        }
        // If thrown is null or the Method does not fit, invoke throws, and the catch below turns
        // that into a logged warning instead of a failure of the close.
        try {
            (payload as Method).invoke(thrown, suppressed)
        } catch (ignored: Throwable) {
            // Any failure of the reflective call is swallowed, and the suppressed exception is
            // logged so it is not lost.
            CloseLogging.logger.log(Level.WARNING, "Suppressing exception thrown when closing $closeable", suppressed)
        }
    }

    /**
     * These two names are the only features this listener reports to the WebView boundary.
     */
    override fun getSupportedFeatures(): Array<String> {
        return arrayOf("WEB_MESSAGE_LISTENER", "WEB_MESSAGE_ARRAY_BUFFER")
    }

    // WebMessageListenerBoundaryInterface
    override fun onPostMessage(
        webView: WebView?,
        jsMessage: InvocationHandler?,
        sourceOrigin: Uri?,
        isMainFrame: Boolean,
        senderInvocationHandler: InvocationHandler?,
    ) {
        // castTo turns the raw InvocationHandler into the boundary interface, so the message's
        // ports and payload can be read as typed calls.
        val webMessage = Helpers.castTo(
            WebMessageBoundaryInterface::class.java,
            jsMessage,
        ) as WebMessageBoundaryInterface

        // The ports are wrapped here but are not handed on
        val ports = webMessage.ports
        // The array has one slot per incoming port, and each slot is filled in the loop, so no
        // entry stays null.
        val portAdapters = arrayOfNulls<PortAdapter>(ports.size)
        for (index in ports.indices) {
            val port = PortAdapter()
            port.boundary = Helpers.castTo(
                WebMessagePortBoundaryInterface::class.java,
                ports[index],
            ) as WebMessagePortBoundaryInterface
            portAdapters[index] = port
        }

        // The payload path is taken only when the messagePayload feature reports support.
        // Otherwise the legacy data accessor is used.
        val data = when {
            WebFeatures.messagePayload.isSupported() -> {
                val payloadBoundary = Helpers.castTo(
                    WebMessagePayloadBoundaryInterface::class.java,
                    webMessage.messagePayload,
                ) as WebMessagePayloadBoundaryInterface

                // Payload type 0 is delivered as a string and type 1 as an array buffer. Any other
                // type gives null and the message is dropped.
                when (payloadBoundary.type) {
                    0 ->
                        MessageData(payloadBoundary.asString)

                    1 ->
                        MessageData(payloadBoundary.asArrayBuffer)

                    else -> null
                }
            }

            else -> {
                // Without payload support, only the plain data of the message is passed on.
                MessageData(webMessage.data)
            }
        }

        // A dropped message returns before any reply proxy is created and before the payload
        // listener is called.
        data ?: return

        // The sender handler is cast the same way as the message, to reach getOrCreatePeer.
        val senderBoundaryInterface = Helpers.castTo(
            JsReplyProxyBoundaryInterface::class.java,
            senderInvocationHandler,
        ) as JsReplyProxyBoundaryInterface

        // getOrCreatePeer lets one sender keep a single ReplyProxy across messages. The factory
        // runs only when no peer exists yet.
        val replyProxy = senderBoundaryInterface.getOrCreatePeer(
            PeerFactory(0, senderBoundaryInterface)
        ) as ReplyProxy

        (payload as rd1).onPostMessage(webView, data, sourceOrigin, isMainFrame, replyProxy)
    }

    /**
     * The payload is the VariableRegistry stored by the kind 26 constructor; that constructor does
     * not keep its Options argument.
     */
    override fun get(name: String): StoredValue? {
        // A missing name yields null rather than an error.
        val value = (payload as VariableRegistry).variables.get(name) as StoredValue?
        if (value != null) {
            return value
        }
        return null
    }

    /**
     * These four accessors read the ContentInfo stored by the kind 15 constructor. getWrapped
     * hands back that same object.
     */
    override fun getSource(): Int = (payload as ContentInfo).source

    override fun getFlags(): Int = (payload as ContentInfo).flags

    override fun getWrapped(): ContentInfo = (payload as ContentInfo)

    override fun getClip(): ClipData = (payload as ContentInfo).clip

    override fun k(text: CharSequence, textStart: Int, textEnd: Int, outSpannable: x_2): Boolean {
        // The end index is exclusive. For example, text "abcd" with start 1 and end 3 compares
        // "bc". An out-of-range index makes subSequence throw before any comparison.
        val charSequence = text.subSequence(textStart, textEnd)
        if (TextUtils.equals(charSequence, payload as String?)) {
            // On a match, the low two bits of c are kept, the bits above are cleared and 4 is set.
            // Example: c = 11 becomes 4 or 3 = 7. It returns false on a match and true otherwise.
            outSpannable.c = 4 or (outSpannable.c and 3)
            return false
        }
        return true
    }

    // Helpers
    override fun i(): Any {
        // The holder returns itself rather than its payload.
        return this
    }

    /**
     * Only a JSONObject passes. A JSONArray, a String or a number all fail.
     */
    override fun isValid(value: Any): Boolean {
        return value is JSONObject
    }

    override fun perform(view: View) {
        // The view must be a b_2, or the cast throws. For example, a currentItem of 3 gives a
        // previousItem of 2, and 0 gives -1, which is passed on as is.
        val pager = view as androidx.viewpager2.widget.b_2
        val accessibility = payload as PagerAccessibility
        // The index is read from the given view but applied to the pager held by the payload, and
        // only while that pager's s flag is set.
        val previousItem = pager.currentItem - 1
        val target = accessibility.pager as androidx.viewpager2.widget.b_2
        if (target.s) {
            target.e(previousItem, true)
        }
    }

    /**
     * The kind 9 payload is one JSONObject created with the holder. Every call returns that same
     * instance, so a change made by one caller is seen by later callers.
     */
    override fun defaultValue(): Any? {
        return payload as JSONObject?
    }

    @Throws(IOException::class)
    override fun openChannel(): FileChannel {
        // The payload must be a ParcelFileDescriptor. Its ownership passes to the returned
        // channel, or it is closed on the failing path.
        val descriptor = payload as ParcelFileDescriptor
        // A statSize of -1 means the descriptor is not a regular file. It is closed here because
        // the caller never receives it.
        if (descriptor.statSize == -1L) {
            descriptor.close()
            throw IllegalArgumentException("Not a file: $descriptor")
        }
        // The channel comes from an auto-closing stream, so closing the stream also closes the
        // descriptor.
        return ParcelFileDescriptor.AutoCloseInputStream(descriptor).channel
    }

    /**
     * The second argument is always null. Any lookup failure from the provider reaches the caller
     * as the declared exceptions.
     */
    @Throws(NoSuchAlgorithmException::class, NoSuchPaddingException::class)
    override fun getInstance(name: String?): Any? {
        return (payload as EngineProvider).getInstance(name, null)
    }

    /**
     * The payload is an ActionMenuHost, whose callback is read on each call, so replacing the
     * callback takes effect at once.
     */
    override fun onCloseMenu(menu: MenuModel?, allMenusAreClosing: Boolean) {
        if (menu is SubMenuModel) {
            // Closing a submenu also closes its root menu, passing false, before the callback is
            // told.
            menu.parent.root().close(false)
        }
        // With no callback set, the close is still handled above but nobody is notified.
        val callback = (payload as ActionMenuHost).callback
        callback?.onCloseMenu(menu, allMenusAreClosing)
    }

    /**
     * A false result tells the caller the submenu open was not handled, both for the host's own
     * menu and when no callback is set.
     */
    override fun onOpenSubMenu(menu: MenuModel?): Boolean {
        val host = payload as ActionMenuHost
        // The host's own menu is never reported as a submenu.
        if (menu === host.menu) {
            return false
        }
        // Fails on a submenu without an item
        (menu as SubMenuModel).item!!
        // The callback's answer is returned unchanged.
        val callback = host.callback
        if (callback != null) {
            return callback.onOpenSubMenu(menu)
        }
        return false
    }

    /**
     * Picks the next word among those sharing a cell with itemId, skipping -1, itemId itself, the
     * current word and excluded words. Order of preference: the open word with the lowest order
     * value, then the lowest-order word whose wordMask bit is set, then lastWord if it was seen,
     * and finally manager.fallbackWord(itemId). A result of -1 can come only from fallbackWord.
     */
    override fun nextWord(itemId: Int): Int {
        // The payload must be a BoardController. All word data below is read from its state
        // without copying.
        val manager = payload as BoardController

        // order is indexed by word id. A lower value ranks a word earlier in both candidate
        // searches.
        val underline_dist = manager.state.order

        // The bounds are inclusive on all four sides, so a one-cell word with top equal to bottom
        // and left equal to right still visits one cell.
        val bounds = manager.state.layout.wordBounds[itemId]

        var leftMostIndex = -1
        var leftMostClosedIndex = -1
        var validIndex = false

        // Among the words crossing this word's cells, take the one with the lowest order,
        // preferring words whose bit is not set in the mask
        for (i in bounds.top..bounds.bottom) {
            // Cells are read as cellWords[row][column], with rows taken from top to bottom and
            // columns from left to right.
            for (j in bounds.left..bounds.right) {
                // Each cell holds up to two word ids at slots 0 and 1, and -1 marks an empty slot.
                // Both slots get the same filtering.
                val underline = manager.state.cellWords[i][j][0]
                if ((underline != -1) && (underline != itemId) &&
                    (underline != manager.state.currentWord)
                    && !IntSets.contains(manager.state.excludedWords, underline)) {
                    // lastWord is never ranked. It is only remembered as present and used as the
                    // third choice.
                    if (underline == manager.state.lastWord) {
                        validIndex = true
                    } else {
                        // A clear mask bit sends the word to the open candidates, and a set bit
                        // sends it to the closed candidates.
                        if ((manager.state.wordMask and (1 shl underline)) == 0) {
                            // Strict less-than keeps the first word found when two words share an
                            // order value.
                            if ((leftMostIndex == -1) || (underline_dist[underline] < underline_dist[leftMostIndex])) {
                                leftMostIndex = underline
                            }
                        } else {
                            if ((leftMostClosedIndex == -1) || (underline_dist[underline] < underline_dist[leftMostClosedIndex])) {
                                leftMostClosedIndex = underline
                            }
                        }
                    }
                }
                // The second slot lets a cell shared by two crossing words offer both of them.
                val underline_alt = manager.state.cellWords[i][j][1]
                if ((underline_alt != -1) && (underline_alt != itemId)
                    && (underline_alt != manager.state.currentWord)
                    && !IntSets.contains(manager.state.excludedWords, underline_alt)) {
                    if (underline_alt == manager.state.lastWord) {
                        validIndex = true
                    } else {
                        if ((manager.state.wordMask and (1 shl underline_alt)) == 0) {
                            if ((leftMostIndex == -1) || (underline_dist[underline_alt] < underline_dist[leftMostIndex])) {
                                leftMostIndex = underline_alt
                            }
                        } else {
                            if ((leftMostClosedIndex == -1) || (underline_dist[underline_alt] < underline_dist[leftMostClosedIndex])) {
                                leftMostClosedIndex = underline_alt
                            }
                        }
                    }
                }
            }
        }


        // Example: an open word 5 with order 3, a closed word 7 with order 1 and lastWord 9 all
        // seen gives 5, because open words win even over a lower order. If no open word is found,
        // 7 is used.
        if (leftMostIndex == -1) {
            leftMostIndex = leftMostClosedIndex
        }

        // This step can only yield lastWord or keep -1. It never brings in a word outside the
        // scanned cells.
        if (leftMostIndex == -1) {
            leftMostIndex = when {
                validIndex -> manager.state.lastWord
                else -> -1
            }
        }

        // fallbackWord is reached only when every scanned slot was empty or filtered out.
        if (leftMostIndex == -1) {
            leftMostIndex = manager.fallbackWord(itemId)
        }

        return leftMostIndex
    }

    /**
     * The kind alone selects the form, so a kind 15 holder always prints its ContentInfo inside
     * the braces.
     */
    override fun toString(): String {
        return when (this.kind) {

            // Only kind 15 has its own text form, which wraps the ContentInfo. All other kinds use
            // the default.
            15 -> {
                "ContentInfoCompat{" +
                (payload as ContentInfo) +
                "}"
            }

            else -> {
                super.toString()
            }
        }
    }

    /**
     * The payload must be the LinkedHashMap from kind 14. The map doubles as the lock, so every
     * access to it must synchronize on the same object.
     */
    fun obtainCachedState(tag: ViewTag, row: DivConfig?): StateCache {
        // Lookup and creation happen under the map's lock, so two callers with the same id get the
        // same StateCache.
        synchronized(payload as LinkedHashMap<*, *>) {
            val states = payload as LinkedHashMap<Any?, Any?>
            // The tag's id is the map key. Tags with equal ids share one StateCache.
            val id = tag.id
            // A StateCache is created and stored on the first request for an id. Later calls reuse
            // it.
            val state = (states[id] ?: run {
                StateCache().apply {
                    states[id] = this
                }
            }) as StateCache
            // The entries are replaced on every call and refreshed. A null row gives an empty
            // list.
            state.entries = row?.entries ?: emptyList()
            // The refresh happens under the lock, after the new entries are set, so no caller sees
            // a refreshed state with stale entries.
            state.refresh()

            return state
        }
    }

    /**
     * Both functions lock the map, so a find cannot interleave with a create for the same id.
     */
    fun findCachedState(tag: ViewTag, row: DivConfig?): StateCache? {
        synchronized(payload as LinkedHashMap<*, *>) {
            // Unlike obtainCachedState, this never creates a state, and it returns null for an
            // unknown id.
            val state = (payload as LinkedHashMap<Any?, Any?>)[tag.id] as StateCache?
            if (state != null) {
                state.entries = row?.entries ?: emptyList()
                state.refresh()
            }

            return state
        }
    }

    /**
     * The collector receives this holder and the session. It visits the div with the given
     * resolver, and its children list is returned after the visit finishes.
     */
    fun buildDivChildren(div: DivNode, resolver: ValueResolver, session: DivSession?): ArrayList<*> =
        ChildCollector(this, session, resolver).apply { visit(div, resolver) }.children

    /**
     * The payload must be the handler list from the kind 19 constructor. Handlers run in list
     * order, and each one decides for itself through matches.
     */
    fun runPreprocess(div: DivElement, resolver: ValueResolver) {
        if (!hasExtensions(div)) {
            return
        }

        (payload as List<ExtensionHandler>).iterator().forEach { extension ->
            if (!extension.matches(div)) {
                // A handler that does not match is skipped without stopping the loop, so later
                // handlers still run.
                return@forEach
            }
            extension.preprocess(div, resolver)
        }
    }

   /**
    * The same guard and filtering as runPreprocess apply, called before the view is bound.
    */
   fun runBeforeBind(divView: DivHostView?, resolver: ValueResolver, view: View, div: DivElement) {
       if (!hasExtensions(div)) {
           return
       }

       (payload as List<ExtensionHandler>).iterator().forEach { extension ->
           if (!extension.matches(div)) {
               return@forEach
           }
           extension.beforeBindView(divView, resolver, view, div)
       }
   }

   /**
    * Each matching handler binds the view in list order, after runBeforeBind has run for the same
    * element.
    */
   fun runBind(divView: DivHostView?, resolver: ValueResolver, view: View, div: DivElement) {
       if (!hasExtensions(div)) {
           return
       }

       (payload as List<ExtensionHandler>).iterator().forEach { extension ->
           if (!extension.matches(div)) {
               return@forEach
           }
           extension.bindView(divView, resolver, view, div)
       }
   }

   /**
    * Unlike the other hooks, the host view here is non-null.
    */
   fun runUnbind(divView: DivHostView, resolver: ValueResolver, view: View, div: DivElement) {
       if (!hasExtensions(div)) {
           return
       }

   (payload as List<ExtensionHandler>).iterator().forEach { extension ->
           if (!extension.matches(div)) {
               return@forEach
           }
           extension.unbindView(divView, resolver, view, div)
       }
   }

   /**
    * A null extensions collection counts as empty, so such an element runs no handler.
    */
   fun hasExtensions(div: DivElement): Boolean {
       // Handlers run only when the element declares extensions and at least one handler is
       // registered.
       return !(div.extensions as Collection<*>?).isNullOrEmpty() && !(payload as List<ExtensionHandler>).isEmpty()
   }

    /**
     * The payload must be a ScrollThumb. The result is the dragging flag after the event, so the
     * caller keeps receiving the gesture only while a drag is active.
     */
    fun handleScrollbarTouch(event: MotionEvent): Boolean {
        val scrollPage = payload as ScrollThumb

        val recycler = scrollPage.container
        val scroll = scrollPage.thumb

        // A disabled thumb returns false before reading the event, and the drag state stays
        // untouched.
        if (!scrollPage.enabled) {
            return false
        }

        val x: Float = event.x
        val touchY: Float = event.y
        when (event.action) {
            MotionEvent.ACTION_DOWN -> {
                // A hidden thumb with alpha 0 ignores presses, even inside its bounds.
                if (scroll.alpha > 0.0f) {
                    val scrollOffsetX = recycler.scrollX
                    val scrollOffsetY = recycler.scrollY
                    // A press starts a drag only while the thumb is visible (alpha above 0) and
                    // the touch falls within its bounds plus the margins. The bounds are shifted
                    // by the view's own scroll.
                    if (ScrollThumb.isWithin(x, scroll.left - scrollOffsetX, scroll.right - scrollOffsetX, recycler.width, scrollPage.horizontalMargin) && ScrollThumb.isWithin(
                            touchY,
                            scroll.top - scrollOffsetY,
                            scroll.bottom - scrollOffsetY,
                            recycler.height,
                            scrollPage.verticalMargin
                        )
                    ) {
                        // moved is reset so that an ACTION_UP can tell a plain tap from a drag.
                        // The start position and offset anchor later moves.
                        scrollPage.moved = false
                        scrollPage.dragStartY = touchY
                        scrollPage.dragStartOffset = scrollPage.thumbOffset
                        scrollPage.setDragging(true, false)
                    }
                }
            }

            MotionEvent.ACTION_MOVE -> {
                // Moves while not dragging are ignored, so a move that did not start on the thumb
                // does nothing.
                if (scrollPage.dragging) {
                    scrollPage.moved = true

                    // The drag is measured from where the press started, so the thumb keeps its
                    // offset under the finger instead of jumping its top to the touch point.
                    var absoluteY = scrollPage.dragStartOffset + (touchY - scrollPage.dragStartY).toInt()

                    // This is the track length the thumb top can travel. absoluteY is clamped to
                    // 0..height before it is scaled.
                    val height = recycler.height -
                            scrollPage.thumbHeight -
                            scrollPage.insetTop -
                            scrollPage.insetBottom

                    // Example: dragStartOffset 100 and a finger moved up 150 px give -50, which is
                    // clamped to 0, the top of the track.
                    if (absoluteY < 0) {
                        absoluteY = 0
                    } else if (absoluteY > height) {
                        absoluteY = height
                    }

                    // The mapping needs height above 0. At 0 the Long division below throws
                    // ArithmeticException.
                    val totalRange = scrollPage.scrollRange().toLong()
                    // Maps the thumb position onto the scroll range, using Long so the product
                    // cannot overflow Int. Example: range 2000, height 500 and absoluteY 125 give
                    // offset 2000 * 125 / 500 = 500.
                    val offset = (totalRange * absoluteY / height).toInt()

                    // Scroll the list so that the item at the mapped offset comes to the top
                    val helper = scrollPage.scrollHelper
                    val list = helper.recyclerView as RecyclerView
                    list.E0()
                    // The padding is removed first so that the position counts from the list's
                    // content edge.
                    val target = offset - list.paddingTop
                    val itemHeight = helper.itemHeight()
                    // Example: target 500 with itemHeight 120 gives position 4 and itemOffset 480
                    // - 500 = -20, so item 4 starts 20 px above the top. Negative targets are
                    // clamped to position 0.
                    val position = Math.max(0, target / itemHeight)
                    val itemOffset = itemHeight * position - target
                    // Without a layout manager the scroll step is skipped, but the drag state is
                    // still updated.
                    val manager = helper.layoutManager()
                    if (manager != null) {
                        // For a GridLayoutManager the position is multiplied by its F before
                        // scrolling. Other managers take the position as it is.
                        manager.C1(
                            if (manager is GridLayoutManager) position * manager.F else position,
                            itemOffset - list.paddingTop,
                        )
                    }
                }
            }

            // The extra call lets setDragging handle a tap on the thumb differently from a real
            // drag.
            MotionEvent.ACTION_UP -> {
                // A press that never moved gets an extra setDragging call with true as the second
                // argument before dragging is cleared. Every ACTION_UP then ends with dragging
                // cleared.
                if (scrollPage.dragging && !scrollPage.moved) {
                    scrollPage.setDragging(false, true)
                }
                scrollPage.setDragging(false, false)
            }

            // A cancel skips the tap check and just ends the drag.
            MotionEvent.ACTION_CANCEL -> {
                scrollPage.setDragging(false, false)
            }
        }

        // After ACTION_UP or ACTION_CANCEL this is false, provided setDragging(false, false)
        // clears the flag.
        return scrollPage.dragging
    }

    companion object {
        /**
         * Only the int constructor calls this. Each call returns a new object, so holders never
         * share a default payload.
         */
        private fun createPayload(kind: Int): Any? {
            when (kind) {
                6 -> return KeyedValues.create()
                9 -> return JSONObject()
                10 -> return LinkedHashSet<Any?>()
                14 -> return LinkedHashMap<Any?, Any?>()
            }

            // Kinds not listed here get a Rect as payload.
            return Rect()
        }
    }
}
