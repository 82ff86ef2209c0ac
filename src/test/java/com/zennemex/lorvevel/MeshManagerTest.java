package com.zennemex.lorvevel;

import static com.zennemex.example.EngineBridge.call;
import static com.zennemex.example.EngineBridge.listener;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Activity;

import com.lorvevel.libmeshparam.ENUM_DEF.config_client_event_id_t;
import com.lorvevel.libnativemesh.LorvevelMesh;

import java.lang.reflect.Method;
import java.util.ArrayList;
import java.util.List;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

/**
 * MeshManager through LorvevelMesh and the native mesh stand-in in stubs/. Frames are
 * [0x00] [src] [dst] [access PDU]; the provisioner is address 1 and the node address 2.
 */
@RunWith(RobolectricTestRunner.class)
public class MeshManagerTest {
    private static final String MESH = "com.zennemex.lorvevel.MeshManager";
    private static final int NODE = 2;
    private static final int GROUP = 0xC001;
    /**
     * A 16-byte device key for the node, registered through addProxy.
     */
    private static final byte[] DEV_KEY = new byte[16];
    /** The start of every frame that the provisioner sends the node. */
    private static final String OUT = "OnMeshPacketConvert {\"address\":0,\"buffer\":[0,0,1,0,2,";

    private final List<String> calls = new ArrayList<>();

    private void init() {
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        call(MESH, "init", activity, listener("com.zennemex.lorvevel.MeshListener", calls::add), 1);
    }

    @After
    public void tearDown() {
        // Runs even after a test destroyed the manager itself.
        call(MESH, "destroy");
    }

    @Test
    public void initEnablesTheCallsAndDestroyStopsThem() {
        init();
        call(MESH, "convertPacket", NODE, new byte[]{9});
        // One callback shows init made sending possible.
        assertEquals(1, calls.size());

        call(MESH, "destroy");
        call(MESH, "convertPacket", NODE, new byte[]{9});
        // After destroy neither sending nor receiving raises anything, so the count stays at 1.
        call(MESH, "receivePacket", new byte[]{0, 0, 2, 0, 1, (byte) 0xC1, (byte) 0x94, 0, 5});
        assertEquals(1, calls.size());
    }

    @Test
    public void callsBeforeInitSendNothing() {
        // None of these calls reaches the listener without init, addProxy included.
        call(MESH, "addProxy", DEV_KEY, NODE);
        call(MESH, "convertPacket", NODE, new byte[]{9});
        call(MESH, "receivePacket", new byte[]{0, 0, 2, 0, 1, (byte) 0xC1, (byte) 0x94, 0, 5});
        call(MESH, "getGroups", NODE);
        call(MESH, "addGroup", NODE, GROUP);
        call(MESH, "removeGroup", NODE, GROUP);
        call(MESH, "clearGroups", NODE);
        assertTrue(calls.isEmpty());
    }

    @Test
    public void convertPacketFramesAVendorMessage() {
        init();
        call(MESH, "convertPacket", NODE, new byte[]{1, 2, 3});
        // Vendor opcode 0xC1, then company 0x0094 little-endian, then the packet.
        assertEquals(List.of(OUT + "193,148,0,1,2,3]}"), calls);
    }

    @Test
    public void receivePacketReportsTheSenderAndPayload() {
        init();
        call(MESH, "receivePacket", new byte[]{0, 0, 2, 0, 1, (byte) 0xC1, (byte) 0x94, 0, 5});
        // The reported address is the source 0x0002, and the buffer keeps the vendor opcode 0xC1
        // (193) ahead of the payload 5.
        assertEquals(List.of("OnMeshPacketReceive {\"address\":2,\"buffer\":[193,5]}"), calls);
    }

    @Test
    public void framesTheStackDoesNotHandleRaiseNoCallback() {
        init();
        // A one-byte opcode, a two-byte opcode, and vendor opcode 0xC3 with the same company are
        // all passed over without a callback.
        call(MESH, "receivePacket", new byte[]{0, 0, 2, 0, 1, 0x04, 5});
        call(MESH, "receivePacket", new byte[]{0, 0, 2, 0, 1, (byte) 0x80, 0x02, 5});
        call(MESH, "receivePacket", new byte[]{0, 0, 2, 0, 1, (byte) 0xC3, (byte) 0x94, 0, 5});
        assertTrue(calls.isEmpty());
    }

    @Test
    public void addProxyLetsConfigMessagesReachTheNode() {
        init();
        call(MESH, "getGroups", NODE);
        // Before addProxy the node has no key registered, and the get sends nothing.
        assertTrue(calls.isEmpty());

        call(MESH, "addProxy", DEV_KEY, NODE);
        call(MESH, "getGroups", NODE);
        // Config Vendor Model Subscription Get: element 2, company 0x0094, model 0x002B.
        assertEquals(List.of(OUT + "128,43,2,0,148,0,43,0]}"), calls);
    }

    @Test
    public void groupCallsSendSubscriptionMessages() {
        init();
        call(MESH, "addProxy", DEV_KEY, NODE);
        call(MESH, "addGroup", NODE, GROUP);
        call(MESH, "removeGroup", NODE, GROUP);
        call(MESH, "clearGroups", NODE);
        // Opcodes 0x801B, 0x801C and 0x801D (27, 28, 29) add, delete and delete all; the first two
        // carry group 0xC001 low byte first as 1, 192, and the last carries no address.
        assertEquals(List.of(
                OUT + "128,27,2,0,1,192,148,0,43,0]}",
                OUT + "128,28,2,0,1,192,148,0,43,0]}",
                OUT + "128,29,2,0,148,0,43,0]}"), calls);
    }

    @Test
    public void nodeRepliesReportItsGroups() {
        init();
        // Config Model Subscription Status: status, element, address, vendor model id.
        call(MESH, "receivePacket", new byte[]{0, 0, 2, 0, 1, (byte) 0x80, 0x1F, 0, 2, 0, 1, (byte) 0xC0, (byte) 0x94, 0, 0x2B, 0});
        // Config Vendor Model Subscription List: status, element, vendor model id, addresses.
        call(MESH, "receivePacket", new byte[]{0, 0, 2, 0, 1, (byte) 0x80, 0x2C, 0, 2, 0, (byte) 0x94, 0, 0x2B, 0,
                1, (byte) 0xC0, 2, (byte) 0xC0});
        // Groups are reported as decimal numbers: 0xC001 is 49153 and 0xC002 is 49154.
        assertEquals(List.of(
                "OnMeshGroupsReceive {\"address\":2,\"groups\":[49153]}",
                "OnMeshGroupsReceive {\"address\":2,\"groups\":[49153,49154]}"), calls);
    }

    @Test
    @Config(qualifiers = "ar-rEG")
    public void messagesKeepAsciiDigitsInEveryLocale() {
        init();
        call(MESH, "receivePacket", new byte[]{0, 0, 2, 0, 1, (byte) 0xC1, (byte) 0x94, 0, 5});
        call(MESH, "receivePacket", new byte[]{0, 0, 2, 0, 1, (byte) 0x80, 0x1F, 0, 2, 0, 1, (byte) 0xC0, (byte) 0x94, 0, 0x2B, 0});
        assertEquals(List.of(
                "OnMeshPacketReceive {\"address\":2,\"buffer\":[193,5]}",
                "OnMeshGroupsReceive {\"address\":2,\"groups\":[49153]}"), calls);
    }

    /** Raises events as the native stack does, here with no frame behind them, so every fetch is null. */
    @Test
    public void eventsWithNothingToFetchAreDropped() throws Exception {
        init();
        raise("callbackVendorModelMsg");
        // The stack's event is passed as the ordinal of its enum constant, in the int parameter
        // raise() looks up.
        raise("callbackConfigClient", config_client_event_id_t.CONFIG_CLIENT_EVT_MODEL_SUBSCRIPTION_STATUS.ordinal());
        raise("callbackConfigClient", config_client_event_id_t.CONFIG_CLIENT_EVT_NODE_RESET_STATUS.ordinal());
        assertTrue(calls.isEmpty());
    }

    private static void raise(String callback, Object... args) throws Exception {
        // A callback with no arguments is looked up with no parameters, otherwise with one int,
        // and invoked on the LorvevelMesh singleton.
        Method method = LorvevelMesh.class.getDeclaredMethod(callback, args.length == 0 ? new Class<?>[0] : new Class<?>[]{int.class});
        method.setAccessible(true);
        method.invoke(LorvevelMesh.getInstance(), args);
    }
}
