package com.dravatec.jni;

/**
 * One trip log: start and end time (months 1-based) and its points.
 */
public class JGps {
    public int startyear;
    public int startmon;
    public int startday;
    public int starthour;
    public int startmin;
    public int startsec;
    public int endyear;
    public int endmon;
    public int endday;
    public int endhour;
    public int endmin;
    public int endsec;
    public int total_point;
    public JGpsPoint[] gps_point;

    public void WriteTime(int sy, int sM, int sd, int sh, int sm, int ss,
                          int ey, int eM, int ed, int eh, int em, int es) {
        startyear = sy;
        startmon = sM;
        startday = sd;
        starthour = sh;
        startmin = sm;
        startsec = ss;
        endyear = ey;
        endmon = eM;
        endday = ed;
        endhour = eh;
        endmin = em;
        endsec = es;
    }

    /**
     * Rows 2..count-1 are points: latitude and longitude in millionths of a degree, speed in km/h.
     */
    public void WritePoint(int[][] rows, int count) {
        total_point = Math.max(0, count - 2);
        gps_point = new JGpsPoint[total_point];
        for (int i = 0; i < total_point; i++) {
            int[] row = rows[i + 2];
            JGpsPoint p = new JGpsPoint();
            p.wei_du = row[0] / 1e6;
            p.jing_du = row[1] / 1e6;
            p.speed = row[2];
            gps_point[i] = p;
        }
    }
}
