/*
 * Stand-in for the cocos2d-x game engine (libcocos2dcpp.so): implements the JNI functions that
 * the Java side declares native by printing what it received, and appending the same line to the
 * file named by ENGINE_LOG when that is set.
 */
#include <jni.h>
#include <stdio.h>
#include <stdlib.h>

static void engine_line(const char *line) {
    const char *path = getenv("ENGINE_LOG");
    printf("engine: %s\n", line);
    fflush(stdout);
    if (path != NULL) {
        FILE *f = fopen(path, "a");
        if (f != NULL) {
            fprintf(f, "%s\n", line);
            fclose(f);
        }
    }
}

JNIEXPORT void JNICALL Java_santa_pop_BubblesActivity_keyPressed(JNIEnv *env, jclass cls, jint direction, jint repeatCount) {
    char line[64];
    snprintf(line, sizeof line, "keyPressed %d %d", (int) direction, (int) repeatCount);
    engine_line(line);
}

JNIEXPORT void JNICALL Java_santa_pop_Facebook_publishPermissionSuccess(JNIEnv *env, jclass cls) {
    engine_line("publishPermissionSuccess");
}

JNIEXPORT void JNICALL Java_santa_pop_Facebook_callBackFBLoginSuccess(JNIEnv *env, jclass cls) {
    engine_line("callBackFBLoginSuccess");
}

JNIEXPORT void JNICALL Java_santa_pop_Facebook_callBackFBLoginFail(JNIEnv *env, jclass cls) {
    engine_line("callBackFBLoginFail");
}

JNIEXPORT void JNICALL Java_santa_pop_Facebook_callBackFBRequestSuccess(JNIEnv *env, jclass cls, jstring requestId, jobjectArray recipientIds) {
    char line[512];
    const char *id = requestId != NULL ? (*env)->GetStringUTFChars(env, requestId, NULL) : NULL;
    jsize count = recipientIds != NULL ? (*env)->GetArrayLength(env, recipientIds) : 0;
    snprintf(line, sizeof line, "callBackFBRequestSuccess %s %d", id != NULL ? id : "null", (int) count);
    if (id != NULL) {
        (*env)->ReleaseStringUTFChars(env, requestId, id);
    }
    engine_line(line);
}

JNIEXPORT void JNICALL Java_santa_pop_Facebook_callBackFBRequestFail(JNIEnv *env, jclass cls) {
    engine_line("callBackFBRequestFail");
}
