// Stand-in for the metazelda library's Direction: four constants with codes N=0, E=1, S=2, W=3; it is not the library's code.
package net.bytten.metazelda.util;

public final class Direction {
    public static final Direction N = new Direction(0);
    public static final Direction E = new Direction(1);
    public static final Direction S = new Direction(2);
    public static final Direction W = new Direction(3);

    private static final Direction[] BY_CODE = { N, E, S, W };

    public final int code;

    private Direction(int code) {
        this.code = code;
    }

    /**
     * Null for a code outside 0..3.
     */
    public static Direction fromCode(int code) {
        return (code >= 0 && code < BY_CODE.length) ? BY_CODE[code] : null;
    }

    public static Direction oppositeDirection(Direction d) {
        return BY_CODE[(d.code + 2) % 4];
    }
}
