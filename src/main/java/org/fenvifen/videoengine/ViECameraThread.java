package org.fenvifen.videoengine;

import android.os.Handler;
import android.os.Looper;

import java.util.concurrent.Exchanger;

/**
 * A Looper thread for camera work; it hands its Handler back through the exchanger.
 */
public class ViECameraThread extends Thread {
    private final Exchanger<Handler> handlerExchanger;

    public ViECameraThread(Exchanger<Handler> handlerExchanger) {
        this.handlerExchanger = handlerExchanger;
    }

    @Override
    public void run() {
        Looper.prepare();
        exchange(handlerExchanger, new Handler());
        Looper.loop();
    }

    /**
     * Exchanger.exchange without the checked exception; a null exchanger returns null.
     */
    public static <T> T exchange(Exchanger<T> exchanger, T value) {
        if (exchanger == null) {
            return null;
        }
        try {
            return exchanger.exchange(value);
        } catch (InterruptedException e) {
            throw new RuntimeException(e);
        }
    }
}
