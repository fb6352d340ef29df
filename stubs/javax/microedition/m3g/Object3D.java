// Stand-in for the phone's M3G (JSR-184): an object with a user ID and the objects it refers to.
package javax.microedition.m3g;

import java.util.Vector;

public class Object3D {
	int userID;
	Vector references = new Vector();

	public int getUserID() {
		return userID;
	}

	public Object3D find(int userID) {
		if (this.userID == userID) {
			return this;
		}
		for (int i = 0; i < references.size(); i++) {
			Object3D found = ((Object3D) references.elementAt(i)).find(userID);
			if (found != null) {
				return found;
			}
		}
		return null;
	}
}
