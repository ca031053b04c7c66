// Stand-in for the engine's ToBinary: an object that writes itself as bytes; it is not the engine's code.
package net.elvolin.io;

public interface ToBinary {
    byte[] toBytes();
}
