// Stand-in for the metazelda library's Symbol: a key value compared by equals; it is not the library's code.
package net.bytten.metazelda;

public class Symbol {
    private final int value;

    public Symbol(int value) {
        this.value = value;
    }

    @Override
    public boolean equals(Object o) {
        return o instanceof Symbol && ((Symbol) o).value == value;
    }

    @Override
    public int hashCode() {
        return value;
    }

    /**
     * Keys print as letters: 0 is "A", 1 is "B".
     */
    @Override
    public String toString() {
        return String.valueOf((char) ('A' + value));
    }
}
