// Stand-in for the metazelda library's room precondition: it holds the key level; it is not the library's code.
package net.bytten.metazelda;

public class Precond {
    private int keyLevel;

    public Precond(int keyLevel) {
        this.keyLevel = keyLevel;
    }

    public int getKeyLevel() {
        return keyLevel;
    }
}
