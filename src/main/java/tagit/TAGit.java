/*
 * MIDlet entry point that owns the display, the screen history stack and lazily created shared
 * screens and storage. Screens receive this object and use its display, its history and
 * getDeviceTier to pick soft key codes and layout. The tier is derived on every call from the
 * handsetID application property. Destruction is refused unless it is unconditional, and exitApp
 * forces it through the static instance.
 */
package tagit;

import javax.microedition.lcdui.Alert;
import javax.microedition.lcdui.AlertType;
import javax.microedition.lcdui.Display;
import javax.microedition.midlet.MIDlet;
import javax.microedition.midlet.MIDletStateChangeException;

public class TAGit extends MIDlet {

	/**
	 * Static handle used by exitApp; set by the constructor and cleared on exit.
	 */
	static TAGit instance;

	private boolean ready = false;
	private boolean soundEnabled = false;

	private String platform;

	private String carrierDeviceId;

	private TagDatabase tagDatabase = null;

	public MainMenuScreen mainMenu;

	/**
	 * Stack of screens to return to: screens push themselves before switching away and pop to go
	 * back.
	 */
	public DisplayStack history;

	private RecordCanvas recordCanvas = null;

	private RecordInfoCanvas infoCanvas = null;

	private ResultsCanvas resultsCanvas = null;

	public static final int TIER_1 = 1;

	public static final int TIER_2 = 2;

	public static final int TIER_3 = 3;

	public static final int TIER_4 = 4;

	public static final int TIER_5 = 5;

	public long startTime;

	public Display display;

	public TAGit() {

		instance = this;
		platform = System.getProperty("microedition.platform");
		display = Display.getDisplay(this);
		history = new DisplayStack();
	}

	public void startApp() {

		// The main menu is built and shown only on the first start, so resuming keeps the current
		// screen.
		if (mainMenu == null) {
			mainMenu = new MainMenuScreen(this);
			display.setCurrent(mainMenu);
		}

		// When startApp runs again after a pause while the record screen is still working, that
		// work is cleaned up and the main menu is shown again.
		if (recordCanvas != null && recordCanvas.working == true) {
			// A resume while the record screen is still working cleans up that work, clears the
			// flag and returns to the main menu.
			recordCanvas.cleanup();
			recordCanvas.working = false;
			display.setCurrent(mainMenu);
		}

	}

	public void pauseApp() {
	}

	public void destroyApp(boolean unconditional) throws MIDletStateChangeException {

		// A conditional destroy request is refused by throwing, which keeps the MIDlet running.
		if (!unconditional) {
			throw new MIDletStateChangeException("");
		}
	}

	/**
	 * Forces destruction and tells the platform the MIDlet is done; the static instance is null
	 * afterwards.
	 */
	public static void exitApp() throws MIDletStateChangeException {
		instance.destroyApp(true);
		instance.notifyDestroyed();
		instance = null;
	}

	public void setReady(boolean value) {
		ready = value;
	}

	public boolean isReady() {
		return ready;
	}

	private void setTagDatabase(TagDatabase tagDatabase) {
		this.tagDatabase = tagDatabase;
	}

	/**
	 * Get the tag database, and create it if it doesn't exist yet.
	 */
	public TagDatabase obtainTagDatabase() {
		// Created on first call; later calls return the same database.
		if (tagDatabase == null) {
			synchronized (this) {
				tagDatabase = new TagDatabase(this);
			}
		}

		return tagDatabase;
	}

	public void setResultsCanvas(ResultsCanvas screen) {
		resultsCanvas = screen;
	}

	/**
	 * The results, info and record screens are each created once on demand and then reused.
	 */
	public ResultsCanvas getResultsCanvas() {

		if (resultsCanvas == null) {
			resultsCanvas = new ResultsCanvas(this);
		}

		return resultsCanvas;
	}

	public RecordInfoCanvas getInfoCanvas() {

		if (infoCanvas == null) {
			infoCanvas = new RecordInfoCanvas(this);
		}

		return infoCanvas;

	}

	public RecordCanvas getRecordCanvas() {

		if (recordCanvas == null) {
			recordCanvas = new RecordCanvas(this);
		}

		return recordCanvas;

	}

	public boolean isSoundEnabled() {
		return soundEnabled;
	}

	public void setSoundEnabled(boolean flag) {
		soundEnabled = flag;
	}

	public String getCarrierDeviceId() {
		// Read from the application descriptor on every call, which also refreshes the cached
		// field.
		carrierDeviceId = getAppProperty("CarrierDeviceId");
		return carrierDeviceId;
	}

	public String getHandsetId() {
		String handsetId = getAppProperty("handsetID");

		// A missing handsetID property becomes "0", which getDeviceTier maps to tier 1.
		if (handsetId == null) {
			handsetId = "0";
		}
		return handsetId;
	}

	public int getDeviceTier() {
		// Integer.parseInt throws NumberFormatException if the property is not a decimal integer.
		int deviceCapability = Integer.parseInt(getHandsetId());

		// Ranges: below 1 or 300 and up give tier 1, 1-69 tier 2, 70-149 tier 3, 150-224 tier 4,
		// 225-299 tier 5. For example, handset 100 maps to tier 3.
		if (deviceCapability < 1) {
			// Default to tier 1
			return TIER_1;
		} else if (deviceCapability < 70) {

			// Tier 2
			return TIER_2;
		} else if (deviceCapability < 150) {

			// Tier 3
			return TIER_3;
		} else if (deviceCapability < 225) {

			// Tier 4
			return TIER_4;
		} else if (deviceCapability < 300) {

			// Tier 5
			return TIER_5;
		} else {

			// Default to tier 1
			return TIER_1;
		}
	}

	/**
	 * Unlike obtainTagDatabase, this returns null if the database has not been created yet.
	 */
	public TagDatabase getTagDatabase() {
		return tagDatabase;
	}

	public void showError() {

		Alert error = new Alert("Error", HelpText.ERROR_STORAGE, null, AlertType.ERROR);
		// The storage error stays up until dismissed, and its commands are handled by the main
		// menu.
		error.setTimeout(Alert.FOREVER);
		error.setCommandListener(mainMenu);
		display.setCurrent(error);
		return;
	}
}
