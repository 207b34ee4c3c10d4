/*
 * Stand-in for the game server (not part of the MIDlet): one server -> client message being
 * written, in the payload layouts the client's PacketRouter reads.
 */
package standin;

import java.io.ByteArrayOutputStream;
import java.io.DataOutputStream;
import java.io.IOException;

final class Msg {
    final int id;
    private final ByteArrayOutputStream bytes = new ByteArrayOutputStream();
    private final DataOutputStream out = new DataOutputStream(bytes);

    Msg(int id) {
        this.id = id;
    }

    Msg b(int v) {
        try {
            out.writeByte(v);
        } catch (IOException e) {
            throw new IllegalStateException(e);
        }
        return this;
    }

    Msg z(boolean v) {
        return b(v ? 1 : 0);
    }

    Msg s(int v) {
        try {
            out.writeShort(v);
        } catch (IOException e) {
            throw new IllegalStateException(e);
        }
        return this;
    }

    Msg i(int v) {
        try {
            out.writeInt(v);
        } catch (IOException e) {
            throw new IllegalStateException(e);
        }
        return this;
    }

    Msg u(String v) {
        try {
            out.writeUTF(v == null ? "" : v);
        } catch (IOException e) {
            throw new IllegalStateException(e);
        }
        return this;
    }

    Msg raw(byte[] v) {
        try {
            out.write(v);
        } catch (IOException e) {
            throw new IllegalStateException(e);
        }
        return this;
    }

    /** i length, then the bytes (an image or a data blob); null is length 0. */
    Msg blob(byte[] v) {
        if (v == null) {
            return i(0);
        }
        return i(v.length).raw(v);
    }

    /**
     * A player record as the client's lists and room seats read it; a null account is an empty
     * seat (iddb -1).
     */
    Msg record(Account a, boolean ready, String tag, int rank, String title, String subtitle, int delay) {
        if (a == null) {
            i(-1).u("").b(0);
            for (int k = 0; k < 5; k++) {
                s(0);
            }
            return i(0).b(0).s(0).z(false).u("").i(0).u("").u("").i(0);
        }
        i(a.iddb).u(a.name).b(a.kind);
        for (int k = 0; k < 5; k++) {
            s(a.frames[a.kind][k]);
        }
        return i(a.score).b(a.score % 100).s(a.clan).z(ready).u(tag).i(rank).u(title).u(subtitle).i(delay);
    }

    Msg record(Account a) {
        return record(a, false, a == null ? "" : a.online != null ? "online" : "", 0, "", "", 0);
    }

    byte[] bytes() {
        return bytes.toByteArray();
    }
}
