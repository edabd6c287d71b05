/*
 * Stand-in for the robot. The robot is a device and is not rebuilt; this small server answers
 * on 127.0.0.1 as notes/robot-protocol.md section 3.5 says:
 *  - UDP 7777: discovery. Request [6]=00 -> A0 00, 01 -> A0 FF, 03 -> A0 04 [01], other -> A0 [6].
 *  - TCP 10086: command link, kept open. Keep-live (00 02) -> A0 04 with programme state 1,
 *    brain version 5, MCU 1.2.3.4; any other command -> A0 [6] with the request payload echoed.
 *  - TCP 8890: file link, kept open. Request (01 01) -> A0 01; chunks (01 03) -> no reply;
 *    end (01 04) -> size and CRC-32 checked, file saved, A0 03 (A0 02 on mismatch, nothing saved).
 * Every reply echoes the request's byte 4 (robot type) and is built in the pad's frame layout:
 * AA 55, big-endian L = n+8, cmd bytes 4..6, four 0 bytes, payload, checksum (sum & 0xFF).
 * Received files go to the directory in system property robot.dir (default target/robot-files).
 */
package robot;

import java.io.BufferedOutputStream;
import java.io.ByteArrayOutputStream;
import java.io.DataInputStream;
import java.io.EOFException;
import java.io.File;
import java.io.IOException;
import java.io.OutputStream;
import java.io.UncheckedIOException;
import java.net.BindException;
import java.net.DatagramPacket;
import java.net.DatagramSocket;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.ServerSocket;
import java.net.Socket;
import java.nio.file.Files;
import java.util.Arrays;
import java.util.zip.CRC32;

public final class RobotServer {
    static final int UDP_PORT = 7777, CMD_PORT = 10086, FILE_PORT = 8890;
    static final long REPLY_DELAY_MS = 20;
    private static boolean started;

    private RobotServer() {
    }

    /** Starts the three listeners once; if a port is already bound (another instance), returns. */
    public static synchronized void start() {
        if (started) return;
        InetAddress lo = InetAddress.getLoopbackAddress();
        DatagramSocket udp = null;
        ServerSocket cmd = null, file = null;
        try {
            udp = new DatagramSocket(new InetSocketAddress(lo, UDP_PORT));
            cmd = new ServerSocket(CMD_PORT, 50, lo);
            file = new ServerSocket(FILE_PORT, 50, lo);
        } catch (IOException e) {
            closeQuietly(udp);
            closeQuietly(cmd);
            closeQuietly(file);
            if (e instanceof BindException) return; // the running one stays
            throw new UncheckedIOException(e);
        }
        final DatagramSocket u = udp;
        daemon("robot-udp", () -> udpLoop(u));
        acceptLoop(cmd, false);
        acceptLoop(file, true);
        started = true;
    }

    public static void main(String[] args) throws InterruptedException {
        start();
        System.out.println("robot stand-in on 127.0.0.1: UDP " + UDP_PORT + ", TCP " + CMD_PORT + ", " + FILE_PORT);
        Thread.currentThread().join();
    }

    // ---- frames ----

    static byte[] frame(byte type, int c5, int c6, byte[] payload) {
        int n = payload.length;
        byte[] f = new byte[n + 12];
        f[0] = (byte) 0xAA;
        f[1] = (byte) 0x55;
        f[2] = (byte) ((n + 8) >> 8);
        f[3] = (byte) (n + 8);
        f[4] = type;
        f[5] = (byte) c5;
        f[6] = (byte) c6;
        System.arraycopy(payload, 0, f, 11, n);
        int sum = 0;
        for (int i = 0; i < n + 11; i++) sum += f[i];
        f[n + 11] = (byte) sum;
        return f;
    }

    /** Payload of a whole frame (L+4 bytes, L >= 8). */
    static byte[] payload(byte[] f) {
        int len = ((f[2] & 0xFF) << 8) | (f[3] & 0xFF);
        return Arrays.copyOfRange(f, 11, 11 + len - 8);
    }

    static void pause() {
        try {
            Thread.sleep(REPLY_DELAY_MS);
        } catch (InterruptedException e) {
            Thread.currentThread().interrupt();
        }
    }

    // ---- UDP discovery ----

    static void udpLoop(DatagramSocket s) {
        byte[] buf = new byte[65535];
        while (!s.isClosed()) {
            try {
                DatagramPacket p = new DatagramPacket(buf, buf.length);
                s.receive(p);
                int n = p.getLength();
                if (n < 12 || buf[0] != (byte) 0xAA || buf[1] != 0x55) continue;
                if (n < (((buf[2] & 0xFF) << 8) | (buf[3] & 0xFF)) + 4) continue;
                byte[] reply;
                switch (buf[6]) {
                    case 0x00: reply = frame(buf[4], 0xA0, 0x00, new byte[0]); break;
                    case 0x01: reply = frame(buf[4], 0xA0, 0xFF, new byte[0]); break;
                    case 0x03: reply = frame(buf[4], 0xA0, 0x04, new byte[] {1}); break;
                    default: reply = frame(buf[4], 0xA0, buf[6], new byte[0]);
                }
                pause();
                s.send(new DatagramPacket(reply, reply.length, p.getSocketAddress()));
            } catch (IOException e) {
                if (s.isClosed()) return;
            }
        }
    }

    // ---- TCP links ----

    static void acceptLoop(ServerSocket server, boolean fileLink) {
        daemon("robot-accept-" + server.getLocalPort(), () -> {
            while (!server.isClosed()) {
                try {
                    Socket c = server.accept();
                    daemon("robot-conn-" + server.getLocalPort(), () -> serve(c, fileLink));
                } catch (IOException e) {
                    if (server.isClosed()) return;
                }
            }
        });
    }

    /** Reads frames by the length field (TCP may merge or split writes) until the pad closes. */
    static void serve(Socket c, boolean fileLink) {
        FileLink state = fileLink ? new FileLink() : null;
        try (c) {
            DataInputStream in = new DataInputStream(c.getInputStream());
            OutputStream out = new BufferedOutputStream(c.getOutputStream());
            byte[] head = new byte[4];
            while (true) {
                in.readFully(head);
                int len = ((head[2] & 0xFF) << 8) | (head[3] & 0xFF);
                if (head[0] != (byte) 0xAA || head[1] != 0x55 || len < 8) return; // cannot resync
                byte[] f = Arrays.copyOf(head, len + 4);
                in.readFully(f, 4, len);
                byte[] reply = fileLink ? state.handle(f) : command(f);
                if (reply == null) continue;
                pause();
                out.write(reply);
                out.flush();
            }
        } catch (EOFException e) {
            // pad closed the link
        } catch (IOException e) {
            // link dropped
        }
    }

    static byte[] command(byte[] f) {
        if (f[5] == 0x00 && f[6] == 0x02) // keep-live: state 1, version 5 (BE), MCU 1.2.3.4
            return frame(f[4], 0xA0, 0x04, new byte[] {1, 0, 5, 1, 2, 3, 4});
        return frame(f[4], 0xA0, f[6], payload(f));
    }

    /** One file link's transfer state; several transfers may follow each other. */
    static final class FileLink {
        String name;
        long size, crc;
        ByteArrayOutputStream content;

        byte[] handle(byte[] f) throws IOException {
            if (f[5] != 0x01) return null;
            byte[] p = payload(f);
            switch (f[6]) {
                case 0x01: {
                    if (p.length < 10) return frame(f[4], 0xA0, 0x02, new byte[0]);
                    size = u32le(p, 2);
                    crc = u32le(p, 6);
                    name = new String(p, 10, p.length - 10);
                    content = new ByteArrayOutputStream();
                    return frame(f[4], 0xA0, 0x01, new byte[0]);
                }
                case 0x03:
                    if (content != null) content.write(p);
                    return null;
                case 0x04: {
                    boolean ok = content != null && finish();
                    content = null;
                    return frame(f[4], 0xA0, ok ? 0x03 : 0x02, new byte[0]);
                }
                default:
                    return null;
            }
        }

        private boolean finish() {
            byte[] data = content.toByteArray();
            CRC32 c = new CRC32();
            c.update(data);
            String base = name.substring(name.lastIndexOf('/') + 1);
            if (data.length != size || c.getValue() != crc
                    || base.isEmpty() || base.equals(".") || base.equals("..")) return false;
            File dir = new File(System.getProperty("robot.dir", "target/robot-files")).getAbsoluteFile();
            File out = new File(dir, base);
            try {
                Files.createDirectories(dir.toPath());
                Files.write(out.toPath(), data);
            } catch (IOException e) {
                return false;
            }
            return true;
        }
    }

    static long u32le(byte[] b, int i) {
        return (b[i] & 0xFFL) | (b[i + 1] & 0xFFL) << 8 | (b[i + 2] & 0xFFL) << 16 | (b[i + 3] & 0xFFL) << 24;
    }

    // ---- helpers ----

    static void daemon(String name, Runnable r) {
        Thread t = new Thread(r, name);
        t.setDaemon(true);
        t.start();
    }

    static void closeQuietly(AutoCloseable c) {
        if (c == null) return;
        try {
            c.close();
        } catch (Exception ignored) {
            // nothing to do
        }
    }
}
