/*
 * A Room entity that keeps the pack's preferred language in a single row. The constructor never
 * sets id, so id keeps Java's default of 0.
 */
package storage;

import androidx.room.Entity;
import androidx.room.PrimaryKey;

/** The level pack's language, the one row of lang_v1 (id 0). */
@Entity(tableName = "lang_v1")
public class LangRecord {
    @PrimaryKey
    public int id;
    public String preferredLang;

    public LangRecord(String preferredLang) {
        this.preferredLang = preferredLang;
    }
}
