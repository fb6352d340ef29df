// Stand-in for the phone's M3G (JSR-184) loader: reads the uncompressed Header, Background,
// Camera and World objects of an M3G file.
package javax.microedition.m3g;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.util.Arrays;
import java.util.Vector;

public class Loader {
	private static final byte[] IDENTIFIER = { (byte) 0xAB, 0x4A, 0x53, 0x52, 0x31, 0x38, 0x34, (byte) 0xBB,
			0x0D, 0x0A, 0x1A, 0x0A };

	private ByteBuffer b;
	// ObjectIndex 0 is null; the header takes 1 and each further object the next number.
	private Vector objects = new Vector();
	// The objects that no other object refers to.
	private Vector roots = new Vector();

	private Loader(byte[] data) {
		b = ByteBuffer.wrap(data).order(ByteOrder.LITTLE_ENDIAN);
		b.position(IDENTIFIER.length);
		objects.addElement(null);
	}

	public static Object3D[] load(String name) throws IOException {
		// Only a class-path resource is read; the real Loader also opens other URIs.
		InputStream in = Loader.class.getResourceAsStream(name);
		if (in == null) {
			throw new IOException("Resource not found: " + name);
		}
		ByteArrayOutputStream out = new ByteArrayOutputStream();
		byte[] buffer = new byte[4096];
		for (int n; (n = in.read(buffer)) > 0;) {
			out.write(buffer, 0, n);
		}
		in.close();
		byte[] data = out.toByteArray();
		if (!Arrays.equals(IDENTIFIER, Arrays.copyOf(data, IDENTIFIER.length))) {
			throw new IOException("Not an M3G file: " + name);
		}
		Loader loader = new Loader(data);
		loader.readSections();
		Object3D[] result = new Object3D[loader.roots.size()];
		loader.roots.copyInto(result);
		return result;
	}

	private void readSections() throws IOException {
		while (b.hasRemaining()) {
			// The real Loader inflates compressed sections; this stub rejects them.
			if (b.get() != 0) {
				throw new IOException("Compressed section");
			}
			b.getInt(); // TotalSectionLength
			int objectsLength = b.getInt();
			int end = b.position() + objectsLength;
			while (b.position() < end) {
				int type = b.get() & 0xFF;
				int dataLength = b.getInt();
				int next = b.position() + dataLength;
				readObject(type);
				b.position(next);
			}
			// The checksum is skipped unchecked, whereas the real Loader rejects a section whose
			// Adler32 checksum does not match.
			b.getInt(); // Checksum
		}
	}

	private void readObject(int type) throws IOException {
		switch (type) {
		case 0: // Header
			objects.addElement(null);
			return;
		case 4:
			Background background = new Background();
			readObject3D(background);
			background.color = (b.get() & 0xFF) << 16 | (b.get() & 0xFF) << 8 | (b.get() & 0xFF) | b.get() << 24;
			reference(background); // backgroundImage
			skip(18); // image modes and crop
			b.get(); // depthClearEnabled
			background.colorClear = b.get() != 0;
			add(background);
			return;
		case 5:
			Camera camera = new Camera();
			readNode(camera);
			camera.projection = b.get() & 0xFF;
			if (camera.projection == Camera.GENERIC) {
				skip(64);
			} else {
				camera.params = readFloats(4);
			}
			add(camera);
			return;
		case 22:
			World world = new World();
			readNode(world);
			for (int n = b.getInt(); n > 0; n--) {
				reference(world);
			}
			world.activeCamera = (Camera) reference(world);
			world.background = (Background) reference(world);
			add(world);
			return;
		default:
			// Unlike the real Loader, which reads every M3G object type, any type other than these
			// four throws here.
			throw new IOException("Unsupported object type " + type);
		}
	}

	private void readObject3D(Object3D object) {
		object.userID = b.getInt();
		for (int n = b.getInt(); n > 0; n--) {
			reference(object); // animation track
		}
		for (int n = b.getInt(); n > 0; n--) {
			b.getInt(); // parameterID
			skip(b.getInt());
		}
	}

	// Reads the fields of Object3D, Transformable and Node.
	private void readNode(Transformable node) {
		readObject3D(node);
		if (b.get() != 0) {
			node.translation = readFloats(3);
			skip(12); // scale
			node.orientation = readFloats(4);
		}
		if (b.get() != 0) {
			skip(64); // general transform
		}
		skip(7); // enableRendering, enablePicking, alphaFactor, scope
		if (b.get() != 0) {
			skip(2);
			reference(node); // zReference
			reference(node); // yReference
		}
	}

	private Object3D reference(Object3D from) {
		Object3D object = (Object3D) objects.elementAt(b.getInt());
		if (object != null) {
			from.references.addElement(object);
			roots.removeElement(object);
		}
		return object;
	}

	private void add(Object3D object) {
		objects.addElement(object);
		roots.addElement(object);
	}

	private float[] readFloats(int count) {
		float[] values = new float[count];
		for (int i = 0; i < count; i++) {
			values[i] = b.getFloat();
		}
		return values;
	}

	private void skip(int count) {
		b.position(b.position() + count);
	}
}
