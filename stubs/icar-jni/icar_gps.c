/* Dash-cam stand-in: trip logs in gps/, named by start time (20261217083000.gps). A log holds
 * "YYYY MM DD hh mm ss" start and end lines, then "lat_e6 lon_e6 speed_kmh" a line. Logs are fetched
 * oldest first; last = newest log fetched since Connect. */
#include "icar.h"
#include <dirent.h>
#include <stdio.h>
#include <stdlib.h>
#include <string.h>
#include <unistd.h>

static char last[256];

void icar_gps_reset(void) { last[0] = 0; }

/* Oldest log newer than last into name; 0 when none. */
static int next(char *name, int *count)
{
	char d[1100];
	struct dirent *de;
	icar_path(d, sizeof d, "gps");
	DIR *dp = opendir(d);
	*name = 0;
	*count = 0;
	if (!dp)
		return 0;
	while ((de = readdir(dp)))
		if (de->d_name[0] != '.' && strcmp(de->d_name, last) > 0) {
			++*count;
			if (!*name || strcmp(de->d_name, name) < 0)
				snprintf(name, 256, "%s", de->d_name);
		}
	closedir(dp);
	return *name != 0;
}

JNIEXPORT jint JNICALL JFN(NetDevGpsFileRefresh)(JNIEnv *e, jobject o)
{
	char name[256];
	int n;
	if (!icar_connected)
		return -1;
	next(name, &n);
	return n;
}

JNIEXPORT jstring JNICALL JFN(NetDevGpsOldestFileDownload)(JNIEnv *e, jobject o, jstring jdir)
{
	char name[256], rel[300], from[1400], to[1400];
	int n;
	jstring r = NULL;
	if (!icar_connected)
		return NULL;
	const char *dir = (*e)->GetStringUTFChars(e, jdir, NULL);
	while (next(name, &n)) {
		snprintf(to, sizeof to, "%s/%s", dir, name);
		if (access(to, F_OK)) {
			snprintf(rel, sizeof rel, "gps/%s", name);
			icar_path(from, sizeof from, rel);
			if (icar_copy(from, to))
				break;
			r = (*e)->NewStringUTF(e, name);
		}
		strcpy(last, name);
		if (r)
			break;
	}
	(*e)->ReleaseStringUTFChars(e, jdir, dir);
	return r;
}

JNIEXPORT jobjectArray JNICALL JFN(NetDevGetGpsInfo)(JNIEnv *e, jobject o, jstring path)
{
	int t[12], n = 0, cap = 0, *pt = NULL, ok = 1;
	const char *p = (*e)->GetStringUTFChars(e, path, NULL);
	FILE *f = fopen(p, "r");
	(*e)->ReleaseStringUTFChars(e, path, p);
	if (!f)
		return NULL;
	for (int i = 0; i < 12; i++)
		ok &= fscanf(f, "%d", &t[i]) == 1;
	while (ok) {
		if (n == cap)
			pt = realloc(pt, (cap += 256) * 3 * sizeof *pt);
		if (fscanf(f, "%d %d %d", &pt[3 * n], &pt[3 * n + 1], &pt[3 * n + 2]) != 3)
			break;
		n++;
	}
	fclose(f);
	if (!ok) {
		free(pt);
		return NULL;
	}
	jobjectArray a = (*e)->NewObjectArray(e, n + 2, (*e)->FindClass(e, "[I"), NULL);
	for (int i = 0; i < n + 2; i++) {
		int k = i < 2 ? 6 : 3;
		jintArray row = (*e)->NewIntArray(e, k);
		(*e)->SetIntArrayRegion(e, row, 0, k, i < 2 ? t + 6 * i : pt + 3 * (i - 2));
		(*e)->SetObjectArrayElement(e, a, i, row);
		(*e)->DeleteLocalRef(e, row);
	}
	free(pt);
	return a;
}
