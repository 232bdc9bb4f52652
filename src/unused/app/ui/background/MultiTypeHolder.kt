/*
 * One class stands in for many small callback objects. It holds a type code and an untyped value,
 * and each interface method casts value to whatever it needs: a thread pool, an image loader, a
 * Toolbar or ActionMenuView, a NestedScrollView, a popup, a JSON array, a list or a string.
 * Background binding works in steps. toBackgroundState resolves each background expression into a
 * state. createLayerDrawable turns the states into layers, and updateBackground installs them on
 * the view. View tags cache the last states and the additional layer so that an identical bind can
 * return early. observeBackgrounds subscribes to the same expressions so that a change can trigger
 * a new bind, and the companion caches shared instances.
 */
package app.ui.background

import android.content.Context
import android.graphics.Bitmap
import android.graphics.Rect
import android.graphics.drawable.ColorDrawable
import android.graphics.drawable.Drawable
import android.graphics.drawable.LayerDrawable
import android.graphics.drawable.StateListDrawable
import android.net.ConnectivityManager
import android.net.NetworkCapabilities
import android.net.Uri
import android.os.Handler
import android.os.SystemClock
import android.util.DisplayMetrics
import android.util.Log
import android.util.StateSet
import android.view.GestureDetector
import android.view.MenuItem
import android.view.View
import androidx.appcompat.widget.ActionMenuView
import androidx.appcompat.widget.Toolbar
import androidx.core.widget.NestedScrollView
import androidx.lifecycle.r0_2
import binding.actions.s_2
import c6.g_2
import c6.k_2
import com.solmevel.telbelix.R
import com.google.android.gms.tasks.Task
import e9.a0_2
import e9.b0_2
import e9.c0_2
import e9.d0_2
import e9.e0_2
import e9.f0_2
import e9.g0_2
import e9.h0_2
import e9.t_2
import e9.x_2
import e9.y_2
import e9.z_2
import fa.i
import fd.m_2
import app.core2.cu
import app.core2.du
import app.core2.el
import app.core2.eu
import app.core2.jy
import app.core2.lb_2
import app.core2.lv
import app.core2.mb_2
import app.core2.nb_2
import app.core2.ob_2
import app.core2.pb_2
import app.core2.qb_2
import app.core2.t9_2
import app.core2.u9_2
import app.core2.uh
import app.core2.vh
import app.core2.xu
import app.core2.yu
import i9.j0_2
import l.j_2
import l.w_2
import l0.h_2
import m.a2_2
import database.d_2
import org.json.JSONArray
import org.json.JSONObject
import r9.r_2
import u9.l_2
import u9.n_2
import u9.u_2
import u9.v_2
import w9.p_2
import w9.q_2
import java.io.IOException
import java.security.GeneralSecurityException
import java.security.Provider
import java.security.Security
import java.util.concurrent.ExecutorService
import java.util.concurrent.SynchronousQueue
import java.util.concurrent.ThreadPoolExecutor

/**
 * Every interface method casts value on entry. Calling a method on an instance built for a
 * different value fails with ClassCastException.
 */
class MultiTypeHolder : k_2, f5.a_2, i, w_2, i1.c_2, a2_2, j_2, d_2, h_2, q6.c_2, sa.c_2, sa.i {
    /**
     * Only a and k read type. For both, 19 means value is an ActionMenuView. In a, any other type
     * means a Toolbar; in k, any other type returns false.
     */
    @JvmField
    val type: Int

    /**
     * Mutable. getContextInstance replaces it after construction, and addReference appends to it,
     * so it must then be an ArrayList.
     */
    @JvmField
    var value: Any? = null

    constructor(capacity: Int, duration: Long) {
        this.type = 5
        value = m_2(ed.d_2.i, capacity, duration)
    }

    /**
     * The caller must pair the type with the value that the methods it later calls will cast to.
     * Nothing checks the pairing.
     */
    constructor(type: Int, value: Any?) {
        this.type = type
        this.value = value
    }

    constructor(threadFactory: cd.a_2) {
        this.type = 9
        // No core threads and no bound on the pool size. A SynchronousQueue hands each task
        // straight to a thread, so a submit with no idle thread starts a new one. Idle threads end
        // after 60 seconds.
        value = ThreadPoolExecutor(0, Int.MAX_VALUE, 60L, java.util.concurrent.TimeUnit.SECONDS, SynchronousQueue<Runnable>(), threadFactory)
    }

    /**
     * l() returns this string.
     */
    constructor(query: String) {
        this.type = 21
        value = query
    }

    /**
     * j() hands on a copy of this list.
     */
    constructor(data: List<*>) {
        this.type = 10
        value = data
    }

    override fun A(program: o1.c_2) {
        // No arguments to bind.
    }

    /**
     * A null background list resolves to an empty list. Passing null and then emptyList with the
     * same layer therefore skips the second rebuild.
     */
    fun bindDefaultBackground(additionalLayer: Drawable?, view: View, context: b9.j_2, backgrounds: List<qb_2>?) {
        val displayMetrics = view.resources.displayMetrics
        val resolver = context.b
        val states: List<h0_2> = backgrounds?.map { background ->
            toBackgroundState(background, context.a, displayMetrics, resolver)
        } ?: emptyList()
        // The cast gives null when the tag is unset. Null never equals the non-null states list,
        // so the first bind on a view always builds a drawable.
        val currentStates = view.getTag(R.id.div_default_background_list_tag) as? List<*>
        val currentAdditionalLayer = getAdditionalLayer(view)
        // List equality compares the states element by element. Drawable does not override equals,
        // so the layer must be the same instance for the rebuild to be skipped.
        if (currentStates == states && currentAdditionalLayer == additionalLayer) {
            return
        }
        updateBackground(view, createLayerDrawable(additionalLayer, view, context, states))
        view.setTag(R.id.div_default_background_list_tag, states)
        // Clearing the focused tag means a later bindFocusedBackground never finds a match and
        // always rebuilds over this plain drawable.
        view.setTag(R.id.div_focused_background_list_tag, null)
        // Stored so that getAdditionalLayer can compare instances on the next bind.
        view.setTag(R.id.div_additional_background_layer_tag, additionalLayer)
    }

    /**
     * Works like bindDefaultBackground but installs a StateListDrawable. The rebuild is skipped
     * only when the default states, the focused states and the additional layer all match their
     * tags.
     */
    fun bindFocusedBackground(
        view: View,
        context: b9.j_2,
        additionalLayer: Drawable?,
        backgrounds: List<qb_2>?,
        focusedBackgrounds: List<qb_2>
    ) {
        val displayMetrics = view.resources.displayMetrics
        val divView = context.a
        val resolver = context.b
        val defaultStates: List<h0_2> = backgrounds?.map { background ->
            toBackgroundState(background, divView, displayMetrics, resolver)
        } ?: emptyList()
        // focusedBackgrounds cannot be null, so the focused entry is always added, even when its
        // list is empty.
        val focusedStates: List<h0_2> = focusedBackgrounds.map { background ->
            toBackgroundState(background, divView, displayMetrics, resolver)
        }
        val currentDefaultStates = view.getTag(R.id.div_default_background_list_tag) as? List<*>
        val currentFocusedStates = view.getTag(R.id.div_focused_background_list_tag) as? List<*>
        val currentAdditionalLayer = getAdditionalLayer(view)
        if (currentDefaultStates == defaultStates && currentFocusedStates == focusedStates
            && currentAdditionalLayer == additionalLayer
        ) {
            return
        }
        val stateList = StateListDrawable()
        // A StateListDrawable uses the first state that matches. The wildcard matches every state,
        // so the focused entry must be added before it.
        stateList.addState(intArrayOf(android.R.attr.state_focused), createLayerDrawable(additionalLayer, view, context, focusedStates))
        // Without backgrounds or an additional layer there is no wildcard entry, so the view draws
        // no background while it is unfocused.
        if (backgrounds != null || additionalLayer != null) {
            stateList.addState(StateSet.WILD_CARD, createLayerDrawable(additionalLayer, view, context, defaultStates))
        }
        updateBackground(view, stateList)
        view.setTag(R.id.div_default_background_list_tag, defaultStates)
        view.setTag(R.id.div_focused_background_list_tag, focusedStates)
        view.setTag(R.id.div_additional_background_layer_tag, additionalLayer)
    }

    /**
     * With a preview, the string is decoded either inline or on the ExecutorService held in value,
     * and the result goes to the callback. Without one, only a solid placeholder is shown.
     */
    fun applyPreview(
        imageView: j0_2,
        errorCollector: k9.c_2,
        preview: String?,
        placeholderColor: Int,
        synchronous: Boolean,
        onSetPlaceholder: (Drawable) -> Unit,
        onSetPreview: (Bitmap) -> Unit
    ) {
        if (preview != null) {
            val callback = b9.y_2(errorCollector, onSetPlaceholder, this, placeholderColor, onSetPreview)
            val loadableView = imageView as r_2
            val loadingTask = loadableView.loadingTask
            // Any load still running for this view is cancelled before the new one starts.
            loadingTask?.cancel(true)
            val onDecoded = ab.i(2, callback, loadableView)
            val decodeTask = r0_2(preview, synchronous, onDecoded)
            // A synchronous decode runs on the calling thread and leaves nothing to store as a
            // reference.
            val future = if (synchronous) {
                decodeTask.run()
                null
            } else {
                (value as ExecutorService).submit(decodeTask)
            }
            if (future != null) {
                loadableView.setTag(R.id.bitmap_load_references_tag, future)
            }
        } else {
            // This branch cancels nothing, so a load started earlier for the same view keeps
            // running.
            onSetPlaceholder(ColorDrawable(placeholderColor))
        }
    }

    /**
     * Passes this holder to expr, so the expression can call back into it while it is evaluated.
     */
    fun evaluate(expr: u9.k_2): Any? {
        try {
            return expr.a(this)
        } catch (e: l_2) {
            // Rethrown as is so it is not wrapped twice. Any other exception is wrapped with
            // itself as the cause, and a null message becomes "".
            throw e
        } catch (e: Exception) {
            throw l_2(e.message ?: "", e)
        }
    }

    /**
     * Builds one drawable for each state, in list order, and appends the additional layer last.
     * LayerDrawable draws later layers on top, so the additional layer covers every state layer.
     */
    fun createLayerDrawable(additionalLayer: Drawable?, view: View, context: b9.j_2, states: List<h0_2>): LayerDrawable? {
        // Mutated so that the alpha or bounds set through this LayerDrawable stay local to it.
        additionalLayer?.mutate()
        val layers = ArrayList<Drawable>()
        for (state in states) {
            // The cast sits inside the loop. A holder whose value is not the loader fails only
            // when states is not empty.
            val imageLoader = value as j8.f_2
            val divView = context.a
            val layer: Drawable = when (state) {
                is x_2 -> {
                    val imageDrawable = da.m_2()
                    // Alpha in 0..1 is scaled to 0..255 and truncated. For example, 0.5 becomes
                    // 127.
                    imageDrawable.alpha = (state.a * 255).toInt()
                    // Maps the ordinal of f to a code. For example, ordinal 0 gives 3, ordinal 3
                    // gives 4, and ordinal 1 or any ordinal above 3 gives 1.
                    imageDrawable.a = when (state.f.ordinal) {
                        0 -> 3
                        2 -> 2
                        3 -> 4
                        else -> 1
                    }
                    val isRtl = w8.s_2.j(view)
                    // Unlike the other mappings here, an ordinal above 4 throws instead of falling
                    // back to a default.
                    imageDrawable.b = when (state.b.ordinal) {
                        0 -> 1
                        1 -> 2
                        2 -> 3
                        // Ordinals 3 and 4 map to 1 or 3 depending on layout direction, and they
                        // are mirrored against each other.
                        3 -> if (!isRtl) 1 else 3
                        4 -> if (isRtl) 1 else 3
                        else -> throw NoWhenBranchMatchedException()
                    }
                    // Ordinal 0 and any ordinal above 2 give 1.
                    imageDrawable.c = when (state.c.ordinal) {
                        1 -> 2
                        2 -> 3
                        else -> 1
                    }
                    val imageUrl = state.d.toString()
                    // The callback gets the same drawable instance that this branch returns as the
                    // layer. Whatever the callback sets on it therefore shows in the installed
                    // background.
                    divView.c(imageLoader.loadImage(imageUrl, e9.w_2(view, context, state, imageDrawable, divView)), view)
                    imageDrawable
                }
                is a0_2 -> {
                    // Same pattern as the image branch: the drawable handed to the callback z_2 is
                    // the one placed in the layer list.
                    val ninePatchDrawable = da.d_2()
                    val imageUrl = state.a.toString()
                    divView.c(imageLoader.loadImage(imageUrl, z_2(divView, ninePatchDrawable, state)), view)
                    ninePatchDrawable
                }
                is g0_2 -> ColorDrawable(state.a)
                is y_2 -> da.c_2(state.a.toFloat(), state.b)
                is f0_2 -> {
                    // A d0_2 radius passes its value straight through. An e0_2 radius maps
                    // ordinals 0 to 3 onto 1 to 4 and throws for any other ordinal.
                    val radius: u4.a_2 = when (val radiusState = state.d) {
                        is d0_2 -> da.h_2(radiusState.a)
                        is e0_2 -> da.i(
                            when (radiusState.a.ordinal) {
                                0 -> 1
                                1 -> 2
                                2 -> 3
                                3 -> 4
                                else -> throw NoWhenBranchMatchedException()
                            }
                        )
                    }
                    da.j_2(radius, state.a.e0(), state.b.e0(), state.c.toIntArray())
                }
            }
            // Each layer is mutated so changes to it do not reach other drawables that share its
            // state. A null result is dropped.
            val mutated: Drawable? = layer.mutate()
            if (mutated != null) {
                layers.add(mutated)
            }
        }
        val allLayers = layers.toMutableList()
        if (additionalLayer != null) {
            allLayers.add(additionalLayer)
        }
        // Returns null when there are no states and no additional layer. updateBackground then
        // installs a LayerDrawable with no layers, or only the animation layer.
        if (allLayers.isNotEmpty()) {
            return LayerDrawable(allLayers.toTypedArray())
        }
        return null
    }

    /**
     * The Toolbar branch calls s() on every entry of H.b unless the presenter exists and its h()
     * returns true. Each entry must be an androidx.fragment.app.b0_2, or the cast fails.
     */
    override fun a(menu: l.l_2) {
        when (type) {
            19 -> {
                (value as ActionMenuView).v?.a(menu)
            }
            else -> {
                val toolbar = value as Toolbar
                val presenter = toolbar.b.u
                if (presenter == null || !presenter.h()) {
                    for (provider in toolbar.H.b) {
                        (provider as androidx.fragment.app.b0_2).a.s()
                    }
                }
            }
        }
    }

    /**
     * Uses the tab's position b to look up an item in K. If the item has an action, the controller
     * runs it with the reason "click". Nothing happens when J or K is null or the item has no
     * action.
     */
    override fun b(tab: sa.m_2) {
        val tabLayout = value as sa.y_2
        if (tabLayout.J != null) {
            val position = tab.b
            val items = tabLayout.K
            if (items != null) {
                // A position outside the bounds of K throws here rather than being skipped.
                val item = items[position] as h9.a_2?
                val action = item?.a?.c
                if (action != null) {
                    // J must be another MultiTypeHolder whose value is an h9.c_2.
                    val controller = ((tabLayout.J as MultiTypeHolder).value as h9.c_2).j
                    val bindingContext = controller.a
                    if (action.e != null) {
                        ba.a_2.a
                    }
                    val divView = bindingContext.a
                    controller.b.a(divView, bindingContext.b, action, "click", divView.actionHandler)
                }
            }
        }
    }

    override fun c(menu: l.l_2, allMenusAreClosing: Boolean) {
        (value as h.a0_2).q(menu)
    }

    override fun d(splitter: c6.l_2, toSplit: CharSequence): Iterator<String> {
        return g_2(this, splitter, toSplit)
    }

    override fun e(): Any {
        return value as JSONArray
    }

    /**
     * Passes the submenu to the window callback with the id 108. Always returns true, even when
     * there is no callback.
     */
    override fun f(subMenu: l.l_2): Boolean {
        val callback = (value as h.a0_2).m_3.callback
        callback?.onMenuOpened(108, subMenu)
        return true
    }

    /**
     * Cancels the callback that n posted for this menu, because n uses the menu as the token of
     * its post.
     */
    override fun g(menu: l.l_2, item: MenuItem) {
        (value as l.f_2).g.removeCallbacksAndMessages(menu)
    }

    override fun h() {
        Log.d("ProfileInstaller", "DIAGNOSTIC_PROFILE_IS_COMPRESSED")
    }

    override fun i(code: Int, data: Any?) {
        val message = when (code) {
            1 -> "RESULT_INSTALL_SUCCESS"
            2 -> "RESULT_ALREADY_INSTALLED"
            3 -> "RESULT_UNSUPPORTED_ART_VERSION"
            4 -> "RESULT_NOT_WRITABLE"
            5 -> "RESULT_DESIRED_FORMAT_UNSUPPORTED"
            6 -> "RESULT_BASELINE_PROFILE_NOT_FOUND"
            7 -> "RESULT_IO_EXCEPTION"
            8 -> "RESULT_PARSE_EXCEPTION"
            10 -> "RESULT_INSTALL_SKIP_FILE_SUCCESS"
            11 -> "RESULT_DELETE_SKIP_FILE_SUCCESS"
            else -> ""
        }
        // Codes 6, 7 and 8 log as errors with data attached, so data must then be a Throwable or
        // null. Any code not listed logs an empty message.
        if (code != 6 && code != 7 && code != 8) {
            Log.d("ProfileInstaller", message)
        } else {
            Log.e("ProfileInstaller", message, data as Throwable?)
        }
    }

    @Suppress("UNCHECKED_CAST")
    override fun j(task: Task<*>): Any? {
        val list = ArrayList<Any?>()
        // Copied, so later changes to value do not affect the list passed on.
        list.addAll(value as List<Any?>)
        return h.a_2.z(list)
    }

    /**
     * For type 19, returns true only when the ActionMenuView has a listener A, its c is a Toolbar,
     * and that Toolbar's H.a() returns true. Other types return false without reading value.
     */
    override fun k(menu: l.l_2, item: MenuItem): Boolean {
        return when (type) {
            19 -> {
                val listener = (value as ActionMenuView).A
                listener != null && ((listener as a2.k_2).c as Toolbar).H.a()
            }
            else -> false
        }
    }

    /**
     * Works only for the String constructor. Any other value fails the cast.
     */
    override fun l(): String {
        return value as String
    }

    override fun m(velocity: Float): Boolean {
        // A zero velocity is not a fling, so the call returns false without stopping the current
        // scroll.
        if (velocity == 0.0f) {
            return false
        }
        // A running scroll animation is stopped before the new fling starts.
        s()
        (value as NestedScrollView).j(velocity.toInt())
        return true
    }

    override fun n(menu: l.l_2, item: l.n_2) {
        val popup = value as l.f_2
        val handler = popup.g
        // Every pending callback is dropped before the next one is scheduled.
        handler.removeCallbacksAndMessages(null)
        val infos = popup.i
        val size = infos.size
        var index = 0
        // The loop stops at the first entry whose b is the very same instance as menu. If it scans
        // all size entries without a match, index becomes -1.
        while (true) {
            if (index >= size) {
                index = -1
                break
            }
            if (menu === (infos[index] as l.e_2).b) {
                break
            }
            index++
        }
        // A menu that is not in the popup's list schedules nothing.
        if (index == -1) {
            return
        }
        // The item after the menu's entry, or null when the menu is the last one.
        index++
        val nextInfo = if (index < infos.size) infos[index] as l.e_2 else null
        // The menu is the token, so g() can cancel this post with
        // removeCallbacksAndMessages(menu). It runs 200 ms after now on the uptime clock.
        handler.postAtTime(e9.c_2(this, nextInfo, item, menu), menu, SystemClock.uptimeMillis() + 200L)
    }

    /**
     * Asks the factory in value for the algorithm from each installed provider in turn, and
     * returns the first result that does not throw.
     */
    @Throws(GeneralSecurityException::class)
    override fun o(algorithm: String): Any {
        val providerNames = arrayOf("GmsCore_OpenSSL", "AndroidOpenSSL", "Conscrypt")
        val providers = ArrayList<Provider>()
        // Providers are tried in list order, and any that are not installed are skipped.
        for (index in 0 until 3) {
            val provider = Security.getProvider(providerNames[index])
            if (provider != null) {
                providers.add(provider)
            }
        }
        var firstError: Exception? = null
        for (provider in providers) {
            try {
                return (value as q6.e_2).a(algorithm, provider)
            } catch (e: Exception) {
                // Only the first failure is kept as the cause. It stays null when none of the
                // providers is installed.
                if (firstError == null) {
                    firstError = e
                }
            }
        }
        // Thrown with the same message whether every installed provider failed or none was
        // installed.
        throw GeneralSecurityException("No good Provider found.", firstError)
    }

    /**
     * Moves the pager in J's h9.c_2 to the page at the tab's position b. Does nothing when J is
     * null.
     */
    override fun p(tab: sa.m_2) {
        val listener = (value as sa.y_2).J ?: return
        ((listener as MultiTypeHolder).value as h9.c_2).d.setCurrentItem(tab.b)
    }

    override fun q(): Float {
        // Negated to turn the scroll factor into the sign this caller expects.
        return -(value as NestedScrollView).verticalScrollFactorCompat
    }

    /**
     * The parameter named value hides the property, so this tests the argument and not the
     * holder's own value.
     */
    override fun r(value: Any): Boolean {
        return value is JSONArray
    }

    /**
     * m calls this to stop the NestedScrollView's scroller e before it starts a fling.
     */
    override fun s() {
        (value as NestedScrollView).e.abortAnimation()
    }

    /**
     * Appends to the list in value, so the copy that j() makes afterwards includes the new
     * reference.
     */
    fun addReference(reference: d8.u_2) {
        @Suppress("UNCHECKED_CAST")
        (this.value as ArrayList<Any?>).add(reference);
    }

    companion object {
        @JvmField
        @Volatile
        var sharedInstance: MultiTypeHolder? = null

        @JvmField
        var defaultInstance: MultiTypeHolder? = null

        /**
         * Filled the first time getContextInstance is called, then reused.
         */
        @JvmField
        var contextInstance: MultiTypeHolder? = null

        /**
         * Each argument is checked against the declared type at the same index. For example, with
         * declared types NUMBER and STRING, the arguments 3L, "a" and "b" become 3.0, "a" and "b",
         * where "b" is checked against STRING.
         */
        @JvmStatic
        fun convertArguments(function: u_2, args: ArrayList<Any?>): ArrayList<Any?> {
            // When args is not empty, declaredArgs must hold at least one entry, because lastIndex
            // -1 cannot be indexed.
            val declaredArgs = function.b()
            val converted = ArrayList<Any?>(args.size)
            args.forEachIndexed { index, arg ->
                // Arguments past the declared ones take the type of the last one
                val declaredType = (declaredArgs[minOf(index, declaredArgs.lastIndex)] as v_2).a
                // An argument of any class not listed throws l_2 with its class name, so
                // conversion stops at the first such argument.
                val actualType = when (arg) {
                    is Long -> n_2.INTEGER
                    is Double -> n_2.NUMBER
                    is Boolean -> n_2.BOOLEAN
                    is String -> n_2.STRING
                    is x9.b_2 -> n_2.DATETIME
                    is x9.a_2 -> n_2.COLOR
                    is x9.c_2 -> n_2.URL
                    is JSONObject -> n_2.DICT
                    is JSONArray -> n_2.ARRAY
                    // Null arguments are rejected because no declared type matches them.
                    null -> throw l_2("Unable to find type for null", null)
                    else -> throw l_2("Unable to find type for " + arg.javaClass.name, null)
                }
                // Only a Long where NUMBER is declared is widened, so 3L becomes 3.0. Any other
                // mismatch passes through unchanged.
                val convertedArg = if (declaredType != actualType && arg is Long) {
                    when (declaredType) {
                        n_2.NUMBER -> arg.toDouble()
                        else -> arg
                    }
                } else {
                    arg
                }
                converted.add(convertedArg)
            }
            return converted
        }

        /**
         * The when is used as a value and has no else branch, so every subtype of q_2 must appear
         * in it.
         */
        @JvmStatic
        fun evaluateComparison(operator: q_2, left: Comparable<Any>, right: Comparable<Any>): Boolean {
            return when (operator) {
                is w9.o_2 -> left < right
                is p_2 -> left <= right
                is w9.n_2 -> left >= right
                is w9.m_2 -> left > right
            }
        }

        /**
         * Returns null when the tag is unset or holds anything other than a Drawable.
         */
        @JvmStatic
        fun getAdditionalLayer(view: View): Drawable? {
            val tag = view.getTag(R.id.div_additional_background_layer_tag)
            return tag as? Drawable
        }

        /**
         * A cu center resolves a number and a jy and converts them with the display metrics into
         * b0_2. A du center becomes a c0_2 that holds its resolved value as a Float.
         */
        @JvmStatic
        fun convertCenter(center: eu, metrics: DisplayMetrics, resolver: ua.h_2): a.a_2 {
            return when (center) {
                is cu -> {
                    val fixed = center.b
                    b0_2(u4.a_2.e0((fixed.b.a(resolver) as Number).toLong(), fixed.a.a(resolver) as jy, metrics))
                }
                is du -> c0_2((center.b.a.a(resolver) as Number).toDouble().toFloat())
            }
        }

        /**
         * Resolves every expression of one background, through resolver, into a state that
         * createLayerDrawable can render. The bind methods keep these states in view tags and
         * compare them on the next bind.
         */
        @JvmStatic
        fun toBackgroundState(background: qb_2, divView: s_2, metrics: DisplayMetrics, resolver: ua.h_2): h0_2 {
            return when (background) {
                is mb_2 -> {
                    val gradient = background.b
                    val angleValue = (gradient.a.a(resolver) as Number).toLong()
                    // Clamps the value into the Int range
                    val angleHigh = angleValue shr 31
                    // A shift by 31 yields 0 or -1 exactly when the Long fits in an Int. For
                    // example, 3_000_000_000 becomes Int.MAX_VALUE and -3_000_000_000 becomes
                    // Int.MIN_VALUE.
                    val angle = if (angleHigh != 0L && angleHigh != -1L) {
                        if (angleValue > 0L) Int.MAX_VALUE else Int.MIN_VALUE
                    } else {
                        angleValue.toInt()
                    }
                    val colormap = w8.a_2.C(gradient, resolver)
                    rd.b_2.h(colormap, divView)
                    y_2(angle, colormap)
                }
                is ob_2 -> {
                    val gradient = background.b
                    val centerX = convertCenter(gradient.a, metrics, resolver)
                    val centerY = convertCenter(gradient.b, metrics, resolver)
                    // A null color list becomes an empty list.
                    val colors = gradient.d?.a(resolver) ?: emptyList()
                    // An xu radius is converted with the display metrics. A yu radius keeps its
                    // resolved lv value.
                    val radius: e8.i = when (val radiusValue = gradient.e) {
                        is xu -> d0_2(u4.a_2.j1(radiusValue.b, metrics, resolver))
                        is yu -> e0_2(radiusValue.b.a.a(resolver) as lv)
                    }
                    f0_2(centerX, centerY, colors, radius)
                }
                is lb_2 -> {
                    val image = background.b
                    val filters = image.d
                    val alpha = image.a
                    val alphaValue = (alpha.a(resolver) as Number).toDouble()
                    val horizontalAlignment = image.b.a(resolver) as t9_2
                    val verticalAlignment = image.c.a(resolver) as u9_2
                    val imageUrl = image.e.a(resolver) as Uri
                    val preloadRequired = image.f.a(resolver) as Boolean
                    val scale = image.g.a(resolver) as el
                    // filterStates stays null when filters is null, and is empty when filters is
                    // an empty list.
                    val filterStates: List<e9.v_2>? = filters?.map { filter ->
                        when (filter) {
                            is uh -> {
                                val radiusValue = (filter.b.a.a(resolver) as Number).toLong()
                                // The blur radius is clamped into the Int range the same way as
                                // the angle.
                                val radiusHigh = radiusValue shr 31
                                val radius = if (radiusHigh != 0L && radiusHigh != -1L) {
                                    if (radiusValue > 0L) Int.MAX_VALUE else Int.MIN_VALUE
                                } else {
                                    radiusValue.toInt()
                                }
                                t_2(radius, filter)
                            }
                            is vh -> e9.u_2(filter)
                        }
                    }
                    // True only when alpha is exactly 1.0 and the filter list is null or empty.
                    val opaqueWithoutFilters = (alpha.a(resolver) as Number).toDouble() == 1.0 && filters.isNullOrEmpty()
                    x_2(alphaValue, horizontalAlignment, verticalAlignment, imageUrl, preloadRequired, scale, filterStates, opaqueWithoutFilters)
                }
                is pb_2 -> g0_2((background.b.a.a(resolver) as Number).toInt())
                is nb_2 -> {
                    val ninePatch = background.b
                    val insets = ninePatch.b
                    val imageUrl = ninePatch.a.a(resolver) as Uri
                    // The insets are read in this order: left from b, top from d, right from c and
                    // bottom from a.
                    val leftValue = (insets.b.a(resolver) as Number).toLong()
                    // Each inset is clamped into the Int range separately before it goes into the
                    // Rect.
                    val leftHigh = leftValue shr 31
                    val left = if (leftHigh != 0L && leftHigh != -1L) {
                        if (leftValue > 0L) Int.MAX_VALUE else Int.MIN_VALUE
                    } else {
                        leftValue.toInt()
                    }
                    val topValue = (insets.d.a(resolver) as Number).toLong()
                    val topHigh = topValue shr 31
                    val top = if (topHigh != 0L && topHigh != -1L) {
                        if (topValue > 0L) Int.MAX_VALUE else Int.MIN_VALUE
                    } else {
                        topValue.toInt()
                    }
                    val rightValue = (insets.c.a(resolver) as Number).toLong()
                    val rightHigh = rightValue shr 31
                    val right = if (rightHigh != 0L && rightHigh != -1L) {
                        if (rightValue > 0L) Int.MAX_VALUE else Int.MIN_VALUE
                    } else {
                        rightValue.toInt()
                    }
                    val bottomValue = (insets.a.a(resolver) as Number).toLong()
                    val bottomHigh = bottomValue shr 31
                    val bottom = if (bottomHigh != 0L && bottomHigh != -1L) {
                        if (bottomValue > 0L) Int.MAX_VALUE else Int.MIN_VALUE
                    } else {
                        bottomValue.toInt()
                    }
                    a0_2(imageUrl, Rect(left, top, right, bottom))
                }
            }
        }

        // Replaces the background and keeps the native animation layer on top if there was one.
        @JvmStatic
        fun updateBackground(view: View, drawable: Drawable?) {
            // The new drawable, when given, comes first, so any layer added after it draws on top.
            val layers = ArrayList<Drawable>()
            if (drawable != null) {
                layers.add(drawable)
            }
            val layerBackground = view.background as? LayerDrawable
            var hasAnimationLayer = false
            // The animation layer is created fresh from resources and placed last, so it draws
            // above the new background.
            if (layerBackground?.findDrawableByLayerId(R.drawable.native_animation_background) != null) {
                val animationBackground = b0.a_2.b(view.context, R.drawable.native_animation_background)
                if (animationBackground != null) {
                    layers.add(animationBackground)
                }
                hasAnimationLayer = true
            }
            // A LayerDrawable is always installed, even one with no layers, so this call never
            // leaves the background null.
            view.background = LayerDrawable(layers.toTypedArray())
            if (hasAnimationLayer) {
                val newBackground = view.background as LayerDrawable
                // The id is set again on the new LayerDrawable so the next call finds the
                // animation layer and keeps it.
                newBackground.setId(
                    (view.background as LayerDrawable).numberOfLayers - 1,
                    R.drawable.native_animation_background
                )
            }
        }

        @JvmStatic
        fun getContextInstance(context: Context): MultiTypeHolder {
            // Built once and cached in contextInstance for every later call.
            if (contextInstance == null) {
                val holder = MultiTypeHolder(15, false)
                holder.value = null
                // Only the first call's context is used. Later calls return the cached instance
                // and ignore their context argument.
                holder.value = m3.f_2.a(context)
                contextInstance = holder
            }
            return contextInstance!!
        }

        @JvmStatic
        fun observeBackgrounds(backgrounds: List<qb_2?>?, resolver: ua.h_2, subscriber: ca.b_2, callback: (Any) -> Unit) {
            // Subscribes to every expression that toBackgroundState reads, so a change to any of
            // them fires callback. Null entries are skipped.
            if (backgrounds != null) {
                for (background in backgrounds) {
                    if (background == null) {
                        continue
                    }
                    when (background) {
                        is pb_2 -> {
                            subscriber.j(background.b.a.d(resolver, callback))
                        }
                        is lb_2 -> {
                            val image = background.b
                            subscriber.j(image.a.d(resolver, callback))
                            subscriber.j(image.e.d(resolver, callback))
                            subscriber.j(image.b.d(resolver, callback))
                            subscriber.j(image.c.d(resolver, callback))
                            subscriber.j(image.f.d(resolver, callback))
                            subscriber.j(image.g.d(resolver, callback))
                            val filters = image.d
                            if (filters != null) {
                                for (filter in filters) {
                                    if (filter is uh) {
                                        subscriber.j(filter.b.a.d(resolver, callback))
                                    }
                                }
                            }
                        }
                        is mb_2 -> {
                            val gradient = background.b
                            subscriber.j(gradient.a.d(resolver, callback))
                            // When c is null, null is passed to subscriber.j.
                            subscriber.j(gradient.c?.b(resolver, callback))
                            val colors = gradient.b
                            if (colors != null) {
                                for (color in colors) {
                                    w8.i.d(subscriber, color, resolver, callback)
                                }
                            }
                        }
                        is ob_2 -> {
                            val gradient = background.b
                            subscriber.j(gradient.d?.b(resolver, callback))
                            // The two centers are subscribed through w8.i.i, matching the two
                            // convertCenter calls in toBackgroundState.
                            w8.i.i(subscriber, gradient.a, resolver, callback)
                            w8.i.i(subscriber, gradient.b, resolver, callback)
                            val radius = gradient.e
                            if (radius is xu) {
                                val fixedRadius = radius.b
                                subscriber.j(fixedRadius.a.d(resolver, callback))
                                subscriber.j(fixedRadius.b.d(resolver, callback))
                            } else if (radius is yu) {
                                subscriber.j(radius.b.a.d(resolver, callback))
                            }
                        }
                        is nb_2 -> {
                            val ninePatch = background.b
                            subscriber.j(ninePatch.a.d(resolver, callback))
                            val insets = ninePatch.b
                            // These are the same four inset expressions that toBackgroundState
                            // reads, in left, top, right, bottom order.
                            subscriber.j(insets.b.d(resolver, callback))
                            subscriber.j(insets.d.d(resolver, callback))
                            subscriber.j(insets.c.d(resolver, callback))
                            subscriber.j(insets.a.d(resolver, callback))
                        }
                    }
                }
            }
        }
    }
}
