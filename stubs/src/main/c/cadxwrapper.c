/*
 * Stand-in for the native cadxwrapper library of the CAD engine, which this machine lacks. Each
 * native method of CadXJNIImpl that the CadX server calls is forwarded to the static method of the
 * same name and signature of stubs.cadx.CadXEngine (stubs/src/main/java); the other native
 * methods are not defined, so calling one throws UnsatisfiedLinkError as on a server without the
 * engine. Built by build.sh beside this file.
 */
#include <jni.h>

#define ENGINE "stubs/cadx/CadXEngine"
#define NATIVE(name) Java_com_dorviza_webcenter_cadxserver_CadXJNIImpl_##name

/* Looks up the engine method; on failure an exception is pending and NULL is returned. */
static jmethodID method(JNIEnv *env, jclass *cls, const char *name, const char *sig) {
    *cls = (*env)->FindClass(env, ENGINE);
    return *cls == NULL ? NULL : (*env)->GetStaticMethodID(env, *cls, name, sig);
}

#define FORWARD(kind, name, sig, ...) { \
    jclass cls; jmethodID m = method(env, &cls, #name, sig); \
    if (m == NULL) return 0; \
    return (*env)->CallStatic##kind##Method(env, cls, m, ##__VA_ARGS__); }

#define FORWARD_VOID(name, sig, ...) { \
    jclass cls; jmethodID m = method(env, &cls, #name, sig); \
    if (m != NULL) (*env)->CallStaticVoidMethod(env, cls, m, ##__VA_ARGS__); }

#define S "Ljava/lang/String;"

JNIEXPORT jlong JNICALL NATIVE(InitCadXInstance)(JNIEnv *env, jobject self, jstring a, jstring b, jstring c)
    FORWARD(Long, InitCadXInstance, "(" S S S ")J", a, b, c)

JNIEXPORT jlong JNICALL NATIVE(InitDefaultsInstance)(JNIEnv *env, jobject self, jstring a, jstring b, jstring c)
    FORWARD(Long, InitDefaultsInstance, "(" S S S ")J", a, b, c)

JNIEXPORT jlong JNICALL NATIVE(InitCadXStandardInstance)(JNIEnv *env, jobject self, jstring a, jstring b, jstring c)
    FORWARD(Long, InitCadXStandardInstance, "(" S S S ")J", a, b, c)

JNIEXPORT void JNICALL NATIVE(SetInteractiveMode)(JNIEnv *env, jobject self, jshort mode)
    FORWARD_VOID(SetInteractiveMode, "(S)V", mode)

JNIEXPORT jshort JNICALL NATIVE(OpenDesign)(JNIEnv *env, jobject self, jstring file, jshort mode)
    FORWARD(Short, OpenDesign, "(" S "S)S", file, mode)

JNIEXPORT jshort JNICALL NATIVE(CloseDesign)(JNIEnv *env, jobject self)
    FORWARD(Short, CloseDesign, "()S")

JNIEXPORT jshort JNICALL NATIVE(SetOverlayClass)(JNIEnv *env, jobject self, jint overlay, jshort value)
    FORWARD(Short, SetOverlayClass, "(IS)S", overlay, value)

JNIEXPORT void JNICALL NATIVE(SetPrintSide)(JNIEnv *env, jobject self, jshort side)
    FORWARD_VOID(SetPrintSide, "(S)V", side)

JNIEXPORT jshort JNICALL NATIVE(SaveAsBitmap)(JNIEnv *env, jobject self, jshort option, jstring file, jshort w, jshort h)
    FORWARD(Short, SaveAsBitmap, "(S" S "SS)S", option, file, w, h)

JNIEXPORT jshort JNICALL NATIVE(SaveAsThumbnail)(JNIEnv *env, jobject self, jshort option, jstring file, jshort w, jshort h)
    FORWARD(Short, SaveAsThumbnail, "(S" S "SS)S", option, file, w, h)

JNIEXPORT jshort JNICALL NATIVE(GenerateDefaultJPEGThumbnail)(JNIEnv *env, jobject self, jstring file)
    FORWARD(Short, GenerateDefaultJPEGThumbnail, "(" S ")S", file)

JNIEXPORT jshort JNICALL NATIVE(GenerateDefaultDimensionedJPEGThumbnail)(JNIEnv *env, jobject self, jstring file, jint w, jint h)
    FORWARD(Short, GenerateDefaultDimensionedJPEGThumbnail, "(" S "II)S", file, w, h)

JNIEXPORT jstring JNICALL NATIVE(ReturnErrorString)(JNIEnv *env, jobject self)
    FORWARD(Object, ReturnErrorString, "()" S)

JNIEXPORT jshort JNICALL NATIVE(CadXSTDOpenStandard)(JNIEnv *env, jobject self, jstring file, jshort by, jshort units, jstring board, jstring set)
    FORWARD(Short, CadXSTDOpenStandard, "(" S "SS" S S ")S", file, by, units, board, set)

JNIEXPORT jshort JNICALL NATIVE(CadXSTDRunStandardWithVars)(JNIEnv *env, jobject self, jobject vars)
    FORWARD(Short, CadXSTDRunStandardWithVars, "(Ljava/util/Hashtable;)S", vars)

JNIEXPORT jshort JNICALL NATIVE(CadXSTDSave)(JNIEnv *env, jobject self, jstring file)
    FORWARD(Short, CadXSTDSave, "(" S ")S", file)

JNIEXPORT jstring JNICALL NATIVE(CadXSTDGetError)(JNIEnv *env, jobject self)
    FORWARD(Object, CadXSTDGetError, "()" S)
