package com.dravatec.jni;

/**
 * The versions the update server offers; the native library fills the fields.
 */
public class JServerVersion {
    public String cameraVersion;
    public String androidVersion;

    public JServerVersion() {
    }

    public String getCameraStrVersion() {
        return cameraVersion;
    }

    public String getAndroidStrVersion() {
        return androidVersion;
    }
}
