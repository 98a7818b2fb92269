package tagit;

import java.util.Enumeration;
import java.util.Timer;
import java.util.TimerTask;
import java.util.Vector;

import javax.microedition.lcdui.Alert;
import javax.microedition.lcdui.AlertType;
import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Font;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

public class SongListForm extends ListCanvas {

    /** The master application instance. */
    private TAGit app;

    /** number of pixels between contents and edges of a row. */
    private static final int padding = 4;

    /** number of pixels between the date label and the song text in a row. */
    private static final int gap = 15;

    /** Left edge of the options menu. */
    private int menuX;

    /** Top edge of the options menu. */
    private int menuY;

    /** Width of the options menu. */
    private int menuWidth;

    /** Height of the options menu. */
    private int menuHeight;

    /** The header image for this form. */
    private Image headerImage;

    /** The footer image for this form. */
    private Image footerImage;

    /** Off-screen image buffer for a row in the ID list. */
    private Image rowBuffer;

    /** Off-screen image buffer for a row in the options menu. */
    private Image menuBuffer;

    /** The index of the currently selected item. */
    private int selectedIndex = 0;

    /** The index of the currently selected menu item. */
    private int menuIndex;

    /** The number of songs in the database. */
    private int songCount;

    /** The number of song rows visible onscreen. */
    private int visibleRows;

    /** The index of the first row displayed. */
    private int firstRow = 0;

    /** The number of rows actually drawn onscreen. */
    private int rowsToDraw;

    /** The number of fixed width characters that will fit in a list row. */
    private int charsPerLine;

    /** The TrackInfo list entry currently being drawn. */
    private TrackInfo currentSong;

    /** The font to use for the display. */
    private Font font;

    /** The song ID database store. */
    private TagDatabase songStore;

    /** The record identification form. */
    private RecordCanvas idManagerForm;

    /** The full set of TrackInfo ID entries. */
    private Vector songs;

    /** The options menu items. */
    private Vector menuItems;

    /** The ID info/options form. */
    private ResultsCanvas songDetailForm;

    /** Flag indicating a repaint is required. */
    private boolean repaintNeeded = true;

    /** The off-screen graphics buffer to use for updating a row in advance of displaying it, so
        flicker is minimized. */
    private Graphics graphicsBuffer;

    /** Padding between row elements. */
    private static final int rowMargin = 10;

    /** Enumerator for iterating over items in a Vector. */
    private Enumeration enumeration;

    /** The width of the current title text. */
    private int titleWidth;

    /** The length of the current title text. */
    private int titleLength;

    /** The height of each list row. */
    private int lineHeight;

    /** The string to be drawn next to the track date entry in the current row. */
    public String currentText;

    /** Number of pixels the selected row's text is currently scrolled by. */
    public int scrollOffset = -20;

    /** The index of the previously selected row (used when detecting cursor navigation). */
    private int lastSelected = 0;

    /** Flag indicating whether the Options menu is open or closed. */
    private boolean menuOpen = false;

    /** The number of items in the options menu. */
    private int menuCount;

    /** The pixel width of the full title string. */
    private int textWidth = 0;

    /** The index of the row currently being drawn. */
    private int rowIndex;

    /** The task that scrolls text that is longer than the given row length. */
    private TimerTask scrollTask = null;

    /** Timer that drives the scroll task. */
    private Timer timer = new Timer();

    /** Flag that is set when the form has been initialized (components have been created,
        etc.). */
    private boolean initialized = false;

    /**
     * Create and set up a new hit list for display.
     */
    public SongListForm(TAGit app) {
        this.app = app;
        // The form draws its own header and footer images over the whole screen.
        setFullScreenMode(true);
    }

    /**
     * The task that scrolls text when its length exceeds the display area.
     */
    static class ScrollTask extends TimerTask {

        /** The form whose text is being scrolled. */
        private SongListForm owner;

        /** number of notification ticks. */
        private int tickCount;

        public ScrollTask(SongListForm owner) {
            tickCount = 0;
            this.owner = owner;
        }

        /**
         * Advance the scroll offset and repaint; start over once the text has scrolled past its
         * full width.
         */
        public void run() {
            // Locks on the form, as paint does when it reads or resets scrollOffset. This keeps a
            // timer tick and a selection change from interleaving their updates.
            synchronized (owner) {
                // Each tick moves the text one pixel and asks for a repaint. At a 50 ms period
                // this is about 20 pixels per second.
                owner.scrollOffset++;
                owner.repaint();
                if (owner.currentText != null) {
                    // textWidth is the pixel width of the last marquee text that was measured.
                    // Once the offset passes it, the text has fully scrolled out, so the offset
                    // goes back to -20 and the text starts again after the pause.
                    if (owner.scrollOffset > owner.textWidth) {
                        owner.scrollOffset = -20;
                    }
                }
            }
        }


    }

    /**
     * Initialize all form components and other instance variables.
     */
    protected void initialize() {

        canvasWidth = getWidth();
        canvasHeight = getHeight();

        try {

            // Reset list screens.
            selectedItems.removeAllElements();

            // Load all header and footer images.
            headerImage = Image.createImage(ImagePaths.manageSongsHeaderImage);

            // Attempt to retrieve the shared song database.
            songStore = app.obtainTagDatabase();

            // Load the options footer if there are records to act on; otherwise use the back-only footer.
            if (songStore.getTagStore().getNumRecords() > 0) {
                // The footer image changes with whether the store has records. It is chosen only
                // at initialize, so initialize is called again after the last song is deleted.
                footerImage = Image.createImage(ImagePaths.backOptionsFooterImage);
            } else {
                footerImage = Image.createImage(ImagePaths.backOnlyImage);
            }

            // get handle to the form for analyzing new songs.
            idManagerForm = app.getRecordCanvas();

            // Add header and footer images to the list display.
            selectedItems.addElement(new ListItem(headerImage, 0, 0));
            // In screen mode 2, the usable height is fixed at 208 pixels instead of the reported
            // canvas height. Both the footer position and the visibleRows calculation depend on
            // this value.
            if (app.getDeviceTier() == TAGit.TIER_2) {
                canvasHeight = 208;
                selectedItems.addElement(new ListItem(footerImage, 0, canvasHeight - footerImage.getHeight()));
            } else {
                selectedItems.addElement(new ListItem(footerImage, 0, canvasHeight - footerImage.getHeight()));
            }

            // Construct the menu screens.
            buildMenu();

            // Reset the image buffer for the list display.
            rowBuffer = null;

            // Determine number of list rows that will fit onscreen and number of characters that fit in a row.
            lineHeight = Font.getFont(Font.FACE_SYSTEM).getHeight() + 2 * padding;
            rowBuffer = Image.createImage(getWidth(), lineHeight);
            // Rows fill the space between the header and the footer. For example, with a 208 pixel
            // canvas, a 30 pixel header, a 20 pixel footer and 22 pixel rows, 158 / 22 gives 7
            // whole rows.
            visibleRows = (canvasHeight - headerImage.getHeight() - footerImage.getHeight()) / lineHeight;
            charsPerLine = getWidth() / Font.getFont(Font.FACE_SYSTEM).charWidth('X');

            // keep an in-memory collection of tracks
            songs = new Vector();

            // Cache all track entries in the database for display in the list from here forward.
            loadSongs();

            // Global positioning of elements.
            updateSize();

            // Declare object initialized.
            initialized = true;

        } catch (Exception ex) {
            // Notify the user of the error.
            Alert errorAlert = new Alert("Error", "Error while initializing myIDsForm: "
                                         + ex.toString() + " : " + ex.getMessage(), null, AlertType.ERROR);
            errorAlert.setTimeout(Alert.FOREVER);
            app.display.setCurrent(errorAlert, this);
        }
    }

    /** Construct the options menu items, positions and image buffer. */
    public void buildMenu() {

        // Reuse the existing vector if there is one.
        if (menuItems == null) {
            menuItems = new Vector();
        } else {
            menuItems.removeAllElements();
        }

        // Load menu options into vector.
        menuItems.addElement(HelpText.MENU_INFO);
        menuItems.addElement(HelpText.MENU_DELETE);
        menuItems.addElement(HelpText.MENU_NEW);

        // Size the options menu and set position based on the number of elements needed.
        menuCount = menuItems.size();
        menuBuffer = null;
        int menuRowHeight;
        menuRowHeight = Font.getFont(Font.FACE_SYSTEM).getHeight() + (padding * 2);
        menuWidth = getWidth() / 2;
        menuX = menuWidth;
        menuHeight = menuRowHeight * menuCount;
        // The menu sits directly above the footer on the right half of the screen. This needs
        // footerImage and canvasHeight to be set first, which is why buildMenu is called only
        // after both are assigned.
        menuY = canvasHeight - footerImage.getHeight() - menuHeight;
        menuBuffer = Image.createImage(menuWidth, menuRowHeight);
    }

    /**
     * Loads all track entries in the database for display in the list from here forward.
     */
    public void loadSongs() {

        // Ensure a database is loaded, then load the song ID list from the RecordStore.
        if (songStore == null) {
            songStore = app.obtainTagDatabase();
        }
        try {
            songs = songStore.loadEntries();
        } catch (Exception ex) {
            Alert errorAlert = new Alert("Error", "Error collecting song IDs: " + ex.toString()
                                         + ex.getMessage(), null, AlertType.ERROR);
            errorAlert.setTimeout(Alert.FOREVER);
            app.display.setCurrent(errorAlert, this);
        }
        // If loading fails, songs keeps its previous contents, so songCount reflects that older
        // list.
        songCount = songs.size();
    }


    /**
     * Invoked before the screen is set as current.  If the form hasn't been initialized
     * yet, it will be done here.
     */
    public void showNotify() {

        setFullScreenMode(true);

        if (!initialized) {
            // After hideNotify clears initialized, every showing of the form rebuilds its images,
            // store handle and menu.
            initialize();
        }
        repaintNeeded = true;
        // The list is reloaded every time the form is shown, so changes made on other screens
        // appear here.
        loadSongs();
        songStore.setChanged(false);
        songStore.setDirty(false);
        scrollOffset = -20;
    }

    /** Cancel text scrolling. */
    public void stopScrollTask() {
        if (scrollTask != null) {
            scrollTask.cancel();
            scrollTask = null;
        }
    }

    /** Cancel scrolling. */
    public void release() {
        stopScrollTask();
    }


    /** Button handler.
     * @param keyCode Button that was pressed.
     */
    protected void keyPressed(int keyCode) {

        // Determine which screen is active and act accordingly.
        if (songCount < 1) {
            // No songs to navigate or act on.
        } else if (!menuOpen) {
            // Check track list navigation keys.
            switch(getGameAction(keyCode)) {

            case Canvas.UP:
                if (selectedIndex == 0) {
                    // Moving up from the first row wraps to the last row.
                    selectedIndex = songCount - 1;
                } else {
                    selectedIndex--;
                }
                break;

            case Canvas.DOWN:
                // Moving down from the last row wraps to the first row.
                selectedIndex = (selectedIndex + 1) % songCount;
                break;

            case Canvas.FIRE:
                System.gc();
                if (songDetailForm == null) {
                    songDetailForm = app.getResultsCanvas();
                }
                // The selected entry is handed to the results canvas. This form is pushed onto the
                // screen stack so that back returns here.
                songDetailForm.setSongInfo((TrackInfo)songs.elementAt(selectedIndex));
                songDetailForm.startCanvas();
                app.history.push(this);
                app.display.setCurrent(songDetailForm);
                break;

            }
        } else {
            // Check options menu navigation keys.
            switch(getGameAction(keyCode)) {

            case Canvas.UP:
                if (menuIndex == 0) {
                    menuIndex = menuCount - 1;
                } else {
                    menuIndex--;
                }
                break;

            case Canvas.DOWN:
                menuIndex = (menuIndex + 1) % menuCount;
                break;

            case Canvas.FIRE:
                System.gc();

                // Check for user keypress on the selected menu entry.
                if (menuIndex == 0) {
                    // Show song details; come back to this list on back.
                    if (songDetailForm == null) {
                        songDetailForm = app.getResultsCanvas();
                    }
                    songDetailForm.setSongInfo((TrackInfo)songs.elementAt(selectedIndex));
                    app.history.push(this);
                    songDetailForm.startCanvas();
                    app.display.setCurrent(songDetailForm);
                } else if (menuIndex == 1) {
                    // Delete the selected song.
                    songs = songStore.removeEntry(((TrackInfo)songs.elementAt(selectedIndex)).getRecordId());
                    songCount = songs.size();
                    // Deleting the bottom row moves the selection up to the row above it.
                    if (selectedIndex >= songCount && selectedIndex > 0) {
                        selectedIndex--;
                    }
                    // After the last song is removed, the form is reinitialized so the back-only
                    // footer is loaded.
                    if (songCount < 1) {
                        initialize();
                        loadSongs();
                    }
                    scrollOffset = -20;
                    repaintNeeded = true;
                } else if (menuIndex == 2) {
                    // Go to the record form to identify a new song.
                    if (idManagerForm == null) {
                        idManagerForm = app.getRecordCanvas();
                    }
                    idManagerForm.cleanup();
                    idManagerForm.restart();
                    app.history.push(this);
                    app.display.setCurrent(idManagerForm);
                }
                // Any menu action closes the menu.
                menuOpen = false;
                break;
            }
        }
        // Soft key codes depend on the screen mode. Mode 3 uses 22 and -22 for options and 21 and
        // -21 for back. Modes 2, 4 and 5 use 7 and -7 for options and 6 and -6 for back. Both
        // signs are accepted.
        if (app.getDeviceTier() == TAGit.TIER_3) {
            switch(keyCode) {

            // Options menu.
            case 22:
            case -22:
                if (menuOpen) {
                    menuOpen = false;
                    repaintNeeded = true;
                } else {
                    menuOpen = true;
                }
                break;

            // Back to previous menu.
            case 21:
            case -21:
                menuOpen = false;
                // Back returns to whichever screen pushed itself onto the stack before this one
                // was shown.
                app.display.setCurrent(app.history.pop());
                break;
            }
        } else if (app.getDeviceTier() == TAGit.TIER_2) {
            switch (keyCode) {
            case 7:
            case -7:
                if (menuOpen) {
                    menuOpen = false;
                    repaintNeeded = true;
                } else {
                    menuOpen = true;
                }
                break;

            case 6:
            case -6:
                menuOpen = false;
                app.display.setCurrent(app.history.pop());
            }
        } else if (app.getDeviceTier() == TAGit.TIER_5) {

            switch (keyCode) {
            case 7:
            case -7:

                if (menuOpen) {
                    menuOpen = false;
                    repaintNeeded = true;
                } else {
                    menuOpen = true;
                }
                break;
            case 6:
            case -6:
                menuOpen = false;
                app.display.setCurrent(app.history.pop());
            }
        } else if (app.getDeviceTier() == TAGit.TIER_4) {
            switch (keyCode) {
            case 7:
            case -7:

                if (menuOpen) {
                    menuOpen = false;
                    repaintNeeded = true;
                } else {
                    menuOpen = true;
                }
                break;

            case 6:
            case -6:
                menuOpen = false;
                app.display.setCurrent(app.history.pop());
            }
        }
        repaint();
    }

    /**
     * Paint the track list.
     * @param g the graphics context of the current display.
     */
    public void paint(Graphics g) {

        // Check to see if the next text to be displayed is different.  If so, reset the scrolling window.
        synchronized (this) {
            // A change of selection restarts the marquee. Without this, a newly selected long
            // title would start scrolling partway through.
            if (lastSelected != selectedIndex) {
                lastSelected = selectedIndex;
                scrollOffset = -20;
            }
        }

        // Fire up long text scroller if not already started.
        if (scrollTask == null) {
            scrollTask = new ScrollTask(this);
            // Starts after a 1 s delay and then runs every 50 ms at a fixed rate.
            timer.scheduleAtFixedRate(scrollTask, 1000, 50);
        }

        // Font for the list text.
        font = Font.getFont(Font.FACE_SYSTEM, Font.STYLE_PLAIN, Font.SIZE_LARGE);

        // Clear the screen.
        g.setColor(255, 255, 255);
        g.fillRect(0, 0, getWidth(), canvasHeight);
        repaintNeeded = false;

        // Display header and footers
        for(enumeration=selectedItems.elements(); enumeration.hasMoreElements();) {
            ListItem item = (ListItem)enumeration.nextElement();
            g.drawImage(item.getImage(), item.getPosition(), item.getLength(), Graphics.TOP| Graphics.LEFT);
            g.setColor(255, 255, 0);
        }

        // Display the track list.
        if (songCount > 0) {

            // check if the selected item is within the current viewing area
            if (selectedIndex >= firstRow + visibleRows) {
                // The selection moved below the window, so the window scrolls down until the
                // selection is its last row. For example, with 5 visible rows and selectedIndex 7,
                // firstRow becomes 3.
                firstRow = selectedIndex - visibleRows + 1;
            } else if (selectedIndex < firstRow) {
                firstRow = selectedIndex;
            }
            // Set the list font and default color.
            g.setFont(font);
            g.setColor(255, 255, 255);

            // Draw each row off-screen first to reduce flicker.
            graphicsBuffer = rowBuffer.getGraphics();

            // Display rows in the track list which fit onscreen.
            rowIndex = 0;
            rowsToDraw = (songCount < visibleRows) ? songCount : visibleRows;
            // Draws rows firstRow through firstRow + rowsToDraw - 1 of the song list. The window
            // adjustment above keeps selectedIndex inside this range, so the selected row is
            // always drawn.
            for (int ii = firstRow; ii < firstRow + rowsToDraw; ++ii) {

                // Determine row position.
                rowIndex = ii - firstRow;

                // Highlight the selected row.
                if (ii == selectedIndex) {
                    g.setColor(255, 0, 0);
                    graphicsBuffer.setColor(255, 225, 92);
                } else {
                    g.setColor(255, 255, 255);
                    graphicsBuffer.setColor(255, 255, 255);
                }
                graphicsBuffer.fillRect(0, 0, rowBuffer.getWidth(), rowBuffer.getHeight());
                graphicsBuffer.setColor(255, 225, 92);
                graphicsBuffer.drawRect(0, 0, rowBuffer.getWidth(), rowBuffer.getHeight());

                graphicsBuffer.setColor(0, 0, 0);

                // Get the track entry and draw the different fields unto the image buffer.
                currentSong = (TrackInfo)songs.elementAt(ii);
                graphicsBuffer.drawString(currentSong.getDateLabel(), padding, padding,
                        Graphics.TOP | Graphics.LEFT);

                // The date label's width and length decide how much room is left for the song text.
                titleWidth = font.stringWidth(currentSong.getDateLabel());
                titleLength = currentSong.getDateLabel().length();
                currentText = currentSong.getTitle() + "   " + currentSong.getArtist();

                // If entry describes the current track and the text doesn't fit onscreen, perform marquee scroll.
                if (ii == selectedIndex && currentText.length() > (charsPerLine - titleLength - 2)) {

                    // Start scrolling the other text portions from the rightmost title position.
                    textWidth = font.stringWidth(currentText);
                    // Clips drawing to the right of the date label, so scrolled text never paints
                    // over the date.
                    graphicsBuffer.setClip(padding + titleWidth + gap, padding, rowBuffer.getWidth(),
                            rowBuffer.getHeight());

                    // Shift the text left by the current scroll offset.
                    int offSet = 0;
                    synchronized (this) {
                        offSet = scrollOffset;
                    }
                    // scrollOffset starts at -20, so a negative value holds the text still at its
                    // start position. With the 50 ms timer period, the text pauses for about one
                    // second (20 ticks) before it starts moving.
                    if (offSet < 0) {
                        offSet = 0;
                    }
                    graphicsBuffer.drawString(currentText, padding + titleWidth + gap - offSet,
                            padding, Graphics.TOP | Graphics.LEFT);
                    // Resets the clip on the row buffer before the next row is drawn. Otherwise
                    // the next row's date label would be clipped away.
                    graphicsBuffer.setClip(0, 0, canvasWidth, canvasHeight);
                } else {
                    graphicsBuffer.drawString(currentText, padding + titleWidth + gap, padding,
                            Graphics.TOP | Graphics.LEFT);
                }

                // Copy the row onto the screen below the header.
                g.drawImage(rowBuffer, 0, rowIndex * rowBuffer.getHeight() + headerImage.getHeight(),
                        Graphics.TOP | Graphics.LEFT);
                currentSong = null;
            }

            // Clear and display the options menu & selected item.
            if (menuOpen) {
                g.setColor(0, 0, 0);
                // Draws a 4 pixel black border to the top and left of the menu, then fills the
                // menu area with white on top of it.
                g.fillRect(menuX - 4, menuY - 4, menuWidth + 4, menuHeight + 4);
                g.setColor(255, 255, 255);
                g.fillRect(menuX, menuY, menuWidth, menuHeight);
                int ii = 0;
                for (enumeration = menuItems.elements(); enumeration.hasMoreElements(); ++ii) {
                    if (ii == menuIndex) {
                        g.setColor(255, 0, 0);
                    } else {
                        g.setColor(255, 255, 255);
                    }
                    // Each menu entry is rendered into its own buffer before being copied to its
                    // row, in the same way as the list rows.
                    graphicsBuffer = menuBuffer.getGraphics();
                    if (menuIndex == ii) {
                        graphicsBuffer.setColor(255, 225, 92);
                    } else {
                        graphicsBuffer.setColor(255, 255, 255);
                    }
                    graphicsBuffer.fillRect(0, 0, menuBuffer.getWidth(), menuBuffer.getHeight());

                    // Draw the menu entry text.
                    graphicsBuffer.setColor(0, 0, 0);
                    graphicsBuffer.drawString((String)enumeration.nextElement(), padding, padding,
                            Graphics.TOP | Graphics.LEFT);
                    // Entry ii is drawn ii menu-row heights below the top edge of the menu.
                    g.drawImage(menuBuffer, menuX, ii * menuBuffer.getHeight() + menuY,
                            Graphics.TOP | Graphics.LEFT);
                }
            }
        }
        // Release the buffer's graphics.
        graphicsBuffer = null;
    }

    /**
     * Release all allocated resource.
     */
    public void hideNotify() {
        // The timer is kept, but its task is cancelled, so no repaints are scheduled while the
        // form is hidden.
        stopScrollTask();
        headerImage = null;
        footerImage = null;
        idManagerForm = null;
        songStore = null;
        selectedItems.removeAllElements();
        // menuItems is still null if the form is hidden before initialize built it.
        if (menuItems != null) {
            menuItems.removeAllElements();
        }
        rowBuffer = null;
        // Clearing this makes the next showNotify rebuild everything that was released here.
        initialized = false;
        System.gc();
    }

}
