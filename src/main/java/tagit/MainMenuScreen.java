/*
 * Shows a splash image for two seconds, then draws a four-entry main menu and opens the screen
 * picked with FIRE. On first showNotify a background thread starts; while the splash is up it
 * sleeps, loads the menu images via loadMenuItems and clears the splash, so paint switches from
 * the splash to the menu. Menu state lives in two vectors: myItems holds the always-drawn
 * background images, and selectedItems holds one highlight image per entry, indexed by
 * selectedIndex. Hiding the screen empties the items and clears menuLoaded, so the next showNotify
 * rebuilds them.
 */
package tagit;

import java.util.Enumeration;
import java.util.Vector;

import javax.microedition.lcdui.Alert;
import javax.microedition.lcdui.AlertType;
import javax.microedition.lcdui.Command;
import javax.microedition.lcdui.CommandListener;
import javax.microedition.lcdui.Displayable;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

/**
 * <p>
 * Main menu.
 * </p>
 * 
 */
public class MainMenuScreen extends ListCanvas implements Runnable, CommandListener {

	// Constants
	private static final int ITEM_COUNT = 4;

	/**
	 * Highlight images share one x and sit 30 pixels apart vertically, in the same order as
	 * selectedIndex 0 to 3.
	 */
	private static final int ICON_X = 14;

	private static final int FIND_ICON_Y = 54;

	private static final int MANAGE_ICON_Y = 84;

	private static final int HELP_ICON_Y = 114;

	private static final int EXIT_ICON_Y = 144;

	// Splash settings
	private static final int SPLASH_DELAY_MS = 2000;

	private TAGit midlet;

	private Image titleImage;

	private Image splashImage;

	private Vector myItems;

	private String statusText;

	private boolean paused = false;

	private int selectedIndex = 0;

	private int screenHeight;

	private int screenWidth;

	private Thread animThread = null;

	private int xOffset;

	private Enumeration myEnum;

	private boolean visible = true;

	private boolean running = true;

	/**
	 * While true, paint draws only the splash, and showNotify does not load the menu, leaving that
	 * to run.
	 */
	private boolean splashShowing;

	/**
	 * Set after loadMenuItems; it keeps showNotify and run from building the item lists twice.
	 */
	private boolean menuLoaded = false;

	private SongListForm idsForm;

	private ListItem selectedSprite;

	private RecordCanvas recordForm;

	private HelpMenuScreen helpScreen;

	private ListItem iconSprite;

	private TagDatabase tagDatabase;

	// Instantiate the Canvas
	public MainMenuScreen(final TAGit midlet) {
		super();
		this.midlet = midlet;
		setFullScreenMode(true);
		screenHeight = getHeight();
		screenWidth = getWidth();
		try {
			splashImage = Image.createImage(ImagePaths.splashImage);
			// Left false if the splash image fails to load, so showNotify loads the menu at once
			// instead.
			splashShowing = true;
		} catch (Exception e) {
			showError("instantiating MainMenu", e);
		}
	}

	// Loads the menu images
	public void loadMenuItems() {

		tagDatabase = midlet.obtainTagDatabase();

		if (this.myItems == null) {
			this.myItems = new Vector();
		}
		if (this.myItems == null) {
			this.selectedItems = new Vector();
		}

		try {
			// Background images are drawn in insertion order, so the header goes first and the
			// menu body below it at y 38.
			this.myItems.addElement(new ListItem(Image.createImage(ImagePaths.mainHeaderImage), 0, 0));
		} catch (Exception e) {
			this.showError("initializing MainMenu header", e);
		}

		try {
			this.myItems.addElement(new ListItem(Image.createImage(ImagePaths.mainMenuImage), 0, 38));
		} catch (Exception e) {
			this.showError("initializing MainMenu image", e);
		}

		// The four highlight entries must be added in this order, because keyPressed and paint use
		// their vector index as the menu choice.
		try {
			final ListItem bi = new ListItem(null, ICON_X, FIND_ICON_Y);
			bi.setSelectedImage(Image.createImage(ImagePaths.idSongSelectedImage));
			this.selectedItems.addElement(bi);
		} catch (Exception e) {
			this.showError("initializing MainMenu 'find' image", e);
		}

		try {
			final ListItem bi = new ListItem(null, ICON_X, MANAGE_ICON_Y);
			bi.setSelectedImage(Image.createImage(ImagePaths.manageIdsImage));
			this.selectedItems.addElement(bi);
		} catch (Exception e) {
			this.showError("initializing MainMenu 'manage' image", e);
		}

		try {
			final ListItem bi = new ListItem(null, ICON_X, HELP_ICON_Y);
			bi.setSelectedImage(Image.createImage(ImagePaths.helpMeOutImage));
			this.selectedItems.addElement(bi);
		} catch (Exception e) {
			this.showError("initializing MainMenu 'help' image", e);
		}

		try {
			final ListItem bi = new ListItem(null, ICON_X, EXIT_ICON_Y);
			bi.setSelectedImage(Image.createImage(ImagePaths.exitImage));
			this.selectedItems.addElement(bi);
		} catch (Exception e) {
			this.showError("initializing MainMenu 'exit' image", e);
		}

		selectedIndex = 0;
		menuLoaded = true;
	}

	// Called when the Canvas is shown
	public void showNotify() {
		running = true;
		setFullScreenMode(true);
		if (!(menuLoaded) && !(splashShowing)) {
			loadMenuItems();
		}
		visible = true;
		// The thread reference is kept after run returns, so a new thread starts only after
		// stopAnimation clears it.
		if (animThread == null) {
			animThread = new Thread(this);
			animThread.start();
		}
	}

	// Called when the Canvas is hidden
	public void hideNotify() {
		clearItems();
		// Resetting menuLoaded makes the next showNotify reload the images. The items are still
		// null if the screen is hidden during the splash.
		if (this.myItems != null) {
			this.myItems.removeAllElements();
		}
		menuLoaded = false;
	}

	protected void keyPressed(int keyCode) {
		switch (getGameAction(keyCode)) {
		case UP:
			if (selectedIndex == 0) {
				// UP from the first entry wraps to the last one.
				selectedIndex = 3;
			} else {
				selectedIndex--;
			}
			break;
		case DOWN:
			selectedIndex++;
			// DOWN wraps by modulo, for example from index 3: (3 + 1) % 4 = 0.
			selectedIndex = selectedIndex % ITEM_COUNT;
			break;
		case LEFT:
			midlet.setReady(true);
			repaint();
			break;
		case RIGHT:
			midlet.setReady(false);
			repaint();
			break;
		case FIRE:
			// Stopping first means a later showNotify starts a fresh thread to repaint the menu.
			stopAnimation();
			System.gc();
			if (selectedIndex == 0) {

				try {
					// The record canvas comes from the midlet once; on later visits it is cleaned
					// up before restart.
					if (recordForm == null) {
						recordForm = midlet.getRecordCanvas();
					} else {
						recordForm.cleanup();
					}
				} catch (Exception e) {
					showError("initializing recordForm", e);
				}
				// Pushing this screen before switching lets the next screen pop back to the menu.
				midlet.history.push(this);
				recordForm.restart();
				midlet.display.setCurrent(recordForm);

			} else if (selectedIndex == 1) {
				try {
					// The song list form is created once and reused on later visits.
					if (idsForm == null) {
						idsForm = new SongListForm(midlet);
					}
					if (tagDatabase == null) {
						tagDatabase = midlet.obtainTagDatabase();
					}
				} catch (Exception e) {
					showError("initializing myIDsForm", e);
				}
				// Songs are reloaded only after the stored IDs change. The flag is then cleared, so
				// the next visit skips the reload.
				if (tagDatabase.isChanged()) {
					idsForm.loadSongs();
					tagDatabase.setChanged(false);
				}
				midlet.history.push(this);
				midlet.display.setCurrent(idsForm);
				idsForm.release();
			} else if (selectedIndex == 2) {
				if (helpScreen == null) {
					helpScreen = new HelpMenuScreen(midlet);
				}
				midlet.history.push(this);
				midlet.display.setCurrent(helpScreen);
				helpScreen.leaveScreen();
			} else if (selectedIndex == 3) {
				try {
					TAGit.exitApp();
				} catch (Exception e) {
					showError("trying to exit", e);
				}
			}
			break;
		}

		repaint();
	}

	public void paint(Graphics g) {
		// Erase the background.
		g.setColor(0xFFFFFF);
		g.fillRect(0, 0, getWidth(), getHeight());
		// Reset on each paint, so the highlight is drawn at its ListItem position.
		xOffset = 0;
		if (splashShowing) {
			g.drawImage(splashImage, xOffset, 0, Graphics.TOP | Graphics.LEFT);
		} else {
			myEnum = myItems.elements();
			while (myEnum.hasMoreElements()) {
				iconSprite = (ListItem) myEnum.nextElement();
				// getPosition gives the x and getLength the y of each image.
				g.drawImage(iconSprite.getImage(), iconSprite.getPosition(), iconSprite.getLength(), Graphics.TOP | Graphics.LEFT);
			}
			myEnum = null;
			iconSprite = null;
			// Highlight the selected entry
			selectedSprite = (ListItem) selectedItems.elementAt(selectedIndex);
			// Drawn after the background images so the highlight sits on top.
			g.drawImage(selectedSprite.getSelectedImage(), selectedSprite.getPosition() + xOffset, selectedSprite.getLength(), Graphics.TOP | Graphics.LEFT);
			g.setColor(0xffff00);
		}

	}

	// Stops the animation thread
	public synchronized void stopAnimation() {
		running = false;
		// Clearing the reference lets showNotify start a new thread the next time the screen is
		// shown.
		animThread = null;
	}

	public void run() {
		try {
			if (splashShowing) {
				repaint();

				// The splash stays for SPLASH_DELAY_MS, 2000 ms, before the menu is loaded on this
				// thread.
				Thread.sleep(SPLASH_DELAY_MS);
				if (!menuLoaded) {
					loadMenuItems();
				}
				// Cleared after loading so paint never reaches the item lists before they are
				// filled; the image is dropped to free memory.
				splashShowing = false;
				splashImage = null;
				System.gc();
			}
			repaint();
		} catch (Exception e) {
			showError("MainMenu::run", e);
		}
	}

	private void showError(String where, Exception e) {
		final Alert alert = new Alert("Error", where + ": " + e.toString() + " : " + e.getMessage(), null, AlertType.ERROR);
		alert.setTimeout(Alert.FOREVER);
		// After the alert is dismissed the display returns to this menu.
		midlet.display.setCurrent(alert, this);
	}

	public void commandAction(Command command, Displayable displayable) {
		// Every command exits the application, and a failure to exit is ignored.
		try {
			TAGit.exitApp();
		} catch (Exception e) {
		}
	}

}
