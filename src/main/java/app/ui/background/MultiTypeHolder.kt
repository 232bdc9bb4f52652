package app.ui.background

import android.content.Context
import android.net.ConnectivityManager
import android.net.NetworkCapabilities
import android.os.Handler
import android.view.GestureDetector
import app.ads.AdUnitConfig
import app.telbelix.adapters.PuzzleImages
import java.io.IOException
import org.json.JSONArray
import store.AssetHolder

/**
 * R8 merged several roles under this name. The app's: type 17 holds the game board's
 * GestureDetector, type 18 reads the level pack (loadDictionary; value is the level table), type 29
 * answers whether a network is up. The library roles are in src/unused/app/ui/background/.
 */
class MultiTypeHolder {
    @JvmField
    val type: Int

    @JvmField
    var value: Any? = null

    /**
     * Types 7, 11, 18 and 24 get their own container, and every other type gets a HashSet.
     */
    constructor(type: Int) {
        this.type = type
        value = when (type) {
            7 -> ArrayList<Any?>()
            11 -> JSONArray()
            18 -> AssetHolder()
            // Access order makes iteration start at the least recently used key. The initial
            // capacity of 0 defers allocation until the first insert.
            24 -> LinkedHashMap<Any?, Any?>(0, 0.75f, true)
            else -> HashSet<Any?>()
        }
    }

    // Leaves the value unset.
    constructor(type: Int, skipValue: Boolean) {
        this.type = type
    }

    constructor(context: Context, transmittableOut: GestureDetector.SimpleOnGestureListener?, compatImm: Handler?) {
        this.type = 17
        value = GestureDetector(context, transmittableOut, compatImm)
    }

    fun isNetworkAvailable(): Boolean {
        // A holder without a ConnectivityManager reports the network as available. This happens
        // when getConnectivityInstance found no service.
        val manager = this.value as ConnectivityManager? ?: return true
        val activeNetwork = manager.activeNetwork
        // Не активная сеть
        if (activeNetwork == null) return false
        val capabilities = manager.getNetworkCapabilities(activeNetwork)
        // Нет сетевых возможностей
        capabilities ?: return false
        // Есть сеть мобильной передачи
        // Есть сеть WiFi
        // Есть сеть Ethernet
        // Есть сеть Bluetooth
        return when {
            // Any one of these four transports counts as connected. A network with only other
            // transports returns false.
            capabilities.hasTransport(
                NetworkCapabilities.TRANSPORT_CELLULAR) -> true;
            capabilities.hasTransport(
                NetworkCapabilities.TRANSPORT_WIFI) -> true;
            capabilities.hasTransport(
                NetworkCapabilities.TRANSPORT_ETHERNET) -> true;
            capabilities.hasTransport(
                NetworkCapabilities.TRANSPORT_BLUETOOTH) -> true;
            else -> false
        }
    }

    // Reads a 14-byte header of little-endian sizes, then the name table, the entries and the records.
    @Throws(IOException::class)
    fun loadDictionary(context: Context, source: AdUnitConfig) {
        val header = ByteArray(14)
        source.readFully(header, 14)
        // 24-bit little-endian size from bytes 0..2. For example, 0x10, 0x27, 0x00 gives 10000.
        // The xor acts as an or because the shifted bytes never overlap.
        val bufferSize = (header[0].toInt() and 0xff) xor ((header[1].toInt() and 0xff) shl 8) xor ((header[2].toInt() and 0xff) shl 16)
        val namesLength = toUnsignedShort(header[3], header[4])
        val entriesLength = toUnsignedShort(header[5], header[6])
        val entryCount = toUnsignedShort(header[7], header[8])
        // The same 24-bit little-endian layout, taken from bytes 9..11.
        val recordsLength = ((header[10].toInt() and 0xff) shl 8) xor (header[9].toInt() and 0xff) xor ((header[11].toInt() and 0xff) shl 16)
        val recordCount = toUnsignedShort(header[12], header[13])
        // A zero size leaves value untouched, so the index keeps whatever it held before.
        if (bufferSize == 0) {
            return
        }
        val words = PuzzleImages()
        words.builder = StringBuilder(70)
        words.names = arrayOfNulls<String>(256)
        val buffer = ByteArray(bufferSize)
        words.buffer = buffer
        words.entriesLength = entriesLength
        // The same buffer is reused three times: names first, then entries, then text. Each later
        // read overwrites the previous contents, so the names must be copied into strings before
        // the next read. bufferSize has to cover the largest of namesLength, entriesLength and the
        // final textOffset.
        source.readFully(buffer, namesLength)
        // The first 256 bytes hold the lengths of the names that follow them
        var nameOffset = 256
        // Exactly 256 names are decoded. Byte i holds the length of name i, and the names follow
        // back to back from offset 256. For example, lengths 3 and 5 put name 0 at 256..258 and
        // name 1 at 259..263.
        for (index in 0 until 256) {
            val bytes = words.buffer
            val length = bytes[index].toInt() and 0xff
            words.names[index] = String(bytes, nameOffset, length, Charsets.UTF_8)
            nameOffset += length
        }
        source.readFully(words.buffer, words.entriesLength)
        words.offsets = IntArray(entryCount + 1)
        words.lengths = ByteArray(entryCount)
        words.fullLengths = ByteArray(entryCount)
        var position = 0
        var entry = 0
        var textOffset = 0
        while (true) {
            val limit = words.entriesLength
            if (position >= limit) {
                break
            }
            val bytes = words.buffer
            val next = position + 1
            // The low 7 bits of the first byte give the entry's own length, and the second byte is
            // added on top of that to reach the next text offset.
            val length = bytes[position].toInt() and 0x7f
            words.lengths[entry] = length.toByte()
            words.offsets[entry] = textOffset
            words.fullLengths[entry] = bytes[next]
            val afterPair = position + 2
            textOffset = textOffset + length + bytes[next]
            // An optional third byte without the high bit adds more text
            if (afterPair < limit && (bytes[afterPair].toInt() and 0x80) == 0) {
                position += 3
                textOffset += bytes[afterPair]
            } else {
                position = afterPair
            }
            entry++
        }
        words.offsets[entry] = textOffset
        // The entries have been fully parsed into offsets, lengths and fullLengths before this read overwrites the
        // buffer with their text.
        source.readFully(words.buffer, textOffset)
        // value must be the AssetHolder that the type 18 constructor creates.
        val index = value as AssetHolder
        index.main = words
        val records = ByteArray(recordsLength)
        index.data = records
        index.offsets = IntArray(recordCount + 1)
        source.readFully(records, recordsLength)
        var recordOffset = 0
        var record = 0
        while (recordOffset < recordsLength) {
            val count = index.data[recordOffset].toInt() and 0x3f
            index.offsets[record] = recordOffset
            // The record size is derived from the low 6 bits of its first byte: 10 + 2 * count +
            // ceil(count / 2). For example, count 3 gives 10 + 6 + 2 = 18 bytes. recordCount must
            // match the number of records walked, or offsets overflows.
            recordOffset += count * 2 + 10 + ((count + 1) shr 1)
            record++
        }
        index.offsets[recordCount] = recordsLength
    }

    companion object {
        @JvmField
        var connectivityInstance: MultiTypeHolder? = null

        @JvmStatic
        fun getConnectivityInstance(context: Context): MultiTypeHolder {
            if (MultiTypeHolder.connectivityInstance == null) {
                connectivityInstance = MultiTypeHolder(
                    29, false)
                connectivityInstance!!.value = null
                // value stays null if the system returns no service. isNetworkAvailable then
                // answers true.
                context.getSystemService(Context.CONNECTIVITY_SERVICE)
                    ?.let {
                        connectivityInstance!!.value = it as ConnectivityManager
                    }
            }
            return connectivityInstance!!
        }

        @JvmStatic
        fun toUnsignedShort(low: Byte, high: Byte): Int {
            // Little-endian: the bytes 0x34, 0x12 give 0x1234, which is 4660. The result always
            // lies in 0..65535.
            return (low.toInt() and 0xff) xor ((high.toInt() and 0xff) shl 8)
        }
    }
}
