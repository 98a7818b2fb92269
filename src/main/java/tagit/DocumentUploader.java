/*
 * Sends a recorded audio clip to an identification server on a worker thread and turns the tagged
 * text reply into a TrackInfo. upload stores the clip, sets STEP_START and starts a thread whose
 * run calls sendDocument. sendDocument builds the query URL, adds any saved preload value and
 * posts the bytes through postDocument. readResponse then saves any preload-id header and hands
 * the body to parseResponse. Progress and failure are reported only through the shared state
 * field, which callers poll with getState, while the finished track is kept for getResult. A stage
 * that fails sets STEP_FAILED, and readResponse and parseResponse check it and return null.
 */
package tagit;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.io.OutputStream;

import javax.microedition.io.Connector;
import javax.microedition.io.HttpConnection;
import javax.microedition.rms.RecordStore;

/**
 * Uploads recorded audio data to the server and parses the track details
 * out of the server's response.
 */
public class DocumentUploader implements Runnable {

    /*** Public variables ***/
    public interface State {
        /**
         * Progress codes held in state. Within this class only STEP_START, STEP_RECEIVING,
         * STEP_DONE and STEP_FAILED are set, and STEP_FAILED is the value that makes readResponse
         * and parseResponse return null.
         */
        public final static int STEP_START          = 0;
        public final static int STEP_PREPARE        = 1;
        public final static int STEP_SENDING        = 2;
        public final static int STEP_SENT           = 3;
        public final static int STEP_RECEIVING      = 4;
        public final static int STEP_DONE           = 5;
        public final static int STEP_FAILED         = 6;
    }

    /*** Private constants ***/
    private static String        placeholderId        = "6666666666"; 
    /**
     * Chunk size in bytes used when copying the clip into the request body; a 1300-byte clip is
     * written as 512, 512 and 276 bytes.
     */
    private static final int     bufferSize           = 512;
    private static final boolean debug                = true;
    private static final boolean verbose              = true;
    private static final boolean cacheEnabled         = true;
    private static String        sampleResourcePath   = "/tagit/5second.amr";
    private static String        outputPath           = "/tagit/output.xml";

    /*** Private variables ***/
    private byte []            audioData;
    /**
     * The constructor replaces this default with the handset id, which is sent as the id query
     * parameter.
     */
    private String             recordId             = "69";
    private String             ownerIdentifier;
    /**
     * Set by parseResponse from the SUBSCRIPTION tag and kept across uploads; a later reply
     * without the tag leaves the earlier value here, though that reply's track is still marked not
     * subscribed.
     */
    private String             subscription         = null;
    /**
     * Written by the upload thread and read by the caller polling getState.
     */
    private int                state;
    private Logger             log;

    /*** Private instances ***/ 
    private Thread             pollThread;
    private TAGit              midlet;    
    /**
     * Stays at its previous value until run finishes sendDocument, then holds the new track, or
     * null if any stage failed.
     */
    private TrackInfo          trackInfo;

    /***
    * Class constructor
    ***/
    public DocumentUploader ( Logger log, TAGit midlet ) {
        this.log             = log;
        this.midlet          = midlet;
        ownerIdentifier      = midlet.getCarrierDeviceId();
        recordId             = midlet.getHandsetId();
    }

    /***
    * Begins the upload of the given audio data
    ***/
    public void upload ( byte[] audioData) {

        // Store the audio data for upload, and begin the upload.
        this.audioData = audioData;

        // A new thread is made for each upload; run reads the audioData field, so the clip stored
        // above is the one that gets sent.
        pollThread = new Thread(this);

        // Set before the thread starts, so a caller polling right after upload sees STEP_START
        // rather than a value left by the previous upload.
        setState( State.STEP_START );
        pollThread.start();

    }

    /**
     * Only drops the references; a thread already running keeps going, and if run has not yet
     * begun it finds audioData null and the post fails.
     */
    public void reset () {

        pollThread = null;
        audioData  = null;

    }

    /***
    * Runs the upload in a separate thread.
    ***/
    public void run () {

        // Only one thread at a time can run sendDocument on this object; the track it returns, or
        // null, is stored for getResult.
        synchronized ( this ) {
            trackInfo = sendDocument( audioData );
        }

    }

    /***
    * Returns the result of the upload.
    ***/
    public TrackInfo getResult () {
        // Returns the earlier result, or null, until the state shows STEP_DONE or STEP_FAILED, so
        // check getState first.
        return trackInfo;
    }

    /***
    * Builds the request URL and posts the given audio clip to the server.
    ***/
    public TrackInfo sendDocument ( byte[] audioData ) {

        String URL        = null;

        TrackInfo response = null;

        String readPreload;

        // The query carries the handset id as id, the carrier device id as ownerIdentifier, and a
        // fixed ph value; the values are appended as they are.
        URL = ImagePaths.shazamIdUrl + "?id=" + recordId + "&ownerIdentifier=" + ownerIdentifier + "&ph=3334445555";

        // If we have a pre-load data, send it as well
        readPreload = readPreload();
        // When nothing is stored, readPreload returns the empty literal and this skips the
        // parameter; a stored value is appended as the preload parameter.
        if ( readPreload != "" ) {
            URL += "&preload=" + readPreload;
        }

        // The state moves straight from STEP_START to STEP_RECEIVING before the post begins; the
        // intermediate codes are not used here.
        setState( State.STEP_RECEIVING );

        // Now post the data
        response = postDocument( URL, audioData );

        // STEP_DONE is set after postDocument returns, unless the post or the read failed.
        if ( getState() != State.STEP_FAILED ) {
            setState( State.STEP_DONE );
        }

        return response;

    }

    /***
    * Sets the current state
    ***/
    public void setState ( int state ) {
        this.state = state;
    }

    /***
    * Get the current state
    ***/
    public int getState () {
        return state;
    }

    /***
    * Sends the given data to the server as a post request.
    ***/
    public TrackInfo postDocument ( String URL, byte []data ) {

        HttpConnection connection = null;
        byte []buf          = new byte[bufferSize];
        int rc              = bufferSize;
        OutputStream out    = null;
        InputStream inStream= null;
            
        try {

            inStream = new ByteArrayInputStream(data);
            // The connection stays open after this method; readResponse reads its header and body
            // and closes it, so it must receive this same connection.
            connection = (HttpConnection) Connector.open( URL );
            connection.setRequestMethod( HttpConnection.POST );
            connection.setRequestProperty("Content-type", "application/octet-stream");
            out = connection.openOutputStream();
            rc = 0;
            // Reads from the in-memory clip until it reports -1, writing each chunk at the length
            // actually read.
            while ((rc = inStream.read(buf)) != -1) {
                out.write(buf, 0, rc);
            } 
        } catch (Exception exc) {
            log.error( "in postDocument: " + exc.toString() + " : " + exc.getMessage() );
            // The state is marked failed, but readResponse below still runs; it then returns null
            // because it sees STEP_FAILED after its own attempt.
            setState( State.STEP_FAILED );
        } finally {
            try {
                // The request body stream is closed before readResponse opens the reply stream.
                if ( out != null ) out.close();
                if ( inStream != null ) inStream.close();
                inStream        = null;
            } catch (Exception exc) {
            }
        }

        // Try to read the response
        return ( readResponse(connection) );

    }

    /***
    * Attempts to retrieve the pre-load string from the record store.
    ***/
    private String readPreload () {

        RecordStore rs = null;

        try {
            // Opening with createIfNecessary false throws when the store has never been written,
            // which lands in the catch and yields the empty string.
            rs = RecordStore.openRecordStore( "preload", false );
            // Only record 1 is read, while savePreload adds a new record on each call, so the
            // first saved id is the one sent back.
            byte[] data = rs.getRecord( 1 );            
            rs.closeRecordStore();
            //Storing the preload in pendingPreload
            String pendingPreload = "";
            for (int i = 0; i < data.length; i++)
                pendingPreload += (char) data[i];
            return pendingPreload;
        } catch (Exception exc) {
            try {
                if ( rs != null ) rs.closeRecordStore();
            } catch (Exception e) {
            }
        } finally {
            rs = null;
        }

        return "";

    }

    /***
    * Parses the response from the server.
    ***/
    public TrackInfo parseResponse(String response) {

        TrackInfo track = null;

        String albumText  = null;
        String artistText = null;
        String titleText  = null;
        String albumArtText  = null;
        String ringerText  = null;
        String wallpaperText  = null;
        String recommendedText  = null;
        String smsText  = null;

        String ALBUM_TAG     = "<ALBUM>";
        String ALBUM_TAG_    = "</ALBUM>";
        String ARTIST_TAG    = "<ARTIST>";
        String ARTIST_TAG_   = "</ARTIST>";
        String TITLE_TAG     = "<TRACK_TITLE>";
        String TITLE_TAG_    = "</TRACK_TITLE>";
        String ALBUM_ART_TAG = "<ALBUM_ART>";
        String ALBUM_ART_TAG_= "</ALBUM_ART>";
        String SUBSCRIPTION_TAG = "<SUBSCRIPTION>";
        String SUBSCRIPTION__TAG_ = "</SUBSCRIPTION>";

        String WALLPAPER_TAG = "<WALLPAPER>";
        String WALLPAPER_TAG_ = "</WALLPAPER>";

        String RINGER_TAG = "<RINGER>";
        String RINGER_TAG_ = "</RINGER>";

        String SMS_TAG = "<SMS_MESSAGE>";
        String SMS_TAG_ = "</SMS_MESSAGE>";

        String RECOMMEND_TAG = "<RECOMMEND>";
        String RECOMMEND_TAG_ = "</RECOMMEND>";

        int startIndex       = -1;
        int endIndex         = -1;


        try {
            // Each field is the text between the first opening and the first closing tag of its
            // name: for <ARTIST>Foo</ARTIST> at the start of the reply, indexOf gives 0 and 11,
            // and substring(0 + 8, 11) yields Foo.
            startIndex = response.indexOf(ALBUM_TAG);
            endIndex = response.indexOf(ALBUM_TAG_);
            // A missing opening or closing tag leaves the field null; a closing tag placed before
            // its opening tag makes substring throw, which fails the whole parse.
            if ( (startIndex != -1) && (endIndex != -1) ) {
                albumText = response.substring( (startIndex + ALBUM_TAG.length()),(endIndex) );
            }

            startIndex = response.indexOf(ARTIST_TAG);
            endIndex = response.indexOf(ARTIST_TAG_);
            if ( (startIndex != -1) && (endIndex != -1) ) {
                artistText = response.substring( (startIndex + ARTIST_TAG.length()),(endIndex) );
            }

            startIndex = response.indexOf(TITLE_TAG);
            endIndex = response.indexOf(TITLE_TAG_);
            if ( (startIndex != -1) && (endIndex != -1) ) {
                titleText = response.substring( (startIndex + TITLE_TAG.length()),(endIndex) );
            }

            // The track is built even when album, artist and title are all null, so the optional
            // tags below can still be set on it.
            track = new TrackInfo(albumText, artistText, titleText);                       

            startIndex = response.indexOf(ALBUM_ART_TAG);
            endIndex = response.indexOf(ALBUM_ART_TAG_);
            if ( (startIndex != -1) && (endIndex != -1) ) {
                albumArtText = response.substring( (startIndex + ALBUM_ART_TAG.length()),(endIndex) );
                // Unlike the four tags below, literal null text here is kept as a string.
                track.setAlbumArt(albumArtText);
            }

            startIndex = response.indexOf(SUBSCRIPTION_TAG);
            endIndex = response.indexOf(SUBSCRIPTION__TAG_);
            if ( (startIndex != -1) && (endIndex != -1) ) {
                subscription = response.substring( (startIndex + SUBSCRIPTION_TAG.length()),(endIndex) );
                track.setSubscription(subscription);
                track.setPriority(HelpText.SUBSCRIBED);
            }
            else {
                // A missing or incomplete subscription tag always marks the track not subscribed.
                track.setPriority(HelpText.NOT_SUBSCRIBED);//No subscription was sent
            }

            startIndex = response.indexOf(WALLPAPER_TAG);
            endIndex = response.indexOf(WALLPAPER_TAG_);
            if ( (startIndex != -1) && (endIndex != -1) ) {
                wallpaperText = response.substring( (startIndex + WALLPAPER_TAG.length()),(endIndex) );
                // Literal null text from the server becomes a real null, so the getter reports the
                // item as absent.
                if ((wallpaperText.compareTo("null"))==0){
                    wallpaperText=null;
                }
                track.setWallpaper(wallpaperText);
            }

            startIndex = response.indexOf(RINGER_TAG);
            endIndex = response.indexOf(RINGER_TAG_);
            if ( (startIndex != -1) && (endIndex != -1) ) {
                ringerText = response.substring( (startIndex + RINGER_TAG.length()),(endIndex) );
                if ((ringerText.compareTo("null"))==0){
                    ringerText=null;
                }                
                track.setRinger(ringerText);
            }

            startIndex = response.indexOf(RECOMMEND_TAG);
            endIndex = response.indexOf(RECOMMEND_TAG_);
            if ( (startIndex != -1) && (endIndex != -1) ) {
                recommendedText = response.substring( (startIndex + RECOMMEND_TAG.length()),(endIndex) );               
                if ((recommendedText.compareTo("null"))==0){
                    recommendedText=null;
                }
                track.setRecommendation(recommendedText);
            }

            startIndex = response.indexOf(SMS_TAG);
            endIndex = response.indexOf(SMS_TAG_);
            if ( (startIndex != -1) && (endIndex != -1) ) {
                smsText = response.substring( (startIndex + SMS_TAG.length()),(endIndex) );       
                if ((smsText.compareTo("null"))==0){
                    smsText=null;
                }
                track.setSmsMessage(smsText);
            }

            // Marks success; the catch below overwrites it with STEP_FAILED, and the check that
            // follows then returns null.
            setState( State.STEP_DONE );
        }
        catch (Exception e) {
            log.error( "in parseResponse: " + e.toString() + " : " + e.getMessage() );
            setState(State.STEP_FAILED);
        }

        //-------------
        if (getState() == State.STEP_FAILED) { return (null); }

        //-------------

        return track;

    }

    /**
     * Closes the connection passed from postDocument; a null connection throws on the header read
     * and ends as STEP_FAILED with a null result.
     */
    public TrackInfo readResponse(HttpConnection connection) {

        String           response        = "";
        InputStream      responseStream  = null;
        String PRELOAD_ID                = "preload-id";
        String preloadId                 = null;
        byte[] buf                       = new byte[1024];
        int n                            = 0;

        try {

            preloadId = connection.getHeaderField(PRELOAD_ID);

            /***
            *  If the response carries a preload ID, we try to save it.
            *  If this fails, the midlet is told and the request fails.
            ***/
            if (preloadId != null) {
                // A failed save shows the midlet's error and returns before the body is read; the
                // finally block still closes the connection.
                boolean ok = savePreload( preloadId );
                if (! ok) {
                    midlet.showError();
                    setState( State.STEP_FAILED );
                    return (null);
                }
            }

            responseStream = connection.openInputStream();
            // On TIER_4 devices the body is read one byte at a time only while available reports
            // waiting bytes, and each byte is cast to a char.
            if (midlet.getDeviceTier() == TAGit.TIER_4) {
                while ( responseStream.available() > 0 ) {
                    char character = (char) responseStream.read();
                    response += character;
                }
            } 
            else {
                // The whole body is decoded at once, so no character is split between chunks.
                ByteArrayOutputStream body = new ByteArrayOutputStream();
                while ((n = responseStream.read(buf)) != -1) {
                    body.write(buf,0,n);
                }
                // Decoded with the platform default encoding.
                response = new String(body.toByteArray());
            }

        } 
        catch (Exception exc) {
            log.error( "in readResponse: " + exc.toString() + " : " + exc.getMessage() );
            setState( State.STEP_FAILED );
        } finally {
            try {
                if ( responseStream != null ) responseStream.close();
                if ( connection != null ) connection.close();
                responseStream  = null;
                connection      = null;
            } catch (Exception exc) {
            }
        }

        //-------------
        if (getState() == State.STEP_FAILED) { return (null); }

        //-------------

        return parseResponse(response);

    }

    /**
     * Creates the preload store if needed and adds the id as a new record in the default encoding;
     * returns false if any step throws, after trying to close the store.
     */
    private boolean savePreload ( String value ) {

        RecordStore rs = null;
        byte []bytes;

        try {
            rs = RecordStore.openRecordStore("preload", true );
            bytes = value.getBytes();
            rs.addRecord( bytes,0,bytes.length);
            rs.closeRecordStore();
            return true;
        } catch (Exception exc) {
            try {
                if ( rs != null ) rs.closeRecordStore();
            } catch (Exception e) {
            }
        } finally {
            rs = null;
        }

        return false;

    }

}
