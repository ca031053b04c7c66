// Stand-in for the engine's EnhancedDataOutputStream: a java.io.DataOutputStream; it is not the engine's code.
package net.elvolin.io;

import java.io.DataOutputStream;
import java.io.OutputStream;

public class EnhancedDataOutputStream extends DataOutputStream {
    public EnhancedDataOutputStream(OutputStream out) {
        super(out);
    }
}
