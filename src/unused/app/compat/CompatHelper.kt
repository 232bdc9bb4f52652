/*
 * Groups helpers that share no state: writing a long as 7-bit groups to an output, deleting emoji
 * spans around a collapsed cursor, turning an SVG stream into a PictureDrawable, and rebuilding
 * Firebase component definitions. The constructor's kind is the only instance state and picks the
 * branch taken in forNumber and apply. Every helper works only from its arguments, so calls can
 * come in any order.
 */
package app.compat

import ads_mobile_sdk.el3
import ads_mobile_sdk.em3
import ads_mobile_sdk.fm3
import ads_mobile_sdk.rp
import ads_mobile_sdk.zw

import android.content.pm.PackageManager
import android.content.pm.Signature
import android.graphics.RectF
import android.graphics.drawable.PictureDrawable
import android.text.Editable
import android.text.Selection

import androidx.emoji2.text.EmojiSpan

import core.EnumLookup
import core.TextFormat

import bitset.FieldDef
import bitset.Supplier

import callbacks.DispatchCallback

import com.google.firebase.components.ComponentRegistrar

import drawing.SvgDocument

import java.io.ByteArrayInputStream
import java.io.IOException
import java.security.KeyPairGenerator
import java.security.NoSuchAlgorithmException
import java.security.Provider

import registry.ComponentDef

import vector.SvgBox
import vector.SvgContainer
import vector.SvgParseException

import crypto.EngineFactory

import input.BatchEditor

/**
 * kind is fixed at construction; forNumber treats 3 specially and apply treats 5 specially, while
 * isEnabled ignores it.
 */
open class CompatHelper(
    @JvmField val kind: Int,
) : EnumLookup, Supplier, EngineFactory {
    companion object {
        @JvmField
        var instance: CompatHelper? = null

        @JvmStatic
        fun wrapLong(value: Long): fm3 = fm3.a(el3(value))

        /**
         * Writes one byte per group until no bits remain after shifting. For example, unsigned 300
         * leaves 2 after one shift and 0 after two, so two bytes go out. With signed set, -1
         * becomes 1 and 1 becomes 2, so small negatives stay short.
         */
        @JvmStatic
        @Throws(IOException::class)
        fun writeVarint(value: Long, em: em3, signed: Boolean) {
            val constants = longArrayOf(
                2000490107L, 1476547902L, 1834034217L, 268849430L, 1839467528L, 4368198174L, 449620248L,
                1652701270L, 1629190168L,
            )
            val seed = constants[0]
            // allBits is derived only from the constants table; it is the mask applied to each
            // group before it is written.
            val allBits = (
                ((seed.inv() and constants[1]) or constants[2]) +
                    ((seed and constants[3]) or constants[4]) -
                    constants[5] +
                    constants[6]
                ) xor (constants[7] % constants[8])
            // shift is used as a left-then-arithmetic-right pair below, which copies bit (31 -
            // shift) into all higher bits of the int.
            val shift = TextFormat.combine(1027101999, 1121861623, 2097482120, 23637094) xor 0x47a381c

            // signed values are zigzag-encoded first
            val encoded = if (signed) {
                (value shl 1) xor (value shr 63)
            } else {
                value
            }
            var remaining = encoded
            // number of groups written so far
            var count = 1
            while (true) {
                val next = remaining and allBits
                // The unsigned shift keeps a negative input from refilling the top bit, so the
                // loop ends: unsigned -1 takes ten groups to reach zero.
                remaining = remaining ushr 7.toInt()
                // The test comes after the first write, so a value of 0 still produces exactly one
                // byte.
                val hasMore = remaining != 0L || count < 0
                // Continuation groups get 0x80 set before sign extension; the last group is
                // written without it.
                val signExtended = if (hasMore) {
                    ((next.toInt() or 0x80) shl shift) shr shift
                } else {
                    next.toInt()
                }
                // Only the low 8 bits survive toByte; the byte is then widened back to Int for the
                // write call.
                val byte = signExtended.toByte()
                em.a.write(byte.toInt())
                if (!hasMore) {
                    break
                }
                count++
            }
        }

        /**
         * Deletes every EmojiSpan that overlaps the area around the cursor, widening the deletion
         * to whole spans. It returns true only when it deleted something.
         */
        @JvmStatic
        fun deleteEmojiSpans(
            batchEditor: BatchEditor,
            editable: Editable?,
            leftChars: Int,
            rightChars: Int,
            countByChars: Boolean,
        ): Boolean {
            // Null text or negative counts change nothing.
            if (editable == null || leftChars < 0 || rightChars < 0) {
                return false
            }

            val selectionStart = Selection.getSelectionStart(editable)
            val selectionEnd = Selection.getSelectionEnd(editable)
            // Only a collapsed cursor is handled; a missing cursor or a ranged selection returns
            // false.
            if (selectionStart == -1 || selectionEnd == -1 || selectionStart != selectionEnd) {
                return false
            }

            var start: Int
            var end: Int

            // In this mode, counts are in code points, so a surrogate pair counts as one
            // character.
            if (countByChars) {
                var remainingLeft = leftChars.coerceAtLeast(0)
                var index = selectionStart
                var sawLowSurrogate = false
                start = -1
                // Walks left from the cursor. For example, with "a" followed by a pair, cursor 3
                // and leftChars 1: index 2 is a low surrogate and sets the flag, index 1 is high
                // and uses up the count, so start becomes 1.
                loop@ while (index >= 0 && index <= editable.length && remainingLeft >= 0) {
                    if (remainingLeft == 0) {
                        start = index
                        break
                    }

                    index--
                    if (index < 0) {
                        // Hitting the start of the text clamps to 0 unless it stopped in the
                        // middle of a pair.
                        if (sawLowSurrogate) {
                            start = -1
                        } else {
                            start = 0
                        }
                        break
                    }

                    val ch = editable[index]
                    if (sawLowSurrogate) {
                        if (Character.isHighSurrogate(ch)) {
                            remainingLeft--
                            sawLowSurrogate = false
                        } else {
                            start = -1
                            break@loop
                        }
                    } else if (Character.isSurrogate(ch)) {
                        // A high surrogate with no low one after it on the right is a broken pair,
                        // so the scan gives up.
                        if (!Character.isHighSurrogate(ch)) {
                            sawLowSurrogate = true
                        } else {
                            start = -1
                            break@loop
                        }
                    } else {
                        remainingLeft--
                    }
                }

                // Mirrors the left walk: a high surrogate must be followed by a low one, and the
                // end of the text clamps to the length unless a pair was left open.
                var remainingRight = rightChars.coerceAtLeast(0)
                var rightIndex = selectionEnd
                var sawHighSurrogate = false
                end = -1
                loop@ while (rightIndex >= 0 && rightIndex <= editable.length && remainingRight >= 0) {
                    if (remainingRight == 0) {
                        end = rightIndex
                        break
                    }
                    if (rightIndex >= editable.length) {
                        if (sawHighSurrogate) {
                            end = -1
                        } else {
                            end = rightIndex
                        }
                        break
                    }
                    val ch = editable[rightIndex]
                    if (sawHighSurrogate) {
                        if (Character.isLowSurrogate(ch)) {
                            rightIndex++
                            remainingRight--
                            sawHighSurrogate = false
                        } else {
                            end = -1
                            break@loop
                        }
                    } else if (Character.isSurrogate(ch)) {
                        if (!Character.isLowSurrogate(ch)) {
                            rightIndex++
                            sawHighSurrogate = true
                        } else {
                            end = -1
                            break@loop
                        }
                    } else {
                        rightIndex++
                        remainingRight--
                    }
                }

                // A broken pair on either side cancels the whole deletion.
                if (start == -1 || end == -1) {
                    return false
                }
            } else {
                // Code-unit mode only clamps the range, so cursor 2 with leftChars 5 gives start
                // 0.
                start = (selectionStart - leftChars).coerceAtLeast(0)
                end = (selectionEnd + rightChars).coerceAtMost(editable.length)
            }

            // getSpans returns the spans that overlap the range, which may reach past start and
            // end.
            val spans = editable.getSpans(start, end, EmojiSpan::class.java)
            if (spans == null || spans.isEmpty()) {
                return false
            }

            var replaceStart = start
            var replaceEnd = end
            // Grows the range to cover each span in full, so cursor range 4..5 with a span at 3..5
            // deletes 3..5 and leaves no partial emoji.
            for (span in spans) {
                val spanStart = editable.getSpanStart(span)
                val spanEnd = editable.getSpanEnd(span)
                replaceStart = replaceStart.coerceAtMost(spanStart)
                replaceEnd = replaceEnd.coerceAtLeast(spanEnd)
            }
            replaceStart = replaceStart.coerceAtLeast(0)
            replaceEnd = replaceEnd.coerceAtMost(editable.length)

            // The delete sits between begin and end so the editor sees one batched change.
            batchEditor.beginBatchEdit()
            editable.delete(replaceStart, replaceEnd)
            batchEditor.endBatchEdit()
            return true
        }
    }

    /**
     * For kind 3, numbers 0 and 1 map to rp constants and any other number to rp.UNKNOWN. Other
     * kinds use zw.a and fall back to zw.UNRECOGNIZED when it gives null.
     */
    override fun forNumber(number: Int): Any? = when (kind) {
        3 -> when (number) {
            0 -> rp.UNKNOWN
            1 -> rp.COLLECTED_BIDDING_SIGNAL
            else -> null
        } ?: rp.UNKNOWN
        else -> zw.a(number) ?: zw.UNRECOGNIZED
    }

    /**
     * A null provider means the default provider lookup; an unsupported algorithm throws
     * NoSuchAlgorithmException.
     */
    @Throws(NoSuchAlgorithmException::class)
    override fun createKeyPairGenerator(algorithm: String, provider: Provider?): Any = when (provider) {
        null -> KeyPairGenerator.getInstance(algorithm)
        else -> KeyPairGenerator.getInstance(algorithm, provider)
    }

    // touches the field definition and then always fails
    override fun apply(): Any = when (kind) {
        // Kind 5 reads the PPTC field; every other kind reads the V1 field.
        5 -> {
            FieldDef.PPTC_NUM_CUSTOM_PURPOSES
            throw NullPointerException()
        }
        else -> {
            FieldDef.V1_VENDOR_IS_RANGE_ENCODING
            throw NullPointerException()
        }
    }

    /**
     * Both branches return true, so kind makes no difference here.
     */
    override fun isEnabled(): Boolean = when (kind) {
        5 -> true
        else -> true
    }

    /**
     * Parse errors give null, but an empty document throws IllegalArgumentException, which is not
     * caught.
     */
    fun svgToPictureDrawable(inputStream: ByteArrayInputStream): PictureDrawable? {
        return try {
            val svg = SvgDocument.getFromInputStream(inputStream)
            val documentRoot: SvgContainer = svg.rootElement
                ?: throw IllegalArgumentException("SVG document is empty")
            val documentBounds = documentRoot.viewBox?.let {
                // RectF takes edges, so a viewBox with minX 10 and maxX 110 gives width 100.
                RectF(it.minX, it.minY, it.maxX(), it.maxY())
            }
            val width = when {
                documentBounds != null -> documentBounds.width()
                svg.rootElement != null -> svg.documentBox().width
                else -> throw IllegalArgumentException("SVG document is empty")
            }
            val height = when {
                documentBounds != null -> documentBounds.height()
                svg.rootElement != null -> svg.documentBox().height
                else -> throw IllegalArgumentException("SVG document is empty")
            }
            // With no viewBox and a positive size, a viewBox from the origin is set on the root
            // before rendering; a zero or negative size leaves the root unchanged.
            if (documentBounds == null && width > 0f && height > 0f) {
                val rootElement = svg.rootElement ?: throw IllegalArgumentException("SVG document is empty")
                rootElement.viewBox = SvgBox(0f, 0f, width, height)
            }
            PictureDrawable(svg.renderToPicture())
        } catch (e: SvgParseException) {
            null
        }
    }

    /**
     * Throws NameNotFoundException when the package manager does not know packageName.
     */
    @Throws(PackageManager.NameNotFoundException::class)
    fun getSignatures(packageManager: PackageManager, packageName: String): Array<Signature>? {
        @Suppress("DEPRECATION")
        return packageManager.getPackageInfo(packageName, 64).signatures
    }

    // named components get their factory wrapped
    fun rewriteComponents(registrar: ComponentRegistrar): List<ComponentDef<*>> {
        // map keeps the registrar's order; unnamed components come back as the same objects, and
        // named ones are rebuilt with every field copied except the factory.
        return registrar.components.map { component ->
            val registryName = component.name
            if (registryName != null) {
                ComponentDef(
                    registryName,
                    component.providedInterfaces,
                    component.dependencies,
                    component.instantiation,
                    component.type,
                    DispatchCallback(11, registryName, component),
                    component.publishedEvents,
                )
            } else {
                component
            }
        }
    }
}
