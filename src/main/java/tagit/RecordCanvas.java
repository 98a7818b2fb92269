package tagit;

import java.util.Vector;

import javax.microedition.lcdui.Alert;
import javax.microedition.lcdui.AlertType;
import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;
import javax.microedition.media.Manager;
import javax.microedition.media.Player;
import javax.microedition.media.control.VolumeControl;

/**
 * Recorder screen that records an audio sample and
 * passes the recording to an uploader for analyzing the sound file. This
 * Canvas displays status images while recording, analyzing, and fetching.
 */
public class RecordCanvas extends Canvas implements Runnable, Logger {
	public TAGit midlet;
	private Image topImage, bottomImage, headerImage, footerImage, currentImage,
			waitImage, frameImage, progressImage, recordingImage;
	private Thread thread = null;
	private Image iconImage;
	private Recorder recorder;
	private byte[] audioData;
	private int width, height;
	private boolean recording = false, cancelled = false, running = true,
			idle = true, inputLocked = true;
	private static final boolean enableSound = true;
	private static final boolean enableVibra = true;
	private static final boolean enableLog = true;
	private boolean visible = true, imagesReady = false;
	private int scrollOffset;
	private static final int SCROLL_STEP = 15, PAUSE_MILLIS = 2000,
			MODE_SHORT = 1, MODE_LONG = 2;
	// volume level ranges from 0 (mute) to 100 (max volume)
	private static final int VOLUME_LEVEL = 50;
	private Player player;
	private int frameOffset = 44;
	private static String START_RECORD_PATH = "/tagit/Startrecord",
			TRANSMIT_PATH = "/tagit/transmit",
			FINAL_PATH = "/tagit/Final";
	private String audioExtension = ".amr";
	private TrackInfo tag;
	private Vector animFrames;
	private TagDatabase tagDatabase;
	private DocumentUploader audioSubmit;
	private ResultsCanvas tagEditor;
	private RecordInfoCanvas recordInfoCanvas;
	private String status = "Unrecorded";
	private boolean animating = false;
	private int frameIndex, frameCount, frameDelay;
	public boolean working = false;

	public interface RecordState {
		public static final int IDLE = 0, STARTING = 1, RECORDING = 2,
				PROCESSING = 3, SUBMITTING = 4, DONE = 5, FAILED = 6;
	}

	public RecordCanvas(TAGit midlet) {
		super();
		setFullScreenMode(true);
		this.animFrames = new Vector();

		this.recordInfoCanvas = midlet.getInfoCanvas();
		this.tag = new TrackInfo(null, null, null);
		this.midlet = midlet;
		this.tagEditor = midlet.getResultsCanvas();
		this.tagEditor.setNextScreen(this);
		this.footerImage = null;
		this.tagDatabase = midlet.obtainTagDatabase();
		this.height = getHeight();
		this.width = getWidth();

	}

	protected void keyPressed(int keyCode) {
		// Keys are handled only while a result is shown or input is locked; in the
		// idle-to-recording phase of run() they are ignored.
		if ( (recording) || (inputLocked)) {
			// soft key codes depend on the phone platform
			if (midlet.getDeviceTier() == TAGit.TIER_3) {
				switch (keyCode) {
					case -22:
					case 22:
						// Restart is refused while inputLocked is set, so the first pause of run()
						// cannot be interrupted and a second thread is not started.
						if (!inputLocked) {
							running = false;
							thread = null;
							cleanup();
							restart();
						}
						break;
					case -21:
					case 21:
						// No break follows, but this is the last case, so control simply leaves
						// the switch.
						goBack();
				}
			}
			else if (midlet.getDeviceTier() == TAGit.TIER_2) {
				switch (keyCode) {
					case -7:
					case 7:
						if (!inputLocked) {
							running = false;
							thread = null;
							cleanup();
							restart();
						}
						break;
					case -6:
					case 6:
						goBack();
				}
			}
			else if (midlet.getDeviceTier() == TAGit.TIER_4) {
				switch (keyCode) {
					case -7:
					case 7:
						if (!inputLocked) {
							running = false;
							thread = null;
							cleanup();
							restart();
						}
						break;
					case -6:
					case 6:
						goBack();
				}
			}
			else if (midlet.getDeviceTier() == TAGit.TIER_5) {
				switch (keyCode) {
					case -7:
					case 7:
						if (!inputLocked) {
							running = false;
							thread = null;
							cleanup();
							restart();
						}
						break;
					case -6:
					case 6:
						goBack();
				}
			}
			repaint();
		}
	}

	public void goBack() {
		// Clearing running makes run() return at its next check; the thread itself is not
		// interrupted.
		running = false;
		thread = null;
		recording = false;
		// pop() returns null on an empty stack, which is passed straight to setCurrent.
		midlet.display.setCurrent(midlet.history.pop());
	}

	protected void loadImages() {
		try {

			// The recording flag here marks the no-match result screen, not live capture, so its
			// images are loaded instead of a new Recorder.
			if (recording) {
				recordingImage = Image.createImage(ImagePaths.noMatchImage);
				bottomImage = Image
						.createImage(ImagePaths.backNewSongFooterImage);
				topImage = Image.createImage(ImagePaths.mainHeaderImage);
				currentImage = recordingImage;

			}
			else {
				topImage = Image.createImage(ImagePaths.soundFoundHeaderImage);
				// Recorder and uploader are recreated when hideNotify() has dropped them to free
				// heap; a recording under way keeps its own.
				if (recorder == null) {
					recorder = new Recorder(midlet, this);
				}
				if (audioSubmit == null) {
					audioSubmit = new DocumentUploader(this, midlet);
				}
				currentImage = Image.createImage(ImagePaths.songFoundImage);
			}
			imagesReady = true;
		}
		catch (Exception e) {
			Alert errorAlert = new Alert("Error", // title
					"Error initializing recordForm: " + e.toString()
					+ e.getMessage(), // text
					null, // alert image
					AlertType.ERROR); // alert type
			errorAlert.setTimeout(Alert.FOREVER);
			midlet.display.setCurrent(errorAlert,
					this);
		}

	}

	/** Called when this screen is about to become visible.
	 */
	public void showNotify() {
		setFullScreenMode(true);
		if (!imagesReady) {
			loadImages();
		}
		repaint();
	}

	/** Called when this screen is about to be hidden.
	 */
	public void hideNotify() {
		// Everything set to null here is rebuilt by loadImages() on the next showNotify() or
		// paint(), since imagesReady is cleared. The recording thread keeps its recorder and
		// uploader.
		topImage = null;
		bottomImage = null;
		recordingImage = null;
		iconImage = null;
		if (!working) {
			recorder = null;
			audioSubmit = null;
		}
		currentImage = null;

		imagesReady = false;
		animating = false;

		System.gc();
	}

	/** Renders the display.
	 */
	public void paint(Graphics g) {

		if (!imagesReady) {
			loadImages();
		}

		if (recording) {
			g.setColor(255, 255, 255);
			g.fillRect(0, 0, getWidth(), getHeight());

			if (topImage != null) {
				g.drawImage(topImage, 0, 0, g.TOP | g.LEFT);
			}
			if (currentImage != null) {
				// topImage is read without a null check, so the recording branch needs it loaded.
				g.drawImage(currentImage, 0, topImage.getHeight(),
							g.TOP | g.LEFT);
			}
			if (bottomImage != null) {
				g.drawImage(bottomImage, 0, getHeight() -
							bottomImage.getHeight(),
							g.TOP | g.LEFT);
			}
		}
		else {
			if (animating) {
				// Only frame 0 is drawn; the strip is scrolled rather than stepped through
				// frameIndex.
				frameImage = (Image) animFrames.elementAt(0);
				g.setClip(0, topImage.getHeight() + frameOffset,
						  frameImage.getWidth(),
						  frameImage.getHeight());
				// Drawing the frame twice, one width apart, makes the scroll wrap seamlessly. With
				// a 240-pixel frame and offset 225, copies sit at 225 and -15, and the next offset
				// is 0.
				g.drawImage(frameImage, scrollOffset,
						topImage.getHeight() + frameOffset, g.TOP | g.LEFT);
				g.drawImage(frameImage,
						scrollOffset - frameImage.getWidth(),
						topImage.getHeight() + frameOffset, g.TOP | g.LEFT);
				scrollOffset = (scrollOffset + SCROLL_STEP) %
							   frameImage.getWidth();
				// frameCount is zero if setAnimation() got an unknown mode or failed, which would
				// throw here.
				frameIndex = (frameIndex + 1) % frameCount;
			}
			else {
				if (this.currentImage != null) {
					g.setColor(255, 255, 255);
					g.fillRect(0, 0, getWidth(), getHeight());
					g.drawImage(this.currentImage, 0, 0, g.TOP | g.LEFT);
				}
			}
		}
	}

	public void setStatus(String status) {
		this.status = status;
	}

	public String getStatus() {
		return status;
	}

	public synchronized void startAnimation() {
		animating = true;
	}

	/**
	 * Displays the RecordInfoCanvas with the network error message.
	 * The given message is not shown.
	 */
	public void showInfoScreen(String message) {
		try {
			if (this.footerImage == null) {
				headerImage = Image.createImage(ImagePaths.mainHeaderImage);
				footerImage = Image.createImage(ImagePaths.backOnlyImage);
			}
			recordInfoCanvas.setHeader(headerImage);
			recordInfoCanvas.setFooter(footerImage);
			recordInfoCanvas.setOverlayImage(null);
			// The message argument is ignored; the fixed network error text is always shown.
			recordInfoCanvas.setCaption(HelpText.ERROR_NETWORK);
			recordInfoCanvas.setEnabled(false);

			midlet.display.setCurrent(recordInfoCanvas);
			running = false;
			thread = null;
		}
		catch (Exception e) {
			Alert errorAlert = new Alert("Error", // title
					"Error creating network info screen: " + e.toString() +
					e.getMessage(), // text
					null, // alert image
					AlertType.ERROR); // alert type
			errorAlert.setTimeout(Alert.FOREVER);
			midlet.display.setCurrent(errorAlert,
					this);
		}
	}

	/**
	 * Shows an error that the uploader reports.
	 */
	public void error(String message) {
		showInfoScreen(message);
	}

	/**
	 * Displays the RecordInfoCanvas with a recording error message.
	 */
	public void showRecordingError() {
		recordInfoCanvas.setHeader(topImage);
		recordInfoCanvas.setCaption("Encountered a Problem Recording");
		running = false;
		thread = null;
		midlet.display.setCurrent(recordInfoCanvas);
	}

	/**
	 * Displays the result for the provided track in a ResultsCanvas.
	 *
	 * @param  tagData  information about the track.
	 */
	public void showTagEditor(TrackInfo tagData) {
		cleanup();

		this.tagEditor.setSongInfo(tagData);

		this.tagEditor.setNextScreen(this);
		this.tagEditor.startCanvas();
		midlet.display.setCurrent(tagEditor);

	}

	/**
	 * Restarts the current screen.
	 */
	public synchronized void restart() {
		// Clearing thread first guarantees the null check below always passes, so each call starts
		// a fresh thread.
		this.thread = null;
		this.running = false;
		this.recording = false;
		setFullScreenMode(true);
		// Input stays locked until the new run() finishes its first pause.
		inputLocked = true;

		try {
			if (thread == null) {
				thread = new Thread(this);
				running = true;
				thread.start();
			}
			running = true;
		}
		catch (Exception e) {
			Alert errorAlert = new Alert("Error", "Error restarting recordForm: " +
										 e.toString() + e.getMessage(), null,
										 AlertType.ERROR);
			errorAlert.setTimeout(Alert.FOREVER);
			midlet.display.setCurrent(errorAlert,
					this);
		}
	}

	/**
	 * Returns the current value of cancelled.
	 */
	public boolean isCancelled() {
		return this.cancelled;
	}

	/**
	 * Sets the value of cancelled.
	 */
	public void setCancelled(boolean cancelled) {
		this.cancelled = cancelled;
	}

	/**
	 * Stops the running threads and reclaims their heap space.
	 * Closes any audio players that are open.
	 */
	public synchronized void cleanup() {
		currentImage = null;
		// currentImage is cleared before repainting so the canvas draws no stale status image.
		repaint();

		running = false;
		thread = null;

		if (player != null) {
			player.close();
		}

		if (animFrames.size() != 0) {
			animFrames.removeAllElements();
		}

		if (recorder != null) {
			recorder.clearAudio();
			recorder = null;
		}

		System.gc();
	}

	/**
	 * Sets the animation frames for the current screen.
	 *
	 * @param  mode  the type of screen being displayed
	 */
	public void setAnimation(int mode) {
		try {
			frameIndex = 0;
			if (animFrames.size() != 0) {
				animFrames.removeAllElements();
			}

			if (mode == MODE_SHORT) {
				animFrames.addElement(Image.createImage(ImagePaths.soundwaveImage));
				// Offsets are pixels below the header where each strip sits; frameDelay is the
				// sleep in milliseconds between animation repaints.
				frameOffset = 45;
				frameDelay = 120;
			}
			else if (mode == MODE_LONG) {
				animFrames.addElement(Image.createImage(ImagePaths.analyzeImage));
				frameOffset = 47;
				frameDelay = 70;
			}

			frameCount = animFrames.size();

		}
		catch (Exception e) {
			Alert errorAlert = new Alert("Error", // title
					"Error setting animation frames: " + e.toString() +
					e.getMessage(), // text
					null, // alert image
					AlertType.ERROR); // alert type
			errorAlert.setTimeout(Alert.FOREVER);
			midlet.display.setCurrent(errorAlert,
					this);
		}
	}

	/**
	 * Sets the volume of the player, then plays a sound associated with
	 * the current screen.
	 *
	 * @param   path  the name and path of the audio file to be played.
	 */
	public void playAudio(String path) {
		try {
			if (player != null) {
				// Closing the previous player first keeps only one open at a time.
				player.close();
			}

			// The path is given without extension; ".amr" is appended and played as audio/amr from
			// the jar.
			path += audioExtension;
			player = Manager.createPlayer(getClass().getResourceAsStream(path),
										  "audio/amr");

			player.realize();
			((VolumeControl) player.getControl("VolumeControl")).
					setLevel(VOLUME_LEVEL);
			player.start();
		}
		catch (Exception e) {
			Alert errorAlert = new Alert("Error", // title
					"Error playing audio: " + e.toString() +
					e.getMessage(), // text
					null, // alert image
					AlertType.ERROR); // alert type
			errorAlert.setTimeout(Alert.FOREVER);
			midlet.display.setCurrent(errorAlert,
					this);
		}

	}

	/* Main thread that starts the recording and analyzes the recording. Provides
	 * visual cues for the user as to each phase of the recording and analyzing
	 * phases.
	 */
	public void run() {
		try {
			if (!running) {
				return;
			}

			working = true;
			recording = false;
			bottomImage = null;

			// CREATE AND PREPARE THE RECORDER
			if (recorder == null) {
				recorder = new Recorder(midlet, this);
			}

			// LET SECOND RUN SETTLE AND PLAYER REALIZE
			inputLocked = true;
			// Input is locked for this pause so soft keys cannot restart or cancel before the
			// recorder is ready.
			Thread.currentThread().sleep(PAUSE_MILLIS);
			inputLocked = false;
			System.gc();

			// running may have been cleared by goBack() or cleanup() during the pause.
			if (!running) {
				return;
			}

			// SHOW >LISTENING< BOX
			waitImage = Image.createImage(ImagePaths.listeningImage);
			currentImage = waitImage;
			recorder.setState(RecordState.IDLE);
			repaint();

			Thread.currentThread().sleep(200);

			// PLAY A START RECORD SOUND
			if (enableSound) {
				playAudio(START_RECORD_PATH);
			}

			Thread.currentThread().sleep(PAUSE_MILLIS);

			// START ANIMATION
			setAnimation(MODE_SHORT);
			recorder.startRecording();

			// DO NOTHING WHILE RECORDING...
			while ( (recorder.getState() != RecordState.RECORDING) &&
				   (recorder.getState() != 3)) {
				setAnimating();
				Thread.currentThread().sleep(frameDelay);
			}

			if (recorder.getState() == 3) {
				midlet.showError();
				return;
			}

			// Audio data is fetched after the recorder thread is cleared.
			recorder.clearThread();
			audioData = recorder.getAudioData();
			waitImage = null;

			System.gc();

			animating = false;
			if (!running) {
				return;
			}
			// SHOW ANALYZING SCREEN AND PLAY A TRANSMITTING SOUND
			progressImage = Image.createImage(ImagePaths.
											  analyzingImage);
			currentImage = progressImage;
			repaint();

			setAnimation(MODE_LONG);
			Thread.currentThread().sleep(200);

			if (enableSound) {
				playAudio(TRANSMIT_PATH);
			}

			Thread.currentThread().sleep(200);
			audioSubmit.upload(audioData);

			// LOOP HERE UNTIL RETRIEVAL STATE IS SET TO COMPLETE...
			while ( (audioSubmit.getState() != RecordState.DONE) &&
				   (audioSubmit.getState() != RecordState.FAILED)) {
				setAnimating();
				Thread.currentThread().sleep(frameDelay);
			}

			if (!running) {
				return;
			}
			// On FAILED the uploader is expected to have shown its own error, so this thread just
			// ends.
			if (audioSubmit.getState() == RecordState.FAILED) {
				return;
			}

			repaint();
			if (audioSubmit == null) {
				throw new Exception("audioSubmit was null!");
			}
			// reset() is called before getResult(), so the result must survive the reset.
			audioSubmit.reset();

			animating = false;
			if (animFrames == null) {
				throw new Exception("animFrames was null!");
			}
			animFrames.removeAllElements();
			progressImage = null;

			// KNOCK ON THE RETRIEVER'S DOOR AND SEE IF IT IS HOME!
			tag = audioSubmit.getResult();

			if (tag == null) {
				showInfoScreen("audioSubmit didn't return a tag");
				return;
			}

			if (audioData != null) {
				if (recorder == null) {
					throw new Exception("tagRecorder was null!");
				}
				recorder.clearAudio();
				audioData = null;
			}

			System.gc();

			if (tag == null) {
				throw new Exception("tag was null!");
			}

			// A NOT_SUBSCRIBED tag with no album, artist or title means no match: the no-match
			// screen is shown and recording is set so keys work.
			if (tag.getPriority() == HelpText.NOT_SUBSCRIBED) {
				if ( (tag.getAlbum() == null) && (tag.getArtist() == null) &&
					(tag.getTitle() == null)) {
					recordingImage = Image.createImage(ImagePaths.noMatchImage);

					bottomImage = Image.createImage(ImagePaths.
							backNewSongFooterImage);
					topImage = Image.createImage(ImagePaths.mainHeaderImage);

					currentImage = recordingImage;

					recording = true;

					repaint();

				}
				else {
					if (tagDatabase == null) {
						throw new Exception("tagDatabase was null!");
					}
					// A tag that cannot be stored aborts through showError() rather than opening
					// the editor.
					if (!tagDatabase.addEntry(tag)) {
						midlet.showError();
						return;
					}

					setCancelled(true);
					showTagEditor(tag);
				}
			}
			else {
				// These locals shadow the fields so the canvas's own header and footer stay
				// unchanged.
				Image topImage = Image.createImage(ImagePaths.mainHeaderImage);
				if (recordInfoCanvas == null) {
					throw new Exception("recordInfoCanvas was null!");
				}
				recordInfoCanvas.setHeader(topImage);

				Image bottomImage = Image.createImage(ImagePaths.backOkFooterImage);
				recordInfoCanvas.setFooter(bottomImage);
				recordInfoCanvas.setCaption(null);
				if (iconImage == null) {
					iconImage = Image.createImage(ImagePaths.subscribeImage);
				}
				recordInfoCanvas.setOverlayImage(iconImage);
				recordInfoCanvas.setLinkTarget(tag);
				// The SMS screen disables this shared form's link for its own failure message.
				recordInfoCanvas.setEnabled(true);

				midlet.display.setCurrent(recordInfoCanvas);

			}

			working = false;
			repaint();
			// WE ARE DONE HERE
		}
		catch (Exception e) {
			// Any failure in the sequence, including the explicit null checks, ends on the network
			// error screen.
			showInfoScreen(e.toString() + " : " + e.getMessage());
		}
		finally {
			System.gc();
		}
	}

	public void setAnimating() {
		animating = true;
		repaint();
	}

}
