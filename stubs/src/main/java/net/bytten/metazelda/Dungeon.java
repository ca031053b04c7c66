// Stand-in for the metazelda library's dungeon: it holds the generated rooms by id; it is not the library's code.
package net.bytten.metazelda;

import java.util.Collection;
import java.util.Map;
import java.util.TreeMap;

import net.bytten.metazelda.util.Bounds;
import net.bytten.metazelda.util.Coords;

public class Dungeon implements IDungeon {
    private final Map<Integer, Room> rooms = new TreeMap<Integer, Room>();

    public void add(Room room) {
        rooms.put(room.id, room);
    }

    @Override
    public Collection<Room> getRooms() {
        return rooms.values();
    }

    @Override
    public Room get(int roomId) {
        return rooms.get(roomId);
    }

    @Override
    public int roomCount() {
        return rooms.size();
    }

    /**
     * Smallest x and y over every room cell; (0,0) for an empty dungeon.
     */
    @Override
    public Bounds getExtentBounds() {
        int left = Integer.MAX_VALUE;
        int top = Integer.MAX_VALUE;

        for (Room room : rooms.values()) {
            for (Coords c : room.getCoords()) {
                left = Math.min(left, c.x);
                top = Math.min(top, c.y);
            }
        }

        return rooms.isEmpty() ? new Bounds(0, 0) : new Bounds(left, top);
    }
}
