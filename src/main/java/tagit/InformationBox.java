/*
 * Shows a help screen made of a header image above a text item that callers replace through
 * setText. Its Back command returns the application to the main menu.
 */
package tagit;

import javax.microedition.lcdui.Alert;
import javax.microedition.lcdui.AlertType;
import javax.microedition.lcdui.Command;
import javax.microedition.lcdui.CommandListener;
import javax.microedition.lcdui.Displayable;
import javax.microedition.lcdui.Form;
import javax.microedition.lcdui.Image;

public class InformationBox extends Form implements CommandListener {
    
    private Image image;
    private TAGit app;
    private Command backCommand;
    private String text;
    /**
     * The header image is appended first, at index 0, so the text item sits at index 1.
     */
    private final static int TEXT_INDEX = 1;
    private boolean closed = false;

    public InformationBox(TAGit newApp) {
        super("");
        app = newApp;
        try {
            image = Image.createImage(ImagePaths.helpMeOutHeaderImage);
        } catch (Exception ex) {
            Alert alert =
                new Alert("Error",
                          "Error initializing InformationBox: " + ex.toString() +
                          " : " + ex.getMessage(), null, AlertType.ERROR);
            alert.setTimeout(Alert.FOREVER);
            app.display.setCurrent(alert, this);
        }
        // Appending the image before the text is what keeps TEXT_INDEX pointing at the text item.
        this.append(image);
        this.setCommandListener(this);
        text = "";
        this.append(text);
        backCommand = new Command("Back", Command.BACK, 0);
        this.addCommand(backCommand);
    }

    public void commandAction(Command command, Displayable displayable) {
        if (command == backCommand) {
            app.display.setCurrent(app.mainMenu);
        }
    }

    /**
     * This deletes item 1 and appends the new string, so it relies on the form holding exactly the
     * image and one text item.
     */
    public void setText(String text) {
        this.delete(TEXT_INDEX);
        this.text = text;
        this.append(this.text);
    }
}
