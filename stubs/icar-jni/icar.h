/* Stand-in for the dash cam and its native SDK (libicar-jni): shared state of the C files. */
#ifndef ICAR_H
#define ICAR_H
#include <jni.h>
#include <stddef.h>

#define JFN(name) Java_com_dravatec_jni_JCarSdk_##name

extern JavaVM *icar_vm;       /* set in JNI_OnLoad (icar_core.c) */
extern int icar_connected;    /* 1 between a successful Connect and Disconnect */

/* The camera's folder (system property icar.device, read at Connect); "" before that. */
const char *icar_dir(void);
/* out = camera folder + "/" + rel */
void icar_path(char *out, size_t n, const char *rel);
/* device.conf values, kept in memory after Connect; get returns def when the key is absent. */
const char *icar_conf_get(const char *key, const char *def);
int icar_conf_int(const char *key, int def);
void icar_conf_set(const char *key, const char *value);
void icar_conf_set_int(const char *key, int value);
/* Copies a file; 0 = ok, -1 = failed (icar_core.c). */
int icar_copy(const char *from, const char *to);
/* Forgets which gps logs were fetched; called at Connect (icar_gps.c). */
void icar_gps_reset(void);
#endif
