// Stand-in for the phone's M3G (JSR-184): a camera that keeps the projection read from the file.
package javax.microedition.m3g;

public class Camera extends Transformable {
	public static final int GENERIC = 48;

	int projection;
	float[] params = new float[4];

	public int getProjection(float[] params) {
		if (projection != GENERIC) {
			System.arraycopy(this.params, 0, params, 0, 4);
		}
		return projection;
	}
}
