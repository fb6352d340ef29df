package com.vellafen.m3g;

import javax.microedition.lcdui.Command;
import javax.microedition.lcdui.CommandListener;
import javax.microedition.lcdui.Display;
import javax.microedition.lcdui.Displayable;
import javax.microedition.midlet.MIDlet;
import javax.microedition.midlet.MIDletStateChangeException;

/**
 * A MIDlet that shows how to rotate a camera in a scene.
 * 
 */
public class Teapot4MIDlet extends MIDlet implements CommandListener {

    //MIDlet
    private Display display = null;

    //Canvas
    private TeapotCanvas canvas = null;

    //Commands
    private Command mExit = new Command("Exit", Command.ITEM, 1);

    public Teapot4MIDlet() {
        //Retrieve MIDlet's current display object.
		display = Display.getDisplay(this);

		//TeapotCanvas.
		canvas = new TeapotCanvas(this);

		// Exit command events arrive at commandAction of this MIDlet.
		canvas.setCommandListener(this);
		canvas.addCommand(mExit);
    }

    /*
     * (non-Javadoc)
     * @see javax.microedition.midlet.MIDlet#startApp()
     */
	protected final void startApp() throws MIDletStateChangeException {
		try {
			// Starts the render thread, then shows the canvas. Any exception is only printed, so
			// startApp never throws.
			canvas.start();
			display.setCurrent(canvas);
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

    /*
     * (non-Javadoc)
     * @see javax.microedition.midlet.MIDlet#pauseApp()
     */
    protected final void pauseApp() {
        // Ends the game loop; startApp starts a new one.
        canvas.running = false;
    }

    /*
     * (non-Javadoc)
     * @see javax.microedition.midlet.MIDlet#destroyApp(boolean)
     */
    protected final void destroyApp(boolean unconditional) throws MIDletStateChangeException {
        canvas.running = false;
        // Tells the application manager the MIDlet is now in the destroyed state.
        notifyDestroyed();
    }

    /*
     * (non-Javadoc)
     * @see javax.microedition.lcdui.CommandListener#commandAction(javax.microedition.lcdui.Command, javax.microedition.lcdui.Displayable)
     */
    public final void commandAction(Command c, Displayable s) {
		// Commands are matched by identity against the one Exit instance.
		if (c == mExit) {
			try {
				destroyApp(false);
			    notifyDestroyed();
			} catch (Exception e) {
				e.printStackTrace();
			}
		}	
	}

}
