// Stand-in for the phone's M3G (JSR-184) renderer: it clears the viewport to the world's
// background colour and draws no geometry.
package javax.microedition.m3g;

import javax.microedition.lcdui.Graphics;

public class Graphics3D {
	public static final int ANTIALIAS = 2;
	public static final int DITHER = 4;
	public static final int TRUE_COLOR = 8;

	private static Graphics3D instance;

	private Graphics target;
	private int x, y, width, height;

	public static synchronized Graphics3D getInstance() {
		if (instance == null) {
			instance = new Graphics3D();
		}
		return instance;
	}

	/**
	 * The depthBuffer and hints arguments are ignored here.
	 */
	public void bindTarget(Object target, boolean depthBuffer, int hints) {
		this.target = (Graphics) target;
	}

	public void setViewport(int x, int y, int width, int height) {
		this.x = x;
		this.y = y;
		this.width = width;
		this.height = height;
	}

	public void render(World world) {
		Background background = world.background;
		if (background != null && background.colorClear) {
			target.setColor(background.color);
			target.fillRect(x, y, width, height);
		}
	}

	public void releaseTarget() {
		target = null;
	}
}
