/*
 * Works the Manage IDs list through Phone key presses over a TagDatabase whose stored IDs are
 * emptied before each test. Tracks are put in the database directly with store(), then the list is
 * opened from the main menu and checked for its order, the results each row opens, deletion
 * through the options menu and starting a new recording. The ringer and wallpaper set by store()
 * decide which tiles the results show: a ringer adds Ringtone, a wallpaper adds Wallpaper, and
 * both tests see Sms.
 */
package tagit;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.fail;

import java.util.Vector;

import javax.microedition.lcdui.Canvas;

import org.junit.Before;
import org.junit.FixMethodOrder;
import org.junit.Test;
import org.junit.runners.MethodSorters;

/**
 * Manage IDs: the stored-ID list and its options menu. The list keeps its menu selection from one
 * visit to the next, so the tests run in name order: the delete test leaves "Delete ID" selected.
 */
@FixMethodOrder(MethodSorters.NAME_ASCENDING)
public class ManageIdsTest {

	private TagDatabase db;

	@Before
	public void start() throws Exception {
		Phone.mainMenu();
		db = Phone.noIds();
	}

	private TrackInfo store(String title, String ringer, String wallpaper) throws Exception {
		// TagDatabaseTest.track already sets a ringer; it is overwritten here, and null leaves the
		// track with none.
		TrackInfo track = TagDatabaseTest.track(title);
		track.setRinger(ringer);
		track.setWallpaper(wallpaper);
		db.addEntry(track);
		return track;
	}

	/**
	 * Gives the labels of the results screen's tiles in their order, so a test can compare them as
	 * one string such as "[Wallpaper, Sms]".
	 */
	private static Vector<String> tiles(ResultsCanvas results) {
		Vector<String> labels = new Vector<String>();
		for (Object tile : results.selectedItems) {
			labels.add(((ListCanvas.ListItem) tile).getLabel());
		}
		return labels;
	}

	@Test
	public void theListHoldsTheIdsNewestFirstAndOpensTheirResults() throws Exception {
		store("older", "http://r.example/1", null);
		store("newer", null, "http://w.example/2");
		SongListForm list = Phone.openIds();
		// db.entries holds the newest ID first, and the list's rows follow it.
		assertEquals("newer", ((TrackInfo) db.entries.elementAt(0)).getTitle());
		assertEquals("older", ((TrackInfo) db.entries.elementAt(1)).getTitle());
		assertEquals("Artist", ((TrackInfo) db.entries.elementAt(1)).getArtist());

		// FIRE on the top row opens "newer", which has only a wallpaper link.
		Phone.action(Canvas.FIRE);
		assertEquals("[Wallpaper, Sms]", tiles(Phone.await(ResultsCanvas.class, 2000)).toString());
		// Going back returns to the same list instance, not a new one.
		assertSame(list, Phone.back(SongListForm.class));
		Phone.action(Canvas.DOWN);
		Phone.action(Canvas.FIRE);
		assertEquals("[Ringtone, Sms]", tiles(Phone.await(ResultsCanvas.class, 2000)).toString());
		Phone.back(SongListForm.class);
		Phone.back(MainMenuScreen.class);
	}

	@Test
	public void deleteRemovesTheSelectedIdAndItsImage() throws Exception {
		TrackInfo older = store("older", null, null);
		store("newer", null, null);
		int images = db.getImageStore().getNumRecords();
		Phone.openIds();
		// DOWN selects "older", the right soft key opens the options menu, DOWN moves to Delete ID
		// and FIRE deletes it.
		Phone.action(Canvas.DOWN);
		Phone.press(Phone.RIGHT_SOFT);
		Phone.action(Canvas.DOWN);
		Phone.action(Canvas.FIRE);
		assertEquals(1, db.getTagStore().getNumRecords());
		// Deleting an ID also deletes its image record, so the image count drops by one.
		assertEquals(images - 1, db.getImageStore().getNumRecords());
		try {
			db.getImageStore().getRecord(older.getImageReference());
			fail("the deleted ID's cover art is still stored");
		} catch (javax.microedition.rms.InvalidRecordIDException expected) {
		}
		assertEquals("newer", ((TrackInfo) db.entries.elementAt(0)).getTitle());

		// the deleted row was the bottom one; the next delete takes the row left
		Phone.press(Phone.RIGHT_SOFT);
		// The options menu keeps Delete ID selected, so FIRE alone deletes the one row left.
		Phone.action(Canvas.FIRE);
		assertEquals(0, db.getTagStore().getNumRecords());
		assertEquals(0, db.entries.size());
		Phone.back(MainMenuScreen.class);
	}

	@Test
	public void newIdStartsARecording() throws Exception {
		store("one", null, null);
		SongListForm list = Phone.openIds();
		Phone.press(Phone.RIGHT_SOFT);
		// Delete ID is still selected from the delete test, so one DOWN reaches New ID.
		Phone.action(Canvas.DOWN);
		Phone.action(Canvas.FIRE);
		Phone.await(RecordCanvas.class, 2000);
		assertSame(list, Phone.back(SongListForm.class));
		// the recording thread ends at the end of its first pause
		Thread.sleep(2500);
	}

	@Test
	public void anEmptyListOnlyGoesBack() throws Exception {
		SongListForm list = Phone.openIds();
		// With no rows, UP, DOWN and FIRE change nothing and the list stays current.
		Phone.action(Canvas.UP);
		Phone.action(Canvas.DOWN);
		Phone.action(Canvas.FIRE);
		assertSame(list, Phone.current());
		Phone.back(MainMenuScreen.class);
	}
}
