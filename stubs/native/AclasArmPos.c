/*
 * Stand-in for libAclasArmPos, the scale maker's native helper library for norlavio.AclasScale,
 * which can't be had. It implements the three native methods AclasScale declares, on the command
 * frame its reader thread parses (AclasScale.scale_thread.parseData/getHecrLen): AB 00 00 00 00,
 * command, four zero bytes, payload length (2 bytes, big-endian), payload, then when there is a
 * payload its 16-bit sum, and last the XOR of every byte before it. Weights in payloads are grams,
 * 4 bytes big-endian signed. Built by the pom with the machine's gcc into target/native.
 */
#include <jni.h>
#include <string.h>

#define CMD_READ_TARE 0x01
#define CMD_PRE_TARE 0x02

static jbyteArray frame(JNIEnv *env, unsigned char cmd, const unsigned char *payload, int len) {
    unsigned char buf[64];
    int n = 12, sum = 0, i;
    memset(buf, 0, sizeof buf);
    buf[0] = 0xAB;
    buf[5] = cmd;
    buf[10] = (unsigned char) (len >> 8);
    buf[11] = (unsigned char) len;
    for (i = 0; i < len; i++) {
        buf[n++] = payload[i];
        sum += payload[i];
    }
    if (len > 0) {
        buf[n++] = (unsigned char) (sum >> 8);
        buf[n++] = (unsigned char) sum;
    }
    for (i = 0; i < n; i++) {
        buf[n] ^= buf[i];
    }
    n++;
    jbyteArray out = (*env)->NewByteArray(env, n);
    (*env)->SetByteArrayRegion(env, out, 0, n, (const jbyte *) buf);
    return out;
}

/* The command that asks the scale for its tare. */
JNIEXPORT jbyteArray JNICALL Java_norlavio_AclasScale_getReadWeightData(JNIEnv *env, jobject self) {
    return frame(env, CMD_READ_TARE, NULL, 0);
}

/* The tare in kg from the scale's reply to the read command; 0 when the reply carries none. */
JNIEXPORT jfloat JNICALL Java_norlavio_AclasScale_parseTareDate(JNIEnv *env, jobject self, jbyteArray arr, jint iLen) {
    unsigned char buf[64];
    int n = iLen < (jint) sizeof buf ? iLen : (int) sizeof buf;
    if (n > (*env)->GetArrayLength(env, arr)) {
        n = (*env)->GetArrayLength(env, arr);
    }
    (*env)->GetByteArrayRegion(env, arr, 0, n, (jbyte *) buf);
    if (n < 16 || ((buf[10] << 8) | buf[11]) < 4) {
        return 0;
    }
    int grams = (int) (((unsigned) buf[12] << 24) | (buf[13] << 16) | (buf[14] << 8) | buf[15]);
    return grams / 1000.0f;
}

/* The command that sets a preset tare of iClick grams. */
JNIEXPORT jbyteArray JNICALL Java_norlavio_AclasScale_getPreTareData(JNIEnv *env, jobject self, jint iClick) {
    unsigned char payload[4] = {(unsigned char) (iClick >> 24), (unsigned char) (iClick >> 16),
                                (unsigned char) (iClick >> 8), (unsigned char) iClick};
    return frame(env, CMD_PRE_TARE, payload, 4);
}
