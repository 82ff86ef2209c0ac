/*
 * Drives a firmware update over a packet link: it reads a firmware image from a file, queries the
 * device, then erases and reprograms whichever of the two code areas is not running and switches
 * the device over to it. Outgoing commands are byte arrays handed to the OTAListener as JSON text
 * through convertPacket. Each reply comes back through receivePacket, whose first byte picks the
 * next step, so the whole update is a chain of requests and replies. The order is: read work
 * state, check boot code version, check code area addresses, all erase commands, all program
 * commands ending with a checksum packet, change working area, then apply new firmware. All state
 * is static and shared by these steps, and init must supply the listener before OTA starts the
 * chain.
 */
package com.zennemex.lorvevel;

import android.util.Log;

import com.google.common.io.BaseEncoding;
import com.google.common.io.Files;

import java.io.File;
import java.util.LinkedList;
import java.util.Queue;

public class OTAManager {
    private static final String TAG = "OTA";

    /**
     * Flash addresses in commands are file offsets plus this value; parsedBinFile subtracts the
     * same amount, held in BIN_CODE_AREA_ADDRESS_OFFSET, from the addresses stored in the image.
     */
    private static final int COMMAND_ADDRESS_OFFSET = 0x200000;

    private static final int BIN_CODE_AREA_ADDRESS_OFFSET = 0x200000;
    /**
     * Offset in the image of the 4 boot code version bytes, which must match the device's reply
     * byte for byte.
     */
    private static final int BIN_CODE_BOOT_CODE_START_ADDRESS = 0x3F8;
    /**
     * Offsets in the image of the little-endian start addresses of code areas 1 and 2.
     */
    private static final int BIN_CODE_AREA_1_ADDRESS = 0x25E7;
    private static final int BIN_CODE_AREA_2_ADDRESS = 0x25F0;
    /**
     * Each area begins with its 4-byte length, so its 4-byte revision sits this many bytes in.
     */
    private static final int BIN_LENGTH_OFFSET = 0x04;

    private static final byte COMMAND_READ_WORK_STATUS = 0x01;
    private static final byte COMMAND_ERASE_FLASH = 0x02;
    private static final byte COMMAND_DATA_PROGRAM = 0x03;
    private static final byte COMMAND_CHANGE_WORKING_AREA = 0x04;
    private static final byte COMMAND_CHECK_BOOT_CODE_VERSION = 0x06;
    private static final byte COMMAND_CHECK_CODE_AREA_ADDRESS = 0x07;
    private static final byte COMMAND_APPLY_NEW_FIRMWARE = 0x09;

    /**
     * Erase type codes go in byte 5 of an erase command; getEraseType picks one.
     */
    private static final byte ERASE_TYPE_64K = 0x00;
    private static final byte ERASE_TYPE_32K = 0x01;
    private static final byte ERASE_TYPE_4K = 0x02;

    private static final byte WORKING_CODE_AREA_1 = 0x01;
    private static final byte WORKING_CODE_AREA_2 = 0x02;

    /**
     * Erase and program replies carry their result in byte 5; any other value makes the same
     * command go out again.
     */
    private static final byte RESULT_SUCCESS = 0x00;

    private static final int HEX_4K = 0x1000;
    private static final int HEX_32K = 0x8000;
    private static final int HEX_64K = 0x10000;

    /**
     * Payload bytes per program packet; OTA replaces this default with a value derived from the
     * MTU.
     */
    private static int commandDataLength = 14;
    /**
     * Count of erase plus program commands when the queues were built, used as the denominator in
     * getProgress.
     */
    private static int commandTotalLength;

    /**
     * Values parsed from the image by parsedBinFile; area addresses are file offsets, and each
     * area's data starts with its length and revision header.
     */
    private static byte[] mBinCodeBootCodeVersion;
    private static int mBinCodeArea1Address;
    private static int mBinCodeArea2Address;
    private static int mBinCodeArea1Length;
    private static int mBinCodeArea2Length;
    private static byte[] mBinCodeArea1Revision;
    private static byte[] mBinCodeArea2Revision;
    private static byte[] mBinCodeArea1CheckSum;
    private static byte[] mBinCodeArea2CheckSum;
    private static byte[] mBinCodeArea1Data;
    private static byte[] mBinCodeArea2Data;

    /**
     * Values from the device's work state reply; mWorkingCodeArea decides which area is idle and
     * gets erased and reprogrammed.
     */
    private static byte mWorkingCodeArea;
    private static byte mCodeArea1State;
    private static byte mCodeArea2State;
    private static byte[] mCodeArea1Revision;
    private static byte[] mCodeArea2Revision;
    private static byte[] mCodeArea1CheckSum;
    private static byte[] mCodeArea2CheckSum;

    /**
     * Pending commands, polled front first; currentCommand holds the last one sent so that a
     * failed reply can resend it.
     */
    private static Queue<byte[]> eraseCommand;
    private static Queue<byte[]> programCommand;
    private static byte[] currentCommand;

    /**
     * Receives every outgoing packet and the error and completion callbacks; init must set it
     * first, since the error paths call it without a null check.
     */
    private static OTAListener listener;

    private static void init(OTAListener listener) {
        OTAManager.listener = listener;
    }

    private static void OTA(String path, int mtu) {
        // The 6 covers the program packet header (command byte, 4-byte address, length byte), and
        // 3 more bytes are held back as well. For example, an mtu of 23 gives 14 data bytes
        // per packet, the same as the default.
        commandDataLength = mtu - 3 - 6;
        // If the image cannot be parsed, the listener has already been told and nothing is sent.
        if (parsedBinFile(path)) {
            readWorkState();
        }
    }

    /**
     * Steps the update according to the reply's first byte, which is the command it answers. A
     * failed parse or check stops the chain there, while the erase and program cases keep looping
     * until their queues drain. A reply to the apply command, like any unknown first byte, goes to
     * OnOTAError.
     */
    private static void receivePacket(byte[] value) {
        switch (value[0]) {
            case COMMAND_READ_WORK_STATUS:
                if (parsedWorkState(value)) {
                    checkBootCodeVersion();
                }
                break;

            case COMMAND_CHECK_BOOT_CODE_VERSION:
                if (parsedBootCodeVersion(value)) {
                    checkCodeAreaAddress();
                }
                break;

            case COMMAND_CHECK_CODE_AREA_ADDRESS:
                if (parsedCodeAreaAddress(value)) {
                    // The erase generator returns false for a working area other than 1 or 2, and
                    // the && then skips the program generator, which has no such check.
                    if (generateEraseCommand() && generateProgramCommand()) {
                        // The total is taken before the first poll, so progress already moves once
                        // the first erase goes out.
                        commandTotalLength = eraseCommand.size() + programCommand.size();
                        currentCommand = eraseCommand.poll();
                        convertPacket(currentCommand);
                    }
                }
                break;

            case COMMAND_ERASE_FLASH:
                receiveEraseCommand(value);
                break;

            case COMMAND_DATA_PROGRAM:
                receiveProgramCommand(value);
                break;

            case COMMAND_CHANGE_WORKING_AREA:
                applyNewFirmware();
                // Completion is reported as soon as the apply command is sent, without waiting for
                // its reply.
                listener.OnOTAComplete();
                break;

            case COMMAND_APPLY_NEW_FIRMWARE:
            default:
                listener.OnOTAError();
                break;

        }
    }

    /**
     * Progress is the share of queued commands already taken off the queues, not the share
     * acknowledged. For example, 2 erase and 8 program commands give a total of 10; after the
     * first poll 9 remain, so the result is 1 - 9/10 = 0.1. Before the queues exist it returns 0.
     */
    private static float getProgress() {
        if (eraseCommand == null ||
                programCommand == null ||
                commandTotalLength == 0) {
            return 0.0f;
        }
        int current = eraseCommand.size() + programCommand.size();
        return 1.0f - (float) current / commandTotalLength;
    }

    /**
     * Every outgoing command passes through here as JSON text for the listener to send.
     */
    private static void convertPacket(byte[] value) {
        listener.OnOTAPacketConvert(getOTAPacketMessage(value));
    }

    /**
     * Reads the whole image and extracts the boot version plus each area's address, length,
     * revision, data and checksum. Any exception, whether from reading the file or from an offset
     * beyond the buffer, reports OnOTAError and returns false.
     */
    private static boolean parsedBinFile(String path) {
        try {
            byte[] buffer = Files.toByteArray(new File(path));

            mBinCodeBootCodeVersion = new byte[4];
            System.arraycopy(buffer, BIN_CODE_BOOT_CODE_START_ADDRESS,
                    mBinCodeBootCodeVersion, 0, 4);
            byte[] temp = new byte[4];
            System.arraycopy(buffer, BIN_CODE_AREA_1_ADDRESS, temp, 0, 4);
            // Stored addresses are little-endian and raised by 0x200000. For example, bytes 00 10
            // 20 00 give 0x201000, which becomes file offset 0x1000 after the subtraction.
            mBinCodeArea1Address = bytesToInt(temp) - BIN_CODE_AREA_ADDRESS_OFFSET;
            System.arraycopy(buffer, BIN_CODE_AREA_2_ADDRESS, temp, 0, 4);
            mBinCodeArea2Address = bytesToInt(temp) - BIN_CODE_AREA_ADDRESS_OFFSET;

            // Area 2's image is read from the bytes right after area 1, at area 1's offset plus
            // its length, rather than from mBinCodeArea2Address; each length comes from the first
            // 4 bytes of its area.
            System.arraycopy(buffer, mBinCodeArea1Address, temp, 0, 4);
            mBinCodeArea1Length = bytesToInt(temp);
            System.arraycopy(buffer, mBinCodeArea1Address + mBinCodeArea1Length, temp, 0, 4);
            mBinCodeArea2Length = bytesToInt(temp);

            System.arraycopy(buffer, mBinCodeArea1Address + BIN_LENGTH_OFFSET, temp, 0, 4);
            // Revision bytes are stored reversed; bytesReverse returns a new array, so reusing
            // temp afterwards leaves them intact.
            mBinCodeArea1Revision = bytesReverse(temp);
            System.arraycopy(buffer, mBinCodeArea1Address + mBinCodeArea1Length + BIN_LENGTH_OFFSET, temp, 0, 4);
            mBinCodeArea2Revision = bytesReverse(temp);

            // Data copies start at the area's first byte, so the length and revision header is
            // part of what gets programmed and summed.
            mBinCodeArea1Data = new byte[mBinCodeArea1Length];
            System.arraycopy(buffer, mBinCodeArea1Address, mBinCodeArea1Data, 0, mBinCodeArea1Length);
            mBinCodeArea2Data = new byte[mBinCodeArea2Length];
            System.arraycopy(buffer, mBinCodeArea1Address + mBinCodeArea1Length, mBinCodeArea2Data, 0, mBinCodeArea2Length);

            mBinCodeArea1CheckSum = getCheckSum(mBinCodeArea1Data);
            mBinCodeArea2CheckSum = getCheckSum(mBinCodeArea2Data);

            Log.i(TAG, "mBinCodeBootCodeVersion: " + bytesToHex(mBinCodeBootCodeVersion));
            Log.i(TAG, "mBinCodeArea1Address: " + mBinCodeArea1Address);
            Log.i(TAG, "mBinCodeArea2Address: " + mBinCodeArea2Address);
            Log.i(TAG, "mBinCodeArea1Length: " + mBinCodeArea1Length);
            Log.i(TAG, "mBinCodeArea2Length: " + mBinCodeArea2Length);
            Log.i(TAG, "mBinCodeArea1Revision: " + bytesToLong(mBinCodeArea1Revision));
            Log.i(TAG, "mBinCodeArea2Revision: " + bytesToLong(mBinCodeArea2Revision));
            Log.i(TAG, "mBinCodeArea1CheckSum: " + bytesToHex(mBinCodeArea1CheckSum));
            Log.i(TAG, "mBinCodeArea2CheckSum: " + bytesToHex(mBinCodeArea2CheckSum));
            return true;
        } catch (Exception e) {
            listener.OnOTAError();
            e.printStackTrace();
            return false;
        }
    }

    /**
     * Starts the exchange; the reply returns through receivePacket.
     */
    private static void readWorkState() {
        byte[] value = new byte[]{COMMAND_READ_WORK_STATUS};
        convertPacket(value);
    }

    /**
     * Expects exactly 20 bytes: command, working area, area 1 state, area 1 revision at bytes 3-6,
     * area 1 checksum at 7-10, area 2 state at 11, area 2 revision at 12-15 and area 2 checksum at
     * 16-19.
     */
    private static boolean parsedWorkState(byte[] value) {
        if (value == null || value.length != 20 || value[0] != COMMAND_READ_WORK_STATUS) {
            listener.OnOTAError();
            Log.e(TAG, "Fail to parsedWorkState");
            return false;
        }
        mWorkingCodeArea = value[1];
        mCodeArea1State = value[2];
        mCodeArea2State = value[11];

        mCodeArea1Revision = new byte[4];
        mCodeArea2Revision = new byte[4];
        mCodeArea1CheckSum = new byte[4];
        mCodeArea2CheckSum = new byte[4];
        System.arraycopy(value, 3, mCodeArea1Revision, 0, 4);
        System.arraycopy(value, 12, mCodeArea2Revision, 0, 4);
        System.arraycopy(value, 7, mCodeArea1CheckSum, 0, 4);
        System.arraycopy(value, 16, mCodeArea2CheckSum, 0, 4);

        Log.i(TAG, "mWorkingCodeArea: " + mWorkingCodeArea);
        Log.i(TAG, "mCodeArea1State: " + mCodeArea1State);
        Log.i(TAG, "mCodeArea2State: " + mCodeArea2State);
        Log.i(TAG, "mCodeArea1Revision: " + bytesToLong(mCodeArea1Revision));
        Log.i(TAG, "mCodeArea2Revision: " + bytesToLong(mCodeArea2Revision));
        Log.i(TAG, "mCodeArea1CheckSum: " + bytesToHex(mCodeArea1CheckSum));
        Log.i(TAG, "mCodeArea2CheckSum: " + bytesToHex(mCodeArea2CheckSum));
        return true;
    }

    private static void checkBootCodeVersion() {
        byte[] value = new byte[]{COMMAND_CHECK_BOOT_CODE_VERSION};
        convertPacket(value);
    }

    /**
     * Expects 5 bytes: the command, then 4 version bytes. A mismatch with the image's version
     * returns false without calling OnOTAError, so nothing further is sent.
     */
    private static boolean parsedBootCodeVersion(byte[] value) {
        if (value == null || value.length != 5 || value[0] != COMMAND_CHECK_BOOT_CODE_VERSION) {
            listener.OnOTAError();
            Log.e(TAG, "Fail to parsedBootCodeVersion");
            return false;
        }
        byte[] temp = new byte[4];
        System.arraycopy(value, 1, temp, 0, 4);

        Log.i(TAG, "mCurrentBootCodeVersion: " + bytesToHex(temp));
        return bytesCompare(mBinCodeBootCodeVersion, temp);
    }

    private static void checkCodeAreaAddress() {
        byte[] value = new byte[]{COMMAND_CHECK_CODE_AREA_ADDRESS};
        convertPacket(value);
    }

    /**
     * Expects 9 bytes: the command, then the area 1 and area 2 addresses, little-endian. They are
     * compared with the image's addresses after the 0x200000 subtraction, so both sides must be in
     * the same file-offset form.
     */
    private static boolean parsedCodeAreaAddress(byte[] value) {
        if (value == null || value.length != 9 || value[0] != COMMAND_CHECK_CODE_AREA_ADDRESS) {
            listener.OnOTAError();
            Log.e(TAG, "Fail to parsedCodeAreaAddress");
            return false;
        }
        byte[] temp = new byte[4];
        System.arraycopy(value, 1, temp, 0, 4);
        int currentCodeArea1Address = bytesToInt(temp);
        System.arraycopy(value, 5, temp, 0, 4);
        int currentCodeArea2Address = bytesToInt(temp);

        Log.i(TAG, "mCurrentCodeArea1Address: " + currentCodeArea1Address);
        Log.i(TAG, "mCurrentCodeArea2Address: " + currentCodeArea2Address);

        return (mBinCodeArea1Address == currentCodeArea1Address) &&
                (mBinCodeArea2Address == currentCodeArea2Address);
    }

    /**
     * Builds erase commands covering the idle area's inclusive range from start to end, each 6
     * bytes: command, little-endian start address, erase type. Each step uses the largest block
     * that is aligned at start and fits in what remains. Once no 4K block fits, the last command
     * still goes out as a 4K erase and the loop ends. For example, start 0x200000 with length
     * 0x11800 gives a 64K erase at 0x200000, a 4K erase at 0x210000, then a 4K erase at 0x211000
     * for the last 0x800 bytes.
     */
    private static boolean generateEraseCommand() {
        int start, end;

        // The idle code area is the one that gets erased.
        switch (mWorkingCodeArea) {
            case WORKING_CODE_AREA_1:
                start = mBinCodeArea2Address + COMMAND_ADDRESS_OFFSET;
                end = mBinCodeArea2Address + mBinCodeArea2Length - 1 + COMMAND_ADDRESS_OFFSET;
                break;

            case WORKING_CODE_AREA_2:
                start = mBinCodeArea1Address + COMMAND_ADDRESS_OFFSET;
                end = mBinCodeArea1Address + mBinCodeArea1Length - 1 + COMMAND_ADDRESS_OFFSET;
                break;

            default:
                listener.OnOTAError();
                return false;
        }

        eraseCommand = new LinkedList<>();
        while (true) {
            byte[] temp = new byte[6];
            temp[0] = COMMAND_ERASE_FLASH;
            System.arraycopy(intToBytes(start), 0, temp, 1, 4);
            temp[5] = getEraseType(start, end);
            eraseCommand.add(temp);

            int offset = getEraseOffset(start, end);
            if (offset > 0) {
                start += offset;
            } else {
                break;
            }
            // Also stops when the block just added ends exactly at end.
            if (start > end) {
                break;
            }
        }
        return true;
    }

    /**
     * Splits the idle area's data into program packets: command, little-endian address, length
     * byte, then that many data bytes. For example, 40 bytes at 14 per packet give packets of 14,
     * 14 and 12 bytes at start, start+14 and start+28, followed by the checksum packet at
     * start+40.
     */
    private static boolean generateProgramCommand() {
        int start;
        byte[] data;
        byte[] checkSum;

        // Any working area other than 1 falls to area 1 here; receivePacket only calls this after
        // generateEraseCommand has accepted 1 or 2.
        if (mWorkingCodeArea == WORKING_CODE_AREA_1) {
            start = mBinCodeArea2Address + COMMAND_ADDRESS_OFFSET;
            data = mBinCodeArea2Data;
            checkSum = mBinCodeArea2CheckSum;
        } else {
            start = mBinCodeArea1Address + COMMAND_ADDRESS_OFFSET;
            data = mBinCodeArea1Data;
            checkSum = mBinCodeArea1CheckSum;
        }

        programCommand = new LinkedList<>();
        int number = data.length / commandDataLength;
        int extra = data.length % commandDataLength;
        byte length = 0;
        int address = 0;

        for (int i = 0; i < number; i++) {
            // 256 data bytes cannot fit in the length byte, so they are encoded as 0.
            length = commandDataLength == 256 ? 0 : (byte) commandDataLength;
            address = start + i * commandDataLength;
            byte[] packet = new byte[6 + commandDataLength];

            packet[0] = COMMAND_DATA_PROGRAM;
            System.arraycopy(intToBytes(address), 0, packet, 1, 4);
            packet[5] = length;
            System.arraycopy(data, i * commandDataLength, packet, 6, commandDataLength);
            programCommand.add(packet);
        }

        if (extra != 0) {
            length = (byte) extra;
            address = start + commandDataLength * number;
            byte[] packet = new byte[6 + extra];

            packet[0] = COMMAND_DATA_PROGRAM;
            System.arraycopy(intToBytes(address), 0, packet, 1, 4);
            packet[5] = length;
            System.arraycopy(data, number * commandDataLength, packet, 6, extra);
            programCommand.add(packet);
        }

        // The checksum is written at the address just past the data.
        address = start + data.length;
        // This packet is queued unconditionally, so the program queue is never empty when
        // receiveEraseCommand switches to it.
        byte[] packet = new byte[10];
        packet[0] = COMMAND_DATA_PROGRAM;
        System.arraycopy(intToBytes(address), 0, packet, 1, 4);
        packet[5] = 0x04;
        System.arraycopy(checkSum, 0, packet, 6, 4);
        programCommand.add(packet);

        return true;
    }

    /**
     * A successful reply moves on to the next erase, or to the first program packet once the
     * erases are used up; a failed reply resends currentCommand each time.
     */
    private static void receiveEraseCommand(byte[] value) {
        if (value[5] == RESULT_SUCCESS) {
            if (eraseCommand.size() > 0) {
                currentCommand = eraseCommand.poll();
                convertPacket(currentCommand);
            } else {
                currentCommand = programCommand.poll();
                convertPacket(currentCommand);
            }
        } else {
            convertPacket(currentCommand);
        }
    }

    /**
     * Once the last program packet, the checksum, is acknowledged, the device is told to switch
     * areas.
     */
    private static void receiveProgramCommand(byte[] value) {
        if (value[5] == RESULT_SUCCESS) {
            if (programCommand.size() > 0) {
                currentCommand = programCommand.poll();
                convertPacket(currentCommand);
            } else {
                changeWorkingArea();
            }
        } else {
            convertPacket(currentCommand);
        }
    }

    /**
     * Names the area just programmed, which is the one that was not working. The default case
     * sends nothing, but earlier checks only let 1 or 2 get this far.
     */
    private static void changeWorkingArea() {
        byte[] value;

        switch (mWorkingCodeArea) {
            case WORKING_CODE_AREA_1:
                value = new byte[]{COMMAND_CHANGE_WORKING_AREA, WORKING_CODE_AREA_2};
                break;

            case WORKING_CODE_AREA_2:
                value = new byte[]{COMMAND_CHANGE_WORKING_AREA, WORKING_CODE_AREA_1};
                break;

            default:
                return;
        }
        convertPacket(value);
    }

    private static void applyNewFirmware() {
        byte[] value = new byte[]{COMMAND_APPLY_NEW_FIRMWARE};
        convertPacket(value);
    }

    /**
     * Adds the data as little-endian 4-byte words modulo 2^32 and returns the sum as 4
     * little-endian bytes; trailing bytes beyond a multiple of 4 are left out. For example, words
     * FF FF FF FF and 02 00 00 00 sum to 01 00 00 00.
     */
    private static byte[] getCheckSum(byte[] data) {
        byte[] checkSum = new byte[4];
        byte[] temp = new byte[4];
        int loopCount = data.length / 4;
        for (int i = 0; i < loopCount; i++) {
            System.arraycopy(data, i * 4, temp, 0, 4);
            checkSum = bytesAdd(checkSum, temp);
        }
        return checkSum;
    }

    /**
     * Must test the same conditions as getEraseOffset so the type sent matches the step taken; the
     * fallback is 4K even when start is not 4K aligned.
     */
    private static byte getEraseType(int start, int end) {
        byte type;
        if ((start % HEX_64K == 0) && (end - start + 1 >= HEX_64K)) {
            type = ERASE_TYPE_64K;
        } else if ((start % HEX_32K == 0) && (end - start + 1 >= HEX_32K)) {
            type = ERASE_TYPE_32K;
        } else {
            type = ERASE_TYPE_4K;
        }
        return type;
    }

    /**
     * Returns 0 when start is not 4K aligned or less than 4K remains, which ends the loop in
     * generateEraseCommand.
     */
    private static int getEraseOffset(int start, int end) {
        int offset;
        if ((start % HEX_64K == 0) && (end - start + 1 >= HEX_64K)) {
            offset = HEX_64K;
        } else if ((start % HEX_32K == 0) && (end - start + 1 >= HEX_32K)) {
            offset = HEX_32K;
        } else if ((start % HEX_4K == 0) && (end - start + 1 >= HEX_4K)) {
            offset = HEX_4K;
        } else {
            offset = 0;
        }
        return offset;
    }


    /**
     * Reads up to 4 bytes as a little-endian int, treating missing high bytes as 0; for example,
     * {0x34, 0x12} gives 0x1234.
     */
    private static int bytesToInt(byte[] bytes) {
        byte[] temp = new byte[4];
        System.arraycopy(bytes, 0, temp, 0, Math.min(bytes.length, 4));
        return (temp[3] & 0xFF) << 24 |
                (temp[2] & 0xFF) << 16 |
                (temp[1] & 0xFF) << 8 |
                (temp[0] & 0xFF);
    }

    /**
     * Same little-endian reading as bytesToInt, over up to 8 bytes.
     */
    private static long bytesToLong(byte[] bytes) {
        byte[] temp = new byte[8];
        System.arraycopy(bytes, 0, temp, 0, Math.min(bytes.length, 8));
        return (temp[7] & 0xFFL) << 56 |
                (temp[6] & 0xFFL) << 48 |
                (temp[5] & 0xFFL) << 40 |
                (temp[4] & 0xFFL) << 32 |
                (temp[3] & 0xFFL) << 24 |
                (temp[2] & 0xFFL) << 16 |
                (temp[1] & 0xFFL) << 8 |
                (temp[0] & 0xFFL);
    }

    /**
     * Upper-case hex, two characters per byte, used for log lines.
     */
    private static String bytesToHex(byte[] bytes) {
        return BaseEncoding.base16().encode(bytes);
    }

    /**
     * Inverse of bytesToInt: lowest byte first.
     */
    private static byte[] intToBytes(int i) {
        byte[] temp = new byte[4];
        temp[0] = (byte) i;
        temp[1] = (byte) (i >> 8);
        temp[2] = (byte) (i >> 16);
        temp[3] = (byte) (i >> 24);
        return temp;
    }

    /**
     * Adds byte by byte from the lowest byte up, where sum >> 8 carries 0 or 1 into the next byte;
     * a carry out of the top byte is dropped. b2 must be at least as long as b1.
     */
    private static byte[] bytesAdd(byte[] b1, byte[] b2) {
        byte[] temp = new byte[b1.length];
        int sum = 0;
        for (int i = 0; i < b1.length; i++) {
            int i1 = b1[i] & 0xFF;
            int i2 = b2[i] & 0xFF;
            sum = i1 + i2 + (sum >> 8);
            temp[i] = (byte) (sum & 0xFF);
        }
        return temp;
    }

    private static byte[] bytesReverse(byte[] bytes) {
        byte[] temp = new byte[bytes.length];
        int length = bytes.length;
        for (int i = 0; i < length; i++) {
            temp[i] = bytes[length - i - 1];
        }
        return temp;
    }

    /**
     * True only when both arrays have the same length and the same bytes in the same order.
     */
    private static boolean bytesCompare(byte[] b1, byte[] b2) {
        if (b1.length != b2.length) {
            return false;
        }
        for (int i = 0; i < b1.length; i++) {
            if (b1[i] != b2[i]) {
                return false;
            }
        }
        return true;
    }


    /**
     * Wraps the bytes as a JSON object whose buffer array holds unsigned values; for example,
     * {0x02, (byte) 0xFF} gives {"buffer":[2,255]}.
     */
    static String getOTAPacketMessage(byte[] buffer) {
        return String.format("{\"buffer\":%s}", byteArrayToString(buffer));
    }

    /**
     * Null or empty input yields []; otherwise the comma after the last value is removed.
     */
    private static String byteArrayToString(byte[] bytes) {
        StringBuilder builder = new StringBuilder();
        builder.append('[');

        if (bytes != null && bytes.length > 0) {
            for (int i = 0; i < bytes.length; i++) {
                int value = bytes[i] & 0xFF;
                builder.append(value).append(',');
            }
            builder.deleteCharAt(builder.length() - 1);
        }

        return builder.append(']').toString();
    }
}
