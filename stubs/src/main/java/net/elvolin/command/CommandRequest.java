// Stand-in for the engine's CommandRequest: the connection a request came from and its bytes; it is not the engine's code.
package net.elvolin.command;

import net.elvolin.io.EnhancedDataInputStream;
import net.elvolin.net.Connection;

public class CommandRequest {
    private final Connection origin;
    private final EnhancedDataInputStream data;

    public CommandRequest(Connection origin, byte[] data) {
        this.origin = origin;
        this.data = new EnhancedDataInputStream(data);
    }

    public Connection getOrigin() {
        return origin;
    }

    public EnhancedDataInputStream getData() {
        return data;
    }
}
