/*
 * Holds one identified track: album, artist and title from the constructor, plus optional album
 * art, subscription, wallpaper, ringer, recommendation and SMS text that DocumentUploader's parser
 * fills in, and a priority it sets from the subscription tag. Each instance stamps its creation
 * moment as a month/day label and a millisecond timestamp. recordId and imageReference start at -1
 * until a caller assigns them.
 */
package tagit;

import java.util.Calendar;
import java.util.TimeZone;

/**
 * This class is used to encapsulate all the information
 * about a track.
 */
public class TrackInfo{
    private String album;
    private String artist;
    private String title;
    private int recordId;
    private String dateLabel;
    private long timestamp;
    private Calendar calendar;
    private String albumArt;
    private String subscription;
    private String wallpaper;
    private String ringer;
    private String recommendation;
    private int imageReference;
    private int priority;
    private String smsMessage;

    private static final String SEPARATOR = "/";
    private static final String TIME_ZONE_ID = "PST";
    private static final int STATUS_UNKNOWN = 0;
    private static final int STATUS_READY = 1;
    private static final int DEFAULT_LIMIT = 50;
    private static final int MAX_LIMIT = 50;

    public TrackInfo(String album, String artist, String title){
        this.title = title;
        this.album = album;
        this.artist = artist;
        // A record id and image reference of -1 mean "not yet stored".
        recordId = -1;
        imageReference = -1;

        // Uses the device's default time zone, so the label and the timestamp reflect local time
        // when the track was built.
        calendar = Calendar.getInstance(TimeZone.getDefault());
        // MONTH is zero-based, hence the +1: month index 2 and day 7 give the label 3/7, with no
        // leading zeros.
        dateLabel = new StringBuffer().append(String.valueOf(calendar.get(Calendar.MONTH) + 1)).
            append(SEPARATOR).append(String.valueOf(calendar.get(Calendar.DAY_OF_MONTH))).toString();

        // Milliseconds since the epoch for the same calendar instant as the label.
        timestamp = calendar.getTime().getTime();
    }

    public String getAlbum(){
        return album;
    }

    public String getArtist(){
        return artist;
    }

    public String getTitle(){
        return title;
    }

    public int getRecordId(){
        return recordId;
    }

    public String getDateLabel(){
        return dateLabel;
    }

    public void setDateLabel(String dl){
        dateLabel = dl;
    }

    public void setRecordId(int recordId_){
        // Replaces the -1 set by the constructor.
        recordId = recordId_;
    }

    public long getTimestamp(){
        return timestamp;
    }   
    public void setAlbumArt(String art){
        albumArt = art;
    }
    public String getAlbumArt(){
        return albumArt;
    }
    public void setWallpaper(String wp){
        wallpaper = wp;
    }
    public String getWallpaper(){
        return wallpaper;
    }
    public void setRinger(String ry){
        ringer = ry;
    }
    public String getRinger(){
        return ringer;
    }
    public void setRecommendation(String wp){
        recommendation = wp;
    }
    public String getRecommendation(){
        return recommendation;
    }
    public void setImageReference(int reference){
        imageReference = reference;
    }

    public int getImageReference(){
        return imageReference;
    }

    public void setSmsMessage(String message){
        smsMessage = message;
    }

    public String getSmsMessage(){
        return smsMessage;
    }

    public void setPriority(int priority_){
        // DocumentUploader stores HelpText.SUBSCRIBED here when a subscription tag arrived, and
        // HelpText.NOT_SUBSCRIBED when it did not.
        priority=priority_;
    }

    public int getPriority(){
        return priority;
    }
    public void setSubscription(String subscription_){
        subscription=subscription_;
    }
    public String getSubscription(){
        return subscription;
    }

}
