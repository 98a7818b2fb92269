package tagit;

/**
*
* Contains static resources used by the TAGit classes.
*/
public class HelpText {

    /** Help topic title for identifying a song. */
    public static final String MENU_IDENTIFY = " IDing a Song";

    /** Help topic title for recommendations. */
    public static final String MENU_RECOMMEND = " Recommendations and More!";

    /** Help topic title for the subscription. */
    public static final String MENU_SUBSCRIPTION = " Subscription";

    /** Help topic title for the about text. */
    public static final String MENU_ABOUT = " About Music ID";

    /** Help text on identifying a song. */
    public static final String HELP_IDENTIFY = "Select ID Song! in the main menu to get started.  You will have a second or two before you hear the sound that will let you know that the phone is listening to the music.  Always try to get the phone as close to the music as possible.  The cleaner the sound source, the better chance of finding your song!";

    /** Help text on recommendations. */
    public static final String HELP_RECOMMEND = "Once a song is found if a ring tone or wallpaper is available, you will see a link for purchasing this content!  You will also see the RECOMMEND option if we can come up with something related that you might be interested in, such as another track by that artist.  Click on the links to be taken to the Mobilex store where you will get pricing and purchasing info for the ring tone or wallpaper";

    /** Help text on the subscription. */
    public static final String HELP_SUBSCRIPTION = "You can use Music ID as much as you want and only pay your one monthly subscription fee!  If you would like to cancel your subscription please visit the following website http://subscriptions.example, enter the appropriate information, and you should be unsubscribed from the service.";

    /** Error message shown when the device cannot communicate with the server. */
    public static final String ERROR_NETWORK = "  Network Failure";

    /** Menu label for the ID info. */
    public static final String MENU_INFO = "ID Info";

    /** Menu label for deleting an ID. */
    public static final String MENU_DELETE = "Delete ID";

    /** Menu label for a new ID. */
    public static final String MENU_NEW = "New ID!";

    /** Error message shown when no storage space is left on the phone. */
    public static final String ERROR_STORAGE = "There is no space available to store data on your phone.  Please clear some space and re-launch the application.";

    /**
     * These values are distinct bits, so they can be combined with | and tested with &.
     */
    public static final int NOT_SUBSCRIBED = 0x01;

    public static final int SUBSCRIBED = 0x02;

    public static final int FOUR = 0x04;

    /**
     * These are the same raw codes ResultsCanvas checks on platform 3 for back (21) and next (22).
     */
    public static final int KEY_LEFT_ALT = 21;

    public static final int KEY_RIGHT_ALT = 22;

    /**
     * The values 6 and 7 match the soft key codes ResultsCanvas checks on platforms 2, 4 and 5.
     * Several constants here share the same value, so a switch on them needs care to avoid
     * duplicate cases.
     */
    public static final int KEY_LEFT = 6;

    public static final int KEY_RIGHT = 7;

    public static final int KEY_UP = 6;

    public static final int KEY_DOWN = 7;

    public static final int KEY_FIRE = 6;

    public static final int KEY_SOFT_LEFT = 7;

    public static final int KEY_SOFT_RIGHT = 6;

    public static final int KEY_CLEAR = 7;
}
