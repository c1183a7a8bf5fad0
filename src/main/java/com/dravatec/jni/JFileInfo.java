/*
 * Holds a file's start, end and current time plus current index.
 */
package com.dravatec.jni;

public class JFileInfo {
    public long starttime;
    public long endtime;
    public long curtime;
    public int curindex;
}
