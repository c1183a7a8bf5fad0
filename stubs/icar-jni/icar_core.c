/* Stand-in for the dash cam and its native SDK, a device that can't be had: the camera is a folder
 * (system property icar.device) holding device.conf, records/, photos/, gps/, update/, live.h264.
 * This file: load, connection, device.conf, capabilities, versions, update files. */
#include "icar.h"
#include <stdio.h>
#include <stdlib.h>
#include <string.h>

JavaVM *icar_vm;
int icar_connected;

static char dir[1024];
static struct { char key[64], val[256]; } conf[64];
static int nconf;

JNIEXPORT jint JNICALL JNI_OnLoad(JavaVM *vm, void *reserved)
{
	icar_vm = vm;
	return JNI_VERSION_1_6;
}

const char *icar_dir(void) { return dir; }

void icar_path(char *out, size_t n, const char *rel)
{
	snprintf(out, n, "%s/%s", dir, rel);
}

const char *icar_conf_get(const char *key, const char *def)
{
	for (int i = 0; i < nconf; i++)
		if (!strcmp(conf[i].key, key))
			return conf[i].val;
	return def;
}

int icar_conf_int(const char *key, int def)
{
	const char *v = icar_conf_get(key, NULL);
	return v ? atoi(v) : def;
}

/* Sets the value in memory and writes device.conf back. */
void icar_conf_set(const char *key, const char *value)
{
	char p[1100];
	int i = 0;
	while (i < nconf && strcmp(conf[i].key, key))
		i++;
	if (i == nconf) {
		if (nconf == 64)
			return;
		snprintf(conf[nconf++].key, 64, "%s", key);
	}
	snprintf(conf[i].val, 256, "%s", value);
	icar_path(p, sizeof p, "device.conf");
	FILE *f = fopen(p, "w");
	if (!f)
		return;
	for (i = 0; i < nconf; i++)
		fprintf(f, "%s=%s\n", conf[i].key, conf[i].val);
	fclose(f);
}

void icar_conf_set_int(const char *key, int value)
{
	char s[16];
	snprintf(s, sizeof s, "%d", value);
	icar_conf_set(key, s);
}

int icar_copy(const char *from, const char *to)
{
	char b[8192];
	size_t n;
	FILE *in = fopen(from, "rb"), *out;
	if (!in)
		return -1;
	if (!(out = fopen(to, "wb"))) {
		fclose(in);
		return -1;
	}
	while ((n = fread(b, 1, sizeof b, in)) > 0)
		fwrite(b, 1, n, out);
	fclose(in);
	return fclose(out) ? -1 : 0;
}

JNIEXPORT jint JNICALL JFN(Init)(JNIEnv *e, jobject o, jint w) { return 0; }
JNIEXPORT void JNICALL JFN(DeInit)(JNIEnv *e, jobject o) { icar_connected = 0; }

JNIEXPORT jint JNICALL JFN(Connect)(JNIEnv *e, jobject o, jstring ip)
{
	char line[400], p[1100];
	jclass sys = (*e)->FindClass(e, "java/lang/System");
	jmethodID gp = (*e)->GetStaticMethodID(e, sys, "getProperty", "(Ljava/lang/String;)Ljava/lang/String;");
	jstring js = (*e)->CallStaticObjectMethod(e, sys, gp, (*e)->NewStringUTF(e, "icar.device"));
	icar_connected = 0;
	if (!js)
		return -1;
	const char *s = (*e)->GetStringUTFChars(e, js, NULL);
	snprintf(dir, sizeof dir, "%s", s);
	(*e)->ReleaseStringUTFChars(e, js, s);
	icar_path(p, sizeof p, "device.conf");
	FILE *f = fopen(p, "r");
	if (!f)
		return -1;
	nconf = 0;
	while (nconf < 64 && fgets(line, sizeof line, f)) {
		char *eq = strchr(line, '=');
		if (!eq)
			continue;
		*eq = 0;
		line[strcspn(line, "\r\n")] = 0;
		eq[1 + strcspn(eq + 1, "\r\n")] = 0;
		snprintf(conf[nconf].key, 64, "%.63s", line);
		snprintf(conf[nconf++].val, 256, "%.255s", eq + 1);
	}
	fclose(f);
	icar_gps_reset();
	icar_connected = 1;
	return 0;
}

JNIEXPORT void JNICALL JFN(Disconnect)(JNIEnv *e, jobject o) { icar_connected = 0; }
JNIEXPORT jint JNICALL JFN(SdkGetConState)(JNIEnv *e, jobject o) { return icar_connected ? 0 : -1; }

JNIEXPORT jint JNICALL JFN(CheckDevCap)(JNIEnv *e, jobject o, jstring name)
{
	if (!icar_connected)
		return -1;
	const char *n = (*e)->GetStringUTFChars(e, name, NULL);
	const char *c = icar_conf_get("caps", "");
	size_t l = strlen(n);
	int r = 0;
	for (const char *t = c; *t;) {
		size_t k = strcspn(t, ",");
		if (k == l && !strncmp(t, n, l))
			r = 1;
		t += k + (t[k] == ',');
	}
	(*e)->ReleaseStringUTFChars(e, name, n);
	return r;
}

JNIEXPORT jint JNICALL JFN(SetHwDecMode)(JNIEnv *e, jobject o, jint m) { return 0; }
JNIEXPORT jint JNICALL JFN(GetDevType)(JNIEnv *e, jobject o) { return icar_connected ? 0 : -1; }
JNIEXPORT jint JNICALL JFN(UpdateFileToCamera)(JNIEnv *e, jobject o, jstring p) { return icar_connected ? 0 : -1; }
JNIEXPORT jint JNICALL JFN(UpgradeCamera)(JNIEnv *e, jobject o) { return icar_connected ? 0 : -1; }
JNIEXPORT jint JNICALL JFN(VideoZoom)(JNIEnv *e, jobject o, jintArray a) { return icar_connected ? 0 : -1; }
JNIEXPORT jint JNICALL JFN(UpdateSurface)(JNIEnv *e, jobject o, jobject s) { return icar_connected ? 0 : -1; }

static void set_str(JNIEnv *e, jobject obj, const char *field, const char *v)
{
	jfieldID f = (*e)->GetFieldID(e, (*e)->GetObjectClass(e, obj), field, "Ljava/lang/String;");
	(*e)->SetObjectField(e, obj, f, v ? (*e)->NewStringUTF(e, v) : NULL);
}

static jobject new_obj(JNIEnv *e, const char *cls)
{
	jclass c = (*e)->FindClass(e, cls);
	return (*e)->NewObject(e, c, (*e)->GetMethodID(e, c, "<init>", "()V"));
}

JNIEXPORT jobject JNICALL JFN(GetDevSoftVer)(JNIEnv *e, jobject o)
{
	if (!icar_connected)
		return NULL;
	jobject v = new_obj(e, "com/dravatec/jni/JSoftVersion");
	set_str(e, v, "version", icar_conf_get("version", NULL));
	return v;
}

JNIEXPORT jobject JNICALL JFN(GetServerSoftVer)(JNIEnv *e, jobject o)
{
	jobject v = new_obj(e, "com/dravatec/jni/JServerVersion");
	set_str(e, v, "cameraVersion", icar_conf_get("server_camera_version", ""));
	set_str(e, v, "androidVersion", icar_conf_get("server_app_version", ""));
	return v;
}

JNIEXPORT jint JNICALL JFN(DownloadUpdateFile)(JNIEnv *e, jobject o, jint type, jstring path)
{
	char from[1100];
	if (!*dir)
		return -1;
	icar_path(from, sizeof from, type ? "update/ICar.apk" : "update/Camera.bin");
	const char *to = (*e)->GetStringUTFChars(e, path, NULL);
	int r = icar_copy(from, to);
	(*e)->ReleaseStringUTFChars(e, path, to);
	return r;
}
