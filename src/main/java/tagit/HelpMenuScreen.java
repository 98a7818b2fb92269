/*
 * Full-screen help menu that lists help topics and opens the matching help text in a shared
 * InformationBox when one is chosen. Its images, menu labels and help texts are built lazily by
 * initialize on the first paint, show or key press, and torn down again in hideNotify, so every
 * visit rebuilds them. Selection moves with the up and down game actions. Opening pushes this
 * screen onto the midlet's history, and going back pops it. A timer task shares scrollOffset,
 * scrollRange and selectedItem with paint and repaints every 50 ms, so a selected label too wide
 * for the screen slides sideways.
 */
package tagit;

import java.util.Enumeration;
import java.util.Timer;
import java.util.TimerTask;
import java.util.Vector;

import javax.microedition.lcdui.Alert;
import javax.microedition.lcdui.AlertType;
import javax.microedition.lcdui.Font;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

public class HelpMenuScreen extends ListCanvas {

	private Image headerImage;

	private Image footerImage;

	private Image itemImage;

	/**
	 * Header and footer sprites, painted in insertion order before the list, so the header is
	 * drawn first.
	 */
	private Vector imageSprites;

	private TAGit midlet;

	private ListItem currentSprite;

	private Graphics g;

	private int itemCount;

	/**
	 * How far, in pixels, the selected label may slide before scrollOffset wraps; zero when the
	 * label fits.
	 */
	private int scrollRange;

	private int selectionWidth;

	/**
	 * Advanced by the timer thread and read by paint as the selected label's leftward shift.
	 */
	private int scrollOffset = 0;

	private int selectedIndex = 0;

	private String selectedItem;

	private Font f;

	private Enumeration enumeration;

	private static final int ITEM_PADDING = 4;

	/**
	 * Kept index-aligned with the menu labels: entry i is the text shown when label i is chosen,
	 * so both lists must be filled in the same order.
	 */
	private Vector helpTopics;

	private InformationBox detailScreen;

	/**
	 * The running repaint task, or null when scrolling is stopped; paint schedules a new one
	 * whenever this is null.
	 */
	private TimerTask scrollTask = null;

	private Timer scrollTimer = new Timer();

	private boolean initialized = false;

	/**
	 * Timer task that drives label scrolling by bumping the canvas's scroll offset and asking for
	 * a repaint on each tick.
	 */
	static class RepaintTask extends TimerTask {

		private Graphics g = null;

		private HelpMenuScreen canvas = null;

		public RepaintTask(HelpMenuScreen menu, Graphics g, HelpMenuScreen canvas) {
			this.g = g;
			this.canvas = canvas;
		}

		public void run() {

			canvas.scrollOffset++;

			canvas.repaint();

			// The wrap check is skipped until paint has set selectedItem. After that the offset
			// returns to 0 once it passes scrollRange, e.g. with range 48 it counts 0..49 and then
			// restarts.
			if (canvas.selectedItem == null) {
				return;
			} else if (canvas.scrollOffset > canvas.scrollRange) {
				canvas.scrollOffset = 0;
			}
		}

	}

	public HelpMenuScreen(TAGit midlet) {

		this.imageSprites = new Vector();
		this.helpTopics = new Vector();

		setFullScreenMode(true);
		this.midlet = midlet;

	}

	/**
	 * Loads the images, places the header at the top and the footer at the bottom, and fills the
	 * topic and label lists. On any exception it shows a modal error alert and leaves initialized
	 * false, so the next paint, show or key press tries again.
	 */
	private void initialize() {

		canvasHeight = getHeight();
		canvasWidth = getWidth();

		int newHeight = 0;

		try {
			headerImage = Image.createImage(ImagePaths.helpMeOutHeaderImage);
			footerImage = Image.createImage(ImagePaths.backSelectFooterImage);

			imageSprites.addElement(new ListItem(headerImage, 0, 0));

			// Each row is one static-text line high plus padding above and below; all rows share
			// this one off-screen image.
			newHeight = Font.getFont(Font.FONT_STATIC_TEXT).getHeight() + ITEM_PADDING * 2;

			itemImage = Image.createImage(canvasWidth, newHeight);

			int tier = midlet.getDeviceTier();

			switch (tier) {

			case TAGit.TIER_2:
			
				// Tier 2 devices use a fixed 208-pixel layout height, so the footer is positioned
				// against 208 rather than the reported canvas height.
				canvasHeight = 208;
				imageSprites.addElement(
						new ListItem(footerImage, 0, canvasHeight - footerImage.getHeight()));
				break;
			default:
				imageSprites.addElement(
						new ListItem(footerImage, 0, canvasHeight - footerImage.getHeight()));
				break;

			}

			// Help texts are added in the same order as the labels below, so index 0 to 3 pair
			// each label with its text.
			helpTopics.addElement(HelpText.HELP_IDENTIFY);
			helpTopics.addElement(HelpText.HELP_RECOMMEND);
			helpTopics.addElement(HelpText.HELP_SUBSCRIPTION);
			// The last topic is an about line built from the MIDlet-Version attribute and the
			// microedition.platform property.
			helpTopics.addElement(" Music ID " + midlet.getAppProperty("MIDlet-Version") + "  "
					+ System.getProperty("microedition.platform"));

			selectedItems.addElement(HelpText.MENU_IDENTIFY);
			selectedItems.addElement(HelpText.MENU_RECOMMEND);
			selectedItems.addElement(HelpText.MENU_SUBSCRIPTION);
			selectedItems.addElement(HelpText.MENU_ABOUT);

			// Cached for the wrap-around arithmetic in keyPressed.
			itemCount = selectedItems.size();

			f = Font.getFont(Font.FACE_SYSTEM, Font.STYLE_PLAIN, Font.SIZE_LARGE);

			updateSize();

			initialized = true;
		} catch (Exception ex) {
			Alert errorAlert = new Alert("Error", "Error initializing help menu: " + ex.toString() + " : " + ex.getMessage(), null,
					AlertType.ERROR);
			errorAlert.setTimeout(Alert.FOREVER);
			midlet.display.setCurrent(errorAlert, this);

		}
	}

	/**
	 * Handles navigation by game action first, then checks the tier-specific soft key codes, so
	 * one press can be matched by both steps.
	 */
	protected void keyPressed(int keyCode) {

		if (initialized == false) {
			initialize();
		}

		switch (getGameAction(keyCode)) {
		case UP:

			// Moving up from the first row wraps to the last, e.g. with 4 items index 0 becomes 3.
			if (selectedIndex == 0) {
				selectedIndex = itemCount - 1;
			} else {
				selectedIndex--;
			}
			break;
		case DOWN:
			// Moving down wraps by modulo, e.g. with 4 items index 3 becomes (3 + 1) % 4 = 0.
			selectedIndex = (selectedIndex + 1) % itemCount;
			break;

		case FIRE:

			// One detail screen is created on first use and reused afterwards; only its text
			// changes.
			if (detailScreen == null) {

				detailScreen = new InformationBox(midlet);
			}

			detailScreen.setText((String) helpTopics.elementAt(selectedIndex));

			// This screen is pushed before switching, so the detail screen can return here by
			// popping the history.
			midlet.history.push(this);
			midlet.display.setCurrent(detailScreen);
			break;

		default:
			break;
		}

		// Soft key codes differ between device tiers
		if (midlet.getDeviceTier() == TAGit.TIER_3) {
			// On tier 3, codes 22 and -22 open the selected topic and 21 and -21 go back.
			switch (keyCode) {
			case -22:
			case 22:

				try {
					if (detailScreen == null) {

						detailScreen = new InformationBox(midlet);
					}

					detailScreen.setText((String) helpTopics.elementAt(selectedIndex));

					midlet.history.push(this);
					midlet.display.setCurrent(detailScreen);

				} catch (Exception ex) {
					Alert errorAlert = new Alert("Error",
							"Error initializing help screen: " + ex.toString() + " : " + ex.getMessage(), null,
							AlertType.ERROR);
					errorAlert.setTimeout(Alert.FOREVER);
					midlet.display.setCurrent(errorAlert, this);

				}
				break;

			case -21:
			case 21:
				// The scroll task is cancelled before leaving, so it stops repainting a screen
				// that is no longer shown.
				leaveScreen();
				midlet.display.setCurrent(midlet.history.pop());
				break;
			}
		}

		// Tiers 2, 4 and 5 use codes 7 and -7 to open and 6 and -6 to go back.
		if (midlet.getDeviceTier() == TAGit.TIER_4) {

			switch (keyCode) {

			case -7:
			case 7:

				try {
					if (detailScreen == null) {

						detailScreen = new InformationBox(midlet);
					}

					detailScreen.setText((String) helpTopics.elementAt(selectedIndex));

					midlet.history.push(this);
					midlet.display.setCurrent(detailScreen);

				} catch (Exception ex) {
					Alert errorAlert = new Alert("Error",
							"Error initializing help screen: " + ex.toString() + " : " + ex.getMessage(), null,
							AlertType.ERROR);
					errorAlert.setTimeout(Alert.FOREVER);
					midlet.display.setCurrent(errorAlert, this);

				}
				break;

			case -6:
			case 6:
				leaveScreen();
				midlet.display.setCurrent(midlet.history.pop());
				break;
			}
		}

		if (midlet.getDeviceTier() == TAGit.TIER_5) {

			switch (keyCode) {

			case -7:
			case 7:

				try {
					if (detailScreen == null) {

						detailScreen = new InformationBox(midlet);
					}

					detailScreen.setText((String) helpTopics.elementAt(selectedIndex));

					midlet.history.push(this);
					midlet.display.setCurrent(detailScreen);

				} catch (Exception ex) {
					Alert errorAlert = new Alert("Error",
							"Error initializing help screen: " + ex.toString() + " : " + ex.getMessage(), null,
							AlertType.ERROR);
					errorAlert.setTimeout(Alert.FOREVER);
					midlet.display.setCurrent(errorAlert, this);

				}
				break;

			case -6:
			case 6:
				leaveScreen();
				midlet.display.setCurrent(midlet.history.pop());
				break;
			}
		} else if (midlet.getDeviceTier() == TAGit.TIER_2) {

			switch (keyCode) {

			case -7:
			case 7:

				try {
					if (detailScreen == null) {

						detailScreen = new InformationBox(midlet);
					}

					detailScreen.setText((String) helpTopics.elementAt(selectedIndex));

					midlet.history.push(this);
					midlet.display.setCurrent(detailScreen);

				} catch (Exception ex) {
					Alert errorAlert = new Alert("Error",
							"Error initializing help screen: " + ex.toString() + " : " + ex.getMessage(), null,
							AlertType.ERROR);
					errorAlert.setTimeout(Alert.FOREVER);
					midlet.display.setCurrent(errorAlert, this);

				}
				break;

			case -6:
			case 6:
				leaveScreen();
				midlet.display.setCurrent(midlet.history.pop());
				break;
			}
			// Only the tier 2 branch repaints here; for other tiers a changed selection shows up
			// on the scroll task's next 50 ms repaint.
			repaint();
		}

	}

	public void showNotify() {
		setFullScreenMode(true);

		if (initialized == false) {
			initialize();
		}
	}

	/**
	 * Releases the images and empties all three lists so a later initialize refills them without
	 * adding duplicate entries; the gc call only hints that the freed images may be reclaimed.
	 */
	public void hideNotify() {

		headerImage = null;
		footerImage = null;
		itemImage = null;

		imageSprites.removeAllElements();
		selectedItems.removeAllElements();
		helpTopics.removeAllElements();
		System.gc();

		initialized = false;
	}

	public void leaveScreen() {
		stopScrolling();
	}

	/**
	 * Draws the sprites, then each label into the shared row image, which is copied to the screen
	 * before the next label overwrites it.
	 */
	public void paint(Graphics g1) {

		if (initialized == false) {
			initialize();
		}

		int index = 0;

		// The timer starts at the first paint after creation or after stopScrolling, with no delay
		// and a 50 ms period.
		if (scrollTask == null) {

			scrollTask = new RepaintTask(this, g1, this);
			scrollTimer.scheduleAtFixedRate(scrollTask, 0, 50);

		}

		// Clear the canvas
		g1.setColor(0xff, 0xff, 0xff);
		g1.fillRect(0, 0, getWidth(), getHeight());

		currentSprite = null;

		enumeration = imageSprites.elements();

		while (enumeration.hasMoreElements()) {
			currentSprite = (ListItem) enumeration.nextElement();
			g1.drawImage(currentSprite.getImage(), currentSprite.getPosition(), currentSprite.getLength(),
					Graphics.LEFT | Graphics.TOP);
			g1.setColor(255, 255, 255);
		}

		// Now draw the list itself

		g1.setColor(0, 0, 0);

		index = 0;

		enumeration = selectedItems.elements();
		while (enumeration.hasMoreElements()) {
			if (index == selectedIndex) {
				g1.setColor(0xff, 0x00, 0x00);
			} else {
				g1.setColor(0xff, 0xff, 0xff);
			}

			g = itemImage.getGraphics();
			g.setFont(f);

			// Draw the item itself
			if (selectedIndex == index) { // draw yellow background
				g.setColor(0xff, 0xe1, 0x5c);
				selectedItem = (String) selectedItems.elementAt(selectedIndex);
				selectionWidth = f.stringWidth(selectedItem);
				// Overflow is measured against the canvas width minus padding. For example, with
				// width 176 and a 200-pixel label, 176 - 200 - 4 = -28, so the range becomes 28
				// plus two widths of the letter O. A label that fits gets range 0 and is never
				// shifted.
				scrollRange = canvasWidth - selectionWidth - ITEM_PADDING;
				if (scrollRange < 0) {
					scrollRange = Math.abs(scrollRange) + (2 * f.stringWidth("O"));
				} else {
					scrollRange = 0;
				}
			} else { // deactive item image : white
				g.setColor(255, 255, 255);
			}

			g.fillRect(0, 0, itemImage.getWidth(), itemImage.getHeight());

			// Set the colour of the text
			g.setColor(0, 0, 0);

			// Only the selected, overflowing label is drawn at -scrollOffset, which slides it left
			// as the timer advances.
			if (scrollRange > 0 && selectedIndex == index) {
				g.setClip(0, ITEM_PADDING, itemImage.getWidth(), itemImage.getHeight());
				g.drawString((String) enumeration.nextElement(), 0 - scrollOffset, ITEM_PADDING,
						Graphics.LEFT | Graphics.TOP);
				g.setClip(0, 0, canvasWidth, canvasHeight);
			} else {
				g.drawString((String) enumeration.nextElement(), 0, ITEM_PADDING, Graphics.LEFT | Graphics.TOP);
			}

			// Rows stack directly under the header, e.g. row 2 starts at 2 row heights plus the
			// header height.
			g1.drawImage(itemImage, 0, (index * itemImage.getHeight()) + headerImage.getHeight(),
					Graphics.LEFT | Graphics.TOP);

			index++;
		}
	}

	/**
	 * Cancelling and clearing the task lets the next paint schedule a fresh one on the same timer.
	 */
	public void stopScrolling() {
		if (scrollTask != null) {
			scrollTask.cancel();
			scrollTask = null;
		}
	}
}
