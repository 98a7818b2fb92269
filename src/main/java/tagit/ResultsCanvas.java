package tagit;

import java.util.Enumeration;
import java.util.Timer;
import java.util.TimerTask;
import java.util.Vector;

import javax.microedition.lcdui.Alert;
import javax.microedition.lcdui.AlertType;
import javax.microedition.lcdui.Display;
import javax.microedition.lcdui.Font;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

/**
 * Results screen for one identified track. It shows a header, cover art, a menu header, a footer,
 * a bar where long artist and track names scroll, and up to four menu tiles that open the track's
 * links or the SMS screen.
 */
public class ResultsCanvas extends ListCanvas {

    // the current menu count
    private int menuCount;

    // the top-level application object
    private TAGit app;

    // the next screen to show
    private RecordCanvas nextScreen;

    // the width of the scroll buffer
    private int bufferWidth;

    // the vertical offset of the menu and the height of the scroll buffer
    private int menuYOffset = 45;

    // the canvas height used on platform 2
    private static final int BOTTOM_Y = 208;

    // the text to show before the artist text
    private static final String ARTIST_LABEL = "Artist: ";

    // the width of ARTIST_LABEL in pixels
    private int artistLabelWidth;

    // the text to show before the track text
    private static final String TRACK_LABEL = "Track: ";

    // the width of TRACK_LABEL in pixels
    private int trackLabelWidth;

    // the footer image
    private Image footerImage;

    // the buffer used for scrolling the artist and track name
    private Image scrollBuffer;

    // the ringtone menu tile
    private ListItem ringtoneTile;

    // the wallpaper menu tile
    private ListItem wallpaperTile;

    //the spare menu tile
    private ListItem spareTile;

    //the SMS menu tile
    private ListItem smsTile;

    //the currently selected menu tile
    private ListItem selectedTile;

    //the left and right padding for the headers
    private static final int MARGIN = 4;

    //the x position of the menu tile images
    private static final int TILE_X = 102;

    //the y position of the first tile
    private static final int FIRST_TILE_Y = 55;

    //the y position of the second tile
    private static final int SECOND_TILE_Y = 75;

    //the y position of the third tile
    private static final int THIRD_TILE_Y = 95;

    //the y position of the fourth tile
    private static final int FOURTH_TILE_Y = 115;

    //the y positon of the cover art
    private static final int COVER_Y = 38;

    //the y position of the scrolling text bar 
    private static final int BAR_Y = 40;

    // the song we are currently displaying 
    private TrackInfo song;

    // the list objects to draw on screen
    private Vector drawQueue;

    // a reference to the graphics for scrollBuffer
    private Graphics bufferGraphics = null;

    //the enumeration to use for the draw queue
    private Enumeration enumeration;

    //the index of the selected tile 
    private int selectedIndex = 0;

    //the index of the current tile being draw
    private int drawIndex = 0;

    //the height of the canvas 
    private int canvasHeight2;

    //the width of the canvas
    private int canvasWidth2;

    //the number of pixels to scroll the selection
    private int iconOffset = 0;

    //true if the screen needs to be refreshed
    private boolean dirty = true;

    //true if the screen needs to be laid out again
    private boolean needsLayout = true;

    //the focused tile
    private ListItem focusTile;

    //a spare screen, not set
    private RecordCanvas spareScreen;

    //the item the is currently being drawn
    private ListItem paintTile;

    //the tile shown in place of the cover art in the alternate view
    private ListItem altTile;

    //recommendation tile
    private ListItem recommendedTile;

    //the highlighted tile images
    private Image ringtoneIcon, wallpaperIcon, spareIcon, smsIcon, recommendedIcon;

    //the sms screen
    private SmsScreen smsScreen;

    //the url to load when the selected menu item is chosen
    private String pendingUrl;

    //true until the menu tiles have been loaded
    private boolean firstShow = true;

    //true if the track name should scroll
    private boolean trackScrolling;

    //true if the artist name should scroll
    private boolean artistScrolling;

    //true if we're showing the alternate view
    private boolean altMode = false;

    /** The TagDatabase object associated with this application. */
    private TagDatabase session;

    /** The font used when drawing on the canvas. */
    private Font font;

    /** The height of the current font. */
    private int fontHeight;

    /** The artist text on the scroll bar */
    private String artistText;

    /** The width of the artist text in pixels. */
    private int artistTextWidth;

    /** The number of pixels the artist text scrolls. */
    private int artistScrollMax;

    /** The track text on the scroll bar */
    private String trackText;

    /** The width of the track text in pixels. */
    private int trackTextWidth;

    /** The number of pixels the track text scrolls. */
    private int trackScrollMax;

    /** The current left most position of the artis text displayed on the scroll bar. */
    private int artistScrollPos = -20;

    /** The current left most position of the track text displayed on the scroll bar. */
    private int trackScrollPos = -20;

    /** The task used to scroll the text. */
    private TimerTask scrollTask = null;

    /** A handle  to the scrolling timer. */
    private Timer timer = new Timer();

    /** Are the images for this screen loaded? */
    private boolean loaded = false;

    /**
     * The default ResultsCanvas constructor
     * 
     * @param app The top-level application object
     */
    public ResultsCanvas(TAGit app) {
        // Images are not loaded here. They depend on the song and the canvas size, so loadImages
        // runs on the first showNotify, paint or key press.
        this.app = app;

        // use the full screen
        setFullScreenMode(true);

        // get the db session
        session = app.obtainTagDatabase();

        //initialize the tile
        selectedTile = new ListItem(null, 0, 0);

        // show the main view
        altMode = false;

        // no spare screen for now
        spareScreen = null;

        // Index into selectedItems. It must stay below menuCount, or keyPressed and paint fail in
        // elementAt.
        selectedIndex = 0;

        // A false value makes showNotify, paint and keyPressed call loadImages before drawing.
        loaded = false;
    }

    /**
     * Puts together the references to all of the menu objects.
     */
    public void buildMenu() {
        // Tiles are built once per startCanvas. The finally block clears firstShow even when an
        // image fails, so a failed tile stays null and is left out of the menu below rather than
        // retried on every call.
        if (firstShow) {
            // load any menu tiles that are missing
            try {

                // The tile is rebuilt if either the tile or its highlight image is missing, so a
                // tile never lacks its selected image.
                if ((ringtoneTile == null) || (ringtoneIcon == null)) {

                    //create the ringtone tile
                    ringtoneTile = new ListItem((Image.createImage(ImagePaths.menuOptions11Image)), TILE_X, FIRST_TILE_Y + menuYOffset);
                    //load the highlighted image
                    ringtoneIcon = Image.createImage(ImagePaths.ringtoneSelectImage);
                    //set the highlighted image of the tile
                    ringtoneTile.setSelectedImage(ringtoneIcon);
                    //set the label for the item
                    ringtoneTile.setLabel("Ringtone");

                }

                // The label set here must match the string keyPressed compares on FIRE, or
                // selecting the tile opens nothing.
                if ((wallpaperTile == null) || (wallpaperIcon == null)) {

                    wallpaperTile = new ListItem((Image.createImage(ImagePaths.menuOptions13Image)), TILE_X, SECOND_TILE_Y + menuYOffset);
                    wallpaperIcon = Image.createImage(ImagePaths.wallpaperSelectImage);
                    wallpaperTile.setSelectedImage(wallpaperIcon);
                    wallpaperTile.setLabel("Wallpaper");
                }

                if ((recommendedTile == null) || (recommendedIcon == null)) {

                    // This tile appears only when the song has a recommendation link; see the
                    // check further down.
                    recommendedTile = new ListItem((Image.createImage(ImagePaths.recommendOpenImage)), TILE_X, THIRD_TILE_Y + menuYOffset);
                    recommendedIcon = Image.createImage(ImagePaths.recommendOpen2Image);
                    recommendedTile.setSelectedImage(recommendedIcon);
                    recommendedTile.setLabel("Recommended");
                }

                // The SMS tile is always added to the menu if it loaded, so a successful load
                // leaves at least one tile.
                if ((smsTile == null) || (smsIcon == null)) {

                    //create the SMS tile
                    smsTile = new ListItem((Image.createImage(ImagePaths.shareId11Image)), TILE_X, FOURTH_TILE_Y + menuYOffset);
                    //set the focus tile
                    focusTile = smsTile;

                    // The highlight image is drawn over the plain tile when the SMS tile is the
                    // selection.
                    smsIcon = Image.createImage(ImagePaths.shareIdHighlightedImage);
                    smsTile.setSelectedImage(smsIcon);

                    //set the label for the item
                    smsTile.setLabel("Sms");

                }

            } catch (Exception e) {
                // The alert returns to this canvas when dismissed. Whatever tiles loaded before
                // the failure are still used.
                Alert alert =
                        new Alert(
                                "Error",
                                "Couldn't initialize menu tiles: " + e.toString() + " : " + e.getMessage(),
                                null, AlertType.ERROR);

                alert.setTimeout(Alert.FOREVER);

                // The alert takes the screen first. This canvas becomes current again after the
                // alert is dismissed.
                app.display.setCurrent(alert, this);

            } finally {
                // This is cleared even on failure, so later buildMenu calls only rebuild the item
                // list.
                firstShow = false;
            }
        }

        // clear current set
        selectedItems.removeAllElements();

        // add selected items
        if (song.getRinger() != null && ringtoneTile != null)
            selectedItems.addElement(ringtoneTile);

        // Each link tile is added only when the song has that link. The tiles therefore pack
        // upwards, and positionTiles gives them consecutive slots.
        if (song.getWallpaper() != null && wallpaperTile != null)
            selectedItems.addElement(wallpaperTile);

        if (song.getRecommendation() != null && recommendedTile != null)
            selectedItems.addElement(recommendedTile);

        if (smsTile != null) {
            selectedItems.addElement(smsTile);

        }

        // The menu size drives the wraparound in keyPressed. For example, with only wallpaper and
        // SMS tiles present, it is 2.
        menuCount = selectedItems.size();

        //layout the menu items
        layoutItems(false);

        //set the positions of the menu items
        positionTiles();
        
        // Rebuilding the menu always returns the selection to the top tile, because the old index
        // may exceed the new count.
        selectedIndex = 0;

        // A collection is requested right after building several images, to limit memory use on
        // small devices.
        System.gc();
    }

    /**
     * Sets the y positions of the listed menu tiles.
     */
    protected void positionTiles() {
        // Tiles are placed top to bottom in list order. getLength is what paint uses as the y
        // coordinate, so setLength moves the tile vertically.
        if (selectedItems == null)
            return;

        // With fewer than four tiles, elementAt throws at the first missing index and the rest are
        // skipped. For example, two tiles get y = 55+45 and 75+45, then the exception is
        // swallowed.
        try {
            ((ListItem) (selectedItems
                    .elementAt(0)))
                    .setLength(FIRST_TILE_Y + menuYOffset);

            ((ListItem) (selectedItems
                    .elementAt(1)))
                    .setLength(SECOND_TILE_Y + menuYOffset);

            ((ListItem) (selectedItems
                    .elementAt(2)))
                    .setLength(THIRD_TILE_Y + menuYOffset);

            ((ListItem) (selectedItems
                    .elementAt(3)))
                    .setLength(FOURTH_TILE_Y + menuYOffset);
        } catch (ArrayIndexOutOfBoundsException e) {
        }
    }

    /* (non-Javadoc)
     * @see javax.microedition.lcdui.Canvas#showNotify()
     */
    public void showNotify() {
        //set the canvas to full screen mode
        setFullScreenMode(true);

        //load the images if necessary
        if (!loaded)
            loadImages();

        // A repaint is requested even when loadImages failed, so paint can try loading again.
        repaint();

    }

    /**
     * Load the images and test any size dependent values.
     *
     */
    protected void loadImages() {

        //get the height and width of the canvas
        canvasHeight2 = getHeight();

        // Sizes are read here rather than in the constructor because full screen mode changes
        // them.
        canvasWidth2 = getWidth();

        // make the scroll buffer as wide as the canvas
        bufferWidth = canvasWidth2;

        // redo the layout
        needsLayout = true;

        //load the font
        font = Font.getFont(Font.FACE_SYSTEM, Font.STYLE_PLAIN, Font.SIZE_LARGE);

        // Any failure leaves loaded false, so loading is tried again on the next show, paint or
        // key press.
        try {

            //get the draw queue
            drawQueue = new Vector();

            //the sound found header
            drawQueue.addElement(new ListItem(Image.createImage(ImagePaths.soundFoundHeaderAltImage), 0, 0));

            // If the user has downloaded a cover art image we will replace the imaged version
            int imageId = song.getImageReference();
            // A positive image reference is treated as the id of a stored cover image. Zero or
            // less, or a failed load, falls back to the default image.
            Image copy = null;
            // If the stored image can't be loaded, the exception is dropped and copy stays null,
            // so the default image is drawn.
            if (imageId > 0) {
                try {

                    // load the stored cover art
                    copy = session.loadImage(imageId);
                } catch (Exception e) {
                }
            }

            // The cover art must be element 1 of the draw queue, because showAltView replaces that
            // slot.
            drawQueue
                    .addElement(
                            new ListItem(
                                    (copy == null ? Image
                                            .createImage(ImagePaths.noCoverArtImage) : copy), MARGIN,
                                    COVER_Y + menuYOffset + MARGIN));

            //the menu header
            drawQueue
                    .addElement(new ListItem(
                            Image
                                    .createImage(ImagePaths.getMenuHeaderImage), TILE_X,
                            COVER_Y + menuYOffset));

            //the footer
            footerImage = Image.createImage(ImagePaths.backNewSongFooterImage);

            // On platform 2 the height is forced to 208 instead of the reported height, so the
            // footer sits at 208 minus the footer height.
            if (app.getDeviceTier() == TAGit.TIER_2) {
                canvasHeight2 = BOTTOM_Y;
                drawQueue.addElement(new ListItem(footerImage, 0,
                        canvasHeight2
                                - footerImage.getHeight()));
            } else {
                // Other platforms anchor the footer to the bottom of the reported canvas height.
                drawQueue.addElement(new ListItem(footerImage, 0,
                        canvasHeight2
                                - footerImage.getHeight()));
            }

            // create the buffer
            scrollBuffer = Image.createImage(bufferWidth, menuYOffset);

            //layout the items corrctly
            layoutItems(false);

            //set the list mode
            setMode(1);

            //start the scrolling task
            scrollTask = new ScrollTask(this, this);

            // The first tick comes after 500 ms, then one tick every 50 ms. Each tick moves the
            // text one pixel, which is 20 pixels per second.
            timer.scheduleAtFixedRate(scrollTask, 500, 50);

            // This is set only after every image and the timer task exist.
            loaded = true;

        }catch (Exception e) {
        }
    }

    /**
     * Frees some of the accumulated resources.
     *
     */
    public void hideNotify() {
        // Images are released while hidden. loaded is cleared below so the next show rebuilds
        // them.
        drawQueue.removeAllElements();

        footerImage = null;

        scrollBuffer = null;

        //stop the scrolling
        cancelScroll();
        
        // Clearing loaded makes showNotify, paint or keyPressed rebuild the draw queue and the
        // buffer.
        loaded = false;

        dirty = true;

        System.gc();
    }

    /**
     * Setup the ResultsCanvas instance.
     *
     */
    public synchronized void startCanvas() {
        // Resets the screen for a new song. setSongInfo must have been called first, because
        // buildMenu reads the song's links.
        try {

            selectedIndex = 0;

            altMode = false;

            // use the full screen
            setFullScreenMode(true);

            // reset buffer
            bufferGraphics = null;

            // A null task makes the next paint schedule a fresh scrolling task, unless the
            // alternate view is showing.
            scrollTask = null;

            dirty = true;

            //set the flag to relayout the screen
            needsLayout = true;

            // Setting firstShow makes buildMenu retry any tiles that failed to load last time.
            firstShow = true;

            //set up the menu tiles for input 
            buildMenu();

            // reset the menu count
            menuCount = selectedItems.size();

        } catch (Exception e) {
            Alert a =
                    new Alert(
                            "Error",
                            "Couldn't start the tagResultsCanvas: " + e.toString() + ": " + e.getMessage(),
                            null, AlertType.ERROR);
            a.setTimeout(Alert.FOREVER);
            // The alert returns to this canvas when dismissed.
            Display.getDisplay(app).setCurrent(a, this);
        }
    }

    /**
     * Stops the scrolling text, ignoring any errors.
     *
     */
    public synchronized void stopScrollSafely() {
        // Failures are only printed, so a scrolling problem never stops a screen change.
        try {
            // cancel the scrolling
            cancelScroll();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Handles key presses: moves the selection, opens the selected item and
     * switches to the previous or next screen.
     * 
     * @param keycode	a keycode
     */
    protected void keyPressed(int keycode) {

        //load the images first if showNotify has not loaded them yet
        if (!loaded) {
            loadImages();
        }

        // The selected tile is read before UP or DOWN changes the index, so FIRE acts on the tile
        // highlighted when the key was pressed.
        selectedTile = (ListItem) (selectedItems.elementAt(selectedIndex));

        // Game actions are handled first. The raw keycode is then checked again below for the soft
        // keys.
        switch (getGameAction(keycode)) {

        // The selection wraps around. For example, with 3 tiles, UP from index 0 goes to 2.
        case UP: {
            //move the selection up, wrapping around
            if (menuCount > 0) {
                if (selectedIndex == 0)
                    selectedIndex = (menuCount - 1);
                else
                    selectedIndex--;
            }
            break;
        }
        // For example, with 3 tiles, DOWN from index 2 gives (2+1) % 3 = 0.
        case DOWN: {
            //move the selection down, wrapping around
            if (menuCount > 0)
                selectedIndex = ((selectedIndex + 1) % menuCount);
            break;

        }

        // FIRE dispatches on the tile's label, using the strings set in buildMenu.
        case FIRE: {
            //Garbage collect for memory constraints
            System.gc();

            //this is label of the item we selected
            if (selectedTile.getLabel().compareTo("Sms") == 0) {
                try {

                    //stop the scrolling text 
                    stopScrollSafely();

                    //push this canvas the the screen stack 
                    app.history.push(this);

                    // create the share id screen 
                    if (smsScreen == null) {
                        // One SMS screen is reused across songs. setSong below updates it each
                        // time.
                        smsScreen = new SmsScreen(app);
                    }

                    //make sure it the SMS screen has the correct song 
                    smsScreen.setTrackInfo(song);

                    // This canvas was pushed on the screen stack first, so the SMS screen can
                    // return here.
                    app.display.setCurrent(smsScreen);

                } catch (Exception e) {
                    Alert alert =
                            new Alert(
                                    "Error",
                                    "An error occurred while trying to initialize the SMS canvas: " + e.toString() + " : " + e.getMessage(),
                                    null, AlertType.ERROR);

                    alert.setTimeout(Alert.FOREVER);

                    app.display.setCurrent(alert, this);

                }
                // This break keeps the SMS choice from also running the URL request below.
                break;
            } else if (selectedTile.getLabel().compareTo("Ringtone") == 0) {
                // The URL is only stored here and is opened after the if chain.
                pendingUrl = song.getRinger();
            } else if (selectedTile.getLabel().compareTo("Wallpaper") == 0) {
                pendingUrl = song.getWallpaper();
            } else if (selectedTile.getLabel().compareTo("Recommended") == 0) {
                pendingUrl = song.getRecommendation();
            }

            // Scrolling is stopped before leaving the app, so the timer does not repaint in the
            // background.
            try {

                //call cancelScroll to be safe
                stopScrollSafely();

                //open the url
                app.platformRequest(pendingUrl);

                //close the application on this platform
                if (app.getDeviceTier() == TAGit.TIER_5)
                    TAGit.exitApp();

            } catch (Exception e) {
                // Request failures are only printed, and the screen stays on this canvas.
                e.printStackTrace();
            }

            break;
        }
        }

        //soft keys to switch screens, by platform
        if (app.getDeviceTier() == TAGit.TIER_3) {
            // Soft key codes differ by platform. Platform 3 uses 22 and 21, in either sign, for
            // next and back.
            switch (keycode) {
            //next screen
            case -22:
            case 22: {

                continueToNext();

                break;
            }
            //previous screen
            case -21:
            case 21: {

                goBack();
                break;
            }
            default:
            }
        } else if (app.getDeviceTier() == TAGit.TIER_2) {

            // Platforms 2, 4 and 5 use 7 for next and 6 for back, in either sign.
            switch (keycode) {
            //next screen
            case -7:
            case 7: {

                continueToNext();

                break;
            }
            //previous screen
            case -6:
            case 6: {

                goBack();
                break;
            }
            default:
            }
        } else if (app.getDeviceTier() == TAGit.TIER_4) {

            switch (keycode) {
            //next screen
            case -7:
            case 7: {

                continueToNext();

                break;
            }
            //previous screen
            case -6:
            case 6: {

                goBack();
                break;
            }
            default:
            }
        } else if (app.getDeviceTier() == TAGit.TIER_5) {

            switch (keycode) {
            //next screen
            case -7:
            case 7: {

                continueToNext();

                break;
            }
            //previous screen
            case -6:
            case 6: {

                goBack();
                break;
            }
            default:
            }
        }

        //repaint the screen
        repaint();

    }

    /**
     * Stops the current canvas and returns to the last object on the screen stack
     *
     */
    public void goBack() {
        // The alternate view is set before leaving, so the menu tiles are not drawn if this canvas
        // is shown again.
        try {
            //stop the scrolling text 
            stopScrollSafely();

            //switch to the alternate view
            showAltView();

            //pop the narest object
            app.display.setCurrent(app.history.pop());

        } catch (Exception e) {

            e.printStackTrace();

        }
    }

    /**
     * Takes us to the next component to operate on the recorded audio data
     *
     */
    public void continueToNext() {
        // The same exit steps as goBack, but this moves forward to the next screen.
        try {
            //stop the scrolling text 
            stopScrollSafely();

            //show alternate screen on exit
            showAltView();

            //ensure we're displaying the latest info
            if (session.isChanged()) {

                session.loadEntries();

                session.setChanged(false);

            }

            // The next screen is cleaned and restarted before it is shown, so it starts from its
            // initial state.
            if (nextScreen != null) {
                //clear any resources it may have accumulated
                nextScreen.cleanup();

                //restart it
                nextScreen.restart();
            }
            app.display.setCurrent(nextScreen);

        } catch (Exception e) {

            e.printStackTrace();

        }
    }

    /**
     * Sets the TrackInfo object this tagResultsCanvas instance will manage.
     * @param t The TrackInfo object.
     */
    public void setSongInfo(TrackInfo t) {
        // needsLayout makes the next drawArtistAndTrack remeasure the new names and reset the
        // scroll positions.
        song = t;
        // set the layout flag
        needsLayout = true;
    }

    /**
     * Sets the screen shown after this one.
     * 
     */
    public void setNextScreen(RecordCanvas s) {
        nextScreen = s;
    }

    /**
     * Cancels any scrolling text on the menu
     *
     */
    public void cancelScroll() {
        // The task is cancelled and dropped, so paint's null check can schedule a new one later.
        if (scrollTask != null) {
            scrollTask.cancel();
            scrollTask = null;
        }
    }

    /**
     * Shows the alternate view
     *
     */
    public void showAltView() {
        // Slot 1 holds the cover art; see loadImages. altMode stops paint from drawing tiles and
        // from restarting the scroll task.
        drawQueue.setElementAt(altTile, 1);
        altMode = true;
        dirty = true;
    }

    /**
     * Draws the artist and track bar using the ScrollBuffer to make the artists name and track name scroll.
     *
     */
    public void drawArtistAndTrack() {
        // Draws both text rows into the off-screen buffer. The buffer is menuYOffset pixels tall:
        // the top half holds the artist and the bottom half the track.
        if (bufferGraphics == null) {
            // get the graphics context for the buffer            	
            bufferGraphics = scrollBuffer.getGraphics();
        }
        // The text is measured and drawn in the large font.
        bufferGraphics.setFont(font);

        // background
        bufferGraphics.setColor(255, 255, 255);
        // The buffer is cleared every call, so the previous scroll position leaves no trace.
        bufferGraphics.fillRect(0, 0, bufferWidth, menuYOffset);

        // foreground
        bufferGraphics.setColor(0, 0, 0);

        // if the drawing needs to be completely redone, prepare the buffer
        if (needsLayout) {
            // get the width and height of the buffer
            int height = scrollBuffer.getHeight();
            // Scroll limits are measured only after setSongInfo or a reload, not on every frame.
            int width = scrollBuffer.getWidth();

            // get the height of the static text font
            fontHeight = Font.getFont(Font.FONT_STATIC_TEXT).getHeight();

            //////////////////////////
            // set up the artist
            ///////////

            // get the artist name
            artistText = song.getArtist();

            // get the width of the artist name
            artistTextWidth = (artistText == null) ? 0 : font.stringWidth(artistText);

            // get the width of the label
            artistLabelWidth = font.stringWidth(ARTIST_LABEL);

            // if the maximum is less than 0 scrolling is necessary
            // subtract the label and name width from the total width of the canvas                
            artistScrollMax = width - MARGIN - artistLabelWidth - artistTextWidth;

            // start the text scrolling if it will run off the screen, then set the
            // maximum scroll value to be the negative value of the max - the dimensions
            // of the text.
            if (artistScrollMax < 0) {
                // The limit is the overflow in pixels. For example, width 176 with a 4 margin, a
                // 50 label and 150 of text gives 176-4-50-150 = -28, so the text scrolls 28
                // pixels.
                artistScrollMax = -artistScrollMax;
                artistScrolling = true;
            }
            // set the scroll back to 0
            else {
                // Text that fits never scrolls, and its position stays at zero.
                artistScrollMax = 0;
                artistScrolling = false;
            }

            //////////////////////////
            // set up the track name
            ///////////
            // get the track name
            trackText = song.getTitle();

            // get the width of the track name
            trackTextWidth = (trackText == null) ? 0 : font.stringWidth(trackText);

            // get the width of the label
            trackLabelWidth = font.stringWidth(TRACK_LABEL);

            // if the maximum is less than 0 scrolling is necessary
            // subtract the label and name width from the total width of the canvas                
            trackScrollMax = width - MARGIN - trackLabelWidth - trackTextWidth;

            // start the text scrolling if it will run off the screen, then set the
            // maximum scroll value to be the negative value of the max - the dimensions
            // of the text.
            if (trackScrollMax < 0) {
                // The track row uses the same rule as the artist row.
                trackScrollMax = -trackScrollMax;
                trackScrolling = true;
            }
            // set the scroll back to 0
            else {
                trackScrollMax = 0;
                trackScrolling = false;
            }

            // no longer need a relayout 
            needsLayout = false;

            // reset the scroll position to the starting position
            artistScrollPos = -20;
            // Starting at -20 holds the text still for 20 ticks, which is about one second at 50
            // ms, because negative positions are clamped to 0 below.
            trackScrollPos = -20;
        }

        // make sure everthing starts in at least the right place with...
        try {
            // the artist scroll position
            int artistScroll = artistScrollPos;

            // the track scroll position
            int trackScroll = trackScrollPos;

            // Negative positions are clamped to 0. This is the pause at the start of each scroll
            // cycle.
            if (artistScroll < 0)
                artistScroll = 0;

            if (trackScroll < 0)
                trackScroll = 0;

            // This is the height of half the buffer. With menuYOffset 45 it is 22, and each row is
            // centred at 11 minus half the font height.
            int height = menuYOffset / 2;
            // draw the artist label without a clip
            bufferGraphics.drawString(ARTIST_LABEL, MARGIN, (height / 2)
                    - (fontHeight / 2), Graphics.TOP | Graphics.LEFT);

            // set the clip to just before the next spot
            bufferGraphics.setClip(MARGIN + artistLabelWidth, (height / 2)
                    - (fontHeight / 2), bufferWidth
                    - (MARGIN + artistLabelWidth),
                    height);

            // draw the artist text with a clip and scroll
            if (artistText != null)
                synchronized (this) {
                    // The clip keeps the scrolled text from drawing over its label.
                    bufferGraphics
                            .drawString(
                                    artistText,
                                    MARGIN + artistLabelWidth
                                            - artistScroll,
                                    (height / 2)
                                            - (fontHeight / 2),
                                    Graphics.TOP | Graphics.LEFT);
                }

            // reset the clip to the entire draw buffer
            bufferGraphics.setClip(0, 0, bufferWidth, menuYOffset);

            // draw the track label without a clip
            bufferGraphics.drawString(TRACK_LABEL, MARGIN,
                    ((height / 2)
                            - (fontHeight / 2)) + height,
                    Graphics.TOP | Graphics.LEFT);

            // if there is a track name
            if (trackText != null) {
                // set the clip to just before the next spot
                bufferGraphics
                        .setClip(
                                MARGIN + trackLabelWidth,
                                (((height / 2)
                                        - (fontHeight / 2)) + height),
                                bufferWidth - (MARGIN + trackLabelWidth),
                                menuYOffset);

                // draw the track text with a clip and scroll
                bufferGraphics
                        .drawString(
                                trackText,
                                MARGIN + trackLabelWidth
                                        - trackScroll,
                                (((height / 2)
                                        - (fontHeight / 2)) + height),
                                Graphics.TOP | Graphics.LEFT);

                // reset the clip to the entire draw buffer
                bufferGraphics.setClip(0, 0, bufferWidth, menuYOffset);

            }

            //cancel the scrolling task if it wasn't necessary
            if (!artistScrolling && !trackScrolling && scrollTask != null)
                synchronized (scrollTask) {
                    // The timer stops once neither row needs to scroll, as when both names fit or
                    // the artist's single pass has ended with the track not scrolling.
                    scrollTask.cancel();
                    scrollTask = null;
                }

        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Handles all of the rendering for the TAGit Canvas
     * @param g	Instance of javax.microedition.lcdui.Graphics provided by JVM
     */
    public void paint(Graphics g) {
        // Drawing needs the loaded images and buffer. If loading fails again, nothing is drawn.
        if (!loaded)
            loadImages();
        if (!loaded)
            return;
        // start scrolling the text
        if (scrollTask == null && !altMode) {
            // The scrolling timer restarts whenever no task is running and the menu view is
            // showing, such as after cancelScroll or a return to this screen.
            scrollTask = new ScrollTask(this, this);

            timer.scheduleAtFixedRate(scrollTask, 500, 50);
        }

        //set the font to default 
        g.setFont(font);

        //set the background color on the canvas 
        g.setColor(255, 255, 255);

        //draw the background
        g.fillRect(0, 0, getWidth(), getHeight());

        // get the graphics context for the buffer            	
        bufferGraphics = scrollBuffer.getGraphics();

        // draw the background
        bufferGraphics.setColor(255, 255, 255);
        // This buffer clear is repeated by drawArtistAndTrack, which clears it again before
        // drawing the text.
        bufferGraphics.fillRect(0, 0, scrollBuffer.getWidth(), scrollBuffer
                .getHeight());

        // reset the offset
        iconOffset = 0;

        //first pass through the draw queue
        enumeration = drawQueue.elements();

        // The draw queue is painted in insertion order: header, cover art or its replacement, menu
        // header, footer.
        while (enumeration.hasMoreElements()) {

            // paint all images that are in the draw queue
            paintTile = (ListItem) enumeration.nextElement();

            if (paintTile != null) {
                // get the image
                Image i = paintTile
                        .getImage();

                if (i != null) {
                    // draw the unselected sprite at the offset position.
                    g
                            .drawImage(
                                    i,
                                    (paintTile)
                                            .getPosition(),
                                    (paintTile)
                                            .getLength(),
                                    Graphics.TOP | Graphics.LEFT);
                }

            }

        }

        //draw the menu tiles unless showing the alternate view
        if (!altMode) {
            // This pass paints the tiles without highlight in the main view only. The later pass
            // below paints them again in either view.
            enumeration = selectedItems.elements();
            while (enumeration.hasMoreElements()) {

                // paint all menu tiles without their selection
                paintTile = (ListItem) enumeration.nextElement();

                if (paintTile != null) {
                    // get the image
                    Image image = paintTile
                            .getImage();

                    if (image != null) {
                        // draw the unselected sprite at the offset position.
                        g
                                .drawImage(
                                        image,
                                        (paintTile)
                                                .getPosition(),
                                        (paintTile)
                                                .getLength(),
                                        Graphics.TOP | Graphics.LEFT);
                    }

                    // This counter is reset to 0 after the text bar is drawn, before the selection
                    // pass uses it.
                    drawIndex++;
                }
            }

        }

        // the screen is up to date
        dirty = false;

        // draw the artist and track
        drawArtistAndTrack();

        //add the 2nd row of text used for artist and track to the top
        g.drawImage(scrollBuffer, ((canvasWidth2 / 2)
                - (bufferWidth / 2)), BAR_Y,
                Graphics.TOP | Graphics.LEFT);

        //reset the draw index
        drawIndex = 0;

        //section to draw the selected item
        enumeration = selectedItems.elements();

        //draw the menu tiles and the selected tile
        while (enumeration.hasMoreElements()) {

            // paint all menu tiles
            paintTile = (ListItem) enumeration.nextElement();

            // This second pass draws every tile, in either view, then puts the highlight image
            // over the selected one.
            if (paintTile != null) {
                //get the image
                Image i = paintTile
                        .getImage();

                if (i != null) {
                    // draw the unselected sprite at the offset position.
                    g
                            .drawImage(
                                    i,
                                    (paintTile)
                                            .getPosition(),
                                    (paintTile)
                                            .getLength(),
                                    Graphics.TOP | Graphics.LEFT);
                }
            }

            // if it is currently selected draw with the offset
            if (drawIndex == selectedIndex) {
                // get the currently selected queue item
                focusTile = (ListItem) (selectedItems
                        .elementAt(selectedIndex));

                // The highlight image is drawn at the tile's position, shifted by iconOffset,
                // which is always 0 here.
                if (focusTile != null) {
                    Image i = focusTile
                            .getSelectedImage();

                    if (i != null) {
                        g
                                .drawImage(
                                        i,
                                        ((focusTile)
                                                .getPosition() + iconOffset),
                                        (focusTile)
                                                .getLength(),
                                        Graphics.TOP | Graphics.LEFT);
                    }
                }
            }

            // drawIndex counts every element, so it stays aligned with selectedIndex even when an
            // element is null.
            drawIndex++;

        }

        //cleanup
        paintTile = null;
        // References are dropped between frames so the tile objects are not held by these fields.
        enumeration = null;

        // This needs at least one menu item. An empty menu throws here.
        focusTile = (ListItem) (selectedItems
                .elementAt(selectedIndex));

        //set the canvas to draw stuff in yellow
        g.setColor(255, 255, 0);

    }

    //The task run by the scrolling timer.
    static class ScrollTask extends TimerTask {
        // unused flags
        private boolean flagA;

        /**
         * These flags are set only in the constructor and are not read by the task.
         */
        private boolean flagB;

        private ResultsCanvas canvas;

        /**
         * The scroll limits and flags are read through outer and the positions through canvas.
         * ResultsCanvas passes itself for both.
         */
        final private ResultsCanvas outer;

        public ScrollTask(ResultsCanvas outer, ResultsCanvas canvas) {
            this.outer = outer;
            flagA = false;
            flagB = false;
            this.canvas = canvas;
        }

        /* (non-Javadoc)
         * @see java.util.TimerTask#run()
         */
        public synchronized void run() {
            // if the artist is scrolling
            if (outer.artistScrolling) {
                // advance the scroll position pixel by pixel
                canvas.artistScrollPos++;

                // have we scrolled far enough for our maximum?
                if (canvas.artistScrollPos > outer.artistScrollMax) {
                    // reste the scroll position to start over
                    canvas.artistScrollPos = -20;

                    // only set this flag if the track is also scrolling
                    if (outer.trackScrolling) {
                        // stop the artist scrolling after one loop
                        outer.artistScrolling = false;
                        // The artist makes one full pass and then stops, leaving only the track
                        // scrolling. That single repaint draws the artist back at its start.
                        canvas.repaint();
                    } // end if - set flags to false just once
                } // end if - reset artistScollPos
            } // end if
            else {
                // reste the scroll position to start over
                canvas.artistScrollPos = -20;
            }

            // if the track is scrolling
            if (outer.trackScrolling) {

                // advance the scroll position pixel by pixel
                canvas.trackScrollPos++;

                // have we scrolled far enough for our maximum?
                if (canvas.trackScrollPos > outer.trackScrollMax) {
                    // reste the scroll position to start over
                    canvas.trackScrollPos = -20;
                } // end if - reset trackScrollPos
            } // end if
            else {
                // reste the scroll position to start over
                canvas.trackScrollPos = -20;
            }

            // repaint when either the artist is scrolling or the track is scrolling
            if (outer.artistScrolling || outer.trackScrolling) {
                // repaint the screen
                canvas.repaint();
            }
        }

    }

}
