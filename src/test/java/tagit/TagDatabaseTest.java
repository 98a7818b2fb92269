/*
 * Tests TagDatabase directly: a new instance over the MIDlet's record stores, with both stores
 * emptied before each test. It checks the limit of ten stored IDs, the reading back of each field,
 * newest-first order, and removing and clearing, counting the records in the tag and image stores.
 * track() builds every ID these tests store, with album "Artist"-style fixed fields and a ringer
 * URL made from its title.
 */
package tagit;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import java.nio.file.Files;
import java.nio.file.Paths;
import java.util.Vector;

import org.junit.Before;
import org.junit.Test;

/** TagDatabase's rules, over the record stores TagStore and ImageStore. */
public class TagDatabaseTest {

	private TagDatabase db;

	@Before
	public void emptyStores() throws Exception {
		db = new TagDatabase(Phone.start());
		db.clearAll();
	}

	static TrackInfo track(String title) throws InterruptedException {
		// each track gets its own timestamp, which orders the IDs
		Thread.sleep(5);
		TrackInfo track = new TrackInfo("Album", "Artist", title);
		track.setRinger("http://store.example/r/" + title);
		return track;
	}

	@Test
	public void theEleventhIdReplacesTheOldest() throws Exception {
		for (int i = 1; i <= 10; i++) {
			// Each of the first ten adds succeeds.
			assertTrue(db.addEntry(track("t" + i)));
		}
		int images = db.getImageStore().getNumRecords();

		// The eleventh add keeps ten tags and the same image count, so the oldest ID, t1, goes
		// with its image; t11 then comes first and t2 last.
		assertTrue(db.addEntry(track("t11")));
		assertEquals(10, db.getTagStore().getNumRecords());
		assertEquals(images, db.getImageStore().getNumRecords());
		Vector entries = db.loadEntries();
		assertEquals("t11", ((TrackInfo) entries.firstElement()).getTitle());
		assertEquals("t2", ((TrackInfo) entries.lastElement()).getTitle());
		assertEquals(10, entries.size());
	}

	@Test
	public void fieldsReadBackAndTheNewestComesFirst() throws Exception {
		TrackInfo first = track("first");
		first.setSmsMessage("hello");
		db.addEntry(first);
		db.loadEntries();
		TrackInfo second = track("second");
		db.addEntry(second);

		Vector entries = db.loadEntries();
		assertEquals("second", ((TrackInfo) entries.elementAt(0)).getTitle());
		// readEntry reads the stored record by its id; fields never set, here wallpaper and
		// recommendation, come back null.
		TrackInfo read = db.readEntry(first.getRecordId());
		assertEquals("Album", read.getAlbum());
		assertEquals("hello", read.getSmsMessage());
		assertEquals("http://store.example/r/first", read.getRinger());
		assertNull(read.getWallpaper());
		assertNull(read.getRecommendation());
		// a track with no art gets the no-cover-art picture
		assertArrayEquals(Files.readAllBytes(Paths.get("src/main/resources" + ImagePaths.noCoverArtImage)),
				db.getImageStore().getRecord(read.getImageReference()));
		assertNull(db.readEntry(second.getRecordId()).getSmsMessage());
	}

	@Test
	public void removeAndClear() throws Exception {
		TrackInfo kept = track("kept");
		db.addEntry(kept);
		Vector entries = db.loadEntries();
		// Removing an id that isn't stored gives back the same loaded Vector, unchanged.
		assertSame(entries, db.removeEntry(kept.getRecordId() + 100));
		assertEquals(1, entries.size());
		assertEquals(1, db.getTagStore().getNumRecords());

		// A real removal updates that Vector in place and deletes the ID's image record with its
		// tag.
		db.removeEntry(kept.getRecordId());
		assertEquals(0, entries.size());
		assertEquals(0, db.getTagStore().getNumRecords());
		assertEquals(0, db.getImageStore().getNumRecords());

		db.addEntry(track("cleared"));
		// clearAll empties both the tag store and the image store.
		db.clearAll();
		assertEquals(0, db.getTagStore().getNumRecords());
		assertEquals(0, db.getImageStore().getNumRecords());
	}
}
