/*
 * Draws the same archive pages over device type 1, the control port, and expects the same table
 * text as the HTTP tests. It also passes traffic through a local relay that splits the device's
 * replies, checks that a wrong password is refused at registration, and sends raw CRC-framed
 * registrations straight to the device to check the checksum.
 */
package com.cyravel.c12httpArc;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import org.junit.Test;
import org.robolectric.shadows.ShadowToast;

import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.ServerSocket;
import java.net.Socket;
import java.nio.charset.StandardCharsets;
import java.time.LocalDate;
import java.util.List;

import c12.C12Device;

/** The same archive pages over the C12Plus control port (device type 1). */
public class C12PlusTest extends AppTestBase {
    static final LocalDate MAR5 = LocalDate.of(2024, 3, 5);

    /**
     * tar is always 0 here.
     */
    List<String> page(int type, int ppRi, int pkRi, int power, int minRows) {
        configure(1);
        meter("Ввод 1", type, ppRi, pkRi, 0, power);
        ItemDatabase.setDate(2024, 3, 5);
        return table(pageTable(openPages("Ввод 1", minRows)));
    }

    @Test
    public void halfHourPageByAction2() {
        List<String> rows = page(0, 17, 117, 0, 50);
        assertEquals("00:30|4.50000", rows.get(1));
        assertEquals("Всего:|234.00000", rows.get(49));
    }

    @Test
    public void hourlyPageByAction4HasStartOfDayReading() {
        double start = C12Device.value(117, MAR5.minusDays(1), 47);
        List<String> rows = page(1, 17, 117, 0, 52);
        // meter() stores kf 1, so the start is the raw reading.
        assertEquals(String.format(java.util.Locale.US, "|На начало суток|%.5f", start), rows.get(0));
        // The first 13 characters are the time and value cells, without the running reading.
        assertEquals("24:00|5.25000", rows.get(49).substring(0, 13));
    }

    @Test
    public void dailyPageByAction5() {
        List<String> rows = page(2, 117, 117, 2, 33);
        // Row 31 is 31 March, showing tag 117's last half-hour reading of that day.
        assertEquals(String.format(java.util.Locale.US, "31.03.24|%.5f", C12Device.value(117, LocalDate.of(2024, 3, 31), 47)),
                rows.get(31));
    }

    @Test
    public void tariffPageByAction8() {
        List<String> rows = page(6, 17, 0, 0, 6);
        assertEquals("Т0|5.25000", rows.get(1));
        assertEquals("Т4|6.25000", rows.get(5));
    }

    @Test
    public void repliesArrivingInPiecesAreJoined() throws Exception {
        // a slow link between the app and the device: the device's replies arrive 3 bytes at a time
        ServerSocket link = new ServerSocket(0, 10, InetAddress.getByName("127.0.0.1"));
        // Each app connection gets its own device connection and two pump threads: app to device
        // in 16-byte pieces, and device to app in 3-byte pieces.
        Thread relay = new Thread(() -> {
            while (!link.isClosed()) {
                try {
                    Socket app = link.accept(), dev = new Socket("127.0.0.1", device.controlPort());
                    // Disabling Nagle's algorithm sends each small write at once, so the app
                    // really receives 3-byte pieces.
                    app.setTcpNoDelay(true);
                    new Thread(() -> pass(app, dev, 16)).start();
                    new Thread(() -> pass(dev, app, 3)).start();
                } catch (Exception closed) {
                    return;
                }
            }
        });
        relay.start();
        try {
            // The control port saved is the relay's, so every exchange goes through it.
            ItemDatabase.saveConfig(start(android.app.Activity.class, new android.content.Intent()), "127.0.0.1", device.httpPort(), USER, PASS, 1, 0, link.getLocalPort());
            meter("Ввод 1", 1, 17, 117, 0, 0);
            meter("Ввод 2", 6, 17, 0, 0, 0);
            ItemDatabase.setDate(2024, 3, 5);
            // Two pages opened one after another use separate relayed connections.
            assertEquals("24:00|5.25000", table(pageTable(openPages("Ввод 1", 52))).get(49).substring(0, 13));
            assertEquals("Т4|6.25000", table(pageTable(openPages("Ввод 2", 6))).get(5));
        } finally {
            link.close();
        }
    }

    static void pass(Socket from, Socket to, int piece) {
        try {
            InputStream in = from.getInputStream();
            OutputStream out = to.getOutputStream();
            byte[] buffer = new byte[piece];
            // Reads up to piece bytes, forwards and flushes them, and sleeps 1 ms between pieces.
            // End of stream (-1) ends the loop.
            for (int n; (n = in.read(buffer)) > 0; Thread.sleep(1)) {
                out.write(buffer, 0, n);
                out.flush();
            }
            // Closing the far side passes the hang-up on.
            to.close();
        } catch (Exception closed) {
            // the other side hung up
        }
    }

    @Test
    public void wrongPasswordIsRefusedAtRegistration() throws Exception {
        device.stop();
        // The device now expects "other", so the app's PASS fails registration.
        device = new C12Device("УСПД-7", USER, "other", null).start(0, 0);
        configure(1);
        meter("Ввод 1", 0, 17, 117, 0, 0);
        openPagesNoWait("Ввод 1");
        waitFor("the refusal", () -> "Ошибка регистрации соединения с УСПД 1".equals(ShadowToast.getTextOfLatestToast()));
    }

    @Test
    public void crc16OfFrames() throws Exception {
        byte[] check = "123456789".getBytes(StandardCharsets.US_ASCII);
        // 0x4B37 is the check value of this variant over "123456789".
        assertEquals((short) 0x4B37, new Crc16().checksum(check, (short) 9));
        // a registration frame with the password; a changed byte is rejected by the device
        byte[] frame = new byte[16];
        frame[1] = 0x55;
        System.arraycopy(PASS.getBytes(StandardCharsets.US_ASCII), 0, frame, 2, PASS.length());
        short crc = new Crc16().checksum(frame, (short) 14);
        frame[14] = (byte) crc;
        frame[15] = (byte) (crc >> 8);
        assertEquals(0, register(frame));
        // Changes a password byte after the checksum was computed, so the device must reject the
        // frame.
        frame[5] ^= 1;
        assertTrue(register(frame) != 0);
    }

    int register(byte[] frame) throws Exception {
        try (Socket socket = new Socket("127.0.0.1", device.controlPort())) {
            OutputStream out = socket.getOutputStream();
            out.write(frame);
            InputStream in = socket.getInputStream();
            byte[] reply = new byte[5];
            // Loops until all five reply bytes arrive, since one read may return fewer.
            for (int got = 0; got < 5; ) got += in.read(reply, got, 5 - got);
            // Byte 2 of the reply is the status, and 0 means accepted.
            return reply[2];
        }
    }
}
