// Stand-in for the metazelda library's Edge: it holds the target room id and the lock symbol (null when open); it is not the library's code.
package net.bytten.metazelda;

public class Edge {
    private final int targetRoomId;
    private final Symbol symbol;

    public Edge(int targetRoomId, Symbol symbol) {
        this.targetRoomId = targetRoomId;
        this.symbol = symbol;
    }

    public int getTargetRoomId() {
        return targetRoomId;
    }

    public Symbol getSymbol() {
        return symbol;
    }

    public boolean hasSymbol() {
        return symbol != null;
    }
}
