package com.dravatec.jni;

/**
 * The camera firmware version; the native library fills version.
 */
public class JSoftVersion {
    public String version;

    public JSoftVersion() {
    }

    public boolean isValidVersion() {
        return version != null && version.length() > 0;
    }

    public String getStrVersion() {
        return version;
    }
}
