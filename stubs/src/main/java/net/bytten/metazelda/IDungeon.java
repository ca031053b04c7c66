// Stand-in for the metazelda library's IDungeon: the room graph a generator returns; it is not the library's code.
package net.bytten.metazelda;

import java.util.Collection;

import net.bytten.metazelda.util.Bounds;

public interface IDungeon {
    Collection<Room> getRooms();

    Room get(int roomId);

    int roomCount();

    Bounds getExtentBounds();
}
