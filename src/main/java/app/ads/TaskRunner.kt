package app.ads

import android.content.Context
import android.content.res.AssetManager
import android.os.Handler
import android.os.Looper
import android.util.Log
import android.webkit.WebSettings
import app.ui.background.MultiTypeHolder
import com.solmevel.telbelix.GlobalApp
import com.solmevel.telbelix.database.GameStateDatabase
import com.solmevel.telbelix.send_progress.ProgressPage
import com.yandex.mobile.ads.common.MobileAds
import config.ConfigLoadTask
import model.Thresholds
import input.DelayedKeyPress
import java.io.ByteArrayOutputStream
import java.io.IOException
import java.util.concurrent.LinkedBlockingQueue
import java.util.concurrent.ThreadPoolExecutor
import java.util.concurrent.TimeUnit
import androidx.room.RoomDatabase
import androidx.room.RoomSQLiteQuery
import kotlin.math.min
import config.AdConfigHolder
import network.HttpHolder
import okhttp3.MediaType.Companion.toMediaType
import okhttp3.Request
import okhttp3.RequestBody.Companion.toRequestBody
import progressdialog.LayoutUpdater
import progressdialog.ProgressCodec
import progressdialog.ProgressState
import session.SessionManager
import state.AppData
import settings.AdsSettings
import store.AssetHolder
import storage.LangRecord
import storage.LevelState
import storage.ProgressCallback
import tasks.Callback

/**
 * kind selects the action, and first and second are cast to the types that kind expects; a
 * mismatched pair throws ClassCastException. Kinds 1, 6, 7, 13 and 14 are the app's; the library
 * kinds R8 merged in are in src/unused/app/ads/TaskRunner.kt.
 */
class TaskRunner(
    @JvmField val kind: Int,
    @JvmField val first: Any?,
    @JvmField val second: Any?
) : Runnable {
    /**
     * Unknown kinds do nothing because the when has no else branch. Kinds 6, 7 and 14 query Room
     * after assertNotMainThread(), which throws on the main thread unless the database allows
     * main-thread queries, so the runner must be executed on a worker thread for them.
     */
    override fun run() {
        when (kind) {
            1 -> {
                val self = first as InterstitialProvider
                val context = second as Context
                // InitCallback receives both the provider and the context and is invoked by the
                // ads SDK once initialization finishes; this runnable returns immediately.
                MobileAds.initialize(context, InitCallback(0, self, context))
            }
            6 -> {
                var langRecord: LangRecord? = null
                val self = first as ProgressPage
                val db = second as GameStateDatabase
                // Builds the upload body in memory: five header bytes, six fixed bytes, the
                // language, list position, four settings words, then one record per level with
                // progress.
                val config = self.settings
                val out = ByteArrayOutputStream()
                val header = ProgressCodec.headerBytes
                for (i in 0 until 5) out.write(header[i].toInt())
                out.write(2)
                out.write(1)
                out.write(3)
                out.write(2)
                out.write(3)
                out.write(1)

                val langDao = db.getLangDao()
                val langQuery = RoomSQLiteQuery.acquire("SELECT * from lang_v1 LIMIT 1", 0)
                val langDb: RoomDatabase = langDao.database
                langDb.assertNotMainThread()
                val langCursor = langDb.query(langQuery)
                try {
                    val langColumn = langCursor.getColumnIndexOrThrow("preferredLang")
                    if (langCursor.moveToFirst()) {
                        val preferred = if (langCursor.isNull(langColumn)) null else langCursor.getString(langColumn)
                        langRecord = LangRecord(preferred)
                    }
                } finally {
                    langCursor.close()
                    langQuery.release()
                }
                // No row, a null column or an empty string all send "KEEP", which the response
                // handler in kind 7 treats as no language change.
                var lang = langRecord?.preferredLang ?: ""
                if (lang.isEmpty()) lang = "KEEP"
                // If UTF-8 encoding throws, the platform default charset is used instead.
                val langBytes = try { lang.toByteArray(Charsets.UTF_8) } catch (e: Exception) { lang.toByteArray() }
                // The byte count goes in a single length byte ahead of the raw bytes.
                out.write(langBytes.size)
                for (b in langBytes) out.write(b.toInt())

                var listPosition = config.listPosition
                // A stored value of -1234567 is sent as 0.
                if (listPosition == -1234567) listPosition = 0
                // Magnitude in 15 bits, sign in the top bit of the second byte
                val positionAbs = min(16000, Math.abs(listPosition))
                // Example: -300 clamps to 300 = 0x12C, written as 0x2C then 0x01 or 0x80 = 0x81;
                // type 2 in kind 7 decodes the same pair back to -300.
                out.write(positionAbs and 0xFF)
                val positionHigh = positionAbs shr 8
                out.write((if (listPosition < 0) positionHigh or 0x80 else positionHigh) and 0xFF)

                // The float settings are sent as raw IEEE bits via toBits(), in the order
                // statGames, min, max, total that type 3 in kind 7 reads back.
                ProgressCodec.writeInt(out, config.statGames)
                ProgressCodec.writeInt(out, config.minFillPercent.toBits())
                ProgressCodec.writeInt(out, config.maxFillPercent.toBits())
                ProgressCodec.writeInt(out, config.totalFillPercent.toBits())

                val gameDao = db.getGameDao()
                // Ascending levelId order matters: the gap logic below only writes forward runs,
                // and each record advances expected to id + 1.
                val stateQuery = RoomSQLiteQuery.acquire("SELECT * FROM game_state_v1 ORDER BY levelId", 0)
                val stateDb: RoomDatabase = gameDao.database
                stateDb.assertNotMainThread()
                val stateCursor = stateDb.query(stateQuery)
                val states = try {
                    val idColumn = stateCursor.getColumnIndexOrThrow("levelId")
                    val questionColumn = stateCursor.getColumnIndexOrThrow("questionMask")
                    val lowColumn = stateCursor.getColumnIndexOrThrow("lowCellMask")
                    val highColumn = stateCursor.getColumnIndexOrThrow("highCellMask")
                    val fillColumn = stateCursor.getColumnIndexOrThrow("fillPart")
                    val list = ArrayList<LevelState>(stateCursor.count)
                    while (stateCursor.moveToNext()) {
                        list.add(
                            LevelState(
                                stateCursor.getInt(idColumn),
                                stateCursor.getLong(questionColumn),
                                stateCursor.getLong(lowColumn),
                                stateCursor.getLong(highColumn),
                                stateCursor.getShort(fillColumn).toByte()
                            )
                        )
                    }
                    list
                } finally {
                    stateCursor.close()
                    stateQuery.release()
                }

                var expected = 0
                for (st in states) {
                    val fill = st.progressCount
                    val id = st.levelId
                    // Levels without any progress are skipped
                    if (fill.toInt() == 0 && (st.bits and 0xFFFFFL) == 0L && st.markedBits0 == 0L && st.markedBits1 == 0L) continue

                    // Runs are written only when id is ahead of expected by at most 10000; a
                    // larger jump writes no run at all.
                    if (expected < id && (id - 1) <= expected + 10000) {
                        // Skipped level ids are written as runs of at most 120
                        while (expected <= id - 1) {
                            // gap is id - expected, and each run is capped at 120, which keeps its
                            // top bit clear so a reader can tell runs from records (0x80 or 0xC0).
                            // Example: expected 0, id 250 writes 120, 120, 10 and leaves expected
                            // at 250.
                            val gap = (id - 1) - expected + 1
                            var run = if (gap > 127) 127 else gap.toInt()
                            if (run > 120) run = 120
                            out.write(run)
                            expected += run
                        }
                    }

                    val binary = st.solvedBits()
                    // When progressCount exceeds the threshold table size, the single byte 0xC0
                    // replaces the three mask bytes.
                    if (st.progressCount > Thresholds.levels.size) {
                        out.write(0xC0)
                    } else {
                        // First byte has the top bit set and carries bits 16-20 of the question mask
                        val bHi = ((binary ushr 16) and 0x1F.toLong()) or 0x80L
                        out.write(bHi.toInt())
                        // Example: binary 0x1ABCD is written as 0x81, 0xCD, 0xAB; only bits 0 to
                        // 20 are carried.
                        out.write((binary and 0xFF.toLong()).toInt())
                        out.write(((binary ushr 8) and 0xFF.toLong()).toInt())
                    }

                    val cLow = st.markedBits0
                    val dVal = st.markedBits1

                    // Low 56 bits of the low cell mask, little endian
                    for (i in 0 until 7) out.write(((cLow ushr (i * 8)) and 0xFF.toLong()).toInt())

                    // Only the low byte of markedBits1 is written here; its next bits share the
                    // following byte.
                    out.write((dVal and 0xFF.toLong()).toInt())

                    val dHighBits = (cLow ushr 56) and 0xF
                    // The high nibble holds bits 56 to 59 of markedBits0 and the low bits come
                    // from markedBits1 shifted down by 8, masked to one byte. Example: nibble 0x5
                    // and markedBits1 0x0312 give 0x12 then 0x53. Each record is therefore 10
                    // bytes (after 0xC0) or 12 bytes.
                    val dFirst8 = ((dHighBits.toInt() shl 4).toLong() or (dVal ushr 8)) and 0xFF
                    out.write(dFirst8.toInt())
                    // The next stored level with id + 1 needs no run before its record.
                    expected = id + 1
                }

                val bytes = out.toByteArray()
                val requestBuilder = Request.Builder()
                requestBuilder.addHeader("Content-type", "application/octet-stream")
                requestBuilder.url(HttpHolder.serverUrl)
                val mediaType = "application/octet-stream".toMediaType()
                requestBuilder.post(bytes.toRequestBody(mediaType, 0, bytes.size))
                val req = requestBuilder.build()
                // enqueue returns at once; the server reply is handled later on an OkHttp thread
                // by ProgressCallback(9, self).
                HttpHolder.client.newCall(req).enqueue(ProgressCallback(9, self))
            }
            7 -> {
                val self = first as ProgressPage
                val clearDb = second as Boolean
                val data = self.response
                val db = self.appData
                val config = self.settings

                // data[2] holds the field count, clamped to the bytes left after index 3. Example:
                // size 10 and data[2] = 20 gives 7; a response of 2 bytes or fewer gives no
                // fields. Bytes 0 and 1 are not read.
                val fieldCount = if (data.size > 2) min(data[2].toInt() and 0xFF, data.size - 3) else 0

                val reqTypes = IntArray(fieldCount)

                var po = 3
                for (i in 0 until fieldCount) {
                    // Each field type is one signed byte, read before any field data.
                    reqTypes[i] = data[po++].toInt()
                }

                // Read String: [Len:1] [Data]
                var lang = "KEEP"
                if (po < data.size) {
                    // The language length is clamped to the remaining bytes, so a short response
                    // yields a shorter string instead of an exception.
                    val langLen = min(data[po++].toInt() and 0xFF, data.size - po)
                    try { lang = String(data, po, langLen, Charsets.UTF_8) } catch (e: Exception) {}
                    po += langLen
                }

                // Only a non-empty language other than KEEP and RU reloads level data; RU leaves
                // levels, stored states and the saved language untouched.
                if (lang != "KEEP" && lang.isNotEmpty()) {
                    if (lang != "RU") {
                        val levels = AdConfigHolder(self.getAssets())
                        try {
                            // The level table is read from the shades.bin asset; on IOException
                            // only a log entry is written and the new holder is still installed.
                            val stream = (levels.data as AssetManager).open("shades.bin")
                            val source = AdUnitConfig(5)
                            source.input = stream
                            source.position = 0
                            (levels.loader as MultiTypeHolder).loadDictionary(self, source)
                        } catch (e: IOException) {
                            Log.e("AssetsDB", "Telbelix cannot load")
                        }
                        db.levels = levels
                        // The game state table is cleared after a language switch.
                        db.database.getGameDao().clear()
                        val levelStates = db.levelStates
                        val size = levels.size()
                        val current = levelStates.data
                        // The in-memory state array is resized to the new level count or
                        // null-filled, so no state from the previous levels survives and the merge
                        // below has nothing to OR in.
                        if (current.size != size) {
                            levelStates.data = arrayOfNulls<LevelState>(size)
                        } else {
                            current.fill(null)
                        }
                        val editor = config.editor
                        // apply() stores LANG_VARIANT asynchronously; the language row in Room is
                        // written separately below.
                        editor.putString("LANG_VARIANT", lang)
                        editor.apply()
                        val langDao = db.database.getLangDao()
                        val record = LangRecord(lang)
                        val langDb: RoomDatabase = langDao.database
                        langDb.assertNotMainThread()
                        langDb.beginTransaction()
                        try {
                            langDao.insert(record)
                            // setTransactionSuccessful() is reached only if the insert did not
                            // throw; endTransaction() always runs.
                            langDb.setTransactionSuccessful()
                        } finally {
                            langDb.endTransaction()
                        }
                    }
                }

                for (i in 0 until fieldCount) {
                    var type = reqTypes[i]
                    // This field reads level records until the end of the response, so any field
                    // listed after it finds no bytes left; types 2 and 3 then break out of the
                    // field loop.
                    if (type == 1) { // Game State (Binary Delta)
                        val levels = db.levels
                        val pages = db.levelStates.data
                        val database: RoomDatabase = db.database
                        val statement = database.compileStatement(
                            "INSERT OR REPLACE INTO `game_state_v1` (`levelId`,`questionMask`,`lowCellMask`,`highCellMask`,`fillPart`) VALUES (?,?,?,?,?)"
                        )
                        database.beginTransaction()
                        var currentId = 0
                        // Records are stored only for ids that exist both in the level table and
                        // in the in-memory state array.
                        val count = min(levels.size(), pages.size)
                        val s = ProgressState()

                        try {
                        while (po < data.size) {
                            val header = data[po].toInt() and 0xFF
                            if ((header and 0x80) == 0) {
                                // Run of skipped level ids
                                currentId += header
                                po++
                            } else {
                                if (currentId < count) {
                                    val table = (levels.loader as MultiTypeHolder).value as AssetHolder
                                    // The record length comes from the low 6 bits of this level's
                                    // first byte in the asset table; readLevelRecord returns the
                                    // position after the record.
                                    val len = table.data[table.offsets[currentId]].toInt() and 0x3F
                                    po = ProgressCodec.readLevelRecord(s, len, data, po)

                                    val existing = pages[currentId]
                                    if (existing != null) {
                                        // Server bits are ORed with local ones, so progress
                                        // already saved on the device is never cleared by a
                                        // download.
                                        s.questionMask = s.questionMask or existing.solvedBits()
                                        s.lowCellMask = s.lowCellMask or existing.markedBits0
                                        s.highCellMask = s.highCellMask or existing.markedBits1
                                    }

                                    // The question mask is cut to len bits (len 5 keeps mask
                                    // 0x1F), then bit 24 is carried over from the local state
                                    // because the cut would otherwise drop it.
                                    s.questionMask = s.questionMask and ((1L shl len) - 1)
                                    if (existing != null) s.questionMask = s.questionMask or (existing.bits and 0x1000000L)

                                    // fillPart is recomputed from the merged masks instead of
                                    // being read from the record.
                                    s.fillPart = LevelState.countBits(s.questionMask, s.lowCellMask, s.highCellMask, len).toLong()

                                    try {
                                        statement.bindLong(1, currentId.toLong())
                                        statement.bindLong(2, s.questionMask)
                                        statement.bindLong(3, s.lowCellMask)
                                        statement.bindLong(4, s.highCellMask)
                                        statement.bindLong(5, s.fillPart)
                                        // INSERT OR REPLACE keyed by levelId overwrites an
                                        // existing row; a failing row is dropped, and
                                        // clearBindings() resets the statement for the next level.
                                        statement.executeInsert()
                                    } catch (ignored: Exception) {
                                    } finally {
                                        statement.clearBindings()
                                    }
                                } else {
                                    // Skip data
                                    po = ProgressCodec.readLevelRecord(s, 16, data, po)
                                }

                                // Every record, stored or skipped, advances currentId by one,
                                // matching kind 6 setting expected to id + 1.
                                currentId++
                            }
                        }
                        } catch (e: IndexOutOfBoundsException) {
                            // A truncated record ends parsing; rows already inserted are still
                            // committed below.
                            po = data.size
                        }
                        database.setTransactionSuccessful()
                        database.endTransaction()
                    } else if (type == 2) { // List position (Short)
                        // Fewer than two bytes left stops reading all remaining fields.
                        if (po + 2 > data.size) break
                        val lastLevel = db.levels.size() - 1
                        val low = (data[po++].toInt() and 0xFF)
                        val high = (data[po++].toInt())

                        var sign = 1
                        var highBits = high and 0xFF
                        if ((highBits and 0x80) != 0) {
                            sign = -1
                            highBits = highBits xor 0x80
                        }
                        val magnitude = (highBits shl 8) + low
                        // Decoding mirrors kind 6: 0x2C, 0x81 gives sign -1 and magnitude 300, so
                        // -300; the value is clamped from above to the last level index only, then
                        // applied on the UI thread.
                        val listPosition = min(lastLevel, magnitude * sign)
                        self.runOnUiThread(DelayedKeyPress(listPosition, 1, config))
                    } else if (type == 3) { // Settings (Float)
                        // Sixteen big-endian bytes give four 32-bit words; bytes 00 00 00 07
                        // decode to 7.
                        if (po + 16 > data.size) break
                        val statGames = ((data[po++].toInt() and 0xFF) shl 24) +
                                ((data[po++].toInt() and 0xFF) shl 16) +
                                ((data[po++].toInt() and 0xFF) shl 8) +
                                (data[po++].toInt() and 0xFF)
                        val minFillPercent = Float.fromBits(((data[po++].toInt() and 0xFF) shl 24) +
                                ((data[po++].toInt() and 0xFF) shl 16) +
                                ((data[po++].toInt() and 0xFF) shl 8) +
                                (data[po++].toInt() and 0xFF))
                        val maxFillPercent = Float.fromBits(((data[po++].toInt() and 0xFF) shl 24) +
                                ((data[po++].toInt() and 0xFF) shl 16) +
                                ((data[po++].toInt() and 0xFF) shl 8) +
                                (data[po++].toInt() and 0xFF))
                        val totalFillPercent = Float.fromBits(((data[po++].toInt() and 0xFF) shl 24) +
                                ((data[po++].toInt() and 0xFF) shl 16) +
                                ((data[po++].toInt() and 0xFF) shl 8) +
                                (data[po++].toInt() and 0xFF))
                        // Without clearDb the bytes are consumed but the settings are not applied.
                        if (clearDb) {
                            self.runOnUiThread(LayoutUpdater(config, statGames, minFillPercent, maxFillPercent, totalFillPercent))
                        }
                    }
                }
                // Reached after every field or after a break, so finish() and the UI callback run
                // even when the response is short.
                db.levelStates.finish()
                self.runOnUiThread(Callback(14, self))
            }
            13 -> {
                val self = first as AppData
                val app = second as GlobalApp
                self.handler = Handler(Looper.getMainLooper())
                // With zero core threads and an unbounded queue, at most one worker runs queued
                // tasks in order and exits after ten idle minutes; ConfigLoadTask receives the
                // executor so it can queue further work on it.
                val throttle = ThreadPoolExecutor(0, 1, 10, TimeUnit.MINUTES, LinkedBlockingQueue<Runnable>())
                val config = AdsSettings.get(app)
                // The session singleton is created under the class lock, so concurrent callers
                // share one instance.
                val session = synchronized(SessionManager::class.java) {
                    if (SessionManager.instance == null) {
                        SessionManager.instance = SessionManager(app, config)
                    }
                    SessionManager.instance!!
                }
                // A negative startTime means it has not been set; once set it is kept.
                if (session.startTime < 0) session.startTime = System.currentTimeMillis()
                session.attach(app)

                val editor = config.editor
                editor.putString("VERSION_LABEL", "16_")
                editor.apply()

                throttle.execute(ConfigLoadTask(app, self, config, throttle))
                try {
                    // The returned user agent is discarded and any exception is ignored.
                    WebSettings.getDefaultUserAgent(app)
                } catch (ignored: Exception) {
                }
                val handler = self.handler
                // An existing scheduler is kept; a new one is given the main-thread handler
                // created above.
                if (AdScheduler.instance == null) {
                    AdScheduler.instance = AdScheduler(app, config, handler)
                }
                // ready is set under the monitor of self, so code that synchronizes on the same
                // object sees the update.
                synchronized(self) {
                    self.ready = true
                }
                self.refresh()
                // Callback(28) runs on the main thread 500 ms after setup.
                self.handler.postDelayed(Callback(28, self), 500)
            }
            14 -> {
                val self = first as GameStateDatabase
                val state = second as LevelState
                val gameDao = self.getGameDao()
                val database: RoomDatabase = gameDao.database
                database.assertNotMainThread()
                // Stores one level state; this must run off the main thread because of the
                // assertion above.
                database.beginTransaction()
                try {
                    gameDao.insert(state)
                    // setTransactionSuccessful() is reached only if the insert did not throw;
                    // endTransaction() always runs.
                    database.setTransactionSuccessful()
                } finally {
                    database.endTransaction()
                }
            }
        }
    }
}
