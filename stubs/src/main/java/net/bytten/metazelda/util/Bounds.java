// Stand-in for the metazelda library's extent bounds: it holds the top-left corner of the room grid; it is not the library's code.
package net.bytten.metazelda.util;

public class Bounds {
    public int left;
    public int top;

    public Bounds(int left, int top) {
        this.left = left;
        this.top = top;
    }
}
