// Stand-in for the engine's ObjectToByteArray: a DataOutputStream over its own byte buffer; it is not the engine's code.
package net.elvolin.io;

import java.io.ByteArrayOutputStream;
import java.io.DataOutputStream;

public class ObjectToByteArray extends DataOutputStream {
    public ObjectToByteArray() {
        super(new ByteArrayOutputStream());
    }

    public byte[] toBytes() {
        return ((ByteArrayOutputStream)out).toByteArray();
    }
}
