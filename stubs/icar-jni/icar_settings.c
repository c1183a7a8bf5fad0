/* Dash-cam stand-in: the camera's settings, kept in device.conf. */
#include "icar.h"
#include <dirent.h>
#include <stdio.h>
#include <unistd.h>

static jint set(const char *key, jint v)
{
	if (!icar_connected)
		return -1;
	icar_conf_set_int(key, v);
	return 0;
}

static jint get(const char *key)
{
	return icar_connected ? icar_conf_int(key, -1) : -1;
}

#define CFG(name, key) \
	JNIEXPORT jint JNICALL JFN(NetDevSet##name##Cfg)(JNIEnv *e, jobject o, jint v) { return set(key, v); } \
	JNIEXPORT jint JNICALL JFN(NetDevGet##name##Cfg)(JNIEnv *e, jobject o) { return get(key); }

CFG(Audio, "audio")
CFG(MusWel, "mus_wel")
CFG(Resolution, "resolution")
CFG(Gsensor, "gsensor")
CFG(Adas, "adas")
CFG(ParkMode, "park_mode")
CFG(MotionDet, "motion_det")
CFG(SpeakerVol, "speaker_vol")
CFG(EleDog, "eledog")
CFG(PiLaoJiaShi, "pilaojiashi")

static const char *park[] = { "park_rate", "park_minutes", "park_power", "park_volt" };

JNIEXPORT jint JNICALL JFN(NetDevSetParkMode_1V2_1Cfg)(JNIEnv *e, jobject o, jint rate, jint min, jint power, jint volt)
{
	jint v[] = { rate, min, power, volt };
	if (!icar_connected)
		return -1;
	for (int i = 0; i < 4; i++)
		icar_conf_set_int(park[i], v[i]);
	return 0;
}

JNIEXPORT jint JNICALL JFN(NetDevGetParkMode_1V2_1Cfg)(JNIEnv *e, jobject o, jbyteArray buf)
{
	jbyte b[8];
	if (!icar_connected)
		return -1;
	for (int i = 0; i < 4; i++) {
		int v = icar_conf_int(park[i], 0);
		b[2 * i] = v >> 8;
		b[2 * i + 1] = v;
	}
	(*e)->SetByteArrayRegion(e, buf, 0, 8, b);
	return 0;
}

JNIEXPORT jint JNICALL JFN(NetDevGetBatVoltage)(JNIEnv *e, jobject o) { return get("bat_voltage"); }

JNIEXPORT jint JNICALL JFN(NetDevFormatSd)(JNIEnv *e, jobject o, jint sd)
{
	static const char *sub[] = { "records", "photos" };
	char d[1100], p[1400];
	if (!icar_connected)
		return -1;
	for (int i = 0; i < 2; i++) {
		icar_path(d, sizeof d, sub[i]);
		DIR *dp = opendir(d);
		struct dirent *de;
		if (!dp)
			continue;
		while ((de = readdir(dp)))
			if (de->d_name[0] != '.') {
				snprintf(p, sizeof p, "%s/%s", d, de->d_name);
				unlink(p);
			}
		closedir(dp);
	}
	return 0;
}

JNIEXPORT jint JNICALL JFN(NetDevWifiPw)(JNIEnv *e, jobject o, jstring pw)
{
	if (!icar_connected)
		return -1;
	const char *s = (*e)->GetStringUTFChars(e, pw, NULL);
	icar_conf_set("wifi_pw", s);
	(*e)->ReleaseStringUTFChars(e, pw, s);
	return 0;
}
