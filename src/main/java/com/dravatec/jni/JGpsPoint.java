package com.dravatec.jni;

import java.io.Serializable;

/**
 * One GPS point: decimal degrees and km/h.
 */
public class JGpsPoint implements Serializable {
    public double wei_du;
    public double jing_du;
    public int speed;
}
