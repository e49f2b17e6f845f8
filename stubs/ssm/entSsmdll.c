/*
 * Stand-in for the fax/voice card (its SDK's Ssm* functions) behind the natives of common.fax.entSsmdll:
 * a card with one analog trunk (channel 0) and one fax channel (channel 1). A dialled number of 3 to 20 digits
 * answers at once as a fax machine (any other: no answer); a file sent on the fax channel once it talks with
 * the trunk goes down the line and lands in <root>/line/<number>.fax. Windows paths (D:\dir\file) are read as
 * <root>/D/dir/file; <root> is $ENTSSM_ROOT, else target/ssm. Built by the pom with gcc into target/native as
 * libentSsmdll.so and, for Faxes' loadLibrary("entSsmdll.dll"), libentSsmdll.dll.so.
 */
#include <jni.h>
#include <ctype.h>
#include <stdio.h>
#include <stdlib.h>
#include <string.h>
#include <sys/stat.h>

#define N(name) JNICALL Java_common_fax_entSsmdll_##name
#define ARGS JNIEnv *env, jobject self

static int trunkState = 1;	/* entSsmGetChState: 1 idle, 3 talking */
static int dialResult = 0;	/* entSsmChkAutoDial: 7 answered, 10 no answer */
static char dialled[64];
static int talking = 0;		/* fax channel connected to the trunk */
static int faxEnd = 0, faxPages = 0, faxBytes = 0, speed = 9600;
static char lastErr[1100];

static const char *root(void) {
	const char *r = getenv("ENTSSM_ROOT");
	return r && *r ? r : "target/ssm";
}

static void mkdirs(const char *path) {
	char p[1024];
	snprintf(p, sizeof p, "%s", path);
	for (char *s = p + 1; *s; s++) {
		if (*s == '/') { *s = 0; mkdir(p, 0777); *s = '/'; }
	}
	mkdir(p, 0777);
}

/* a Java string as a local path */
static void localPath(JNIEnv *env, jstring s, char *out, size_t n) {
	const char *p = s ? (*env)->GetStringUTFChars(env, s, NULL) : NULL;
	const char *q = p ? p : "";
	if (isalpha((unsigned char) q[0]) && q[1] == ':') {
		snprintf(out, n, "%s/%c/%s", root(), q[0], q[2] == '\\' || q[2] == '/' ? q + 3 : q + 2);
	} else {
		snprintf(out, n, "%s", q);
	}
	for (char *c = out; *c; c++) if (*c == '\\') *c = '/';
	if (p) (*env)->ReleaseStringUTFChars(env, s, p);
}

static int startSend(JNIEnv *env, jint ch, jstring file) {
	char path[1024], line[1024];
	if (ch != 1 || !talking) { snprintf(lastErr, sizeof lastErr, "fax channel %d not connected", (int) ch); return -1; }
	localPath(env, file, path, sizeof path);
	FILE *in = fopen(path, "rb");
	if (!in) { snprintf(lastErr, sizeof lastErr, "cannot open %s", path); return -1; }
	snprintf(line, sizeof line, "%s/line", root());
	mkdirs(line);
	snprintf(line, sizeof line, "%s/line/%s.fax", root(), dialled);
	FILE *out = fopen(line, "wb");
	if (!out) { fclose(in); snprintf(lastErr, sizeof lastErr, "cannot write %s", line); return -1; }
	int c;
	faxBytes = 0;
	faxPages = 1;
	while ((c = fgetc(in)) != EOF) {
		fputc(c, out);
		faxBytes++;
		if (c == '\f') faxPages++;
	}
	fclose(in);
	fclose(out);
	faxEnd = 1;
	return 0;
}

JNIEXPORT jint N(entSsmStartCti)(ARGS, jstring ini, jstring index) { return 0; }
JNIEXPORT void N(entSsmGetLastErrMsg)(ARGS, jstring err) { fprintf(stderr, "entSsm: %s\n", lastErr); }
JNIEXPORT jint N(entSsmGetMaxCh)(ARGS) { return 2; }
JNIEXPORT jint N(entSsmGetChType)(ARGS, jint ch) { return ch == 1 ? 5 : 0; }
JNIEXPORT jint N(entSsmEnableCh)(ARGS, jint ch) { return 0; }
JNIEXPORT jint N(entSsmCheckPlay)(ARGS, jint ch) { return 0; }
JNIEXPORT jint N(entSsmGetAutoCallDirection)(ARGS, jint ch, jint dir) { return ch == 0 ? 1 : 0; }
JNIEXPORT jint N(entSsmLoadIndexData)(ARGS, jint i, jstring a, jint c, jstring f, jint o, jint l) { return 0; }
JNIEXPORT jint N(entSsmCloseCti)(ARGS) { return 0; }
JNIEXPORT jint N(entSsmGetChState)(ARGS, jint ch) { return ch == 0 ? trunkState : 1; }
JNIEXPORT jint N(entSsmPickup)(ARGS, jint ch) { return ch == 0 ? 0 : -1; }
JNIEXPORT jint N(entSsmRecToFile)(ARGS, jint ch, jstring f, jint a, jint b, jint c, jint d, jint e) { return -1; }
JNIEXPORT jint N(entSsmStopRecToFile)(ARGS, jint ch) { return 0; }

JNIEXPORT jint N(entSsmAutoDial)(ARGS, jint ch, jstring num) {
	const char *p = num ? (*env)->GetStringUTFChars(env, num, NULL) : NULL;
	snprintf(dialled, sizeof dialled, "%s", p ? p : "");
	if (p) (*env)->ReleaseStringUTFChars(env, num, p);
	int digits = strlen(dialled) >= 3 && strlen(dialled) <= 20;
	for (const char *c = dialled; *c; c++) if (!isdigit((unsigned char) *c)) digits = 0;
	if (ch != 0) return -1;
	dialResult = digits ? 7 : 10;
	trunkState = digits ? 3 : 1;
	return 0;
}

JNIEXPORT jint N(entSsmChkAutoDial)(ARGS, jint ch) { return ch == 0 ? dialResult : 0; }
JNIEXPORT jint N(entSsmGetCallerId)(ARGS, jint ch, jstring id) { return 0; }
JNIEXPORT jint N(entSsmTalkWith)(ARGS, jint a, jint b) { talking = a == 0 && b == 1 && trunkState == 3; return talking ? 0 : -1; }
JNIEXPORT jint N(entSsmStopTalkWith)(ARGS, jint a, jint b) { talking = 0; return 0; }
JNIEXPORT jint N(entSsmHangup)(ARGS, jint ch) {
	if (ch == 0) { trunkState = 1; dialResult = 0; talking = 0; }
	return 0;
}
JNIEXPORT jint N(entSsmSetDtmfStopPlay)(ARGS, jint ch, jboolean on) { return 0; }
JNIEXPORT jint N(entSsmPlayIndexString)(ARGS, jint ch, jstring msg) { return 0; }
JNIEXPORT jint N(entSsmClearRxDtmfBuf)(ARGS, jint ch) { return 0; }
JNIEXPORT jint N(entSsmGet1stDtmfClr)(ARGS, jint ch, jstring dtmf) { return 0; }
JNIEXPORT jint N(entSsmGetDtmfStr)(ARGS, jint ch, jstring dtmf) { return 0; }
JNIEXPORT jint N(entSsmStopPlayIndex)(ARGS, jint ch) { return 0; }
JNIEXPORT jint N(entSsmGetToneAnalyzeResult)(ARGS, jint ch) { return 0; }
JNIEXPORT jint N(entSsmFaxSetSendMode)(ARGS, jint ch, jint mode) { return 0; }
JNIEXPORT jint N(entSsmFaxStartSend)(ARGS, jint ch, jstring file) { return startSend(env, ch, file); }
JNIEXPORT jint N(entSsmFaxStartSendEx)(ARGS, jint ch, jstring file, jint from, jint to) { return startSend(env, ch, file); }
JNIEXPORT jint N(entSsmFaxAppendSend)(ARGS, jint ch, jstring file) { return -1; }
JNIEXPORT jint N(entSsmFaxStartReceive)(ARGS, jint ch, jstring file) {
	snprintf(lastErr, sizeof lastErr, "no fax is coming in");
	return -1;
}
JNIEXPORT jint N(entSsmFaxGetPages)(ARGS, jint ch) { return faxPages; }
JNIEXPORT jint N(entSsmFaxGetSendBytes)(ARGS, jint ch) { return faxBytes; }
JNIEXPORT jint N(entSsmFaxGetID)(ARGS, jint ch, jstring id) { return 0; }
JNIEXPORT jint N(entSsmFaxStop)(ARGS, jint ch) { return 0; }
JNIEXPORT jint N(entSsmFaxCheckEnd)(ARGS, jint ch) { return faxEnd; }
JNIEXPORT void N(entSsmFaxSetMaxSpeed)(ARGS, jint s) { speed = s; }
JNIEXPORT jint N(entSsmFaxGetChStateMsg)(ARGS, jint ch, jstring msg) { return 0; }
JNIEXPORT jint N(entSsmFreeIndexData)(ARGS, jint i) { return 0; }
JNIEXPORT jint N(entSsmFaxSetHangup)(ARGS, jint ch, jboolean hup) { return 0; }
JNIEXPORT jint N(entSsmSetRecMixer)(ARGS, jint ch, jboolean on, jint level) { return 0; }
