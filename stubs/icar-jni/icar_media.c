/* Stand-in for the dash cam's media, a device that can't be had: live view from live.h264, the
 * recordings in records/ (START_END_TYPE.mp4) with playback and clip download, the photos in photos/.
 * Calls that need a connection fail (-1 or null) while icar_connected is 0. */
#include "icar.h"
#include <dirent.h>
#include <sys/stat.h>
#include <pthread.h>
#include <stdint.h>
#include <stdio.h>
#include <stdlib.h>
#include <string.h>
#include <time.h>
#include <unistd.h>

#define MAXF 256
typedef char fname[64];

static pthread_mutex_t mu = PTHREAD_MUTEX_INITIALIZER;
static jclass cbc;
static jmethodID cb_play, cb_dl;

static int cmp(const void *a, const void *b) { return strcmp(a, b); }

/* Sorted names in folder sub ending in ext, with at least min chars before it. */
static int scan(const char *sub, const char *ext, size_t min, fname *out)
{
	char p[1100];
	struct dirent *d;
	size_t x = strlen(ext);
	int n = 0;
	icar_path(p, sizeof p, sub);
	DIR *dp = opendir(p);
	if (!dp)
		return 0;
	while (n < MAXF && (d = readdir(dp))) {
		size_t l = strlen(d->d_name);
		if (l >= min + x && l < sizeof(fname) && !strcmp(d->d_name + l - x, ext))
			strcpy(out[n++], d->d_name);
	}
	closedir(dp);
	qsort(out, n, sizeof(fname), cmp);
	return n;
}

/* The file at folder sub, name nm, read whole. */
static char *slurp(const char *sub, const char *nm, long *n)
{
	char p[1100], rel[80];
	char *b;
	snprintf(rel, sizeof rel, "%s%s", sub, nm);
	icar_path(p, sizeof p, rel);
	FILE *f = fopen(p, "rb");
	if (!f)
		return NULL;
	fseek(f, 0, SEEK_END);
	*n = ftell(f);
	rewind(f);
	if ((b = malloc(*n + 1)) && fread(b, 1, *n, f) != (size_t)*n) {
		free(b);
		b = NULL;
	}
	fclose(f);
	return b;
}

/* ---- live view ---- */
static jobject player;
static unsigned char *live;
static long live_n, live_pos;
static long long due;

static long long now_ms(void)
{
	struct timespec t;
	clock_gettime(CLOCK_MONOTONIC, &t);
	return t.tv_sec * 1000LL + t.tv_nsec / 1000000;
}

JNIEXPORT jint JNICALL JFN(StopLive)(JNIEnv *e, jobject o)
{
	if (player) {
		jclass c = (*e)->GetObjectClass(e, player);
		(*e)->CallVoidMethod(e, player, (*e)->GetMethodID(e, c, "StopDecode", "()V"));
		(*e)->DeleteGlobalRef(e, player);
		player = NULL;
	}
	free(live);
	live = NULL;
	return 0;
}

JNIEXPORT jint JNICALL JFN(StartLive)(JNIEnv *e, jobject o, jobject sv)
{
	if (!icar_connected)
		return -1;
	JFN(StopLive)(e, o);
	if (!(live = (unsigned char *)slurp("", "live.h264", &live_n)))
		return -1;
	live_pos = due = 0;
	jclass c = (*e)->FindClass(e, "org/fenvifen/videoengine/VideoMecPlayer");
	jobject p = (*e)->NewObject(e, c, (*e)->GetMethodID(e, c, "<init>", "(Landroid/view/SurfaceView;)V"), sv);
	if ((*e)->ExceptionCheck(e))
		return -1;
	/* the size of the sample live.h264 */
	(*e)->CallVoidMethod(e, p, (*e)->GetMethodID(e, c, "ConfigDecode", "(II[B[B)V"), 64, 48, NULL, NULL);
	if ((*e)->ExceptionCheck(e))
		return -1;
	(*e)->CallBooleanMethod(e, p, (*e)->GetMethodID(e, c, "DoDecode", "([BIJ)Z"), NULL, 0, (jlong)0);
	if ((*e)->ExceptionCheck(e))
		return -1;
	player = (*e)->NewGlobalRef(e, p);
	return 0;
}

/* Next NAL unit of live.h264 (cut to the buffer's capacity), one frame per 40 ms; 0 = nothing yet. */
JNIEXPORT jint JNICALL JFN(live_1view_1get_1data)(JNIEnv *e, jobject o, jobject buf)
{
	unsigned char *a = (*e)->GetDirectBufferAddress(e, buf), *d = live + live_pos;
	long cap = (*e)->GetDirectBufferCapacity(e, buf), end = live_pos + 3, len;
	int sc, type, step;
	if (!live || !icar_connected || !a)
		return 0;
	while (end + 2 < live_n && !(live[end] == 0 && live[end + 1] == 0 && live[end + 2] == 1))
		end++;
	if (end + 2 >= live_n)
		end = live_n;
	else if (live[end - 1] == 0)
		end--;
	sc = live_pos + 4 < live_n && d[0] == 0 && d[1] == 0 ? (d[2] == 1 ? 3 : 4) : 0;
	type = sc ? d[sc] & 0x1f : 0;
	step = type == 1 || type == 5 ? 40 : 0;
	if (step) {
		long long t = now_ms();
		if (t < due)
			return 0;
		due = t + step;
	}
	len = end - live_pos < cap ? end - live_pos : cap;
	memcpy(a, d, len);
	live_pos += len;
	if (live_pos >= live_n)
		live_pos = 0;
	return len | step << 21;
}

/* ---- recordings: playback ---- */
static struct { fname name; int t[13]; } recs[MAXF];
static int nrec, play_idx, playing;
static volatile int play_gen, dl_gen;
static long long play_pos;

static long long epoch(const int *t)
{
	struct tm m = { .tm_year = t[0] - 1900, .tm_mon = t[1] - 1, .tm_mday = t[2],
		.tm_hour = t[3], .tm_min = t[4], .tm_sec = t[5] };
	return timegm(&m);
}
#define RS(i) epoch(recs[i].t)
#define RE(i) epoch(recs[i].t + 6)

/* Index of the recording covering s, or nrec. */
static int covering(long long s)
{
	int i = 0;
	while (i < nrec && !(s >= RS(i) && s < RE(i)))
		i++;
	return i;
}

JNIEXPORT jint JNICALL JFN(StartSearchExt)(JNIEnv *e, jobject o, jobject sv)
{
	if (!icar_connected)
		return -1;
	if (!cbc) {
		cbc = (*e)->NewGlobalRef(e, (*e)->FindClass(e, "com/dravatec/callbacklistener/CallbackJniFun"));
		cb_play = (*e)->GetStaticMethodID(e, cbc, "playbackInfo", "(IJJJ)V");
		cb_dl = (*e)->GetStaticMethodID(e, cbc, "downloadInfo", "(IJJJ)V");
	}
	return 0;
}

JNIEXPORT void JNICALL JFN(StopSearch)(JNIEnv *e, jobject o)
{
	pthread_mutex_lock(&mu);
	playing = 0;
	play_gen++;
	pthread_mutex_unlock(&mu);
}

JNIEXPORT jint JNICALL JFN(RecFileFresh)(JNIEnv *e, jobject o)
{
	fname f[MAXF];
	int t[13], i, n;
	if (!icar_connected)
		return -1;
	n = scan("records", ".mp4", 0, f);
	pthread_mutex_lock(&mu);
	nrec = 0;
	for (i = 0; i < n; i++)
		if (sscanf(f[i], "%4d%2d%2d%2d%2d%2d_%4d%2d%2d%2d%2d%2d_%d", t, t + 1, t + 2, t + 3, t + 4, t + 5,
			   t + 6, t + 7, t + 8, t + 9, t + 10, t + 11, t + 12) == 13 && epoch(t + 6) > epoch(t)) {
			strcpy(recs[nrec].name, f[i]);
			memcpy(recs[nrec++].t, t, sizeof t);
		}
	pthread_mutex_unlock(&mu);
	return nrec;
}

JNIEXPORT jint JNICALL JFN(GetRecFileCount)(JNIEnv *e, jobject o)
{
	return icar_connected ? nrec : -1;
}

JNIEXPORT jobject JNICALL JFN(GetRecFileInfo)(JNIEnv *e, jobject o, jint i)
{
	static const char *fld[13] = { "startyear", "startmon", "startday", "starthour", "startmin", "startsec",
		"endyear", "endmon", "endday", "endhour", "endmin", "endsec", "rec_type" };
	if (!icar_connected || i < 0 || i >= nrec)
		return NULL;
	jclass c = (*e)->FindClass(e, "com/dravatec/jni/JTime");
	jobject r = (*e)->NewObject(e, c, (*e)->GetMethodID(e, c, "<init>", "()V"));
	for (int k = 0; k < 13; k++)
		(*e)->SetIntField(e, r, (*e)->GetFieldID(e, c, fld[k], "I"), recs[i].t[k]);
	return r;
}

JNIEXPORT jint JNICALL JFN(RecSeek)(JNIEnv *e, jobject o, jintArray a)
{
	jint t[6];
	int i;
	if (!icar_connected)
		return -1;
	(*e)->GetIntArrayRegion(e, a, 0, 6, t);
	long long s = epoch(t);
	pthread_mutex_lock(&mu);
	if ((i = covering(s)) < nrec) {
		play_idx = i;
		play_pos = s;
	}
	pthread_mutex_unlock(&mu);
	return i < nrec ? 0 : -1;
}

/* Reports the position about once a second, 1 s further each time, on to the next file at an end. */
static void *play_run(void *arg)
{
	int g = (int)(intptr_t)arg, i, go, k;
	long long pos = 0, s = 0, en = 0;
	JNIEnv *e;
	(*icar_vm)->AttachCurrentThreadAsDaemon(icar_vm, (void **)&e, NULL);
	for (;;) {
		pthread_mutex_lock(&mu);
		if ((go = g == play_gen && icar_connected && play_idx < nrec)) {
			i = play_idx;
			pos = play_pos;
			s = RS(i);
			en = RE(i);
		}
		pthread_mutex_unlock(&mu);
		if (!go)
			break;
		(*e)->CallStaticVoidMethod(e, cbc, cb_play, i, (jlong)pos * 1000, (jlong)s * 1000, (jlong)en * 1000);
		(*e)->ExceptionClear(e);
		for (k = 0; k < 10 && g == play_gen; k++)
			usleep(100000);
		pthread_mutex_lock(&mu);
		if (g == play_gen) {
			if (play_pos < RE(play_idx))
				play_pos++;
			else if (play_idx + 1 < nrec)
				play_pos = RS(++play_idx);
			else {
				playing = 0;
				play_gen++;
			}
		}
		pthread_mutex_unlock(&mu);
	}
	(*icar_vm)->DetachCurrentThread(icar_vm);
	return NULL;
}

/* 1 play, 0 pause, 2 mute, 3 unmute (there is no sound). */
JNIEXPORT jint JNICALL JFN(RecPlayCtrl)(JNIEnv *e, jobject o, jint st)
{
	pthread_t th;
	if (!icar_connected || st < 0 || st > 3 || (st == 1 && !nrec))
		return -1;
	pthread_mutex_lock(&mu);
	if (st == 0) {
		playing = 0;
		play_gen++;
	} else if (st == 1 && !playing) {
		playing = 1;
		pthread_create(&th, NULL, play_run, (void *)(intptr_t)++play_gen);
		pthread_detach(th);
	}
	pthread_mutex_unlock(&mu);
	return 0;
}

/* ---- recordings: clip download ---- */
struct dl { int g; long len; FILE *in, *out; char dst[1024]; };

/* Copies 1 KB per 100 ms (a slow link), reporting each; a cancel (or disconnect) leaves no partial file. */
static void *dl_run(void *arg)
{
	struct dl *d = arg;
	long done = 0, step = 1024, n;
	char *b = malloc(step);
	JNIEnv *e;
	(*icar_vm)->AttachCurrentThreadAsDaemon(icar_vm, (void **)&e, NULL);
	while (d->g == dl_gen && icar_connected) {
		n = fread(b, 1, d->len - done < step ? d->len - done : step, d->in);
		fwrite(b, 1, n, d->out);
		done += n;
		(*e)->CallStaticVoidMethod(e, cbc, cb_dl, d->len ? (jint)(done * 100 / d->len) : 100,
					   (jlong)done, (jlong)d->len, (jlong)0);
		(*e)->ExceptionClear(e);
		if (done >= d->len || !n)
			break;
		usleep(100000);
	}
	fclose(d->in);
	fclose(d->out);
	if (done < d->len)
		remove(d->dst);
	(*icar_vm)->DetachCurrentThread(icar_vm);
	free(b);
	free(d);
	return NULL;
}

JNIEXPORT jint JNICALL JFN(RecFileDownloadOpen)(JNIEnv *e, jobject o) { return icar_connected ? 0 : -1; }
JNIEXPORT jint JNICALL JFN(RecFileDownloadClose)(JNIEnv *e, jobject o) { return icar_connected ? 0 : -1; }

JNIEXPORT jint JNICALL JFN(RecFileDownloadCanncel)(JNIEnv *e, jobject o)
{
	dl_gen++;
	return icar_connected ? 0 : -1;
}

/* Copies the share of the recording covering start that [start, end] spans into path. */
JNIEXPORT jint JNICALL JFN(RecFileDownloadStart)(JNIEnv *e, jobject o, jintArray sa, jintArray ea, jstring path, jstring unused)
{
	char p[1100], rel[80];
	jint t[6];
	pthread_t th;
	int i;
	if (!icar_connected)
		return -1;
	(*e)->GetIntArrayRegion(e, sa, 0, 6, t);
	long long s = epoch(t), fs, fe;
	(*e)->GetIntArrayRegion(e, ea, 0, 6, t);
	if ((i = covering(s)) == nrec)
		return -1;
	fs = RS(i);
	fe = RE(i);
	snprintf(rel, sizeof rel, "records/%s", recs[i].name);
	icar_path(p, sizeof p, rel);
	struct dl *d = malloc(sizeof *d);
	const char *ps = (*e)->GetStringUTFChars(e, path, NULL);
	snprintf(d->dst, sizeof d->dst, "%s", ps);
	(*e)->ReleaseStringUTFChars(e, path, ps);
	if (!(d->in = fopen(p, "rb")) || !(d->out = fopen(d->dst, "wb"))) {
		if (d->in)
			fclose(d->in);
		free(d);
		return -1;
	}
	fseek(d->in, 0, SEEK_END);
	long size = ftell(d->in), off = size * (s - fs) / (fe - fs);
	d->len = size * (epoch(t) - s) / (fe - fs);
	if (d->len > size - off)
		d->len = size - off;
	if (d->len < 0)
		d->len = 0;
	fseek(d->in, off, SEEK_SET);
	d->g = ++dl_gen;
	pthread_create(&th, NULL, dl_run, d);
	pthread_detach(th);
	return 0;
}

/* ---- photos ---- */
static fname photos[MAXF];
static int nphoto;

JNIEXPORT jint JNICALL JFN(ImageOpen)(JNIEnv *e, jobject o) { return icar_connected ? 0 : -1; }
JNIEXPORT jint JNICALL JFN(ImageClose)(JNIEnv *e, jobject o) { return icar_connected ? 0 : -1; }
JNIEXPORT jint JNICALL JFN(ImageGetCount)(JNIEnv *e, jobject o) { return icar_connected ? nphoto : -1; }

JNIEXPORT jint JNICALL JFN(ImageRefresh)(JNIEnv *e, jobject o)
{
	return icar_connected ? (nphoto = scan("photos", ".jpg", 13, photos)) : -1;
}

JNIEXPORT jint JNICALL JFN(ImageGetInfo)(JNIEnv *e, jobject o, jint i)
{
	return icar_connected && i >= 0 && i < nphoto ? i : -1;
}

/* The photo's base name, NUL-terminated. */
JNIEXPORT jint JNICALL JFN(ImageIdToNum)(JNIEnv *e, jobject o, jint id, jbyteArray buf, jint len)
{
	fname s;
	if (!icar_connected || id < 0 || id >= nphoto || len < 1)
		return -1;
	int l = strlen(photos[id]) - 4;
	if (l >= len)
		l = len - 1;
	memcpy(s, photos[id], l);
	s[l] = 0;
	(*e)->SetByteArrayRegion(e, buf, 0, l + 1, (jbyte *)s);
	return 0;
}

JNIEXPORT jint JNICALL JFN(ImageGetFile)(JNIEnv *e, jobject o, jint i, jbyteArray buf, jint len, jint thumb)
{
	long n;
	char *b;
	if (!icar_connected || i < 0 || i >= nphoto || !(b = slurp("photos/", photos[i], &n)))
		return -1;
	if (n <= len)
		(*e)->SetByteArrayRegion(e, buf, 0, n, (jbyte *)b);
	free(b);
	return n <= len ? n : -1;
}

/* Writes the camera's current picture (its newest photo) to path; returns its size. */
JNIEXPORT jint JNICALL JFN(ImageSnap)(JNIEnv *e, jobject o, jstring path)
{
	fname f[MAXF];
	char from[1100], rel[80];
	struct stat st;
	int k, r;
	if (!icar_connected || !(k = scan("photos", ".jpg", 13, f)))
		return -1;
	snprintf(rel, sizeof rel, "photos/%s", f[k - 1]);
	icar_path(from, sizeof from, rel);
	const char *ps = (*e)->GetStringUTFChars(e, path, NULL);
	r = icar_copy(from, ps);
	(*e)->ReleaseStringUTFChars(e, path, ps);
	return r || stat(from, &st) ? -1 : (jint)st.st_size;
}
