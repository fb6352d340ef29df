/*
 * Runs Teapot4MIDlet headless under MicroEmulator before every test, then checks the live canvas
 * and its active camera: the viewport, the painted pixels, turning and moving under held game
 * keys, and ending through the exit command, FIRE or a pause. The MIDlet's own thread keeps
 * changing these fields while a test runs, so each check that follows an input polls through
 * waitUntil rather than asserting once. press and release record keys as held, so a test can hold
 * two opposing keys and then let one go.
 */
package com.vellafen.m3g;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import java.util.function.BooleanSupplier;

import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Command;
import javax.microedition.lcdui.Image;
import javax.microedition.m3g.Camera;
import javax.microedition.midlet.MIDlet;

import org.junit.Before;
import org.junit.Test;
import org.microemu.DisplayAccess;
import org.microemu.MIDletAccess;
import org.microemu.MIDletBridge;
import org.microemu.app.Headless;
import org.microemu.device.ui.CommandUI;

/**
 * Starts the MIDlet as MicroEmulator does and drives it through the emulator's key and command
 * access while its game loop runs.
 */
public class Teapot4MIDletTest {
	private MIDlet midlet;
	private DisplayAccess display;
	private TeapotCanvas canvas;
	private Camera camera;

	@Before
	public void start() throws Exception {
		// The system class loader puts the MIDlet in the test's own class space, so the cast to
		// TeapotCanvas and the direct field reads below see one and the same class.
		Headless.main(new String[] { "--appclassloader", "system", "com.vellafen.m3g.Teapot4MIDlet" });
		midlet = MIDletBridge.getCurrentMIDlet();
		display = MIDletBridge.getMIDletAccess(midlet).getDisplayAccess();
		// Polls because the canvas may not yet be current when main returns.
		waitUntil(() -> display.getCurrent() != null);
		canvas = (TeapotCanvas) display.getCurrent();
		camera = canvas.world.getActiveCamera();
	}

	@Test
	public void startShowsTheWorldThroughCamera27InACentredViewport() {
		// Below, the height 132 is 176 × 3 / 4 and y 22 is (176 − 132) / 2, giving equal bars
		// above and below.
		assertEquals(27, camera.getUserID());
		// 176x176 canvas, camera aspect ratio 4:3
		assertArrayEquals(new int[] { 0, 22, 176, 132 },
				new int[] { canvas.viewportX, canvas.viewportY, canvas.viewportWidth, canvas.viewportHeight });
	}

	@Test
	public void rendersTheBackgroundInTheViewportAndBlackBars() throws Exception {
		Image image = Image.createImage(canvas.getWidth(), canvas.getHeight());
		int[] pixels = new int[2];
		// Repaints until the centre pixel shows the opaque background colour, since the first
		// frames may not be drawn yet.
		waitUntil(() -> {
			display.paint(image.getGraphics());
			// Row 10 lies above the viewport's top at y 22, inside the upper bar; (88, 88) is the
			// centre.
			image.getRGB(pixels, 0, 1, 88, 10, 1, 1);
			image.getRGB(pixels, 1, 1, 88, 88, 1, 1);
			return pixels[1] == 0xFF336699;
		});
		// The bar is read in the same paint that proved the viewport was drawn.
		assertEquals(0xFF000000, pixels[0]);
	}

	@Test
	public void rightTurnsUpLeftTurnsDownAndRightWins() throws Exception {
		press(Canvas.RIGHT);
		// At least two 5-degree steps about the z axis, as the next asserts show.
		waitUntil(() -> orientation()[0] >= 10);
		float[] turned = orientation();
		assertArrayEquals(new float[] { 0, 0, 1 }, new float[] { turned[1], turned[2], turned[3] }, 0);
		assertEquals(0, turned[0] % 5, 0);
		// With RIGHT still held, LEFT must not stop the angle from rising; only after RIGHT is
		// released may it fall.
		press(Canvas.LEFT);
		waitUntil(() -> orientation()[0] >= turned[0] + 10);
		release(Canvas.RIGHT);
		waitUntil(() -> orientation()[0] < turned[0]);
		assertEquals(0, orientation()[0] % 5, 0);
	}

	@Test
	public void upMovesForwardDownMovesBackAndUpWins() throws Exception {
		float start = translation()[2];
		press(Canvas.UP);
		// 80 is two 40-unit steps along −z.
		waitUntil(() -> translation()[2] <= start - 80);
		float moved = translation()[2];
		assertEquals(0, (start - moved) % 40, 0);
		press(Canvas.DOWN);
		waitUntil(() -> translation()[2] <= moved - 80);
		release(Canvas.UP);
		waitUntil(() -> translation()[2] > moved);
		assertEquals(0, (start - translation()[2]) % 40, 0);
	}

	@Test
	public void exitCommandDestroysTheMIDlet() throws Exception {
		// Fires the first command the emulator holds for the canvas, as a user pick would.
		Command exit = ((CommandUI) display.getCurrentUI().getCommandsUI().elementAt(0)).getCommand();
		display.commandAction(exit, canvas);
		// The emulator drops the MIDlet's context once it is destroyed, so null marks the end.
		waitUntil(() -> MIDletBridge.getMIDletContext(midlet) == null);
	}

	@Test
	public void fireDestroysTheMIDletAndClearsRunning() throws Exception {
		press(Canvas.FIRE);
		waitUntil(() -> MIDletBridge.getMIDletContext(midlet) == null);
		// The loop then ends on a phone; the emulator's repaint waits forever once destroyed.
		assertFalse(canvas.running);
	}

	@Test
	public void pauseEndsTheLoopAndResumeStartsOne() throws Exception {
		MIDletAccess access = MIDletBridge.getMIDletAccess(midlet);
		Thread paused = canvas.aThread;
		access.pauseApp();
		paused.join(5000);
		assertFalse(paused.isAlive());
		access.startApp();
		// startApp stores a fresh loop thread in aThread.
		Thread replaced = canvas.aThread;
		// a resume within one frame of a pause
		access.pauseApp();
		access.startApp();
		// Even a pause undone at once must end the old loop while the thread now in aThread keeps
		// running.
		replaced.join(5000);
		assertFalse(replaced.isAlive());
		assertTrue(canvas.aThread.isAlive());
	}

	/**
	 * Each call copies the camera's current state into a new array, so polling lambdas see fresh
	 * values.
	 */
	private float[] orientation() {
		float[] angleAxis = new float[4];
		camera.getOrientation(angleAxis);
		return angleAxis;
	}

	private float[] translation() {
		float[] xyz = new float[3];
		camera.getTranslation(xyz);
		return xyz;
	}

	private void press(int gameAction) {
		MIDletBridge.getGameCanvasKeyAccess(canvas).recordKeyPressed(canvas, gameAction);
	}

	private void release(int gameAction) {
		MIDletBridge.getGameCanvasKeyAccess(canvas).recordKeyReleased(canvas, gameAction);
	}

	// The loop runs every 30 ms on the MIDlet's thread: poll for at most 5 s.
	private static void waitUntil(BooleanSupplier condition) throws InterruptedException {
		// A condition already true returns without sleeping; the 501st false check fails the test.
		for (int i = 0; !condition.getAsBoolean(); i++) {
			assertTrue("timed out", i < 500);
			Thread.sleep(10);
		}
	}
}
