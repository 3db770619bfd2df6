package net.garlelia.android.ohwolvesxmas;

import android.graphics.Canvas;

/**
 * Class used to create and manage the game loop
 * 
 */
public class GameLoopThread extends Thread {

    /**
     * Frames per second
     */
    static final long FPS = 10;
    /**
     * Frame budget in ms; run() overwrites it after every frame.
     */
    long sleepTime = 100;
    private GameView view;
    /**
     * flag to hold game state
     */
    private boolean running = false;

    public GameLoopThread(GameView view) {
        this.view = view;
    }

    public long getSleepTime() {
        return sleepTime;
    }

    public GameView getGameView() {
        return view;
    }

    public void setRunning(boolean run) {
        running = run;
    }

    public boolean isRunning() {
        return running;
    }

    /**
     * Method to stop the game thread
     */
    public void parar() {
        // The interrupt wakes the thread from sleep so the loop ends without waiting out the
        // pause.
        setRunning(false);
        super.interrupt();
    }

    public void onDraw() {
        Canvas c = null;
        try {
            c = view.getHolder().lockCanvas();
            synchronized (view.getHolder()) {
                view.onDraw(c);
            }
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            // do this in a finally so that if an exception is thrown
            // during the above, we don't leave the Surface in an
            // inconsistent state
            if (c != null) {
                view.getHolder().unlockCanvasAndPost(c);
            }
        }
    }

    @Override
    public void run() {
        // 1000 / 10 = 100 ms per frame. A 95 ms draw still sleeps 10 ms, so the rate falls below
        // 10 FPS once drawing takes over 90 ms.
        long ticksPS = 1000 / FPS;
        long startTime;
        while (running) {
            startTime = System.currentTimeMillis();
            onDraw();
            sleepTime = ticksPS - (System.currentTimeMillis() - startTime);
            try {
                // Interrupts and other exceptions are swallowed. Only the running flag ends the
                // loop.
                sleep(Math.max(10, sleepTime));
            } catch (Exception e) {
            }
        }
    }
}
