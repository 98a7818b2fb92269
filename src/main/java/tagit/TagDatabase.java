/*
 * Keeps up to MAX_TAGS tagged tracks in two RMS record stores: one for text records and one for
 * album-art bytes, linked by the image record id saved in each text record. Fields are joined into
 * one string with SEPARATOR after each field, timestamp first. RecordIdComparator orders records
 * newest-first by that timestamp, and loadEntries merges any records not yet in memory into the
 * entries Vector in that order. addEntry reloads entries, evicts the oldest record, then stores
 * the image followed by the text record. A listener on the tag store raises the changed and dirty
 * flags, and only callers clear them through the setters.
 */
package tagit;

import java.io.IOException;
import java.util.Enumeration;
import java.util.Vector;

import javax.microedition.lcdui.Image;
import javax.microedition.rms.RecordComparator;
import javax.microedition.rms.RecordEnumeration;
import javax.microedition.rms.RecordListener;
import javax.microedition.rms.RecordStore;

public class TagDatabase {

    /**
     * Holds TrackInfo objects newest-first, and each record id appears only once because
     * loadEntries skips ids that containsId already finds.
     */
    public Vector entries;
    private RecordStore tagStore;
    private RecordStore imageStore;
    /**
     * Not reassigned within this class, so the check in loadEntries always passes.
     */
    private boolean loaded = true;
    private final static int MAX_TAGS = 10;
    private static final String TAG_STORE_NAME = "TagStore";
    private static final String IMAGE_STORE_NAME = "ImageStore";
    /**
     * The literal is four characters (each backslash is escaped) and follows every field,
     * including the last, so each field lies between two separators.
     */
    private final static String SEPARATOR = "\\z\\1";
    private byte[] lastBytes;
    private RecordIdComparator comparator;
    private StoreListener listener;
    /**
     * Stays true until a load finds at least one record, and after that new records go to the
     * front.
     */
    private boolean appendToEnd;
    /**
     * Set only on record additions.
     */
    private boolean changed;
    /**
     * Set on additions and deletions in the tag store.
     */
    private boolean dirty;
    private Image placeholderImage;
    private ImageLoader imageLoader;
    private TAGit app;

    /**
     * Both stores are created if absent. An open failure is only printed and leaves that store
     * field null.
     */
    public TagDatabase(TAGit newApp) {
        app = newApp;
        this.entries = new Vector();
        openTagStore();
        openImageStore();
        changed = false;
        imageLoader = new ImageLoader(app);
        comparator = new RecordIdComparator();
        listener = new StoreListener();
        // The listener is attached only to the tag store, so image-store changes never set the
        // flags.
        this.tagStore.addRecordListener(listener);
        appendToEnd = true;
        try {
            placeholderImage =
                Image.createImage(ImagePaths.noCoverArtImage);
        } catch (IOException ex) {
            ex.printStackTrace();
        }
    }

    public Vector loadEntries() throws Exception {
        if (loaded) {
            if (this.tagStore.getNumRecords() > 0) {
                int recordId;
                TrackInfo newEntry;
                RecordEnumeration re =
                    tagStore.enumerateRecords(null, comparator, false);
                // Example: a first load of timestamps 30, 20, 10 gives [30, 20, 10]. If records 50
                // and 40 appear later, they are inserted at 0 and 1, giving [50, 40, 30, 20, 10].
                int front = 0;
                while (re.hasNextElement()) {
                    recordId = re.nextRecordId();
                    if (!this.containsId(recordId)) {
                        newEntry = this.readEntry(recordId);
                        // On the first load, records arrive newest-first and are appended in that
                        // order. Later loads put the new records, in that order, at the front,
                        // which keeps the newest entries first.
                        if (appendToEnd) {
                            this.entries.addElement(newEntry);
                        } else {
                            this.entries.insertElementAt(newEntry, front++);
                        }
                    }
                }
                // An empty store skips this, so append mode lasts until records actually exist.
                appendToEnd = false;
            }
        }
        return this.entries;
    }

    private void openTagStore() {
        try {
            this.tagStore = RecordStore.openRecordStore(TAG_STORE_NAME, true);
        } catch (Exception ex) {
            ex.printStackTrace();
        }
    }

    private void openImageStore() {
        try {
            this.imageStore =
                RecordStore.openRecordStore(IMAGE_STORE_NAME, true);
        } catch (Exception ex) {
            ex.printStackTrace();
        }
    }

    public void setChanged(boolean newChanged) {
        changed = newChanged;
    }

    public boolean isChanged() {
        return changed;
    }

    public void setDirty(boolean newDirty) {
        dirty = newDirty;
    }

    public boolean isDirty() {
        return dirty;
    }

    /**
     * The new entry is not added to entries here. The next loadEntries finds its id missing and
     * reads it in at the front.
     */
    public boolean addEntry(TrackInfo info) {
        boolean success;
        int imageReference;
        int oldestImageReference;
        int oldestEntryId;
        try {
            // Every stored ID is loaded first, so the entry at index 9 below is the oldest.
            loadEntries();

            // Only keep a max of MAX_TAGS in the database, deleting the oldest entries first.
            while (tagStore.getNumRecords() >= MAX_TAGS) {
                // With 10 records, indices 0 to 9 exist and index 9 holds the oldest. Deleting it
                // leaves 9 records, so the loop stops and the add below brings the count back to
                // 10.
                oldestEntryId = ((TrackInfo) entries.elementAt(9)).getRecordId();
                oldestImageReference =
                        this.readEntry(oldestEntryId).getImageReference();
                // RMS record ids start at 1, and -1 marks an entry without an image, so only
                // positive references point at stored images.
                if (oldestImageReference > 0) {
                    imageStore.deleteRecord(oldestImageReference);
                }
                tagStore.deleteRecord(oldestEntryId);
                entries.removeElementAt(9);
            }


            byte[] imageBytes = this.loadImageBytes(info);
            lastBytes = imageBytes;
            if (imageBytes != null) {
                imageReference =
                        imageStore.addRecord(imageBytes, 0, imageBytes.length);
            } else {
                // readEntry parses -1 back, and loadImage returns null for any negative reference.
                imageReference = -1;
            }
            // The image record id is kept on the entry, so removing the entry can also
            // remove its image.
            info.setImageReference(imageReference); // Store the reference for later.

            // Serialize our string data into one chunk
            String refString = Integer.toString(imageReference);
            StringBuffer buffer = new StringBuffer();
            // The field order must match the parse order in readEntry. A null field is appended as
            // the text "null", which readEntry turns back into null only for wallpaper, ringer,
            // recommendation and SMS message.
            buffer.append(info.getTimestamp()).append(SEPARATOR).append(info.getDateLabel()).append(SEPARATOR).append(info.getAlbum()).append(SEPARATOR).append(info.getArtist()).append(SEPARATOR).append(info.getTitle()).append(SEPARATOR).append(info.getWallpaper()).append(SEPARATOR).append(info.getRinger()).append(SEPARATOR).append(info.getRecommendation()).append(SEPARATOR).append(info.getSmsMessage()).append(SEPARATOR).append(refString).append(SEPARATOR);
            // On TIER_4 devices, readEntry and the comparator read each byte as one char instead
            // of decoding these bytes with the default charset.
            byte[] recordBytes = buffer.toString().getBytes();
            // The record id is kept on the entry too, which containsId and removeEntry use to
            // match entries.
            info.setRecordId(tagStore.addRecord(recordBytes, 0, recordBytes.length));
            success = true;
        } catch (Exception ex) {
            // Any failure reports false, but evictions and an image record already added stay in
            // the stores.
            success = false;
        }
        return success;
    }

    public void deleteStore() throws Exception {
        // RMS refuses to delete a record store that is still open, so it is closed first. The
        // image store is left untouched.
        tagStore.closeRecordStore();
        RecordStore.deleteRecordStore(TAG_STORE_NAME);
    }

    /**
     * Any loading failure yields null, which addEntry records as image reference -1.
     */
    public byte[] loadImageBytes(TrackInfo trackInfo) {
        byte[] imageBytes = null;
        try {
            imageBytes = imageLoader.loadBytes(trackInfo.getAlbumArt());
        } catch (Exception ex) {
            ex.printStackTrace();
        }
        return imageBytes;
    }

    /**
     * Removes every record from both stores but leaves the in-memory entries list as it is. A
     * failure in the first loop skips clearing the image store.
     */
    public void clearAll() {
        try {
            RecordEnumeration e = tagStore.enumerateRecords(null, null, false);
            while (e.hasNextElement()) {
                tagStore.deleteRecord(e.nextRecordId());
            }
            RecordEnumeration e2 =
                imageStore.enumerateRecords(null, null, false);
            while (e2.hasNextElement()) {
                imageStore.deleteRecord(e2.nextRecordId());
            }
        } catch (Exception ex) {
            ex.printStackTrace();
        }
    }

    public Vector removeEntry(int id) {
        int imageReference;
        try {
            // The record is read before deletion because its image reference is only known from
            // the stored text.
            imageReference = this.readEntry(id).getImageReference();
            if (imageReference > 0) {
                imageStore.deleteRecord(imageReference);
            }
            tagStore.deleteRecord(id);
            // Only the first in-memory entry with a matching record id is removed. Any failure is
            // printed and the current list is returned anyway.
            if (entries != null) {
                Enumeration e = this.entries.elements();
                while (e.hasMoreElements()) {
                    TrackInfo info = (TrackInfo) e.nextElement();
                    if (info.getRecordId() == id) {
                        entries.removeElement(info);
                        break;
                    }
                }
            }
        } catch (Exception ex) {
            ex.printStackTrace();
        }
        return entries;
    }

    /**
     * Linear scan over entries by record id. A null list counts as not containing the id.
     */
    public boolean containsId(int id) {
        boolean contains = false;
        if (this.entries != null) {
            Enumeration e = this.entries.elements();
            while (e.hasMoreElements() && !contains) {
                TrackInfo info = (TrackInfo) e.nextElement();
                if (info.getRecordId() == id) {
                    contains = true;
                    break;
                }
            }
        }
        return contains;
    }

    /**
     * Each field is the text from just after one separator to the start of the next. Example: for
     * "1200<sep>Mon<sep>A<sep>..." the first pass takes "1200", and the next pass starts at the
     * end of that separator plus 4 and yields "Mon". A missing separator makes indexOf return -1
     * and substring throw, which reaches the caller.
     */
    public TrackInfo readEntry(int entryId) throws Exception {
        int imageReference;
        int startIndex;
        int endIndex;
        String dateLabel;
        String album;
        String title;
        String artist;
        String wallpaper;
        String ringer;
        String recommendation;
        String smsMessage;
        TrackInfo info;
        byte[] bytes;
        String data;

        bytes = this.tagStore.getRecord(entryId);
        // Platform 4 decodes the record byte by byte instead of using the default charset
        if (this.app.getDeviceTier() == TAGit.TIER_4) {
            data = "";
            for (int i = 0; i < bytes.length; i++) {
                data = data + (char) bytes[i];
            }
        } else {
            data = new String(bytes);
        }

        startIndex = 0;
        endIndex = data.indexOf(SEPARATOR);

        // The leading timestamp is only used for sorting
        data.substring(startIndex, endIndex);


        startIndex = endIndex + SEPARATOR.length();
        endIndex = data.indexOf(SEPARATOR, startIndex);
        dateLabel = data.substring(startIndex, endIndex);

        startIndex = endIndex + SEPARATOR.length();
        endIndex = data.indexOf(SEPARATOR, startIndex);
        album = data.substring(startIndex, endIndex);

        startIndex = endIndex + SEPARATOR.length();
        endIndex = data.indexOf(SEPARATOR, startIndex);
        artist = data.substring(startIndex, endIndex);

        startIndex = endIndex + SEPARATOR.length();
        endIndex = data.indexOf(SEPARATOR, startIndex);
        title = data.substring(startIndex, endIndex);

        startIndex = endIndex + SEPARATOR.length();
        endIndex = data.indexOf(SEPARATOR, startIndex);
        wallpaper = data.substring(startIndex, endIndex);
        // A field whose stored text is literally "null" is also read back as null.
        if (wallpaper.compareTo("null") == 0) {
            wallpaper = null;
        }

        startIndex = endIndex + SEPARATOR.length();
        endIndex = data.indexOf(SEPARATOR, startIndex);
        ringer = data.substring(startIndex, endIndex);
        if (ringer.compareTo("null") == 0) {
            ringer = null;
        }

        startIndex = endIndex + SEPARATOR.length();
        endIndex = data.indexOf(SEPARATOR, startIndex);
        recommendation = data.substring(startIndex, endIndex);
        if (recommendation.compareTo("null") == 0) {
            recommendation = null;
        }

        startIndex = endIndex + SEPARATOR.length();
        endIndex = data.indexOf(SEPARATOR, startIndex);
        smsMessage = data.substring(startIndex, endIndex);
        if (smsMessage.compareTo("null") == 0) {
            smsMessage = null;
        }

        startIndex = endIndex + SEPARATOR.length();
        endIndex = data.indexOf(SEPARATOR, startIndex);
        // A malformed number throws NumberFormatException to the caller.
        imageReference =
                Integer.parseInt(data.substring(startIndex, endIndex));

        info = new TrackInfo(album, artist, title);
        info.setRecordId(entryId);
        info.setDateLabel(dateLabel);
        info.setWallpaper(wallpaper);
        info.setRinger(ringer);
        info.setRecommendation(recommendation);
        info.setSmsMessage(smsMessage);
        info.setImageReference(imageReference);
        return info;
    }

    /**
     * Used by loadEntries to enumerate records from newest to oldest.
     */
    public class RecordIdComparator implements RecordComparator {

        public RecordIdComparator() {
        }

        /**
         * Both records are decoded the same way readEntry does, and their leading timestamps are
         * parsed as longs.
         */
        public int compare(byte[] byte1, byte[] byte2) {
            long value1 = 0, value2 = 0;
            String data1 = "", data2 = "";
            int index;
            if (app.getDeviceTier() != TAGit.TIER_4) {
                data1 = new String(byte1);
                data2 = new String(byte2);
            } else {
                for (int i = 0; i < byte1.length; i++) {
                    data1 = data1 + (char) byte1[i];
                }
                for (int i = 0; i < byte2.length; i++) {
                    data2 = data2 + (char) byte2[i];
                }
            }

            index = data1.indexOf(SEPARATOR);
            value1 = Long.parseLong(data1.substring(0, index));
            value2 = Long.parseLong(data2.substring(0, index));
            int result;
            // A larger timestamp precedes, so 1700 against 1500 gives PRECEDES and the newer
            // record comes first.
            if (value1 > value2) {
                result = RecordComparator.PRECEDES;
            } else if (value1 < value2) {
                result = RecordComparator.FOLLOWS;
            } else {
                result = RecordComparator.EQUIVALENT;
            }
            return result;
        }
    }

    /**
     * Attached only to the tag store in the constructor.
     */
    public class StoreListener implements RecordListener {

        public StoreListener() {
        }

        /**
         * An addition marks both flags, while a deletion marks only dirty.
         */
        public void recordAdded(RecordStore arg0, int arg1) {
            setChanged(true);
            setDirty(true);
        }

        public void recordChanged(RecordStore arg0, int arg1) {
        }

        public void recordDeleted(RecordStore arg0, int arg1) {
            setDirty(true);
        }
    }

    public RecordStore getImageStore() {
        return imageStore;
    }

    public RecordStore getTagStore() {
        return tagStore;
    }

    /**
     * A negative reference means no image, so null is returned without touching the store. A
     * failure to decode the bytes is rethrown with their length.
     */
    public Image loadImage(int imageReference) throws Exception {
        Image image = null;

        if (imageReference >= 0) {
            byte[] imageData = this.imageStore.getRecord(imageReference);
            try {
                image = Image.createImage(imageData, 0, imageData.length);
            } catch (Exception ex) {
                throw new Exception("Couldn't create image: imageData length is " +
                                    imageData.length);
            }
        }
        return image;
    }
}
