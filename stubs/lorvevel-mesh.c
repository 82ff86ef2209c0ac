/*
 * A plain stand-in for the native mesh library liblorvevel-mesh, which no registry serves. It is
 * not a mesh stack: it has no network or application crypto, and its frames go out and come in
 * unencrypted, as [0x00] [src hi, src lo] [dst hi, dst lo] [access PDU]. It implements only the
 * native methods of LorvevelMesh that MeshManager reaches, keeps its state in memory, and calls
 * back into Java through LorvevelMesh's own dispatchers. Arguments are read in the order that
 * MeshManager passes them.
 */
#include <jni.h>
#include <stdarg.h>
#include <string.h>

#define MAX_DEV_KEYS 32
#define MAX_OPCODES 8
#define MAX_FRAME 512
#define MAX_GROUPS 64

/* The native number of BLE_MESH_EVT_INIT_DONE, and the config client events by their order in
 * ENUM_DEF.config_client_event_id_t. */
#define EVT_INIT_DONE 16384
#define CONFIG_EVT_MODEL_SUBSCRIPTION_STATUS 8
#define CONFIG_EVT_MODEL_SUBSCRIPTION_LIST 9

#define OP_MODEL_SUB_ADD 0x801B
#define OP_MODEL_SUB_DELETE 0x801C
#define OP_MODEL_SUB_DELETE_ALL 0x801D
#define OP_MODEL_SUB_STATUS 0x801F
#define OP_VENDOR_MODEL_SUB_GET 0x802B
#define OP_VENDOR_MODEL_SUB_LIST 0x802C

#define MSG_CLASS "com/lorvevel/libmeshparam/model/ble_mesh_access_message_rx_t"

static struct {
    int ready;
    jshort provisioner;
    int dev_key_count;
    struct { jshort addr; jbyte key[16]; } dev_keys[MAX_DEV_KEYS];
    int vendor_model; /* a vendor model is registered */
    jshort company;
    int opcode_count;
    jbyte opcodes[MAX_OPCODES];
} mesh;

/* What the frame being dispatched carried; the fetch methods return it, and null while no frame
 * is being dispatched. */
static struct {
    int dispatching;
    jshort src;
    jint opcode;
    jbyte buffer[MAX_FRAME];
    int buffer_len;
    jshort element;
    jshort groups[MAX_GROUPS];
    int group_count;
} rx;

static void callback(JNIEnv *env, jobject thiz, const char *name, const char *sig, ...) {
    va_list args;
    jmethodID method = (*env)->GetMethodID(env, (*env)->GetObjectClass(env, thiz), name, sig);
    if (method == NULL) {
        return;
    }
    va_start(args, sig);
    (*env)->CallVoidMethodV(env, thiz, method, args);
    va_end(args);
}

static int has_dev_key(jshort addr) {
    for (int i = 0; i < mesh.dev_key_count; i++) {
        if (mesh.dev_keys[i].addr == addr) {
            return 1;
        }
    }
    return 0;
}

static int put_le16(jbyte *out, int value) {
    out[0] = (jbyte) value;
    out[1] = (jbyte) (value >> 8);
    return 2;
}

/* A vendor model id is the company id in the upper 16 bits and the model id in the lower 16; a
 * SIG model id fits in 16 bits. On the wire: company id, then model id, each little-endian. */
static int put_model_id(jbyte *out, jint model_id) {
    if ((model_id & 0xFFFF0000) == 0) {
        return put_le16(out, model_id);
    }
    put_le16(out, (model_id >> 16) & 0xFFFF);
    return 2 + put_le16(out + 2, model_id & 0xFFFF);
}

static int get_le16(const jbyte *in) {
    return (in[0] & 0xFF) | (in[1] & 0xFF) << 8;
}

/* Frames one access PDU from the provisioner to dst and hands it out through
 * callbackGattDataOut. */
static void send_frame(JNIEnv *env, jobject thiz, jshort dst, const jbyte *pdu, int len) {
    jbyte frame[MAX_FRAME];
    if (len + 5 > MAX_FRAME) {
        return;
    }
    frame[0] = 0x00;
    frame[1] = (jbyte) (mesh.provisioner >> 8);
    frame[2] = (jbyte) mesh.provisioner;
    frame[3] = (jbyte) (dst >> 8);
    frame[4] = (jbyte) dst;
    memcpy(frame + 5, pdu, len);
    jbyteArray bytes = (*env)->NewByteArray(env, len + 5);
    (*env)->SetByteArrayRegion(env, bytes, 0, len + 5, frame);
    callback(env, thiz, "callbackGattDataOut", "([B)V", bytes);
}

/* Config messages to a node are secured with its device key, so none is sent without it. */
static jint send_config(JNIEnv *env, jobject thiz, jshort dst, int opcode, const jbyte *params,
                        int len) {
    jbyte pdu[16];
    if (!mesh.ready || !has_dev_key(dst)) {
        return -1;
    }
    pdu[0] = (jbyte) (opcode >> 8);
    pdu[1] = (jbyte) opcode;
    memcpy(pdu + 2, params, len);
    send_frame(env, thiz, dst, pdu, len + 2);
    return 0;
}

JNIEXPORT void JNICALL Java_com_lorvevel_libnativemesh_LorvevelMesh_create(JNIEnv *env, jobject thiz) {
    memset(&mesh, 0, sizeof mesh);
}

JNIEXPORT jint JNICALL Java_com_lorvevel_libnativemesh_LorvevelMesh_init(
        JNIEnv *env, jobject thiz, jstring dir, jstring file, jbyteArray uuid) {
    mesh.ready = 1;
    callback(env, thiz, "callbackEvent", "(I)V", (jint) EVT_INIT_DONE);
    return 0;
}

JNIEXPORT jint JNICALL Java_com_lorvevel_libnativemesh_LorvevelMesh_destroy(JNIEnv *env, jobject thiz) {
    memset(&mesh, 0, sizeof mesh);
    return 0;
}

JNIEXPORT void JNICALL Java_com_lorvevel_libnativemesh_LorvevelMesh_updateMeshCore(JNIEnv *env, jobject thiz) {
    /* Nothing to refresh: the stand-in decodes each frame before it dispatches it. */
}

JNIEXPORT jint JNICALL Java_com_lorvevel_libnativemesh_LorvevelMesh_setProvisionerAddr(
        JNIEnv *env, jobject thiz, jshort addr) {
    mesh.provisioner = addr;
    return 0;
}

JNIEXPORT jint JNICALL Java_com_lorvevel_libnativemesh_LorvevelMesh_addNetKey(
        JNIEnv *env, jobject thiz, jbyteArray key, jshort index) {
    return 0;
}

JNIEXPORT jint JNICALL Java_com_lorvevel_libnativemesh_LorvevelMesh_addAppKey(
        JNIEnv *env, jobject thiz, jshort net_key_index, jbyteArray key, jshort app_key_index) {
    return 0;
}

JNIEXPORT jint JNICALL Java_com_lorvevel_libnativemesh_LorvevelMesh_addConfigurationClient(
        JNIEnv *env, jobject thiz, jshort element) {
    return 0;
}

/* Registers the one vendor model: its company id and the opcodes it takes. Returns its id, 0. */
JNIEXPORT jshort JNICALL Java_com_lorvevel_libnativemesh_LorvevelMesh_addVendorModel(
        JNIEnv *env, jobject thiz, jshort element, jshort company, jbyteArray opcodes) {
    int count = (*env)->GetArrayLength(env, opcodes);
    mesh.opcode_count = count < MAX_OPCODES ? count : MAX_OPCODES;
    (*env)->GetByteArrayRegion(env, opcodes, 0, mesh.opcode_count, mesh.opcodes);
    mesh.company = company;
    mesh.vendor_model = 1;
    return 0;
}

JNIEXPORT jint JNICALL Java_com_lorvevel_libnativemesh_LorvevelMesh_bindModelApp(
        JNIEnv *env, jobject thiz, jshort model, jshort app_key_index) {
    return (mesh.vendor_model && model == 0) ? 0 : -1;
}

JNIEXPORT void JNICALL Java_com_lorvevel_libnativemesh_LorvevelMesh_updateServiceState(
        JNIEnv *env, jobject thiz, jboolean state) {
}

JNIEXPORT jint JNICALL Java_com_lorvevel_libnativemesh_LorvevelMesh_addDevKey(
        JNIEnv *env, jobject thiz, jbyteArray key, jshort addr) {
    int i = 0;
    while (i < mesh.dev_key_count && mesh.dev_keys[i].addr != addr) {
        i++;
    }
    if (i == MAX_DEV_KEYS || (*env)->GetArrayLength(env, key) != 16) {
        return -1;
    }
    mesh.dev_keys[i].addr = addr;
    (*env)->GetByteArrayRegion(env, key, 0, 16, mesh.dev_keys[i].key);
    if (i == mesh.dev_key_count) {
        mesh.dev_key_count++;
    }
    return 0;
}

/* The vendor opcode's first byte, then the company id, then the payload. */
JNIEXPORT void JNICALL Java_com_lorvevel_libnativemesh_LorvevelMesh_sendVendorMsg(
        JNIEnv *env, jobject thiz, jshort company, jbyte opcode, jshort dst, jbyteArray data, jshort len) {
    jbyte pdu[MAX_FRAME];
    if (!mesh.ready || len < 0 || len > (*env)->GetArrayLength(env, data) || len + 3 > MAX_FRAME) {
        return;
    }
    pdu[0] = opcode;
    put_le16(pdu + 1, company);
    (*env)->GetByteArrayRegion(env, data, 0, len, pdu + 3);
    send_frame(env, thiz, dst, pdu, len + 3);
}

/* A config message about one model of one element: the element, the group where the opcode takes
 * one, then the model id. */
static jint model_config(JNIEnv *env, jobject thiz, int opcode, jshort addr, jshort element,
                         const jshort *group, jint model_id) {
    jbyte params[8];
    int len = put_le16(params, element);
    if (group != NULL) {
        len += put_le16(params + len, *group);
    }
    len += put_model_id(params + len, model_id);
    return send_config(env, thiz, addr, opcode, params, len);
}

JNIEXPORT jint JNICALL Java_com_lorvevel_libnativemesh_LorvevelMesh_getVendorModelSubscription(
        JNIEnv *env, jobject thiz, jshort addr, jshort element, jint model_id) {
    return model_config(env, thiz, OP_VENDOR_MODEL_SUB_GET, addr, element, NULL, model_id);
}

JNIEXPORT jint JNICALL Java_com_lorvevel_libnativemesh_LorvevelMesh_addModelSubscription(
        JNIEnv *env, jobject thiz, jshort addr, jshort element, jshort group, jint model_id) {
    return model_config(env, thiz, OP_MODEL_SUB_ADD, addr, element, &group, model_id);
}

JNIEXPORT jint JNICALL Java_com_lorvevel_libnativemesh_LorvevelMesh_deleteModelSubscription(
        JNIEnv *env, jobject thiz, jshort addr, jshort element, jshort group, jint model_id) {
    return model_config(env, thiz, OP_MODEL_SUB_DELETE, addr, element, &group, model_id);
}

JNIEXPORT jint JNICALL Java_com_lorvevel_libnativemesh_LorvevelMesh_deleteAllModelSubscription(
        JNIEnv *env, jobject thiz, jshort addr, jshort element, jint model_id) {
    return model_config(env, thiz, OP_MODEL_SUB_DELETE_ALL, addr, element, NULL, model_id);
}

static int is_vendor_opcode(jbyte first, int company) {
    if (!mesh.vendor_model || company != (mesh.company & 0xFFFF)) {
        return 0;
    }
    for (int i = 0; i < mesh.opcode_count; i++) {
        if (mesh.opcodes[i] == first) {
            return 1;
        }
    }
    return 0;
}

/* Decodes one frame from the GATT link and raises the dispatcher that its opcode belongs to.
 * Frames that are too short, or whose opcode the stand-in does not handle, are dropped. */
JNIEXPORT void JNICALL Java_com_lorvevel_libnativemesh_LorvevelMesh_putGattDataIn(
        JNIEnv *env, jobject thiz, jbyteArray data) {
    jbyte frame[MAX_FRAME];
    int len = (*env)->GetArrayLength(env, data);
    if (!mesh.ready || len < 6 || len > MAX_FRAME) {
        return;
    }
    (*env)->GetByteArrayRegion(env, data, 0, len, frame);
    if (frame[0] != 0x00) {
        return;
    }
    int first = frame[5] & 0xFF;
    int opcode_len = (first & 0x80) == 0 ? 1 : ((first & 0xC0) == 0x80 ? 2 : 3);
    if (len < 5 + opcode_len) {
        return;
    }
    const jbyte *params = frame + 5 + opcode_len;
    int params_len = len - 5 - opcode_len;

    rx.src = (jshort) ((frame[1] & 0xFF) << 8 | (frame[2] & 0xFF));
    rx.opcode = 0;
    for (int i = 0; i < opcode_len; i++) {
        rx.opcode = rx.opcode << 8 | (frame[5 + i] & 0xFF);
    }
    rx.buffer[0] = frame[5];
    memcpy(rx.buffer + 1, params, params_len);
    rx.buffer_len = params_len + 1;
    rx.dispatching = 1;

    if (opcode_len == 3) {
        if (is_vendor_opcode(frame[5], get_le16(frame + 6))) {
            callback(env, thiz, "callbackVendorModelMsg", "()V");
        }
    } else if (rx.opcode == OP_MODEL_SUB_STATUS && params_len >= 7) {
        /* status, element, address, model id */
        rx.element = (jshort) get_le16(params + 1);
        rx.groups[0] = (jshort) get_le16(params + 3);
        rx.group_count = 1;
        callback(env, thiz, "callbackConfigClient", "(I)V", (jint) CONFIG_EVT_MODEL_SUBSCRIPTION_STATUS);
    } else if (rx.opcode == OP_VENDOR_MODEL_SUB_LIST && params_len >= 7) {
        /* status, element, model id, then the addresses */
        rx.element = (jshort) get_le16(params + 1);
        rx.group_count = 0;
        for (int i = 7; i + 1 < params_len && rx.group_count < MAX_GROUPS; i += 2) {
            rx.groups[rx.group_count++] = (jshort) get_le16(params + i);
        }
        callback(env, thiz, "callbackConfigClient", "(I)V", (jint) CONFIG_EVT_MODEL_SUBSCRIPTION_LIST);
    }
    rx.dispatching = 0;
}

static jobject new_object(JNIEnv *env, const char *name) {
    jclass cls = (*env)->FindClass(env, name);
    return (*env)->NewObject(env, cls, (*env)->GetMethodID(env, cls, "<init>", "()V"));
}

static void set_object(JNIEnv *env, jobject obj, const char *name, const char *sig, jobject value) {
    jfieldID field = (*env)->GetFieldID(env, (*env)->GetObjectClass(env, obj), name, sig);
    (*env)->SetObjectField(env, obj, field, value);
}

static void set_short(JNIEnv *env, jobject obj, const char *name, jshort value) {
    jfieldID field = (*env)->GetFieldID(env, (*env)->GetObjectClass(env, obj), name, "S");
    (*env)->SetShortField(env, obj, field, value);
}

JNIEXPORT jobject JNICALL Java_com_lorvevel_libnativemesh_LorvevelMesh_fetchAccessMessage(JNIEnv *env, jobject thiz) {
    if (!rx.dispatching) {
        return NULL;
    }
    jobject msg = new_object(env, MSG_CLASS);
    jobject meta = new_object(env, MSG_CLASS "$meta_data_t");
    jobject opcode = new_object(env, MSG_CLASS "$opcode_t");
    jbyteArray buffer = (*env)->NewByteArray(env, rx.buffer_len);
    (*env)->SetByteArrayRegion(env, buffer, 0, rx.buffer_len, rx.buffer);
    set_short(env, meta, "src_addr", rx.src);
    (*env)->SetIntField(env, opcode, (*env)->GetFieldID(env, (*env)->GetObjectClass(env, opcode), "opcode", "I"), rx.opcode);
    set_object(env, msg, "meta_data", "L" MSG_CLASS "$meta_data_t;", meta);
    set_object(env, msg, "opcode", "L" MSG_CLASS "$opcode_t;", opcode);
    set_object(env, msg, "buffer", "[B", buffer);
    return msg;
}

JNIEXPORT jobject JNICALL Java_com_lorvevel_libnativemesh_LorvevelMesh_fetchSubscriptionStatus(JNIEnv *env, jobject thiz) {
    if (!rx.dispatching) {
        return NULL;
    }
    jobject status = new_object(env, "com/lorvevel/libmeshparam/model/config/config_client_evt_model_subscription_status_t");
    set_short(env, status, "element_address", rx.element);
    set_short(env, status, "suscribed_address", rx.groups[0]);
    return status;
}

JNIEXPORT jobject JNICALL Java_com_lorvevel_libnativemesh_LorvevelMesh_fetchModelSubscriptionList(JNIEnv *env, jobject thiz) {
    if (!rx.dispatching) {
        return NULL;
    }
    jobject list = new_object(env, "com/lorvevel/libmeshparam/model/config/config_client_evt_model_subscription_list_t");
    jshortArray groups = (*env)->NewShortArray(env, rx.group_count);
    (*env)->SetShortArrayRegion(env, groups, 0, rx.group_count, rx.groups);
    set_short(env, list, "element_address", rx.element);
    set_object(env, list, "address", "[S", groups);
    return list;
}
