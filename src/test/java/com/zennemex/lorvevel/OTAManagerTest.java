package com.zennemex.lorvevel;

import static com.zennemex.example.EngineBridge.buffer;
import static com.zennemex.example.EngineBridge.call;
import static com.zennemex.example.EngineBridge.listener;
import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import java.io.File;
import java.nio.file.Files;
import java.util.ArrayDeque;
import java.util.ArrayList;
import java.util.Deque;
import java.util.List;

import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import stubs.OTANode;

/**
 * OTAManager against the node stand-in in stubs/. The node runs from area 2, so area 1 (476
 * bytes at 0x31DC) is erased and programmed in 247-byte packets.
 */
@RunWith(RobolectricTestRunner.class)
public class OTAManagerTest {
    private static final String OTA = "com.zennemex.lorvevel.OTAManager";
    private static final byte[] BOOT = {1, 2, 3, 4};
    private static final int AREA_1 = 0x31DC;
    private static final int AREA_2 = 0x8000;
    /**
     * Passed to OTA() as the link's MTU, which limits the size of each program packet.
     */
    private static final int MTU = 256;

    @Rule
    public TemporaryFolder folder = new TemporaryFolder();

    private final List<String> calls = new ArrayList<>();
    /** Every command packet sent, and those the test has not answered yet. */
    private final List<byte[]> sent = new ArrayList<>();
    /**
     * Each command packet is added to both lists; only this one is consumed as packets are
     * answered.
     */
    private final Deque<byte[]> unanswered = new ArrayDeque<>();

    @Before
    public void setUp() {
        // init runs before every test, so each test starts with this listener in place.
        call(OTA, "init", listener("com.zennemex.lorvevel.OTAListener", callback -> {
            calls.add(callback);
            if (callback.startsWith("OnOTAPacketConvert")) {
                sent.add(buffer(callback));
                unanswered.add(buffer(callback));
            }
        }));
    }

    private String write(byte[] bytes) throws Exception {
        File file = folder.newFile();
        Files.write(file.toPath(), bytes);
        return file.getPath();
    }

    private void start() throws Exception {
        call(OTA, "OTA", write(OTANode.firmwareFile(BOOT, AREA_1, 476, AREA_2, 40)), MTU);
    }

    /** Passes each packet to the node and its reply back, as the host does, at most 50 times. */
    private List<Float> answer(OTANode node) {
        List<Float> progress = new ArrayList<>();
        // The limit of 50 keeps an exchange that never settles from looping forever; normally the
        // loop ends when no packet awaits.
        for (int i = 0; i < 50 && !unanswered.isEmpty(); i++) {
            byte[] reply = node.reply(unanswered.poll());
            // A null reply means the node answers nothing, so no progress is sampled.
            if (reply != null) {
                call(OTA, "receivePacket", reply);
                progress.add((Float) call(OTA, "getProgress"));
            }
        }
        return progress;
    }

    private static int address(byte[] packet) {
        // Bytes 1 to 4 hold an address, low byte first: {3, DC, 31, 20, 00} gives 0x2031DC.
        return (packet[1] & 0xFF) | (packet[2] & 0xFF) << 8 | (packet[3] & 0xFF) << 16 | (packet[4] & 0xFF) << 24;
    }

    @Test
    public void updatesTheIdleAreaThroughEveryStep() throws Exception {
        OTANode node = new OTANode(BOOT, AREA_1, AREA_2, 2);
        start();
        answer(node);

        assertEquals("OnOTAComplete", calls.get(calls.size() - 1));
        // Work state, boot code version, code area address, erase, two data packets, checksum,
        // change of working area, apply.
        byte[] commands = new byte[sent.size()];
        for (int i = 0; i < commands.length; i++) {
            // The first byte of each packet is its command code.
            commands[i] = sent.get(i)[0];
        }
        assertArrayEquals(new byte[]{1, 6, 7, 2, 3, 3, 3, 4, 9}, commands);
        // Addresses carry an 0x200000 offset, so the erase targets 0x2031DC.
        assertEquals(0x200000 + AREA_1, address(sent.get(3)));
        // The checksum goes just past the data, although the last chunk (229 bytes) is over 127.
        assertEquals(0x200000 + AREA_1 + 476, address(sent.get(6)));
        // Command 4 with 1 switches the node to area 1, which workingArea() then reports.
        assertArrayEquals(new byte[]{4, 1}, sent.get(7));
        assertEquals(1, node.workingArea());
    }

    @Test
    public void progressRisesAsPacketsAreAcknowledged() throws Exception {
        OTANode node = new OTANode(BOOT, AREA_1, AREA_2, 2);
        start();
        List<Float> progress = answer(node);
        // From the code area reply on: one erase and three program packets.
        assertEquals(List.of(0.25f, 0.5f, 0.75f, 1.0f, 1.0f, 1.0f), progress.subList(2, progress.size()));
    }

    @Test
    public void missingOrShortFirmwareFileReportsError() throws Exception {
        // A missing path and a 0x400-byte file each raise a single OnOTAError, and no packet is
        // sent for either.
        call(OTA, "OTA", new File(folder.getRoot(), "missing.bin").getPath(), MTU);
        call(OTA, "OTA", write(new byte[0x400]), MTU);
        assertEquals(List.of("OnOTAError", "OnOTAError"), calls);
    }

    @Test
    public void replyOfWrongLengthOrCommandReportsError() throws Exception {
        start();
        // Drops the callbacks from starting the update, so only the errors below are counted.
        calls.clear();
        // Each of these replies has either the wrong length for its command or a command the
        // manager does not expect, and each raises exactly one error.
        call(OTA, "receivePacket", new byte[]{1, 2, 1, 0, 0});
        call(OTA, "receivePacket", new byte[]{6, 1, 2, 3});
        call(OTA, "receivePacket", new byte[]{7, 0, 0});
        call(OTA, "receivePacket", new byte[]{9});
        call(OTA, "receivePacket", new byte[]{5, 0});
        assertEquals(List.of("OnOTAError", "OnOTAError", "OnOTAError", "OnOTAError", "OnOTAError"), calls);
    }

    @Test
    public void nodeOfAnotherBootCodeOrLayoutStopsTheUpdate() throws Exception {
        start();
        // A node with a different last boot code byte stops the first run after two packets: work
        // state, then boot code.
        answer(new OTANode(new byte[]{1, 2, 3, 5}, AREA_1, AREA_2, 2));
        start();
        // A node whose area 2 lies elsewhere stops the second run after three packets, the third
        // being the code area check.
        answer(new OTANode(BOOT, AREA_1, AREA_2 + 0x1000, 2));
        // Each stops after the check that failed, with no error.
        assertEquals(5, sent.size());
        assertEquals(6, sent.get(1)[0]);
        assertEquals(7, sent.get(4)[0]);
        assertTrue(calls.stream().noneMatch(c -> c.equals("OnOTAError")));
    }

    @Test
    public void failedEraseOrProgramIsResent() throws Exception {
        OTANode node = new OTANode(BOOT, AREA_1, AREA_2, 2);
        start();
        // Answering the first three commands brings the update to the erase packet.
        for (int i = 0; i < 3; i++) {
            call(OTA, "receivePacket", node.reply(unanswered.poll()));
        }
        byte[] erase = unanswered.poll();
        // Repeats the erase packet's address bytes with a last byte of 1, which the manager takes
        // as failure and answers by sending the same packet again.
        call(OTA, "receivePacket", new byte[]{2, erase[1], erase[2], erase[3], erase[4], 1});
        assertArrayEquals(erase, unanswered.poll());

        // A real reply to the erase moves the update on to the first program packet, which fails
        // the same way below.
        call(OTA, "receivePacket", node.reply(erase));
        byte[] program = unanswered.poll();
        call(OTA, "receivePacket", new byte[]{3, program[1], program[2], program[3], program[4], 1});
        assertArrayEquals(program, unanswered.poll());
    }
}
