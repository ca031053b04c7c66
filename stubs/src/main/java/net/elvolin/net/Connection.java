// Stand-in for the engine's connection to a client (also a request's origin): it keeps a copy of every message it was sent; it is not the engine's code.
package net.elvolin.net;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import net.elvolin.state.Account;

public class Connection {
    /** Every message sent to this connection, in order. */
    public final List<byte[]> messages = new ArrayList<byte[]>();

    private final Account account;

    public Connection(Account account) {
        this.account = account;
    }

    public Account getAccount() {
        return account;
    }

    public Connection getConnection() {
        return this;
    }

    public void sendMessage(byte[] msg) {
        sendMessage(msg, 0, msg.length);
    }

    public void sendMessage(byte[] msg, int offset, int length) {
        messages.add(Arrays.copyOfRange(msg, offset, offset + length));
    }
}
