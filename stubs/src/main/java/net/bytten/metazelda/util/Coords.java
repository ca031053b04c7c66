// Stand-in for the metazelda library's Coords: a grid cell with real arithmetic; it is not the library's code.
package net.bytten.metazelda.util;

public class Coords {
    public int x;
    public int y;

    public Coords(int x, int y) {
        this.x = x;
        this.y = y;
    }

    public Coords subtract(Coords other) {
        return new Coords(x - other.x, y - other.y);
    }

    /**
     * Direction of a neighbouring cell; y grows southwards (the N gate lies above the room).
     * Null when other is not a direct neighbour along one axis.
     */
    public Direction getDirectionTo(Coords other) {
        int dx = other.x - x;
        int dy = other.y - y;

        if (dx == 0 && dy < 0) return Direction.N;
        if (dx > 0 && dy == 0) return Direction.E;
        if (dx == 0 && dy > 0) return Direction.S;
        if (dx < 0 && dy == 0) return Direction.W;

        return null;
    }

    @Override
    public boolean equals(Object o) {
        return o instanceof Coords && ((Coords) o).x == x && ((Coords) o).y == y;
    }

    @Override
    public int hashCode() {
        return 31 * x + y;
    }

    @Override
    public String toString() {
        return "(" + x + "," + y + ")";
    }
}
