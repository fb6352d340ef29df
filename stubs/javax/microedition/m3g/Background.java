// Stand-in for the phone's M3G (JSR-184): the background colour that clears the viewport.
package javax.microedition.m3g;

public class Background extends Object3D {
	int color;
	boolean colorClear;
}
