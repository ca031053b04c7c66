package net.elvolin.server.worldgen.procedural.room;

/**
 * An unordered pair of room ids: EdgeId(a,b) equals EdgeId(b,a), so each connection gets one gate.
 */
public final class EdgeId {
    private final int low;
    private final int high;

    public EdgeId(int roomId, int targetRoomId) {
        this.low = Math.min(roomId, targetRoomId);
        this.high = Math.max(roomId, targetRoomId);
    }

    @Override
    public boolean equals(Object o) {
        return o instanceof EdgeId && ((EdgeId) o).low == low && ((EdgeId) o).high == high;
    }

    @Override
    public int hashCode() {
        return 31 * low + high;
    }
}
