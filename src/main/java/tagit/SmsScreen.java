package tagit;

import javax.microedition.io.Connector;
import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Displayable;
import javax.microedition.lcdui.Font;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;
import javax.wireless.messaging.MessageConnection;
import javax.wireless.messaging.TextMessage;

/**
 * <p>
 * Used for getting the digits for sending an SMS.
 * </p>
 */
public class SmsScreen extends Canvas implements Runnable {

	/**
	 * Soft-key codes differ by handset: the left soft key is checked only on tier 2, and the right
	 * soft key only on tiers 4 and 5.
	 */
	public static final int KEY_SOFT_LEFT = -8;

	public static final int KEY_SOFT_LEFT_ALT = 8;

	public static final int KEY_SOFT_RIGHT = -16;

	public static final int KEY_SOFT_RIGHT_ALT = 16;

	/**
	 * Longest number the user can type. Further digit presses are ignored.
	 */
	private static final int MAX_DIGITS = 10;

	private static final int PADDING = 4;

	static private final Font LARGE_FONT = Font.getFont(Font.FACE_MONOSPACE, Font.STYLE_BOLD, Font.SIZE_LARGE);

	static private final Font SMALL_FONT = Font.getFont(Font.FACE_SYSTEM, Font.STYLE_PLAIN, Font.SIZE_SMALL);

	static private final boolean ENABLED = true;

	// Canvas size used for drawing
	protected int canvasWidth, canvasHeight;

	protected boolean isActive;

	// The parent MIDlet
	private TAGit midlet;

	// Header and footer images
	private Image headerImage, footerImage;

	private Image hintImage;

	// X and Y coordinates of the box
	private int boxX, boxY;

	// Width and height of the box
	private int boxWidth, boxHeight;

	// Border width of the box
	private int borderWidth;

	/**
	 * Set only when all three images load and the layout is built. Cleared in hideNotify, so the
	 * next showNotify or paint reloads them.
	 */
	private boolean initialized = false;
	
	// Used for user input
	private String phoneNumber;
	private String messageText;
	private String label;
	private TrackInfo trackInfo;
	private RecordInfoCanvas messageForm;

	// Longest message text that is sent
	private static final int MAX_MESSAGE_LENGTH = 151;

	/**
	 * The failure form is fetched here so that sendMessage can show it later from its background
	 * thread.
	 */
	public SmsScreen(TAGit midlet) {
		super();
		try {
			this.midlet = midlet;
			this.messageForm = midlet.getInfoCanvas();
		} catch (Exception e) {
			e.printStackTrace();
		}

		setFullScreenMode(true);
		phoneNumber = "";
	}

	/**
	 * <p>
	 * Loads the images used by this screen and sets up the layout.
	 * </p>
	 */
	private void loadImages() {
		// Any failure leaves initialized false, so each later paint tries again.
		try {
			headerImage = Image.createImage(ImagePaths.shareIdHeaderImage);
			footerImage = Image.createImage(ImagePaths.shareIdLowerBarImage);
			hintImage = Image.createImage(ImagePaths.sharingJacksImage);
			initLayout();
			// Sets up the failure form in advance, so a failed send only has to display it.
			initErrorScreen();
			initialized = true;
		} catch (Exception e) {
		}
	}

	/**
	 * <p>
	 * Initiates the sending of the SMS message.
	 * </p>
	 */
	public void sendMessage() {
		MessageConnection con = null;
		try {
			// setTrackInfo must be called before sending. A missing message text falls back to the
			// ringtones link.
			messageText = trackInfo.getSmsMessage();
			if (messageText == null) {
				messageText = ImagePaths.ringtonesUrl;
			}
			// Text is cut to its first 151 characters. For example, a 200-character message loses
			// its last 49.
			if (messageText.length() > MAX_MESSAGE_LENGTH) {
				messageText = messageText.substring(0, MAX_MESSAGE_LENGTH);
			}
			String connStr = "sms://" + "+1" + phoneNumber;
			con = (MessageConnection) Connector.open(connStr);
			TextMessage txtmsg = (TextMessage) con.newMessage(MessageConnection.TEXT_MESSAGE);
			txtmsg.setAddress(connStr);
			txtmsg.setPayloadText(messageText);
			con.send(txtmsg);
		} catch (Exception e) {
			e.printStackTrace();
			// Any failure replaces whatever screen is current with the prepared error form, even
			// though sendInBackground has already moved to the previous screen.
			midlet.display.setCurrent(messageForm);
		} finally {
			// The connection is closed on success and on failure. Errors while closing are only
			// printed.
			if (con != null) {
				try {
					con.close();
				} catch (Exception e1) {
					e1.printStackTrace();
				}
			}
		}

	}

	/**
	 * <p>
	 * This is used to configure the SMS sending.
	 * </p>
	 * 
	 * @param info
	 *            the track info
	 */
	public void setTrackInfo(TrackInfo info) {
		this.trackInfo = info;
	}

	// Prepares the form that is shown when sending fails
	private void initErrorScreen() {
		messageForm.setHeader(headerImage);
		messageForm.setOverlayImage(null);
		messageForm.setEnabled(false);
		messageForm.setCaption("Could not Send the SMS");
	}

	/**
	 * <p>
	 * Receives key events
	 * </p>
	 * 
	 * @param keyCode
	 */
	protected void keyPressed(int keyCode) {
		// KEY_NUM0 to KEY_NUM9 are the character codes '0' to '9', which appendDigit depends on.
		if (keyCode >= KEY_NUM0 && keyCode <= KEY_NUM9) {
			// Key is a digit
			appendDigit(keyCode);
		} else {
			// Each device tier uses its own key codes
			switch (midlet.getDeviceTier()) {
			// Tier 3: LEFT deletes, 22 or -22 sends, and 21 or -21 goes back. Tiers without a case
			// here accept digits only.
			case TAGit.TIER_3:
				if (getGameAction(keyCode) == LEFT) {
					deleteDigit();
				} else {
					switch (keyCode) {
					case -22:
					case 22:
						sendInBackground();
						break;
					case -21:
					case 21:
						goBack();
						break;
					}
				}
				break;
			case TAGit.TIER_4:
				// Soft key navigation
				if (keyCode == KEY_SOFT_RIGHT || keyCode == KEY_SOFT_RIGHT_ALT || getGameAction(keyCode) == LEFT) {
					deleteDigit();
				} else {
					// Key navigation
					switch (keyCode) {
					case -7:
					case 7:
						sendInBackground();
						break;
					case -6:
					case 6:
						goBack();
						break;
					}
				}
				break;
			case TAGit.TIER_5:
				// Soft key navigation
				if (keyCode == KEY_SOFT_RIGHT || keyCode == KEY_SOFT_RIGHT_ALT || getGameAction(keyCode) == LEFT) {
					deleteDigit();
				} else {
					// Key navigation
					switch (keyCode) {
					case -7:
					case 7:
						sendInBackground();
						break;
					case -6:
					case 6:
						goBack();
						break;
					}
				}
				break;
			case TAGit.TIER_2:
				// Soft key navigation
				if (keyCode == KEY_SOFT_LEFT || keyCode == KEY_SOFT_LEFT_ALT || getGameAction(keyCode) == LEFT) {
					deleteDigit();
				} else {
					// Key navigation
					switch (keyCode) {
					case -7:
					case 7:
						sendInBackground();
						break;
					case -6:
					case 6:
						goBack();
						break;
					}
				}
				break;
			}
		}
		this.repaint();
	}

	/**
	 * <p>
	 * Delete a digit from the input.
	 * </p>
	 * 
	 */
	protected void deleteDigit() {
		// Allow removal of characters
		int digitlen = phoneNumber.length();
		// Deleting from an empty number does nothing.
		if (digitlen > 0) {
			phoneNumber = phoneNumber.substring(0, digitlen - 1);
			repaint();
		}
	}

	/**
	 * <p>
	 * Adds a digit to the input.
	 * </p>
	 * 
	 * @param keyPressed
	 *            the pressed key
	 */
	protected void appendDigit(int keyPressed) {
		// Convert the key code to its digit value
		int digit = keyPressed - '0';
		// For example, KEY_NUM7 (55) minus '0' (48) appends "7".
		if (phoneNumber.length() < MAX_DIGITS) {
			phoneNumber += digit;
			repaint();
		}
	}

	/**
	 * <p>
	 * Goes back to the previous screen.
	 * </p>
	 * 
	 */
	public void goBack() {
		// The top of the history must be a ResultsCanvas, or the cast fails.
		final Displayable lastScreen = midlet.history.pop();
		((ResultsCanvas) lastScreen).startCanvas();
		midlet.display.setCurrent(lastScreen);
	}

	/**
	 * <p>
	 * Sends the message in the background.
	 * </p>
	 * 
	 */
	public void sendInBackground() {
		// The send runs on its own thread so that the blocking connection calls do not hold up the
		// key handler. The previous screen is shown at once.
		try {
			// Return to the last screen
			final Displayable lastScreen = midlet.history.pop();
			((ResultsCanvas) lastScreen).startCanvas();
			midlet.display.setCurrent(lastScreen);
			// Start sending the message once the last screen is shown, so a failure form comes after it
			(new Thread(this)).start();
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	/**
	 * <p>
	 * Hides all the images used by this screen.
	 * </p>
	 * 
	 */
	public void hideNotify() {
		// Images are dropped while the screen is hidden to free memory. Clearing initialized makes
		// them reload on the next show.
		headerImage = null;
		footerImage = null;
		hintImage = null;
		System.gc();
		this.initialized = false;
	}

	/**
	 * <p>
	 * Shows all the images used by this screen.
	 * </p>
	 * 
	 */
	public void showNotify() {
		if (!this.initialized) {
			loadImages();
		}
		this.repaint();
	}

	/**
	 * <p>
	 * Initializes the screen layout.
	 * </p>
	 * 
	 */
	public void initLayout() {
		canvasWidth = getWidth();
		// Tier 2 uses a fixed 208-pixel height. The footer is placed from canvasHeight.
		if (midlet.getDeviceTier() == TAGit.TIER_2) {
			// Fixed canvas height for this device tier
			canvasHeight = 208;
		} else {
			canvasHeight = getHeight();
		}
		boxX = 10;
		boxY = 50;
		borderWidth = PADDING / 2;
		// The box has a 10-pixel margin on each side. For example, a 176-wide canvas gives a
		// 156-wide box.
		boxWidth = canvasWidth - (boxX * 2);
		boxHeight = 22;
	}

	/**
	 * <p>
	 * Sets the header image used on the screens.
	 * </p>
	 * 
	 * @param headerImage
	 *            The headerImage to set.
	 */
	public void setHeaderImage(Image headerImage) {
		try {
			// Stores an immutable copy of the given image. If the copy fails, the header is null
			// and paint draws no header.
			this.headerImage = Image.createImage(headerImage);
		} catch (Exception e) {
			e.printStackTrace();
			this.headerImage = null;
		}

	}

	/**
	 * <p>
	 * Draws the number entry screen.
	 * </p>
	 */
	public void paint(Graphics g) {
		if (!initialized) {
			loadImages();
		}
		
		g.setClip(0, 0, getWidth(), getHeight());

		// White background
		g.setColor(0xffffff);
		g.fillRect(0, 0, canvasWidth, canvasHeight);

		int headerHeight = 0;
		if (headerImage != null) {
			// Header
			g.drawImage(headerImage, 0, 0, Graphics.TOP | Graphics.LEFT);
			headerHeight = headerImage.getHeight();
		}

		// Display Box
		g.setColor(0x0000ff);
		// A blue rounded rectangle with a white one inset by borderWidth (2) leaves a 2-pixel blue
		// border.
		g.fillRoundRect(boxX, boxY + headerHeight, boxWidth, boxHeight, 15, 15);
		g.setColor(0xffffff);
		g.fillRoundRect(boxX + borderWidth, boxY + headerHeight + borderWidth, boxWidth - (borderWidth * 2), boxHeight - (borderWidth * 2), 15, 15);

		// Caption
		g.setColor(0x000000);
		g.setFont(SMALL_FONT);
		String line1 = "Enter a number to send the";
		String line2 = "Artist, Track, and a Link:";
		g.drawString(line1, 9, headerHeight + 5, Graphics.TOP | Graphics.LEFT);
		g.drawString(line2, 10, headerHeight + 22, Graphics.TOP | Graphics.LEFT);

		int midWidth = 0;
		if (phoneNumber != null && phoneNumber.length() > 0) {

			int phoneNumberLen = phoneNumber.length();
			String formatedNumber = "";
			// Digits are grouped 3-3-rest. For example, "1234" shows as "123 4" and "1234567890"
			// as "123 456 7890".
			if (phoneNumberLen < 4) {
				formatedNumber = phoneNumber;
			} else {
				String prefix = phoneNumber.substring(0, 3);
				if (phoneNumberLen < 7) {
					formatedNumber = prefix + " " + phoneNumber.substring(3);
				} else {
					formatedNumber = prefix + " " + phoneNumber.substring(3, 6);
					if (phoneNumberLen > 6) {
						formatedNumber += " " + phoneNumber.substring(6);
					}
				}
			}

			midWidth = LARGE_FONT.stringWidth(formatedNumber);
			g.setFont(LARGE_FONT);
			g.drawString(formatedNumber, boxX + borderWidth + PADDING + 1 + 1, boxY + borderWidth + headerHeight + 1, Graphics.TOP | Graphics.LEFT);
		}
		// Cursor after the entered number
		g.drawLine(boxX + borderWidth + midWidth + PADDING + 1, boxY + borderWidth + headerHeight + 2, boxX + borderWidth + midWidth + PADDING + 1, boxY + borderWidth + headerHeight + 15);

		if (hintImage != null) {
			// The hint is centred horizontally, 5 pixels below the box.
			g.drawImage(hintImage, (canvasWidth - hintImage.getWidth()) / 2, headerHeight + boxY + boxHeight + 5, Graphics.TOP | Graphics.LEFT);
		}
		
		// Footer
		if (footerImage != null) {
			g.drawImage(footerImage, 0, canvasHeight - footerImage.getHeight(), Graphics.TOP | Graphics.LEFT);
		}

	}

	/**
	 * 
	 * @see java.lang.Runnable#run()
	 */
	public void run() {
		// Runs on the thread started by sendInBackground.
		sendMessage();
	}

}
