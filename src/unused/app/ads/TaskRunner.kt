/*
 * Carries one deferred action chosen by an integer kind, so a single Runnable class can hand many
 * different callbacks to an executor. The constructor fixes kind and two untyped arguments, and
 * run casts them to the types its branch needs and calls into them. Some branches wrap a nested
 * Runnable with extra steps: a finally call in kind 9, and a thread priority and StrictMode policy
 * in kind 17. Kinds 15 and 16 lock on the target object while they swap or append values. Any kind
 * without its own branch casts first to a Callable and sends the result or exception to a future
 * taken from second.
 */
package app.ads

import ads_mobile_sdk.qx2
import ads_mobile_sdk.re2
import ads_mobile_sdk.t83
import ads_mobile_sdk.ts1
import android.graphics.Typeface
import android.os.StrictMode
import androidx.activity.ComponentActivity
import androidx.activity.OnBackPressedDispatcher
import io.appmetrica.analytics.impl.D0
import io.appmetrica.analytics.impl.Ib
import io.appmetrica.analytics.impl.S
import io.appmetrica.analytics.plugins.PluginErrorDetails
import java.util.concurrent.Callable
import listeners.Listener

/**
 * kind selects the action, and first and second are cast to the types that kind expects; a
 * mismatched pair throws ClassCastException. Any kind outside 0-17 is run as a Callable.
 */
class TaskRunner(
    @JvmField val kind: Int,
    @JvmField val first: Any?,
    @JvmField val second: Any?
) : Runnable {
    override fun run() {
        when (kind) {
            0 -> {
                val self = first as TimedLoad
                val adListener = second as Listener
                @Suppress("UNCHECKED_CAST")
                val results = self.slot.data as Array<TimedResult?>
                // createdAt is copied from the load rather than read from a clock here.
                val result = TimedResult(adListener, self.createdAt)
                // The result is stored in its slot before it is queued.
                results[self.index] = result
                self.owner.enqueue(result)
            }
            2 -> {
                val self = first as ComponentActivity
                val backDispatcher = second as OnBackPressedDispatcher
                self.addObserverForBackInvoker(backDispatcher)
            }
            3 -> {
                val self = first as qx2
                val adResult = second as re2
                self.b(adResult)
            }
            4 -> {
                // The cast is to Int?, so a null first passes it and reaches t83.a as null.
                val self = first as Int?
                val runnable = second as Runnable
                t83.a(self, runnable)
            }
            5 -> {
                val self = first as ts1
                val msg = second as String
                ts1.a(self, msg)
            }
            8 -> {
                val self = first as d0.b_2
                val typeface = second as Typeface
                self.e(typeface)
            }
            9 -> {
                val self = first as h.o_2
                val runnable = second as Runnable
                try {
                    runnable.run()
                } finally {
                    // Runs even if the runnable throws.
                    self.a()
                }
            }
            10 -> {
                val self = first as h6.y_2
                val response = second as d6.m_2
                self.s(response)
            }
            11 -> {
                val self = first as D0
                val errorDetails = second as PluginErrorDetails
                D0.a(self, errorDetails)
            }
            12 -> {
                val self = first as Ib
                val event = second as S
                Ib.a(self, event)
            }
            15 -> {
                @Suppress("UNCHECKED_CAST")
                val self = first as x6.m_2<Any?>
                @Suppress("UNCHECKED_CAST")
                val values = second as d7.a_2<Any?>
                // This check runs outside the lock; the swap below happens under it.
                if (self.b !== x6.m_2.d) {
                    throw IllegalStateException("provide() can be called only once.")
                }
                // The old handler is taken and cleared, and b is set to values, in one
                // synchronized block. Any code locking on the same object sees the state either
                // entirely before or entirely after the swap.
                val handler = synchronized(self) {
                    val handler = self.a
                    self.a = null
                    self.b = values
                    handler
                }
                // The previous handler must have been set
                handler!!
            }
            16 -> {
                @Suppress("UNCHECKED_CAST")
                val self = first as x6.l_2<Any?>
                @Suppress("UNCHECKED_CAST")
                val values = second as d7.a_2<Any?>
                synchronized(self) {
                    val collection = self.b
                    // Until a collection exists, incoming values are queued in self.a.
                    if (collection == null) {
                        self.a.add(values)
                    } else {
                        // values.get() is only called once a collection exists, and it runs while
                        // self is locked. Queued values stay unread.
                        collection.add(values.get())
                    }
                }
            }
            17 -> {
                val self = first as y6.a_2
                val runnable = second as Runnable
                // Priority and policy apply to the calling thread and stay set after the runnable
                // returns.
                android.os.Process.setThreadPriority(self.c)
                val policy = self.d
                // A null d leaves the thread's current policy as it was.
                if (policy != null) {
                    StrictMode.setThreadPolicy(policy)
                }
                runnable.run()
            }
            else -> {
                // Kinds 1, 6, 7, 13 and 14 also land here, as do kinds outside 0-17, because no
                // branch above names them.
                val self = first as Callable<*>
                @Suppress("UNCHECKED_CAST")
                val future = (second as l2.f_2).b as y6.h_2<Any?>
                try {
                    // Only Exception is passed to the future; an Error propagates out of run.
                    future.j(self.call())
                } catch (ex: Exception) {
                    // The future receives the Callable's own exception object.
                    future.k(ex)
                }
            }
        }
    }
}
