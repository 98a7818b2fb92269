package tagit;

/**
 * Various vanity image paths.
 */
public class ImagePaths {

    /** URL of the ring tones & graphics site. */
    public static final String ringtonesUrl =
        "http://wap.ringtones.example/fuel/enduser/endUserWMLRingtonesAndGraphicsHome?dc=247";

    /** URL of the OAC site. */
    public static final String cingularOacUrl =
        "http://oac.billing.example/";

    /** URL of the song ID web server. */
    public static final String shazamIdUrl = "http://id.service.example/servlet/ShazamId";

    /** Splash screen. */
    public static final String splashImage = "/tagit/MusicIDSplash_1.gif";

    /** Main menu background. */
    public static final String mainMenuImage = "/tagit/MUSICID_MAINMENU_1.gif";

    /** Main TAGit header. */
    public static final String mainHeaderImage = "/tagit/MUSICID_header_01.gif";

    /** Identify Songs Button. */
    public static final String idSongSelectedImage =
        "/tagit/IDSONG_selected_04.gif";

    /** Manage IDs Button. */
    public static final String manageIdsImage = "/tagit/manageIDs_04.gif";

    /** Help me out image. */
    public static final String helpMeOutImage = "/tagit/HelpMeOut_07.gif";

    /** Exit image. */
    public static final String exitImage = "/tagit/Exit_08.gif";

    /** SoundFound header image. */
    public static final String soundFoundHeaderImage =
        "/tagit/SoundFound_header_01.gif";

    /** No ID match image. */
    public static final String noMatchImage = "/tagit/SorryNoMatch_1.gif";

    /** Subscribe image. */
    public static final String subscribeImage = "/tagit/MusicID_subscribe.gif";

    /** Song found image. */
    public static final String songFoundImage = "/tagit/SongFinder_SongFound2_7.gif";

    /** Listening image. */
    public static final String listeningImage = "/tagit/ListeningGOOD_1.gif";

    /** Sound wave image. */
    public static final String soundwaveImage = "/tagit/soundwave1_07.gif";

    /** Analyzing image. */
    public static final String analyzingImage = "/tagit/AnalyzingGOOD_1.gif";

    /** Back/select footer. */
    public static final String backSelectFooterImage =
        "/tagit/BackSelect_footer_03.gif";

    /** Back/options footer. */
    public static final String backOptionsFooterImage =
        "/tagit/BackOptions_footer_03.gif";

    /** Back/new song footer. */
    public static final String backNewSongFooterImage =
        "/tagit/BackNewsong_footer_14.gif";

    /** Share ID lower bar. */
    public static final String shareIdLowerBarImage =
            "/tagit/ShareID_lowerBar_07.gif";

    /** Back only footer. */
    public static final String backOnlyImage = "/tagit/BackOnly_lower_12.gif";

    /** Back ok footer. */
    public static final String backOkFooterImage = "/tagit/BackOk_footer.gif";


    /** Analyze image. */
    public static final String analyzeImage = "/tagit/Analyz1_07.gif";

    /** Manage Songs header image. */
    public static final String manageSongsHeaderImage = "/tagit/ManageSongs_header_01.gif";

    /** Alternative SoundFound header image. */
    public static final String soundFoundHeaderAltImage = "/tagit/SoundFound_header_01.gif";

    /** Help me out header image. */
    public static final String helpMeOutHeaderImage = "/tagit/HelpMeOut_Header_01.gif";

    /** GET menu header image. */
    public static final String getMenuHeaderImage = "/tagit/GET_menuHeader_06.gif";

    /** Share ID item. */
    public static final String shareId11Image = "/tagit/ShareID_11.gif";

    /** Recommend item. */
    public static final String recommendOpenImage = "/tagit/recommendt_open_062.gif";

    /** Selected ringtone item. */
    public static final String ringtoneSelectImage = "/tagit/Ringtone_select_11.gif";

    /** Menu options item 13. */
    public static final String menuOptions13Image = "/tagit/MenuOptions_13.gif";

    /** Menu options item 14. */
    public static final String menuOptions14Image = "/tagit/MenuOptions_14.gif";

    /** Menu options item 11. */
    public static final String menuOptions11Image = "/tagit/MenuOptions_11.gif";

    /** Selected wallpaper item. */
    public static final String wallpaperSelectImage = "/tagit/wallpaper_select_13.gif";

    /** Selected artist info item. */
    public static final String artistInfoSelectImage = "/tagit/ArtistInfo_select_14.gif";

    /** Share ID header image. */
    public static final String shareIdHeaderImage = "/tagit/SHAREID_header_01.gif";

    /** No cover art image. */
    public static final String noCoverArtImage = "/tagit/NoCoverArtPicture_04.gif";

    /** Sharing jacks image. */
    public static final String sharingJacksImage = "/tagit/SharingJacks_07.gif";

    /** Highlighted share ID item. */
    public static final String shareIdHighlightedImage = "/tagit/ShareID_Highlighted_11.gif";

    /** Alternative recommend item. */
    public static final String recommendOpen2Image = "/tagit/recommendt_ope2n_062.gif";

}
