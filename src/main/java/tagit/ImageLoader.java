package tagit;

import java.io.ByteArrayOutputStream;
import java.io.DataInputStream;
import java.io.InputStream;
import java.io.OutputStream;

import javax.microedition.io.Connector;
import javax.microedition.io.ContentConnection;

/**
 * <p>
 * This class deals with all the image loading needs of this MIDlet.
 * </p>
 * 
 */
public class ImageLoader {

	/** The default resource that is used when some image could not be loaded */
	private static final String defaultResourcePath = ImagePaths.noCoverArtImage;

	private TAGit midlet;

	public ImageLoader(TAGit midlet) {
		this.midlet = midlet;
	}

	/**
	 * <p>
	 * Loads a set of bytes to store for an image.
	 * </p>
	 * 
	 * @param imageUrl
	 *            the image url
	 * @return the set of bytes representing the image
	 * @throws Exception
	 *             the generic exception
	 */
	public byte[] loadBytes(String imageUrl) throws Exception {
		// Initialization of variables.
		ContentConnection conn = null;
		DataInputStream dis = null;
		OutputStream out = null;

		// Read the image
		try {
			// Retrieving the URL
			conn = (ContentConnection) Connector.open(imageUrl);

			// Getting the data from the image URL.
			dis = conn.openDataInputStream();

			// Buffering the data from the stream.
			ByteArrayOutputStream b = new ByteArrayOutputStream();
			int ch;
			// Bytes are copied one at a time until end of stream.
			while ((ch = dis.read()) != -1) {
				b.write(ch);
			}
			return b.toByteArray();
		} catch (Exception e) {
			e.printStackTrace();
			// Any load failure returns the default resource's bytes instead of throwing. A
			// failure reading that resource still propagates.
			InputStream in = getClass().getResourceAsStream(defaultResourcePath);
			ByteArrayOutputStream b = new ByteArrayOutputStream();
			int ch;
			while ((ch = in.read()) != -1) {
				b.write(ch);
			}
			in.close();
			return b.toByteArray();
		} finally {
			// Closing the streams and the connection
			try {
				// The stream is closed before the connection. Close errors are only printed.
				if (out != null) {
					out.close();
				}
				if (dis != null) {
					dis.close();
				}
				if (conn != null) {
					conn.close();
				}
			} catch (Exception e1) {
				e1.printStackTrace();
			}
		}
	}

	/**
	 * This method reads a resource file and returns it as a string.
	 * 
	 * @return String value within the resource file
	 * @param fileName
	 *            File that needs to be read
	 */
	public String readResource(String fileName) throws Exception {
		// Getting the resource
		InputStream in = getClass().getResourceAsStream(fileName);

		// fileName must name a resource in the JAR; a missing one gives a null stream.
		String results = "";

		// Most device tiers read the resource in 256-byte chunks
		if (midlet.getDeviceTier() != TAGit.TIER_4) {
			// Each chunk is decoded on its own. For example, a 600-byte file is read as 256 + 256
			// + 88 bytes.
			byte[] buffer = new byte[256];
			int l = 0;
			while ((l = in.read(buffer)) != -1) {
				results = results + new String(buffer, 0, l);
			}
		} else {
			// This device tier reads one byte at a time
			while (in.available() > 0) {
				results = results + (char) in.read();
			}
		}
		in.close();

		return results;
	}
}
