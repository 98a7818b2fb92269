package tagit;

import java.io.ByteArrayOutputStream;

import javax.microedition.media.Manager;
import javax.microedition.media.Player;
import javax.microedition.media.control.RecordControl;

/**
* The class used to record audio data from the device
* 
*/
public class Recorder implements Runnable {

    /** The raw audio data of the last recording. */
    private byte[] audioData;

    /** The length of the recording in milliseconds. */
    private static final int RECORD_MS = 10 * 1000;

    /** The locator of the capture device, with an optional encoding. */
    private String locator;

    /** The current recording state. */
    private int state;

    /** Our reference to the top level application object */
    private TAGit app;

    /** The thread that runs the recording operation. */
    private Thread thread = null;

    /** The time left in the recording event. */
    private int remainingMs;

    /** How many milliseconds to wait between polls. */
    private int sleepMs;

    /** The number of polling steps per recording. */
    private int pollMs;

    /** Our reference to the RecordCanvas */
    private RecordCanvas listener;

    /** Recorder state values. */
    public interface RecordState {
        /**
         * These constants are not referenced in this file. run uses the raw values 1 while
         * recording, 3 on failure and 2 when finished.
         */
        public final static int STATE_IDLE = 0;
        public final static int STATE_READY = 1;
        public final static int STATE_STARTING = 2;
        public final static int STATE_RECORDING = 3;
        public final static int STATE_STOPPING = 4;
        public final static int STATE_DONE = 5;
        public final static int STATE_FAILED = 6;
    }; // end interface RecordState

    /**
     * Creates a new Recorder object
     * @param app The TAGit object
     * @param listener The screen that loaded this recorder
     * @throws Exception
     */
    public Recorder(TAGit app, RecordCanvas listener) throws Exception {
        // Records RECORD_MS of audio on its own thread into memory. The bytes are then available
        // from getAudioData.
        this.app = app;
        this.listener = listener;

        // This is compared against the remaining time as the stop threshold, and the wait step is
        // RECORD_MS divided by it.
        pollMs = 100;
    }

    /**
     * Starts the recording process
     *
     */
    public void startRecording() {
        // run the recording on its own thread
        thread = new Thread(this);
        // Each call starts a new recording thread. The thread field is cleared when the recording
        // ends.
        thread.start();
    }

    /**
     * Sets the internal thread to null
     *
     */
    public void clearThread() {
        thread = null;
    }

    /**
     * Records audio for RECORD_MS milliseconds.
     */
    public void run() {
        // initialize baos object
        ByteArrayOutputStream baos = null;
        Player player = null;

        // The wait below needs this monitor, and wait releases it while sleeping.
        synchronized (this) {
            // wrapper for recorder activities
            try {
                // let the phone decide how to capture the audio
                locator = "capture://audio";

                // the name of the encoding to use
                String enc = app.getAppProperty("recEncoding");

                // if an encoding is set
                if (enc != null && !enc.equals("")) {
                    // add the encoding to the locator
                    locator += "?encoding=" + enc;
                }

                // create the player
                player = Manager.createPlayer(locator);

                // realize the player
                player.realize();

                // get the record control
                RecordControl rc = (RecordControl) player
                        .getControl("RecordControl");

                // create the stream
                baos = new ByteArrayOutputStream();

                // set the stream for the record control and start recording
                rc.setRecordStream(baos);

                // start recording
                rc.startRecord();

                // start the player
                player.start();

                // recording has started
                setState(1);

                // wait the recording time before stopping
                sleepMs = RECORD_MS / pollMs;
                // The wait step is 10000 / 100 = 100 ms.
                remainingMs = RECORD_MS;

                // wait in steps until the time is used up
                do {
                    // A notify on this object ends a step early, but the step is still subtracted.
                    // This shortens the recording.
                    wait(sleepMs);

                    // The loop exits once 100 ms or less remain. Starting from 10000, that is
                    // after 99 steps, which is about 9.9 seconds of waiting.
                    remainingMs -= sleepMs;
                } while (remainingMs > pollMs);

                // stop recording
                rc.commit();

                // close the player
                player.close();

                // get the audio data from the baos object
                audioData = baos.toByteArray();

            } // end try
            catch (Exception e) {
                // The error text goes to the calling screen. Any earlier audio data is left
                // unchanged.
                listener.showInfoScreen("Error while recording: "
                        + e.toString() + " : "
                        + e.getMessage());

                // recording failed
                setState(3);
            } // end catch
            finally {
                // The stream and the player are closed whether or not recording succeeded.
                try {
                    if (baos != null)
                        baos.close();
                    if (player != null)
                        player.close();

                    // clear the running reference to the thread
                    thread = null;

                    // loose the parameter set
                    baos = null;

                } catch (Exception e) {
                    // Close errors are only printed and do not change the state.
                    e.printStackTrace();
                }
            } // end finally

            // recording finished unless it failed
            if (getState() != 3)
                setState(2);
        }
    }

    /**
     * Returns the current state of this Recorder to inspector objects
     * @return The current recording state
     */
    public int getState() {
        // The value is read and written without synchronization.
        return state;
    }

    /**
     * Sets the current state of the recorder
     * @param state The new state of the state machine
     */
    public void setState(int state) {
        this.state = state;
    }

    /**
     * Returns the audio data that was recoded
     * @return audioData The raw audio data accessed later by the screen
     */
    public byte[] getAudioData() {
        return audioData;
    }

    /**
     * Sets the  audio data byte array to null
     *
     */
    public void clearAudio() {
        // Drops the recording so its memory can be reclaimed. getAudioData returns null after
        // this.
        audioData = null;
        System.gc();
    }

} // end class Recorder
