/*
 * Full-screen info page that shows an optional header, an overlay image, a caption on an optional
 * red-bordered panel and an optional footer. Callers configure it through the setters before
 * showing it. Layout is computed lazily when the screen is shown or painted, and redone after each
 * hide. Tier-specific soft keys either open the current link target through the platform or return
 * to the previous screen from the midlet's history.
 */
package tagit;

import javax.microedition.lcdui.Alert;
import javax.microedition.lcdui.AlertType;
import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

public class RecordInfoCanvas extends Canvas {

	private static final int PADDING = 4;

	protected int canvasWidth;

	protected int canvasHeight;
	
	protected boolean highlighted;
	
	/**
	 * Gates openLink; goBack sets it back to true each time the screen is left.
	 */
	protected boolean enabled;

	private String caption;

	private TAGit midlet;

	/**
	 * Starts as a TrackInfo built from nulls rather than null, so openLink passes its null check
	 * until a target is set.
	 */
	private TrackInfo linkTarget;

	private Image header;

	private Image footer;
	
	private Image overlayImage;

	/**
	 * Controls whether the rounded red and white panel is drawn behind the caption.
	 */
	private boolean buttonsVisible;
	
	
	private int marginX;

	private int marginY;

	private int innerX;

	private int innerY;

	private boolean initialized = false;

	public RecordInfoCanvas(TAGit midlet) {

		this.midlet = midlet;
		setFullScreenMode(true);
		header = null;
		footer = null;
		caption = null;
		enabled = true;
		linkTarget = new TrackInfo(null, null, null);
	}

	/**
	 * Tier 3 maps 22 and -22 to opening the link and 21 and -21 to going back. Tiers 2, 4 and 5
	 * use 7 and -7 to open and 6 and -6 to go back. Tier 1 has no soft key mapping here.
	 */
	protected void keyPressed(int keyCode) {
		// Soft key codes differ between device tiers
		if (midlet.getDeviceTier() == TAGit.TIER_3) {
			switch (keyCode) {

			case -22:
			case 22:
				openLink();
				break;

			case -21:
			case 21:
				goBack();
				break;
			}
		} else if (midlet.getDeviceTier() == TAGit.TIER_2) {
			switch (keyCode) {

			case -7:
			case 7:
				openLink();
				break;

			case -6:
			case 6:
				goBack();
				break;
			}
		} else if (midlet.getDeviceTier() == TAGit.TIER_4) {
			switch (keyCode) {

			case -7:
			case 7:
				openLink();
				break;

			case -6:
			case 6:
				goBack();
				break;
			}
		} else if (midlet.getDeviceTier() == TAGit.TIER_5) {
			switch (keyCode) {

			case -7:
			case 7:
				openLink();
				break;

			case -6:
			case 6:
				goBack();
				break;
			}
		}

		// Repaints after every key, whether or not it matched.
		repaint();
	}

	public void setEnabled(boolean flag) {
		enabled = flag;
	}

	/**
	 * Re-enables the link before popping, so the next visit starts enabled. If the pop or the
	 * display switch throws, a modal alert is shown over this screen.
	 */
	public void goBack() {

		try {
			enabled = true;
			midlet.display.setCurrent(midlet.history.pop());
		} catch (Exception ex) {
			Alert errorAlert = new Alert("Error", "Exception in leftSoftButton: " + ex.toString() + " : " + ex.getMessage(), null,
					AlertType.ERROR);
			errorAlert.setTimeout(Alert.FOREVER);
			midlet.display.setCurrent(errorAlert, this);

		}
	}

	/**
	 * Asks the platform to open the target's subscription value. If that throws, the fixed URL
	 * from ImagePaths is tried instead, and a failure of that second request is ignored.
	 */
	public void openLink() {
		try {

			if (enabled && linkTarget != null) {
				midlet.platformRequest(linkTarget.getSubscription());
			}
		} catch (Exception ce) {
			try {
				midlet.platformRequest(ImagePaths.cingularOacUrl);
			} catch (Exception e) {
			}
		}
	}

	public boolean isHighlighted() {
		
		return highlighted;
	}

	public void setHighlighted(boolean highlighted) {
	
		this.highlighted = highlighted;
	}

	public void enableButtons() {
		
		buttonsVisible = true;
	}

	public void reset() {
	}

	protected void initialize() {

		try {
			layout();
			initialized = true;
		} catch (Exception ex) {
			Alert errorAlert = new Alert("Error", "Error initializing InformationCanvas: " + ex.toString() + " : " + ex.getMessage(),
					null, AlertType.ERROR);
			errorAlert.setTimeout(Alert.FOREVER);
			midlet.display.setCurrent(errorAlert, this);
		}
	}

	public void showNotify() {

		if (initialized == false) {
			initialize();
		}
	}

	public void hideNotify() {
		initialized = false;
	}

	public void setMarginX(int x) {

		marginX = x;
	}

	public void setMarginY(int y) {

		marginY = y;
	}

	/**
	 * Both inner offsets come from the horizontal margin, so setMarginX must be called first and
	 * marginY has no effect on them. For example, marginX 5 with offset 3 gives innerX = innerY =
	 * 8.
	 */
	public void setInnerOffset(int offset) {

		innerX = marginX + offset;
		innerY = innerX;
	}

	/**
	 * Takes the width from the canvas. The height is fixed at 208 on tier 2 and taken from the
	 * canvas on every other tier.
	 */
	public void layout() {

		canvasWidth = getWidth();
		
		int tier = midlet.getDeviceTier();

		switch (tier) {
		case TAGit.TIER_2:
			canvasHeight = 208;
			break;
		default:
			canvasHeight = getHeight();
			break;
		}
	}

	public void setHeader(Image headerImage) {

		try {
			// Stores an immutable copy made from the given image. If the copy fails, an alert is
			// shown and the header is cleared.
			header = Image.createImage(headerImage);
		} catch (Exception ex) {
			Alert errorAlert = new Alert("Error", "Error setting header: " + ex.toString() + " : " + ex.getMessage(), null,
					AlertType.ERROR);
			errorAlert.setTimeout(Alert.FOREVER);
			midlet.display.setCurrent(errorAlert, this);
			header = null;
		}
	}

	/**
	 * Passing null removes the overlay; otherwise an immutable copy is stored.
	 */
	public void setOverlayImage(Image overlayImage) {

		if (overlayImage != null) {
			this.overlayImage = Image.createImage(overlayImage);
		}
		else
		{
			this.overlayImage = null;
		}
		
	}

	public void setFooter(Image footer) {
		this.footer = Image.createImage(footer);
	}

	public void setCaption(String text) {
		caption = text;
	}

	public void setLinkTarget(TrackInfo target) {

		this.linkTarget = target;
	}
	
	/**
	 * Lays out lazily, then paints in order from background to header, overlay, panel, caption and
	 * footer, so later items cover earlier ones.
	 */
	public void paint(Graphics g) {

		if (initialized == false) {
			initialize();
		}

		// Clear the screen
		g.setColor(255, 255, 255);
		g.fillRect(0, 0, getWidth(), getHeight());

		if (header != null) {
			g.drawImage(header, 0, 0, Graphics.LEFT | Graphics.TOP);
		}

	    // The overlay goes directly under the header, or at the top when no header is set.
	    if(overlayImage != null)
		{
			if (header == null)
			{
				g.drawImage(overlayImage, 0, 0, Graphics.LEFT | Graphics.TOP);
			}
			else
			{
				g.drawImage(overlayImage, 0, header.getHeight(), Graphics.LEFT | Graphics.TOP);
			}
		}

		// The panel and caption sit below the header, or at the top when there is none. A red outer
		// box inset by the margins sits under a white inner box inset by the inner offsets. For
		// example, width 176 with marginX 5 gives 166, and innerX 8 gives 160.
		int top = (header == null) ? 0 : header.getHeight();
		if (buttonsVisible) {
			g.setColor(255, 0, 0);
			g.fillRoundRect(marginX, marginY + top, canvasWidth - (2 * marginX),
					canvasHeight - top - (2 * marginY), 20, 20);

			g.setColor(255, 255, 255);
			g.fillRoundRect(innerX, innerY + top, canvasWidth - (2 * innerX),
					canvasHeight - top - (2 * innerY), 20, 20);
		}

		g.setColor(0, 0, 0);

		if (caption != null) {
			// The caption is indented 10 pixels inside the inner panel's top-left corner.
			g.drawString(caption, innerX + 10, innerY + top + 10,
					Graphics.LEFT | Graphics.TOP);
		}

		if (footer != null) {
			// The footer is anchored to the canvas's actual bottom edge from getHeight, not to the
			// laid-out canvasHeight.
			g.drawImage(footer, 0, (getHeight() - footer.getHeight()), Graphics.LEFT | Graphics.TOP);
		}
	}
}
