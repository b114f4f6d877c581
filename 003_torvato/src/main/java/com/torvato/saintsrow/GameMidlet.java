package com.torvato.saintsrow;

import javax.microedition.lcdui.Display;

/**
 * MIDlet entry point of the level game (176 x 220). It starts SaintsRowCanvas as NovusMidlet starts
 * GameView and shares NovusMidlet's paused flag, instance, version and exitApp().
 */
public class GameMidlet extends NovusMidlet {

    public static SaintsRowCanvas canvas;

    public void startApp() {
        // A set instance means the platform resumes after pauseApp.
        if (midletInstance == null) {
            appVersion = getAppProperty("MIDlet-Version");
            if (appVersion == null) appVersion = "?.??";
            midletInstance = this;
            canvas = new SaintsRowCanvas();
            display = Display.getDisplay(this);
            display.setCurrent(canvas);
            canvas.setFullScreenMode(true);
            canvas.startGame();
        } else {
            paused = false;
        }
    }
}
