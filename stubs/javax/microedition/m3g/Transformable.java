// Stand-in for the phone's M3G (JSR-184): an object with a translation and an orientation.
package javax.microedition.m3g;

public class Transformable extends Object3D {
	float[] translation = new float[3];
	float[] orientation = new float[4];

	public void setOrientation(float angle, float ax, float ay, float az) {
		orientation = new float[] { angle, ax, ay, az };
	}

	public void translate(float tx, float ty, float tz) {
		translation[0] += tx;
		translation[1] += ty;
		translation[2] += tz;
	}

	public void getOrientation(float[] angleAxis) {
		System.arraycopy(orientation, 0, angleAxis, 0, 4);
	}

	public void getTranslation(float[] xyz) {
		System.arraycopy(translation, 0, xyz, 0, 3);
	}
}
