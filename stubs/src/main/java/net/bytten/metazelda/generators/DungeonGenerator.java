// Stand-in for the metazelda library's DungeonGenerator: it holds the seed and options and returns the dungeon it built; it is not the library's code.
package net.bytten.metazelda.generators;

import net.bytten.metazelda.Dungeon;
import net.bytten.metazelda.IDungeon;
import net.bytten.metazelda.constraints.CountConstraints;

public class DungeonGenerator {
    private final long seed;
    private final CountConstraints constraints;
    private boolean generateGoal;
    private boolean bossRoomLocked;
    private IDungeon dungeon;

    public DungeonGenerator(long seed, CountConstraints constraints) {
        this.seed = seed;
        this.constraints = constraints;
    }

    public void setGenerateGoal(boolean b) {
        this.generateGoal = b;
    }

    public void setBossRoomLocked(boolean b) {
        this.bossRoomLocked = b;
    }

    /**
     * Placeholder: builds an empty dungeon (room generation is written later).
     */
    public void generate() {
        dungeon = new Dungeon();
    }

    public IDungeon getDungeon() {
        return dungeon;
    }
}
