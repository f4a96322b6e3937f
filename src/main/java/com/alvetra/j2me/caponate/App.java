package com.alvetra.j2me.caponate;

import javax.microedition.midlet.MIDlet;
import javax.microedition.midlet.MIDletStateChangeException;

import unnamed.MainCanvas;

public class App extends MIDlet {
	
    public void startApp() throws MIDletStateChangeException {
        try{
            // checking if the game is initialized
            // this is done this way in order
            // to avoid that the app gets initialized
            // more than once
            if(MainCanvas.instance == null)
            {
                MainCanvas.start2(this);
            }
        } catch (Exception e)
        {
            return;
        }
    }

    public void pauseApp() {

    }

    public void destroyApp(boolean unconditional) throws MIDletStateChangeException {
        MainCanvas.instance.requestStop(false);
        
        
        try {
            if (MainCanvas.instance.gameThread.isAlive()) {
                MainCanvas.instance.gameThread.join();
            }
        } catch (Exception e) {}
        
    }
}
