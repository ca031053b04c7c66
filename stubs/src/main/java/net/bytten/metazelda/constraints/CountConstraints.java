// Stand-in for the metazelda library's CountConstraints: it holds the room, key and switch limits; it is not the library's code.
package net.bytten.metazelda.constraints;

import net.bytten.metazelda.util.Coords;

public class CountConstraints {
    protected int maxSpaces;
    protected int maxKeys;
    protected int maxSwitches;

    public CountConstraints(int maxSpaces, int maxKeys, int maxSwitches) {
        this.maxSpaces = maxSpaces;
        this.maxKeys = maxKeys;
        this.maxSwitches = maxSwitches;
    }

    /**
     * Every cell is allowed unless a subclass narrows the grid.
     */
    protected boolean validRoomCoords(Coords c) {
        return true;
    }

    /**
     * The generator's one view of the protected limits (it lives in another package): true when
     * c is a valid room cell and a dungeon of that many spaces, keys and switches fits.
     */
    public boolean allows(Coords c, int spaces, int keys, int switches) {
        return validRoomCoords(c) && spaces <= maxSpaces && keys <= maxKeys && switches <= maxSwitches;
    }
}
