/*
 * A form that takes a phone number and texts the current track's SMS line to it. The constructor
 * builds the logo, the number field, the Back and Send commands and the error screen. setTrack
 * must be called before Send is chosen. Send puts the previous ResultsCanvas back on the display,
 * then runs sendMessage on a new thread. sendMessage opens an sms connection to the entered number
 * on a fixed port and sends one text message, switching to the error screen if any step throws.
 */
package tagit;

import javax.microedition.io.Connector;
import javax.microedition.lcdui.Command;
import javax.microedition.lcdui.CommandListener;
import javax.microedition.lcdui.Displayable;
import javax.microedition.lcdui.Form;
import javax.microedition.lcdui.Image;
import javax.microedition.lcdui.TextField;
import javax.wireless.messaging.MessageConnection;
import javax.wireless.messaging.TextMessage;

public class SmsSendForm extends Form
implements CommandListener, Runnable {
    private TAGit app ;
    private Image logoImage;

    private Command backCommand;
    private Command sendCommand;    

    private RecordInfoCanvas errorScreen;

    /**
     * That is 151 characters; a longer message is cut to its first 151 characters before sending.
     */
    private static final int MAX_MESSAGE_LENGTH = 160 - 9;
    private static final String DEFAULT_PORT_SUFFIX = ":1234";

    private String messageText;
    private String pendingText;
    private String portSuffix;

    private TrackInfo track;
    private TextField numberField;


    public SmsSendForm ( TAGit midlet ) {

        super ( null );

        try {

            app = midlet;

            this.setCommandListener ( this );

            logoImage         = Image.createImage( ImagePaths.shareIdHeaderImage );

            // Holds up to 12 characters, with the phone-number input constraint.
            numberField = new TextField("Number", null, 12, TextField.PHONENUMBER);
            errorScreen           = midlet.getInfoCanvas ();
            initErrorScreen ();

            append(logoImage);
            append(numberField);
            portSuffix = DEFAULT_PORT_SUFFIX;

            backCommand     = new Command ( "Back", Command.BACK, 1 );
            sendCommand     = new Command ( "Send", Command.ITEM, 2 );

            this.addCommand( backCommand );
            this.addCommand( sendCommand );

        } 
        catch ( Exception exc ) {
            exc.printStackTrace ();
        }

    }

    public void commandAction ( Command command, Displayable displayable ) 
    {
        if ( command == backCommand ) {
            // The top of the history stack must be a ResultsCanvas, or the cast throws; this
            // branch does not catch that exception.
            Displayable dsp = app.history.pop ();
            ((ResultsCanvas) dsp).startCanvas();
            app.display.setCurrent ( dsp );
        } else if ( command == sendCommand ) {                            
            try {
                // The form returns to the previous screen, then sends on its own thread, so an
                // error screen shown by sendMessage comes after it.
                Displayable dsp = app.history.pop ();
                ((ResultsCanvas) dsp).startCanvas();
                app.display.setCurrent ( dsp );
                new Thread ( this ).start ();
            } 
            catch ( Exception exc ) {
                exc.printStackTrace ();
            }
        } 
    }    

    public void run () {
        sendMessage ();
    }

    public void sendMessage () {

        MessageConnection mc = null;

        try {
            // With no track set this throws and ends on the error screen; a null message falls
            // back to ImagePaths.ringtonesUrl.
            messageText = track.getSmsMessage();
            if (messageText == null)
                messageText = ImagePaths.ringtonesUrl;

            if ( messageText.length() > MAX_MESSAGE_LENGTH )
                messageText = messageText.substring( 0, MAX_MESSAGE_LENGTH );

            String addr = "sms://" + numberField.getString() + portSuffix;
            mc = (MessageConnection) Connector.open (addr);

            TextMessage txtMessage = 
                (TextMessage) mc.newMessage (MessageConnection.TEXT_MESSAGE);
            txtMessage.setAddress( addr );
            txtMessage.setPayloadText ( messageText );
            mc.send (txtMessage);
        } 
        catch (Exception exc) {
            exc.printStackTrace ();
            app.display.setCurrent ( errorScreen );
        } 
        finally {

            try {

                if ( mc != null ) {

                    mc.close ();
                    mc = null;

                }

            } 
            catch ( Exception exc ) {
                exc.printStackTrace ();
            }
        }

    }

    public void setTrack ( TrackInfo track ) {
        this.track = track;
    }

    /**
     * Runs once from the constructor, so the error screen's header and caption are set before any
     * send.
     */
    private void initErrorScreen () {

        errorScreen.setHeader( logoImage );
        errorScreen.setCaption ( "Could not Send the SMS" );

    }

}
