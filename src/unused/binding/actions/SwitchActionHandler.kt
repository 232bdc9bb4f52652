/*
 * Runs one of 28 single-argument callbacks chosen by the integer `kind` and applied to the stored
 * `target`, with the call argument as input. Most branches cast `target` and the argument to the
 * types that callback expects, apply a change (a view property, a registry update, an
 * error-overlay refresh) and return `Unit`. A few return a value instead: a string, a Boolean or a
 * database cursor. Each kind sits in its own `when` block, so control falls past every block that
 * does not match. Any `kind` outside 0 to 27 reaches the closing raw-JSON SQL query, so it needs a
 * `Set` target and a `DatabaseScope` argument.
 */
package binding.actions

import android.graphics.Bitmap
import android.text.Spanned
import android.view.View
import android.view.ViewGroup
import android.widget.TextView

import androidx.recyclerview.widget.RecyclerView

import com.solmevel.telbelix.R

import adapters.PagerItemsAdapter
import binders.TextViewBinder
import core.logError
import core.releaseFocus
import entities.Variable
import errors.ErrorBinding
import errors.ErrorDetailsView
import errors.ErrorViewAction
import errors.ErrorViewController
import errors.ErrorViewModel
import errors.VariableMonitor
import expressions.ExpressionRuntime
import expressions.VariableTriggerRegistry
import graphics.AsyncBitmapDrawable
import holders.PagerBinding
import listeners.ViewClickListener
import markup.MarkupSpan
import observers.ObserverIterator
import observers.ObserverList
import runtimes.RuntimeEntry
import runtimes.RuntimeTree
import schema.ContainerOrientation
import storage.DatabaseScope
import storage.VariableCallback
import util.applyViewGroupState
import util.dpToPx
import variables.SharedVariableController
import variables.VariableChangeNotifier
import variables.VariableController
import variables.VariableSubscriber
import views.BlockingTouchInterceptor
import views.GridContainerView
import views.InputView
import views.InteractiveLayout
import views.LinearContainerView
import views.PagerContainerView
import views.WrapContainerView
import widgets.BoundTextView
import widgets.EllipsizingTextView
import widgets.OverlayContainer

import java.util.concurrent.ConcurrentLinkedQueue

import kotlin.jvm.internal.Lambda

import m.w0

import xc.e1_2
import xc.r1_2

/**
 * One-argument function whose behaviour is chosen by [kind]; [target] is the object
 * the selected callback works on.
 */
class SwitchActionHandler(
    @JvmField val kind: Int,
    @JvmField val target: Any?,
) : Lambda<Any?>(1), (Any?) -> Any? {

    /**
     * Keeps the text view as `target` under the given kind; `binder` is not stored in any field.
     */
    constructor(textView: BoundTextView, binder: TextViewBinder, kind: Int) : this(kind, textView)

    override fun invoke(start: Any?): Any? {
        when (kind) {
            // The argument is passed as the `Handler` token, so only callbacks and messages posted
            // with that token are removed; a null token removes all of them.
            0 -> return (target as DelayedActionScheduler).handler.removeCallbacksAndMessages(start)
        }

        when (kind) {
            1 -> {
                (start as MutableList<Any?>).add(target)
                return Unit
            }
        }

        when (kind) {
            2 -> {
                applyViewGroupState(target as ViewGroup, start as Boolean)
                return Unit
            }
        }

        when (kind) {
            3 -> {
                val bitmap: Bitmap?

                when (kind) {
                    3 -> {
                        // The argument may be null, which stores a null bitmap; clearing `pending`
                        // and setting `isDirty` before `invalidateSelf` means the next draw uses
                        // this bitmap.
                        bitmap = start as Bitmap?

                        val drawable: AsyncBitmapDrawable = target as AsyncBitmapDrawable
                        drawable.bitmap = bitmap
                        drawable.pending = null
                        drawable.isDirty = true
                        drawable.invalidateSelf()
                        return Unit
                    }
                }
            }
        }
        when (kind) {
            4 -> {
                val containerOrientation: ContainerOrientation = start as ContainerOrientation
                val option: LinearContainerView = target as LinearContainerView

                val orientation: Int
                when (containerOrientation) {
                    // Every orientation except `HORIZONTAL` maps to 1.
                    ContainerOrientation.HORIZONTAL -> orientation = 0
                    else -> orientation = 1
                }

                option.setOrientation(orientation)

                return Unit
            }
        }

        when (kind) {
            5 -> {
                val containerOrientation: ContainerOrientation = start as ContainerOrientation
                val option: WrapContainerView = target as WrapContainerView

                val wrapDirection: Int
                when (containerOrientation) {
                    // As with kind 4, only `HORIZONTAL` gives 0 and every other value gives 1.
                    ContainerOrientation.HORIZONTAL -> wrapDirection = 0
                    else -> wrapDirection = 1
                }

                option.setWrapDirection(wrapDirection)

                return Unit
            }
        }

        when (kind) {
            6 -> {
                val stringValue: Long

                when (kind) {
                    6 -> {
                        stringValue = (start as Number).toLong()

                        val option: GridContainerView = target as GridContainerView

                        val columnCount: Int
                        // Values outside the Int range are clamped to its bounds.
                        val signedShifted = stringValue shr 31
                        columnCount =
                            if (signedShifted == 0L || signedShifted == -1L) {
                                stringValue.toInt()
                            } else {
                                if (stringValue > 0) Integer.MAX_VALUE else Integer.MIN_VALUE
                            }
                        option.setColumnCount(columnCount)

                        return Unit
                    }
                }
            }
        }

        when (kind) {
            7 -> {
                val enabled: Boolean = start as Boolean
                val option: InputView = target as InputView
                val isFocused = option.isFocused

                // Focus is released before the field is disabled, so a disabled input does not
                // keep focus.
                if (!enabled && isFocused) {
                    releaseFocus(option)
                }
                option.enabled = enabled

                return Unit
            }
        }

        when (kind) {
            8 -> return (target as InteractiveLayout).setInteractive(start as Boolean)
        }

        when (kind) {
            9 -> return (target as EllipsizingTextView).setEllipsis(start as Spanned)
        }

        when (kind) {
            10 -> return (target as TextView).setText(
                start as Spanned,
                TextView.BufferType.NORMAL,
            )
        }

        when (kind) {
            11 -> {
                val enabled: Boolean = start as Boolean
                val pagerView: PagerContainerView = target as PagerContainerView

                // When enabled, `BlockingTouchInterceptor` becomes the touch-intercept listener;
                // when disabled, the listener is cleared by passing null.
                pagerView.setOnInterceptTouchEventListener(
                    if (enabled)
                        BlockingTouchInterceptor
                    else
                        null
                )

                return Unit
            }
        }

        when (kind) {
            12 -> {
                val offscreenPageLimit: Int = (start as Number).toInt()
                val viewPager: PagerContainerView = (target as PagerBinding).view as PagerContainerView
                val adapter = (target as PagerBinding).adapter as PagerItemsAdapter

                // With 5 items, an input of 0 or 4 gives a limit of 1, and an input of 2 gives -1.
                val limit: Int =
                    if (offscreenPageLimit == 0 || offscreenPageLimit == adapter.items.itemCount() - 1)
                        1 else -1

                viewPager.viewPager.setOffscreenPageLimit(limit)

                return Unit
            }
        }

        when (kind) {
            13 -> return hc.f_2.I0(target as CharSequence, start as ec.f_2)
        }

        when (kind) {
            14 -> {
                val step: Variable = start as Variable
                val clear: VariableTriggerRegistry = target as VariableTriggerRegistry

                // A variable that has no dependent names ends the branch here without calling any
                // handler.
                val views: Set<String> = clear.dependentNames[step.getName()] ?: return Unit

                // The loop walks a list copy of the dependent names, so handlers that change that
                // set while running do not disturb it.
                for (viewName in views.toList()) {
                    // Each name is removed from `pendingNames` before its observers run, even when
                    // no observers are registered for it.
                    clear.pendingNames.remove(viewName)

                    val handlers: ObserverList? = clear.observersByName[viewName]

                    if (handlers == null)
                        continue

                    for (handler in ObserverIterator(handlers)) {
                        (handler as () -> Any?).invoke()
                    }
                }
                return Unit
            }
        }

        when (kind) {
            15 -> {
                val entry: RuntimeEntry = start as RuntimeEntry
                val tree: RuntimeTree = target as RuntimeTree
                val runtime = entry.runtime
                // The entry is removed from both lookup maps before disposal, so it can no longer
                // be found by runtime or by path.
                tree.entriesByRuntime.remove(runtime)
                tree.entriesByPath.remove(entry.path)
                // Shared controllers outlive a single runtime and are not cleaned up here.
                if (runtime.variableController !is SharedVariableController && !runtime.isDisposed) {
                    // The runtime is flagged as disposed before cleanup, so a repeated call for
                    // the same runtime skips cancellation and cleanup.
                    runtime.isDisposed = true
                    val triggers = runtime.triggers
                    if (triggers != null) {
                        triggers.cancel()
                    }
                    runtime.variableController.cleanup()
                }
                return Unit
            }
        }

        when (kind) {
            16 -> {
                // Refreshes the error overlay: in details mode it shows messages and a variable
                // monitor, otherwise a small counter badge. The model is stored as `lastModel` to
                // detect mode changes on the next call.
                val model: ErrorViewModel = start as ErrorViewModel
                val showDetails = model.showDetails
                val controller: ErrorViewController = target as ErrorViewController
                val lastModel = controller.lastModel
                val errorModel = controller.errorModel
                val root: ViewGroup = controller.root
                var counterView: w0? = null

                // Switching between the counter and the details panel drops both views.
                if (lastModel == null || lastModel.showDetails != showDetails) {
                    val oldCounter = controller.counterContainer
                    if (oldCounter != null) {
                        root.removeView(oldCounter)
                    }
                    controller.counterContainer = null
                    val oldDetails = controller.detailsView
                    if (oldDetails != null) {
                        root.removeView(oldDetails)
                    }
                    controller.detailsView = null
                }

                // Both counts are read once here and drive the message choice and the badge
                // background below.
                val errorCount = model.errorCount
                val warningCount = model.warningCount
                if (showDetails) {
                    if (controller.detailsView == null) {
                        val context = root.context
                        val hostView = errorModel.hostView
                        // The details panel fills the root. It gets the host view's error-logging
                        // function and two `ErrorViewAction` callbacks on this controller, with
                        // kinds 0 and 1.
                        val details = ErrorDetailsView(
                            context,
                            hostView::logError,
                            ErrorViewAction(controller, 0),
                            ErrorViewAction(controller, 1),
                        )
                        root.addView(details, ViewGroup.LayoutParams(-1, -1))
                        controller.detailsView = details
                    }

                    val messageTarget = controller.detailsView
                    if (messageTarget != null) {
                        // For example, 2 errors and 3 warnings join both texts with a blank line.
                        // 0 errors and 3 warnings show only the warnings. Otherwise, including
                        // when both counts are 0, the errors text is shown.
                        val message =
                            if (errorCount > 0 && warningCount > 0) {
                                model.errorsText + "\n\n" + model.warningsText
                            } else if (warningCount <= 0) {
                                model.errorsText
                            } else {
                                model.warningsText
                            }
                        (messageTarget.messageView as w0).text = message
                    }

                    val variablesTarget = controller.detailsView
                    if (variablesTarget != null) {
                        val runtimeStore = errorModel.hostView.runtimeStore
                        val controllers: Map<String, VariableController>
                        if (runtimeStore == null) {
                            controllers = emptyMap()
                        } else {
                            val entries = runtimeStore.tree.entriesByPath
                            val runtimePairs = ArrayList<Pair<String, ExpressionRuntime>>(entries.size)
                            for (entry in entries.entries) {
                                runtimePairs.add(Pair(entry.key, entry.value.runtime))
                            }
                            val runtimes = runtimePairs.toMap()
                            // The root runtime's controller is put first under an empty key, then
                            // each runtime path maps to its own controller. A path equal to that
                            // key would replace the root entry.
                            val collected = LinkedHashMap<String, VariableController>()
                            val rootRuntime = runtimeStore.rootRuntime
                            if (rootRuntime != null) {
                                collected.put("", rootRuntime.variableController)
                            }
                            for (entry in runtimes.entries) {
                                collected.put(entry.key, entry.value.variableController)
                            }
                            controllers = collected
                        }

                        val monitor = variablesTarget.variablesMonitor as VariableMonitor
                        val variablesByKey = monitor.variablesByKey
                        val current = monitor.controllers
                        // With no runtime store or no controllers, the monitor keeps its previous
                        // controllers and variables unchanged.
                        if (!controllers.isEmpty()) {
                            // Nothing to resubscribe when the monitor holds exactly these controllers.
                            var changed = controllers.size != current.size
                            for (entry in controllers.entries) {
                                if (current[entry.key] != entry.value) {
                                    changed = true
                                    break
                                }
                            }
                            // When nothing changed, the model is still recorded before the early
                            // return, so the mode check on the next call sees it.
                            if (!changed) {
                                controller.lastModel = model
                                return Unit
                            }

                            val previous = monitor.controllers.values.toSet()
                            monitor.controllers = controllers
                            // Only controllers not already held are subscribed, so controllers
                            // kept from the previous set are not subscribed again. Each
                            // subscription covers all of that controller's current variable names
                            // and uses the controller key.
                            val added = LinkedHashMap<String, VariableController>()
                            for (entry in controllers.entries) {
                                if (!previous.contains(entry.value)) {
                                    added.put(entry.key, entry.value)
                                }
                            }
                            for (entry in added.entries) {
                                val names = entry.value.variables().map { variable -> variable.getName() }
                                entry.value.subscribe(names, VariableCallback(15, monitor, entry.key))
                            }
                            // The variable index is rebuilt from scratch, keyed by (controller
                            // key, variable name), so variables of dropped controllers disappear.
                            variablesByKey.clear()
                            for (entry in monitor.controllers.entries) {
                                for (variable in entry.value.variables()) {
                                    variablesByKey.put(Pair(entry.key, variable.getName()), variable)
                                }
                            }
                            monitor.notifyChanged()
                        }
                    }
                } else {
                    val length = model.counterText().length
                    var background = R.drawable.error_counter_background
                    // The badge is shown when the counter text is non-empty or when
                    // `showEmptyCounter` is set; otherwise any existing badge is removed.
                    if (length > 0 || controller.showEmptyCounter) {
                        if (controller.counterContainer == null) {
                            val context = root.context
                            // The badge is a 24 dp square with 8 dp margins on every side. It sits
                            // in an overlay that fills the root, and a click on it is routed to
                            // the controller through `ViewClickListener` kind 8.
                            val counter = w0(context, null)
                            counter.setBackgroundResource(R.drawable.error_counter_background)
                            counter.textSize = 12.0f
                            counter.setTextColor(-16777216)
                            counter.gravity = 17
                            counter.elevation = counter.resources.getDimension(R.dimen.div_shadow_elevation)
                            counter.setOnClickListener(ViewClickListener(8, controller))
                            val displayMetrics = root.context.resources.displayMetrics
                            val size = dpToPx(24, displayMetrics)
                            val params = ViewGroup.MarginLayoutParams(size, size)
                            val margin = dpToPx(8, displayMetrics)
                            params.topMargin = margin
                            params.leftMargin = margin
                            params.rightMargin = margin
                            params.bottomMargin = margin
                            val overlay = OverlayContainer(root.context, null, 0)
                            overlay.addView(counter, params)
                            root.addView(overlay, -1, -1)
                            controller.counterContainer = overlay
                        }
                    } else {
                        val oldCounter = controller.counterContainer
                        if (oldCounter != null) {
                            root.removeView(oldCounter)
                        }
                        controller.counterContainer = null
                    }

                    val container: ViewGroup? = controller.counterContainer
                    val childAt: View? = container?.getChildAt(0)
                    if (childAt is w0) {
                        counterView = childAt
                    }
                    if (counterView != null) {
                        counterView.text = model.counterText()
                        // For example, 1 error and 2 warnings use the combined background. 0 and 0
                        // use the neutral one, and warnings alone use the warning one. Errors
                        // alone keep the initial `error_counter_background`.
                        if (warningCount > 0 && errorCount > 0) {
                            background = R.drawable.warning_error_counter_background
                        } else if (warningCount == 0 && errorCount == 0) {
                            background = R.drawable.neutral_counter_background
                        } else if (warningCount > 0) {
                            background = R.drawable.warning_counter_background
                        }
                        counterView.setBackgroundResource(background)
                    }
                }
                controller.lastModel = model
                return Unit
            }
        }

        when (kind) {
            17 -> {
                val key: DataTagKey = start as DataTagKey
                val errorModel = (target as ErrorBinding).model
                val subscription = errorModel.subscription
                // Any earlier subscription is closed first, so the observer is attached to only
                // the collector for the new key.
                if (subscription != null) {
                    subscription.close()
                }
                val collector = errorModel.collectors.getOrCreate(key.tag, key.dataTag)
                val observer = errorModel.observer
                collector.observers.add(observer)
                collector.refresh()
                // After the refresh, the observer is called once with the collector's current
                // errors and warnings instead of waiting for the next change.
                observer.invoke(collector.errors, collector.warnings)
                // The disposable is stored so the next call for this binding can close it.
                errorModel.subscription = SubscriptionDisposable(1, collector, observer)
                return Unit
            }
        }

        when (kind) {
            // A collection that contains itself prints this marker instead of recursing into its
            // own `toString`.
            18 -> return if (start === target) "(this Collection)" else start.toString()
        }

        when (kind) {
            19 -> {
                val text: String = start as String

                // Iterating a `ConcurrentLinkedQueue` never throws on concurrent change; listeners
                // added or removed during the loop may or may not be called.
                for (listener in (target as VariableChangeNotifier).listeners as ConcurrentLinkedQueue<(String) -> Any?>) {
                    listener.invoke(text)
                }

                return Unit
            }
        }

        when (kind) {
            20 -> {
                val step = start as Variable
                (target as VariableSubscriber).onVariableChanged(step)
                return Unit
            }
        }

        when (kind) {
            21 -> {
                val span: MarkupSpan = start as MarkupSpan

                // The argument is a `MarkupSpan`, and only its `start` position is passed on; the
                // result is inverted before it is returned.
                return !(target as ec.d_2).a(span.start)
            }
        }

        when (kind) {
            22 -> {
                val recyclerView: RecyclerView = start as RecyclerView
                var pool: RecyclerView.RecycledViewPool = target as RecyclerView.RecycledViewPool

                // Sets `target` as the recycled-view pool of the `RecyclerView` passed in.
                recyclerView.setRecycledViewPool(pool)

                return Unit
            }
        }

        when (kind) {
            23 -> {
                val builder: vc.a_2 = start as vc.a_2

                vc.a_2.a(builder, "type", xc.q1_2.b)
                vc.a_2.a(
                    builder,
                    "value",
                    jd.l_2.k("kotlinx.serialization.Polymorphic<" + (target as tc.d_2).a.g() + '>',
                        vc.i.c, arrayOf<vc.g_2>())
                )

                return Unit
            }
        }

        when (kind) {
            24 -> {
                val error: Throwable? = start as Throwable?

                if (error != null) {
                    (target as v0.z_2).f.f(null, v0.g_2(error))
                }

                synchronized(v0.z_2.j) {
                    v0.z_2.i_2.remove((target as v0.z_2).b().absolutePath)
                }

                return Unit
            }
        }

        when (kind) {
            25 -> {
                val startIndex = (start as Number).toInt()
                val normalized = (target as vc.h_2).e[startIndex]

                // Produces the text "<entry at index>: <result for the same index>", built from
                // parallel arrays at the given index.
                return "$normalized: ${(target as vc.h_2).f[startIndex].a()}"
            }
        }

        when (kind) {
            26 -> {
                val startIndex = (start as Number).toInt()
                val normalized = (target as e1_2).e[startIndex]

                // Same "<entry>: <result>" format as kind 25, but the second part comes from
                // `i(index)` instead of an array.
                return "$normalized: ${((target as e1_2).i(startIndex)).a()}"
            }
        }

        when (kind) {
            27 -> {
                val builder: vc.a_2 = start as vc.a_2
                val tripleSerializer: r1_2 = target as r1_2

                vc.a_2.a(builder, "first", tripleSerializer.a.descriptor)
                vc.a_2.a(builder, "second", tripleSerializer.b.descriptor)
                vc.a_2.a(builder, "third", tripleSerializer.c.descriptor)

                return Unit
            }
        }

        // Every kind not matched above ends here. The target must be a `Set` of ids and the
        // argument a `DatabaseScope`.
        val db: DatabaseScope = start as DatabaseScope
        // Single quotes are doubled so that an id cannot end the SQL string literal.
        val query = "\n    SELECT raw_json_id, raw_json_data\n    FROM raw_json\n    WHERE raw_json_id IN\n " +
            (target as Set<*>).joinToString("', '", "('", "')") { id -> id.toString().replace("'", "''") }

        // The ids are written directly into the SQL text, so no bind arguments are passed. For
        // example, ids `a` and `it's` give `IN ('a', 'it''s')`. The caller receives the cursor
        // from `rawQuery`.
        return db.database.rawQuery(query, arrayOf())
    }
}
