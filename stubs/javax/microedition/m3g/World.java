// Stand-in for the phone's M3G (JSR-184): a world with its children, active camera and background.
package javax.microedition.m3g;

public class World extends Transformable {
	Camera activeCamera;
	Background background;

	public void setActiveCamera(Camera camera) {
		activeCamera = camera;
	}

	public Camera getActiveCamera() {
		return activeCamera;
	}
}
