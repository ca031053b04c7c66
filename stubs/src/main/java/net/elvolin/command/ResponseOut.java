// Stand-in for the engine's response writer (Command.Response.out): DataOutputStream-style writes that declare no checked exception; it is not the engine's code.
package net.elvolin.command;

import java.io.DataOutputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.io.UncheckedIOException;

import org.json.JSONObject;

public class ResponseOut {
    private final DataOutputStream out;

    public ResponseOut(OutputStream out) {
        this.out = new DataOutputStream(out);
    }

    public void write(int b) {
        try { out.write(b); } catch (IOException e) { throw new UncheckedIOException(e); }
    }

    public void write(byte[] b) {
        try { out.write(b); } catch (IOException e) { throw new UncheckedIOException(e); }
    }

    public void writeBoolean(boolean v) {
        try { out.writeBoolean(v); } catch (IOException e) { throw new UncheckedIOException(e); }
    }

    public void writeShort(int v) {
        try { out.writeShort(v); } catch (IOException e) { throw new UncheckedIOException(e); }
    }

    public void writeInt(int v) {
        try { out.writeInt(v); } catch (IOException e) { throw new UncheckedIOException(e); }
    }

    public void writeLong(long v) {
        try { out.writeLong(v); } catch (IOException e) { throw new UncheckedIOException(e); }
    }

    public void writeDouble(double v) {
        try { out.writeDouble(v); } catch (IOException e) { throw new UncheckedIOException(e); }
    }

    public void writeUTF(String s) {
        try { out.writeUTF(s); } catch (IOException e) { throw new UncheckedIOException(e); }
    }

    public void writeJSONObject(JSONObject o) {
        writeUTF(o.toString());
    }
}
