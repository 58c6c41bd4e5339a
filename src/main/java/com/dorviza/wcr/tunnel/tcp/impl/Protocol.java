package com.dorviza.wcr.tunnel.tcp.impl;

import com.dorviza.wcr.tunnel.tcp.api.BindingSettings;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.IOException;
import java.io.UncheckedIOException;
import java.util.ArrayList;
import java.util.List;

/**
 * The frames a tunnel and its client exchange, and their encoding: one type byte and the fields
 * of each frame in turn. Connection ids are made by the side that accepted the connection: this
 * server's are negative, the client's positive.
 */
public final class Protocol {

    /** The one tunnel protocol version this server speaks. */
    public static final long VERSION = 1L;

    private Protocol() {
    }

    /**
     * True when a client speaking the versions from minVersion to version can talk to this server.
     */
    public static boolean testVersion(long version, long minVersion) {
        return minVersion <= VERSION && VERSION <= version;
    }

    public sealed interface Frame permits Bind, Bound, Refused, Connect, Payload, Close {
    }

    /**
     * Client to server: bind a port. serverAddress is where an upstream binding listens or where a
     * downstream one connects to; clientAddress is the other end, at the client.
     */
    public record Bind(int binding, String name, boolean downStream, String serverAddress, String clientAddress)
            implements Frame, BindingSettings {
    }

    /** Server to client: the binding is made; serverAddress is the address it listens on or reaches. */
    public record Bound(int binding, String serverAddress) implements Frame {
    }

    /** Server to client: the binding was not made. */
    public record Refused(int binding, String message) implements Frame {
    }

    /** Either way: a connection was accepted on the binding. */
    public record Connect(long connection, int binding) implements Frame {
    }

    /** Either way: bytes of a connection. */
    public record Payload(long connection, byte[] bytes) implements Frame {
    }

    /** Either way: the connection has ended. */
    public record Close(long connection) implements Frame {
    }

    private static final byte BIND = 1, BOUND = 2, REFUSED = 3, CONNECT = 4, PAYLOAD = 5, CLOSE = 6;

    public static byte[] encode(List<? extends Frame> frames) {
        ByteArrayOutputStream bytes = new ByteArrayOutputStream();
        DataOutputStream out = new DataOutputStream(bytes);
        try {
            for (Frame frame : frames) {
                switch (frame) {
                    case Bind b -> {
                        out.writeByte(BIND);
                        out.writeInt(b.binding());
                        out.writeUTF(b.name());
                        out.writeBoolean(b.downStream());
                        out.writeUTF(b.serverAddress());
                        out.writeUTF(b.clientAddress());
                    }
                    case Bound b -> {
                        out.writeByte(BOUND);
                        out.writeInt(b.binding());
                        out.writeUTF(b.serverAddress());
                    }
                    case Refused r -> {
                        out.writeByte(REFUSED);
                        out.writeInt(r.binding());
                        out.writeUTF(r.message());
                    }
                    case Connect c -> {
                        out.writeByte(CONNECT);
                        out.writeLong(c.connection());
                        out.writeInt(c.binding());
                    }
                    case Payload p -> {
                        out.writeByte(PAYLOAD);
                        out.writeLong(p.connection());
                        out.writeInt(p.bytes().length);
                        out.write(p.bytes());
                    }
                    case Close c -> {
                        out.writeByte(CLOSE);
                        out.writeLong(c.connection());
                    }
                }
            }
        } catch (IOException e) {
            // a ByteArrayOutputStream does not fail
            throw new UncheckedIOException(e);
        }
        return bytes.toByteArray();
    }

    public static List<Frame> decode(byte[] data) throws IOException {
        DataInputStream in = new DataInputStream(new ByteArrayInputStream(data));
        List<Frame> frames = new ArrayList<>();
        while (in.available() > 0) {
            byte type = in.readByte();
            switch (type) {
                case BIND -> frames.add(new Bind(in.readInt(), in.readUTF(), in.readBoolean(), in.readUTF(), in.readUTF()));
                case BOUND -> frames.add(new Bound(in.readInt(), in.readUTF()));
                case REFUSED -> frames.add(new Refused(in.readInt(), in.readUTF()));
                case CONNECT -> frames.add(new Connect(in.readLong(), in.readInt()));
                case PAYLOAD -> {
                    long connection = in.readLong();
                    int length = in.readInt();
                    if (length < 0 || length > in.available()) {
                        throw new IOException("bad payload length " + length);
                    }
                    byte[] bytes = new byte[length];
                    in.readFully(bytes);
                    frames.add(new Payload(connection, bytes));
                }
                case CLOSE -> frames.add(new Close(in.readLong()));
                default -> throw new IOException("unknown frame type " + type);
            }
        }
        return frames;
    }
}
