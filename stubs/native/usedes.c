/*
 * Stand-in for the missing native library usedes that DesProxy loads: each native that the code
 * reaches hands its call to a static method of usedes.UseDes (stubs/java), which does the work.
 */
#include <jni.h>
#include <stdarg.h>

#define FN(name) Java_com_pelsanex_pay_mobile_iapppaysecservice_utils_DesProxy_##name
#define S "Ljava/lang/String;"

static jmethodID method(JNIEnv *env, jclass *cls, const char *name, const char *sig)
{
	/* FindClass in a native method uses DesProxy's class loader (one per Robolectric sandbox) */
	*cls = (*env)->FindClass(env, "usedes/UseDes");
	return *cls ? (*env)->GetStaticMethodID(env, *cls, name, sig) : NULL;
}

static jstring callS(JNIEnv *env, const char *name, const char *sig, ...)
{
	jclass cls;
	jmethodID m = method(env, &cls, name, sig);
	jstring r = NULL;
	va_list ap;
	if (m) {
		va_start(ap, sig);
		r = (jstring) (*env)->CallStaticObjectMethodV(env, cls, m, ap);
		va_end(ap);
	}
	return r;
}

static jint callI(JNIEnv *env, const char *name)
{
	jclass cls;
	jmethodID m = method(env, &cls, name, "()I");
	return m ? (*env)->CallStaticIntMethod(env, cls, m) : -1;
}

JNIEXPORT jstring JNICALL FN(desEcb)(JNIEnv *env, jclass c, jstring in, jint len, jstring key)
{
	return callS(env, "desEcb", "(" S S ")" S, in, key);
}

JNIEXPORT jstring JNICALL FN(desDec)(JNIEnv *env, jclass c, jstring in, jint len, jstring key)
{
	return callS(env, "desDec", "(" S S ")" S, in, key);
}

JNIEXPORT jstring JNICALL FN(SignBegMsg)(JNIEnv *env, jclass c, jstring in, jstring exp, jstring mod)
{
	return callS(env, "rsaSign", "(" S S S ")" S, in, exp, mod);
}

JNIEXPORT jstring JNICALL FN(DecSignBegMsg)(JNIEnv *env, jclass c, jstring in, jstring exp, jstring mod)
{
	return callS(env, "rsaOpen", "(" S S S ")" S, in, exp, mod);
}

JNIEXPORT jstring JNICALL FN(SignInitMsg)(JNIEnv *env, jclass c, jstring in, jint seq)
{
	return callS(env, "seqEnc", "(" S "I)" S, in, seq);
}

JNIEXPORT jstring JNICALL FN(DecInitMsg)(JNIEnv *env, jclass c, jstring in, jint seq)
{
	return callS(env, "seqDec", "(" S "I)" S, in, seq);
}

JNIEXPORT jstring JNICALL FN(EncLocParam)(JNIEnv *env, jclass c, jstring in, jint seq)
{
	return callS(env, "seqEnc", "(" S "I)" S, in, seq);
}

JNIEXPORT jstring JNICALL FN(DecLocParam)(JNIEnv *env, jclass c, jstring in, jint seq)
{
	return callS(env, "seqDec", "(" S "I)" S, in, seq);
}

JNIEXPORT jstring JNICALL FN(getLocalKeyRange)(JNIEnv *env, jclass c)
{
	return callS(env, "localKeyRange", "()" S);
}

JNIEXPORT jstring JNICALL FN(createClientRsa)(JNIEnv *env, jclass c)
{
	return callS(env, "createRsa", "()" S);
}

JNIEXPORT jint JNICALL FN(getInitEncIndex)(JNIEnv *env, jclass c)
{
	return callI(env, "pickKey");
}

JNIEXPORT jint JNICALL FN(InitKey)(JNIEnv *env, jclass c)
{
	return callI(env, "pickKey");
}
