package com.vellafen.m3g;

import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.game.GameCanvas;
import javax.microedition.m3g.Camera;
import javax.microedition.m3g.Graphics3D;
import javax.microedition.m3g.Loader;
import javax.microedition.m3g.Object3D;
import javax.microedition.m3g.World;
import javax.microedition.midlet.MIDletStateChangeException;

/**
 * TeapotCanvas class rotates the camera in the scene.
 * 
 */
public final class TeapotCanvas extends GameCanvas implements Runnable {
    // The Teapot MIDlet's main interface.
	Teapot4MIDlet midlet;

 	//Camera
    private Camera camera = null;
    //World
    World world = null;
	//Game loop running flag
	volatile boolean running = false;
	//Game loop thread; a loop that another start replaced ends
	Thread aThread = null;

	//3D graphics context. 
	Graphics3D graphics3D = null;

	//A combination of rendering hints that guide the Graphics3D renderer in its operation.
	public static int renderHints = Graphics3D.ANTIALIAS | Graphics3D.DITHER | Graphics3D.TRUE_COLOR;
	
	//Viewport
	int viewportX;
    int viewportY;
    int viewportWidth;
    int viewportHeight;
    
    //Keys
    boolean keyPressed[] = new boolean[5];
	
	//Camera rotation in degrees
	float rotation = 0.0f;

	
	/** 
	 * The constructor to create the TeapotCanvas object.
     * @param midlet The MIDlet's main interface.
	 */
	TeapotCanvas(Teapot4MIDlet midlet) {
		// Suppresses key events; keys are polled with getKeyStates instead.
		super(true);	
		this.midlet = midlet;
		
		// Order matters: setupCamera needs the world, and setupViewport reads the camera's
		// projection.
		loadWorld();
		setupCamera();
		setupViewport();
	}


	/**
	 * Render the scene.
	 * @param graphics A graphics object
	 */
	private void render(Graphics graphics) {
		try {
			// When the clip differs from the viewport, the whole canvas is cleared to black so the
			// bars outside the centred viewport never keep stale pixels.
			if (graphics.getClipWidth() != viewportWidth
					|| graphics.getClipHeight() != viewportHeight
					|| graphics.getClipX() != viewportX
					|| graphics.getClipY() != viewportY) {
				graphics.setColor(0, 0, 0);
				graphics.fillRect(0, 0, getWidth(), getHeight());
			}

			updateCamera();
			
			// Rendering a World
			graphics3D = Graphics3D.getInstance();

			graphics3D.bindTarget(graphics, true, renderHints);
			graphics3D.setViewport(viewportX, viewportY, viewportWidth, viewportHeight);
			graphics3D.render(world);
		} catch (Exception e) {
		    e.printStackTrace();
		} finally {
			// Each bindTarget must be paired with releaseTarget, so this runs in finally even when
			// rendering fails.
			graphics3D.releaseTarget();
		}
	}

	/**
	 * Reads the key states.
	 */
	private void readKeys() {
		// Retrieve the state of all the keys since the last call to this method. 
		int keyStates = getKeyStates();

		// 0000000100000000 (FIRE_PRESSED)
		if ((keyStates & GameCanvas.FIRE_PRESSED) != 0) {
			// Indices are 0 fire, 1 up, 2 down, 3 left, 4 right; updateCamera relies on them.
			keyPressed[0] = true;
		} else {
			keyPressed[0] = false;
		}	
		// 0000000000000010 (UP_PRESSED)
		if ((keyStates & GameCanvas.UP_PRESSED) != 0) {
			keyPressed[1] = true;
		} else {
			keyPressed[1] = false;
		}	
		// 0000000001000000 (DOWN_PRESSED)
		if ((keyStates & GameCanvas.DOWN_PRESSED) != 0) {
			keyPressed[2] = true;
		} else {
			keyPressed[2] = false;
		}	
		// 0000000000000100 (LEFT_PRESSED)
		if ((keyStates & GameCanvas.LEFT_PRESSED) != 0) {
			keyPressed[3] = true;
		} else {
			keyPressed[3] = false;
		}	
		// 0000000000100000 (RIGHT_PRESSED)
		if ((keyStates & GameCanvas.RIGHT_PRESSED) != 0) {
			keyPressed[4] = true;
		} else {
			keyPressed[4] = false;
		}	
	}

	/**
	 * Loads a world. Best practice is to load a world in your constructor to avoid runtime delays when you render the scene.
	 */
	private void loadWorld() {
		try {
			//Load the model
			String objectFileName = "/teapot4_background.m3g";
			
			Object3D first = Loader.load(objectFileName)[0];
			world = first instanceof World ? (World)first : null;

			if (world == null) {
				Object3D[] objects = Loader.load(objectFileName);

				// Look for a world among the top-level objects.
				for (int i = 0; i < objects.length; i++) {
					if (objects[i] instanceof World) {
						world = (World)objects[i];
						break;
					}
				}
			}
		} catch (Exception e) {
		    e.printStackTrace();
		}
	}
	
	/**
	 * Setup the camera.
	 */
	private void setupCamera() {
		try {
			// Find the camera by its user ID
			camera = (Camera) world.find(27);

			world.setActiveCamera(camera);
		} catch (Exception e) {
		    e.printStackTrace();
		}
	}

	 /** 
    * Initiates the canvas and starts the thread for the 
    * game.
    */
	public final void start() {
		try {
			aThread = new Thread(this);
			running = true;
			aThread.start();
		} catch (Exception e) {
			e.printStackTrace();
		}		
	}

	/** 
	 * Executes the game loop. 
 	 */
	public final void run() {
		while (running && aThread == Thread.currentThread()) {
			try {
                // Update the game state.
			    readKeys();
                
                // Paint the scene.
				render(getGraphics());
				flushGraphics();
	            
				try {
					// A 30 ms pause per frame limits the loop to at most about 33 frames per
					// second.
					Thread.sleep(30);
				} catch (Exception e) {
				    e.printStackTrace();
				}
			} catch (Exception e) {
			    e.printStackTrace();
			}
		}
	}

	/**
	 * Setup the viewport
	 */
	private void setupViewport() {
	    viewportX = 0;
	    viewportY = 0;
		viewportWidth = getWidth();
		viewportHeight = getHeight();

		// retrieve the projection parameters from the camera.
		float[] projParam = new float[4];
		int type = camera.getProjection(projParam);
		// If the camera is symmetric (that is, the viewing frustum
		// has no skew), we must adjust the viewport to avoid
		// distorting the projection when the device display is not square.
		if (type != Camera.GENERIC) { // GENERIC means skewed (non-symmetric)
			float aspectRatio = (float) viewportWidth / viewportHeight;
			// Compares the screen aspect ratio with the camera's (projParam[1]). On a 240x320
			// screen with camera ratio 1.0, 0.75 < 1.0, so the height becomes 240/1.0 = 240 and
			// the viewport is centred at y = (320-240)/2 = 40.
			if (aspectRatio < projParam[1]) {
				// device display is narrower than the requested field of view;
				// reduce the viewport height to avoid distortion
				viewportHeight = (int) (viewportWidth / projParam[1]);
				viewportY = (getHeight()-viewportHeight) / 2;
			} else {
				// device display is flatter than the requested field of view;
				// reduce the viewport width to avoid distortion
				viewportWidth = (int) (viewportHeight * projParam[1]);
				viewportX = (getWidth()-viewportWidth) / 2;
			}
		}
	}
	
	/**
	 * Updates the camera state.
	 */
	private void updateCamera() {
		if (keyPressed[4]) {
			// Rotation about the z axis grows by 5 degrees per frame; right wins when both are
			// held.
			rotation += 5.0f;
		} else if (keyPressed[3]) {
			rotation -= 5.0f;
		}
		// setOrientation replaces the orientation, so the accumulated angle is applied as an
		// absolute value.
		camera.setOrientation(rotation, 0.0f, 0.0f, 1.0f);
	
		if (keyPressed[1]) {
			// Translation accumulates, 40 units along z per frame while held; up wins over down.
			camera.translate(0.0f, 0.0f, -40.0f);
		} else if (keyPressed[2]) {
			camera.translate(0.0f, 0.0f, 40.0f);
		}

		//Exit
		if (keyPressed[0]) {
		    try {
		        midlet.destroyApp(true);
            } catch (MIDletStateChangeException e) {
                e.printStackTrace();
            }			
		}
	}
}
