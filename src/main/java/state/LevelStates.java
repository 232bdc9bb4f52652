/*
 * Per-level saved state indexed by id: finish rebuilds it from the database, and getLevelState
 * fills gaps on demand.
 */
package state;

import java.util.Arrays;

import storage.LevelState;

/** Saved progress of every level of the pack: data[levelId], null while a level has no row. */
public final class LevelStates {
    public final AppData owner;
    public LevelState[] data = new LevelState[0];

    public LevelStates(AppData owner) {
        this.owner = owner;
    }

    public int getCount() {
        return data.length;
    }

    /** The level's progress; a level without a row gets a fresh one, kept here. */
    public LevelState getLevelState(int levelId) {
        // levelId must be below getCount(). Before finish the array is empty, so any id throws.
        if (data[levelId] == null) data[levelId] = new LevelState(levelId);
        return data[levelId];
    }

    /** Reads game_state_v1 again, for the level pack in force (its levels field gets the array). */
    public void finish() {
        int size = owner.levels.size();
        // When the pack size is unchanged, the old array is reused after it is cleared.
        LevelState[] states = data.length == size ? data : new LevelState[size];
        Arrays.fill(states, null);
        for (LevelState row : owner.database.getGameDao().getAll()) {
            // Rows with ids outside the pack are dropped, and a repeated id keeps the later row.
            if (row.levelId >= 0 && row.levelId < size) states[row.levelId] = row;
        }
        data = states;
        // The pack shares this array, so rows that getLevelState creates later show up there too.
        owner.levels.levels = states;
    }
}
