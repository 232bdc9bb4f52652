/*
 * Room runs each instance for its start-to-end version step, and migrate picks its SQL by kind.
 * Any kind other than 7 or 8 changes nothing.
 */
package migration;

import androidx.annotation.NonNull;
import androidx.room.migration.Migration;
import androidx.sqlite.db.SupportSQLiteDatabase;

/**
 * Schema steps of GameStateDatabase: kind 7 (1 to 2) adds the language table lang_v1, kind 8
 * (2 to 3) adds the progress step fillPart to game_state_v1.
 */
public final class VersionMigration extends Migration {
    public final int kind;

    public VersionMigration(int startVersion, int endVersion, int kind) {
        super(startVersion, endVersion);
        this.kind = kind;
    }

    @Override
    public void migrate(@NonNull SupportSQLiteDatabase db) {
        if (kind == 7) {
            // IF NOT EXISTS lets this step run again over a table that is already there.
            db.execSQL("CREATE TABLE IF NOT EXISTS `lang_v1` (`id` INTEGER NOT NULL, `preferredLang` TEXT, PRIMARY KEY(`id`))");
        } else if (kind == 8) {
            // SQLite adds a NOT NULL column only with a non-null default, so existing rows get 0.
            db.execSQL("ALTER TABLE `game_state_v1` ADD COLUMN `fillPart` INTEGER NOT NULL DEFAULT 0");
        }
    }
}
