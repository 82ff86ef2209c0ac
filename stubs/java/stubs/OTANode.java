package stubs;

import java.util.Arrays;

/**
 * A plain stand-in for a mesh node's side of a firmware update, not its firmware: it takes one
 * OTA command packet and returns the reply packet that OTAManager.receivePacket reads, answering
 * from its own state: the working code area, the two code areas' addresses and a flash that the
 * erase and program commands change. Multi-byte fields are little-endian, as OTAManager writes
 * them. The example and the tests share it.
 */
public class OTANode {
    /** Command addresses are flash offsets plus this base. */
    private static final int FLASH_BASE = 0x200000;
    private static final int FLASH_SIZE = 0x20000;
    private static final byte ERASED = (byte) 0xFF;
    private static final byte RESULT_SUCCESS = 0x00;
    private static final byte RESULT_FAIL = 0x01;

    private final byte[] bootCodeVersion;
    private final int[] areaAddress;
    private final byte[] flash = new byte[FLASH_SIZE];
    private int workingArea;

    /**
     * The node runs from workingArea (1 or 2). Its flash starts as old content, not erased, so a
     * code area must be erased before it takes a program.
     */
    public OTANode(byte[] bootCodeVersion, int area1Address, int area2Address, int workingArea) {
        this.bootCodeVersion = bootCodeVersion.clone();
        this.areaAddress = new int[]{area1Address, area2Address};
        this.workingArea = workingArea;
    }

    public int workingArea() {
        return workingArea;
    }

    /**
     * Returns the reply to one command packet, or null where the node sends none: after the
     * apply command it restarts into its working area.
     */
    public byte[] reply(byte[] command) {
        switch (command[0]) {
            case 0x01:
                return workState();
            case 0x02:
                return result(command, erase(command));
            case 0x03:
                return result(command, program(command));
            case 0x04:
                return new byte[]{0x04, changeWorkingArea(command[1])};
            case 0x06:
                return new byte[]{0x06, bootCodeVersion[0], bootCodeVersion[1], bootCodeVersion[2], bootCodeVersion[3]};
            case 0x07:
                byte[] reply = new byte[9];
                reply[0] = 0x07;
                putInt(reply, 1, areaAddress[0]);
                putInt(reply, 5, areaAddress[1]);
                return reply;
            default:
                return null;
        }
    }

    /**
     * [0] command, [1] working area, then for each area its state (1 when its image checks out),
     * its 4-byte revision and its 4-byte checksum.
     */
    private byte[] workState() {
        byte[] reply = new byte[20];
        reply[0] = 0x01;
        reply[1] = (byte) workingArea;
        for (int area = 0; area < 2; area++) {
            int start = areaAddress[area];
            int at = 2 + area * 9;
            reply[at] = (byte) (imageValid(start) ? 1 : 0);
            System.arraycopy(flash, start + 4, reply, at + 1, 4);
            int end = start + getInt(flash, start);
            if (end >= start && end + 4 <= FLASH_SIZE) {
                System.arraycopy(flash, end, reply, at + 5, 4);
            }
        }
        return reply;
    }

    /** Erases the block of the packet's type (64K, 32K or 4K) that holds its address. */
    private boolean erase(byte[] command) {
        int[] sizes = {0x10000, 0x8000, 0x1000};
        int offset = getInt(command, 1) - FLASH_BASE;
        if (command.length != 6 || command[5] < 0 || command[5] >= sizes.length || offset < 0 || offset >= FLASH_SIZE) {
            return false;
        }
        int size = sizes[command[5]];
        int start = offset - offset % size;
        Arrays.fill(flash, start, Math.min(start + size, FLASH_SIZE), ERASED);
        return true;
    }

    /** Writes the packet's data, which only erased flash takes. A length byte of 0 means 256. */
    private boolean program(byte[] command) {
        if (command.length < 6) {
            return false;
        }
        int length = command[5] == 0 ? 256 : command[5] & 0xFF;
        int offset = getInt(command, 1) - FLASH_BASE;
        if (command.length != 6 + length || offset < 0 || offset + length > FLASH_SIZE) {
            return false;
        }
        for (int i = 0; i < length; i++) {
            if (flash[offset + i] != ERASED) {
                return false;
            }
        }
        System.arraycopy(command, 6, flash, offset, length);
        return true;
    }

    /** Switches to the area only when the image programmed there checks out. */
    private byte changeWorkingArea(byte area) {
        if ((area != 1 && area != 2) || !imageValid(areaAddress[area - 1])) {
            return RESULT_FAIL;
        }
        workingArea = area;
        return RESULT_SUCCESS;
    }

    /**
     * An image starts with its length; the sum of its little-endian words, modulo 2^32, is stored
     * right after it.
     */
    private boolean imageValid(int start) {
        int length = getInt(flash, start);
        if (length < 0 || start + length + 4 > FLASH_SIZE) {
            return false;
        }
        int sum = 0;
        for (int i = 0; i + 4 <= length; i += 4) {
            sum += getInt(flash, start + i);
        }
        return sum == getInt(flash, start + length);
    }

    private static byte[] result(byte[] command, boolean success) {
        byte[] reply = new byte[6];
        System.arraycopy(command, 0, reply, 0, Math.min(command.length, 5));
        reply[5] = success ? RESULT_SUCCESS : RESULT_FAIL;
        return reply;
    }

    /**
     * A firmware file in the layout that OTAManager reads: the boot code version at 0x3F8, the two
     * code areas' addresses plus 0x200000 at 0x25E7 and 0x25F0, and area 1's image at its address
     * with area 2's image right after it. Each image starts with its length and its revision;
     * the rest is filler that never reads as erased flash.
     */
    public static byte[] firmwareFile(byte[] bootCodeVersion, int area1Address, int area1Length, int area2Address, int area2Length) {
        byte[] file = new byte[area1Address + area1Length + area2Length];
        System.arraycopy(bootCodeVersion, 0, file, 0x3F8, 4);
        putInt(file, 0x25E7, area1Address + FLASH_BASE);
        putInt(file, 0x25F0, area2Address + FLASH_BASE);
        int[][] images = {{area1Address, area1Length}, {area1Address + area1Length, area2Length}};
        for (int area = 0; area < 2; area++) {
            int start = images[area][0];
            for (int i = 8; i < images[area][1]; i++) {
                file[start + i] = (byte) ((i * 7 + area) & 0x7F);
            }
            putInt(file, start, images[area][1]);
            putInt(file, start + 4, area + 1);
        }
        return file;
    }

    private static int getInt(byte[] bytes, int at) {
        return (bytes[at] & 0xFF) | (bytes[at + 1] & 0xFF) << 8 | (bytes[at + 2] & 0xFF) << 16 | (bytes[at + 3] & 0xFF) << 24;
    }

    private static void putInt(byte[] bytes, int at, int value) {
        for (int i = 0; i < 4; i++) {
            bytes[at + i] = (byte) (value >> (8 * i));
        }
    }
}
