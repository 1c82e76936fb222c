package org.welmeno.delta.motodemo.base;

import javax.microedition.lcdui.Display;
import javax.microedition.midlet.MIDlet;
import javax.microedition.midlet.MIDletStateChangeException;

/**
 * Midlet class for the Moto Demo App
 */
public class MotoDemoMidlet extends MIDlet {
	
	private MotoDemoCanvas canvas;
	private boolean firstRun = true;
		
	/**
	 * Midlet contructor
	 *
	 */
	public MotoDemoMidlet() {
	}

	/*
	 * (non-Javadoc)
	 * @see javax.microedition.midlet.MIDlet#startApp()
	 */
	protected final void startApp() throws MIDletStateChangeException {

		// startApp runs again after every pauseApp. firstRun makes sure the canvas and config are
		// created only once; later calls only resume.
		if (firstRun) {
			firstRun = false;

			// creates canvas and make it the current display
			canvas = new MotoDemoCanvas(this);
			Display.getDisplay(this).setCurrent(canvas);
			
			// This is the divisor for loading progress when the descriptor has no xml_line_count.
			// It must not be zero.
			int progressUnits = 50;
			String prop = getAppProperty("xml_line_count");
			if (prop != null) {
				progressUnits = Integer.parseInt(prop);
			}

			// loads all data needed to the demos
			try {
				canvas.loadConfig(progressUnits);
			} catch (NumberFormatException e) {
				e.printStackTrace();
			} catch (XmlReadException e) {
				System.out.println("XML ERROR: " + e.toString());
				e.printStackTrace();
			}
		} else {
			if (canvas != null) {
				canvas.resume();
			}
		}
	}

	/*
	 * (non-Javadoc)
	 * @see javax.microedition.midlet.MIDlet#pauseApp()
	 */
	protected final void pauseApp() {
		if (canvas != null) {
			canvas.pause();
		}
	}

	/*
	 * (non-Javadoc)
	 * @see javax.microedition.midlet.MIDlet#destroyApp(boolean)
	 */
	protected final void destroyApp(boolean unconditional) {
		System.gc();
	}
	
	/**
	 * Exits the application.
	 */
	protected final void exitApp() {
		// notifyDestroyed does not call destroyApp, so it is called here first.
		destroyApp(false);
		notifyDestroyed();
	}
}
