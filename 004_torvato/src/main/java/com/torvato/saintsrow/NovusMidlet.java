package com.torvato.saintsrow;

import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Display;
import javax.microedition.midlet.MIDlet;

/**
 * MIDlet entry point. Lifecycle:
 *
 *   startApp() -> on first start create GameView, set it as Display current,
 *                 kick off its thread; on later starts clear the paused flag.
 *   pauseApp() -> set the paused flag.
 *   destroyApp(boolean) -> clear references and notify the platform.
 */
public class NovusMidlet extends MIDlet {

    public static NovusMidlet midletInstance;
    public static GameView gameCanvas;
    public static Display display;
    public static boolean paused;
    public static String appVersion;

    public void startApp() {
        // The platform calls startApp again when resuming after pauseApp, so a set instance means
        // resume, not first launch.
        if (midletInstance == null) {
            appVersion = getAppProperty("MIDlet-Version");
            // getAppProperty returns null when the descriptor has no MIDlet-Version.
            if (appVersion == null) appVersion = "?.??";
            midletInstance = this;
            gameCanvas = new GameView();
            display = Display.getDisplay(this);
            display.setCurrent(gameCanvas);
            ((Canvas) gameCanvas).setFullScreenMode(true);
            gameCanvas.startThread();
        } else {
            // Resume only clears the flag, reusing the canvas and thread from the first start.
            paused = false;
        }
    }

    public final void pauseApp() {
        paused = true;
    }

    public final void destroyApp(boolean unconditional) {
        try {
            display = null;
            GameView.gameThread = null;
            gameCanvas = null;
            midletInstance = null;
            System.gc();
        } catch (Exception e) {
            // Ignore cleanup errors - we're exiting.
        }
        // Kept outside the try so the platform is notified even if cleanup throws.
        notifyDestroyed();
    }

    public final void exitApp() {
        destroyApp(true);
    }
}
