/*
 * Stand-in for the handset's media system (the JSR-135 Manager), a device that MicroEmulator lacks:
 * its own Manager has no audio capture and plays no AMR. A "capture://audio" player stands for the
 * microphone: its RecordControl records the bytes of the clip file that the system property
 * "microphone.clip" names (with none set it records nothing). A player made from a stream reads the
 * stream and plays it silently, as there is no speaker, with a VolumeControl. Other locators are
 * refused with a MediaException.
 */
package javax.microedition.media;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.nio.file.Files;
import java.nio.file.Paths;

import javax.microedition.media.control.RecordControl;
import javax.microedition.media.control.VolumeControl;

import org.microemu.midp.media.BasicPlayer;

public final class Manager {

	public static Player createPlayer(String locator) throws IOException, MediaException {
		// A null locator gives a MediaException in this stub, unlike JSR-135's Manager, which
		// throws IllegalArgumentException.
		if (locator == null || !locator.startsWith("capture://audio")) {
			throw new MediaException("No player for " + locator);
		}
		return new DevicePlayer("audio/amr", "RecordControl", new Microphone());
	}

	public static Player createPlayer(InputStream stream, String type) throws IOException, MediaException {
		if (stream == null) {
			throw new IllegalArgumentException("no stream to play");
		}
		// The clip is read through; with no speaker, playing it makes no sound.
		byte[] buffer = new byte[512];
		while (stream.read(buffer) != -1) {
		}
		return new DevicePlayer(type, "VolumeControl", new Volume());
	}

	static class DevicePlayer extends BasicPlayer {

		private final String type;
		private final String controlName;
		private final Control control;

		DevicePlayer(String type, String controlName, Control control) {
			this.type = type;
			this.controlName = controlName;
			this.control = control;
		}

		public Control getControl(String name) {
			return name.endsWith(controlName) ? control : null;
		}

		public Control[] getControls() {
			return new Control[] { control };
		}

		public String getContentType() {
			return type;
		}

		public void close() {
			setState(CLOSED);
		}
	}

	static class Microphone implements RecordControl {

		private OutputStream stream;
		private boolean recording;

		public void setRecordStream(OutputStream stream) {
			this.stream = stream;
		}

		public void startRecord() {
			recording = true;
		}

		public void commit() throws IOException {
			String clip = System.getProperty("microphone.clip");
			if (recording && stream != null && clip != null) {
				stream.write(Files.readAllBytes(Paths.get(clip)));
			}
			recording = false;
		}
	}

	static class Volume implements VolumeControl {

		private int level = 100;
		private boolean muted;

		public void setMute(boolean mute) {
			muted = mute;
		}

		public boolean isMuted() {
			return muted;
		}

		public int setLevel(int level) {
			this.level = Math.max(0, Math.min(100, level));
			return this.level;
		}

		public int getLevel() {
			return level;
		}
	}
}
