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

	private TAGit midlet;
	private TagDatabase db;

	@Before
	public void start() throws Exception {
		midlet = Phone.start();
		midlet.display.setCurrent(midlet.mainMenu);
		Phone.await(MainMenuScreen.class, 2000);
		db = midlet.obtainOptionsScreen();
		db.clearAll();
		db.entries.removeAllElements();
	}

	private TrackInfo store(String title, String ringer, String wallpaper) throws Exception {
		TrackInfo track = TagDatabaseTest.track(title);
		track.setRinger(ringer);
		track.setWallpaper(wallpaper);
		db.addEntry(track);
		return track;
	}

	private SongListForm open() throws Exception {
		Phone.action(Canvas.DOWN);
		Phone.action(Canvas.FIRE);
		return Phone.await(SongListForm.class, 2000);
	}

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
		SongListForm list = open();
		assertEquals("newer", ((TrackInfo) db.entries.elementAt(0)).getTitle());
		assertEquals("older", ((TrackInfo) db.entries.elementAt(1)).getTitle());
		assertEquals("Artist", ((TrackInfo) db.entries.elementAt(1)).getArtist());

		Phone.action(Canvas.FIRE);
		assertEquals("[Wallpaper, Sms]", tiles(Phone.await(ResultsCanvas.class, 2000)).toString());
		Phone.press(Phone.LEFT_SOFT);
		assertSame(list, Phone.await(SongListForm.class, 2000));
		Phone.action(Canvas.DOWN);
		Phone.action(Canvas.FIRE);
		assertEquals("[Ringtone, Sms]", tiles(Phone.await(ResultsCanvas.class, 2000)).toString());
		Phone.press(Phone.LEFT_SOFT);
		Phone.await(SongListForm.class, 2000);
		Phone.press(Phone.LEFT_SOFT);
		Phone.await(MainMenuScreen.class, 2000);
	}

	@Test
	public void deleteRemovesTheSelectedIdAndItsImage() throws Exception {
		TrackInfo older = store("older", null, null);
		store("newer", null, null);
		int images = db.getImageStore().getNumRecords();
		open();
		Phone.action(Canvas.DOWN);
		Phone.press(Phone.RIGHT_SOFT);
		Phone.action(Canvas.DOWN);
		Phone.action(Canvas.FIRE);
		assertEquals(1, db.getTagStore().getNumRecords());
		assertEquals(images - 1, db.getImageStore().getNumRecords());
		try {
			db.getImageStore().getRecord(older.getDownloadState());
			fail("the deleted ID's cover art is still stored");
		} catch (javax.microedition.rms.InvalidRecordIDException expected) {
		}
		assertEquals("newer", ((TrackInfo) db.entries.elementAt(0)).getTitle());

		// the deleted row was the bottom one; the next delete takes the row left
		Phone.press(Phone.RIGHT_SOFT);
		Phone.action(Canvas.FIRE);
		assertEquals(0, db.getTagStore().getNumRecords());
		assertEquals(0, db.entries.size());
		Phone.press(Phone.LEFT_SOFT);
		Phone.await(MainMenuScreen.class, 2000);
	}

	@Test
	public void newIdStartsARecording() throws Exception {
		store("one", null, null);
		SongListForm list = open();
		Phone.press(Phone.RIGHT_SOFT);
		Phone.action(Canvas.DOWN);
		Phone.action(Canvas.FIRE);
		Phone.await(RecordCanvas.class, 2000);
		Phone.press(Phone.LEFT_SOFT);
		assertSame(list, Phone.await(SongListForm.class, 2000));
		// the recording thread ends at the end of its first pause
		Thread.sleep(2500);
	}

	@Test
	public void anEmptyListOnlyGoesBack() throws Exception {
		SongListForm list = open();
		Phone.action(Canvas.UP);
		Phone.action(Canvas.DOWN);
		Phone.action(Canvas.FIRE);
		assertSame(list, Phone.current());
		Phone.press(Phone.LEFT_SOFT);
		Phone.await(MainMenuScreen.class, 2000);
	}
}
