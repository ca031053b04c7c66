// Stand-in for the engine's EnhancedDataInputStream: big-endian reads over a byte array that declare no checked exception; it is not the engine's code.
package net.elvolin.io;

public class EnhancedDataInputStream {
    private final byte[] data;
    private int position;

    public EnhancedDataInputStream(byte[] data) {
        this.data = data;
    }

    /**
     * Returns the next byte as 0-255, or -1 at the end.
     */
    public int read() {
        return position < data.length ? data[position++] & 0xff : -1;
    }

    public byte readByte() {
        if (position >= data.length) {
            throw new IllegalStateException("end of request data");
        }

        return data[position++];
    }

    public short readShort() {
        return (short)(((readByte() & 0xff) << 8) | (readByte() & 0xff));
    }
}
