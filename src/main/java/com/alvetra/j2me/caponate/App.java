package com.alvetra.j2me.caponate;

import javax.microedition.midlet.MIDlet;
import javax.microedition.midlet.MIDletStateChangeException;

import unnamed.GameCanvas;

public class App extends MIDlet {
	
    /**
     * startApp runs again after a pause; any exception during startup is swallowed, so the MIDlet
     * carries on with no game canvas.
     */
    public void startApp() throws MIDletStateChangeException {
        try{
            // checking if the game is initialized
            // this is done this way in order
            // to avoid that the app gets initialized
            // more than once
            if(GameCanvas.instance == null)
            {
                GameCanvas.start(this);
            }
        } catch (Exception e)
        {
            return;
        }
    }

    public void pauseApp() {

    }

    public void destroyApp(boolean unconditional) throws MIDletStateChangeException {
        GameCanvas.instance.requestStop(false);
        
        
        try {
            // Waits for the game thread to end so destroyApp does not return while the loop still
            // runs; interruption is ignored.
            if (GameCanvas.instance.gameThread.isAlive()) {
                GameCanvas.instance.gameThread.join();
            }
        } catch (Exception e) {}
        
    }
}
