/*
 * Stand-in for the game's native engine (the library `code`), not the engine itself. Each call that
 * the Java side makes writes one line, its name and arguments, through the JVM's System.out, and
 * returns.
 */
#include <jni.h>
#include <stdarg.h>
#include <stdio.h>

static void say(JNIEnv *env, const char *format, ...) {
	char line[512];
	va_list args;
	va_start(args, format);
	vsnprintf(line, sizeof line, format, args);
	va_end(args);
	jclass system = (*env)->FindClass(env, "java/lang/System");
	jobject out = (*env)->GetStaticObjectField(env, system, (*env)->GetStaticFieldID(env, system, "out", "Ljava/io/PrintStream;"));
	jmethodID println = (*env)->GetMethodID(env, (*env)->GetObjectClass(env, out), "println", "(Ljava/lang/String;)V");
	(*env)->CallVoidMethod(env, out, println, (*env)->NewStringUTF(env, line));
}

#define CALL(owner, name) JNIEXPORT void JNICALL Java_com_cydarix_darkside_##owner##_##name

CALL(Android, androidAssets)(JNIEnv *env, jclass c, jobject assets) { say(env, "androidAssets %s", assets ? "AssetManager" : "null"); }
CALL(Android, androidSmall)(JNIEnv *env, jclass c) { say(env, "androidSmall"); }
CALL(Android, androidMemory)(JNIEnv *env, jclass c, jlong memory) { say(env, "androidMemory %lld", (long long) memory); }
CALL(Android, androidClosed)(JNIEnv *env, jclass c) { say(env, "androidClosed"); }
CALL(Android, androidData)(JNIEnv *env, jclass c, jstring data) {
	const char *path = (*env)->GetStringUTFChars(env, data, NULL);
	say(env, "androidData %s", path);
	(*env)->ReleaseStringUTFChars(env, data, path);
}
CALL(AndroidRenderer, androidInit)(JNIEnv *env, jclass c) { say(env, "androidInit"); }
CALL(AndroidRenderer, androidRender)(JNIEnv *env, jclass c) { say(env, "androidRender"); }
CALL(AndroidRenderer, androidResize)(JNIEnv *env, jclass c, jint w, jint h) { say(env, "androidResize %d %d", w, h); }
CALL(AndroidSurface, androidTouch)(JNIEnv *env, jclass c, jfloat x, jfloat y, jint action) { say(env, "androidTouch %g %g %d", x, y, action); }
CALL(AndroidSurface, androidPause)(JNIEnv *env, jclass c) { say(env, "androidPause"); }
CALL(AndroidSurface, androidResume)(JNIEnv *env, jclass c) { say(env, "androidResume"); }
