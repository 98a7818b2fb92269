/*
 * Drives ID Song end to end: the microphone records the file that microphone.clip names, and the
 * handset's HTTP reaches a local SongIdServer through the proxy settings. Each test presses FIRE
 * on the main menu and waits for the screen its outcome leads to: ResultsCanvas for a match,
 * RecordCanvas for no match, RecordInfoCanvas for an unpaid owner or a network failure, and an
 * Alert when the match can't be stored. DocumentUploader is also called directly, to check its
 * parsing, its failed state and the preload id it carries from one upload to the next.
 */
package tagit;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import java.io.File;
import java.nio.file.Files;

import javax.microedition.lcdui.Alert;
import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Form;
import javax.microedition.rms.RecordStore;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;

import idserver.SongIdServer;

/** ID Song: record through the microphone, ask the song-ID server, and the four outcomes. */
public class IdentifyTest {

	/**
	 * Lives in the catalogue folder, so a paid owner's upload of it gets the catalogue track whose
	 * fields aMatchIsStoredAndShown checks.
	 */
	private static final File CLIP = new File(SongIdServer.CATALOGUE, "clip1.amr");

	private TAGit midlet;
	private SongIdServer server;

	@Before
	public void start() throws Exception {
		midlet = Phone.mainMenu();
		// A new server for each test starts with an empty paid set, so every owner is unpaid until
		// the test calls markPaid.
		server = Phone.server();
		// The clip file is read when the recording is committed, so a test can still change this
		// property before it identifies (noMatchAddsNothingAndOffersANewRecording does).
		System.setProperty("microphone.clip", CLIP.getPath());
	}

	@After
	public void stop() {
		server.stop();
	}

	/** FIRE on ID Song, then wait for the outcome screen. */
	private <T> T identify(Class<T> outcome) throws Exception {
		Phone.action(Canvas.FIRE);
		// The 40 s allowed for the outcome covers the delay before capture, the capture itself and
		// the upload.
		Phone.await(RecordCanvas.class, 2000);
		return Phone.await(outcome, 40000);
	}

	@Test
	public void aMatchIsStoredAndShown() throws Exception {
		// Without this the server answers only the subscribe page, never a match.
		server.markPaid(midlet.getCarrierDeviceId());
		identify(ResultsCanvas.class);
		TagDatabase db = midlet.obtainTagDatabase();
		// loadEntries puts the newest ID first, so element 0 is the one just stored; readEntry
		// then reads it back from the tag store.
		TrackInfo stored = (TrackInfo) db.loadEntries().elementAt(0);
		TrackInfo read = db.readEntry(stored.getRecordId());
		assertEquals("Songs From The Longest Album Title Ever Pressed", read.getAlbum());
		assertEquals("The Extraordinarily Long-Named Orchestra And Choir", read.getArtist());
		assertEquals("A Title Far Too Long To Fit On One Handset Line", read.getTitle());
		assertEquals("http://store.example/ringtones?track=1", read.getRinger());
		assertEquals("http://store.example/wallpapers?track=1", read.getWallpaper());
		assertEquals("http://store.example/recommend?track=1", read.getRecommendation());
		assertTrue(read.getSmsMessage().startsWith("I IDed A Title"));
		byte[] art = Files.readAllBytes(new File(SongIdServer.CATALOGUE, "art1.gif").toPath());
		// The cover art is fetched from the server's /art/ URL and stored in the image store under
		// the ID's image reference.
		assertArrayEquals(art, db.getImageStore().getRecord(read.getImageReference()));
		Phone.back(MainMenuScreen.class);
	}

	@Test
	public void aMatchIsFoundWhenACallHidesTheRecording() throws Exception {
		server.markPaid(midlet.getCarrierDeviceId());
		Phone.action(Canvas.FIRE);
		RecordCanvas recorder = Phone.await(RecordCanvas.class, 2000);
		// the capture starts some 4 s after the recording thread
		for (int i = 0; i < 120 && !recorder.working; i++) {
			Thread.sleep(50);
		}
		// Lets the capture run for 6 s before it is interrupted.
		Thread.sleep(6000);
		// a call hides the screen for a moment
		midlet.display.setCurrent(new Form("Call"));
		Thread.sleep(500);
		midlet.display.setCurrent(recorder);
		Phone.await(ResultsCanvas.class, 40000);
		Phone.back(MainMenuScreen.class);
	}

	@Test
	public void noMatchAddsNothingAndOffersANewRecording() throws Exception {
		server.markPaid(midlet.getCarrierDeviceId());
		File unknown = File.createTempFile("unknown", ".amr");
		unknown.deleteOnExit();
		// These bytes equal no catalogue clip, so the paid server answers no album, artist or
		// title.
		Files.write(unknown.toPath(), "#!AMR\nnot in the catalogue".getBytes());
		System.setProperty("microphone.clip", unknown.getPath());
		// Counted first, to show afterwards that a miss stores nothing.
		int stored = midlet.obtainTagDatabase().getTagStore().getNumRecords();

		RecordCanvas recorder = identify(RecordCanvas.class);
		// The no-match outcome leaves the recorder current; once its work ends, it must still be
		// the screen shown.
		while (recorder.working) {
			Thread.sleep(100);
		}
		assertSame(recorder, Phone.current());
		assertEquals(stored, midlet.obtainTagDatabase().getTagStore().getNumRecords());

		// The right soft key starts a new recording; the loop gives it up to 1 s to begin.
		Phone.press(Phone.RIGHT_SOFT);
		for (int i = 0; i < 20 && !recorder.working; i++) {
			Thread.sleep(50);
		}
		assertTrue("a new recording starts", recorder.working);
		Phone.back(MainMenuScreen.class);
		// Leaves time for the recording thread to finish before the next test.
		Thread.sleep(2500);
	}

	@Test
	public void anUnpaidOwnerIsOfferedTheSubscription() throws Exception {
		// the SMS screen of an ID stored while the subscription was paid is seen first
		Phone.openId(new TrackInfo("Album", "Artist", "Title"));
		Phone.action(Canvas.FIRE);
		Phone.await(SmsScreen.class, 2000);
		Phone.back(ResultsCanvas.class);
		Phone.back(SongListForm.class);
		Phone.back(MainMenuScreen.class);

		// The owner is unpaid here, so the answer carries the subscribe URL, and the right soft
		// key asks the platform to open it. Through the proxy the Host header keeps the program's
		// server host, so the URL names that host and not 127.0.0.1.
		identify(RecordInfoCanvas.class);
		int before = Phone.requests.size();
		Phone.press(Phone.RIGHT_SOFT);
		assertEquals("http://id.service.example/subscribe?ownerIdentifier=" + midlet.getCarrierDeviceId(),
				Phone.awaitRequest(before));
		Phone.back(MainMenuScreen.class);
	}

	@Test
	public void noServerShowsNetworkFailure() throws Exception {
		// With nothing listening the upload fails, and the failure screen's right soft key makes
		// no platform request.
		server.stop();
		identify(RecordInfoCanvas.class);
		int before = Phone.requests.size();
		Phone.press(Phone.RIGHT_SOFT);
		Thread.sleep(500);
		assertEquals(before, Phone.requests.size());
		DocumentUploader uploader = new DocumentUploader(midlet.getRecordCanvas(), midlet);
		uploader.sendDocument(new byte[] { 1 });
		assertEquals(DocumentUploader.State.STEP_FAILED, uploader.getState());
		Phone.back(MainMenuScreen.class);
	}

	@Test
	public void aMatchThatCannotBeStoredShowsTheStorageAlert() throws Exception {
		server.markPaid(midlet.getCarrierDeviceId());
		RecordStore tags = midlet.obtainTagDatabase().getTagStore();
		// A one-byte record that can't be read as an ID makes storing the match fail, which shows
		// the Alert; it is deleted afterwards so later tests see a readable store.
		int unreadable = tags.addRecord(new byte[] { 'x' }, 0, 1);
		try {
			identify(Alert.class);
		} finally {
			tags.deleteRecord(unreadable);
		}
	}

	@Test
	public void parseResponseRules() throws Exception {
		DocumentUploader uploader = new DocumentUploader(midlet.getRecordCanvas(), midlet);
		// The literal value "null" reads as no ringer, and an answer with no SUBSCRIPTION tag is
		// NOT_SUBSCRIBED.
		TrackInfo track = uploader.parseResponse("<ARTIST>A</ARTIST><RINGER>null</RINGER><WALLPAPER>w</WALLPAPER>");
		assertNull(track.getRinger());
		assertEquals("w", track.getWallpaper());
		assertEquals(HelpText.NOT_SUBSCRIBED, track.getPriority());

		track = uploader.parseResponse("<SUBSCRIPTION>http://pay.example/</SUBSCRIPTION>");
		assertEquals(HelpText.SUBSCRIBED, track.getPriority());
		assertEquals("http://pay.example/", track.getSubscription());

		// A closing tag before its opening one makes parseResponse give null and show the failure
		// screen.
		assertNull(uploader.parseResponse("</ALBUM>x<ALBUM>"));
		// an answer that can't be read shows the network failure
		Phone.await(RecordInfoCanvas.class, 2000);
	}

	@Test
	public void thePreloadIdFromOneAnswerIsSentWithTheNextUpload() throws Exception {
		try {
			// Removing the saved preload id makes the first upload go without one; the exception
			// when no such store exists yet is ignored.
			RecordStore.deleteRecordStore("preload");
		} catch (Exception noneYet) {
		}
		DocumentUploader uploader = new DocumentUploader(midlet.getRecordCanvas(), midlet);
		// The server adds a preload-id header only when the query has no preload parameter; this
		// fresh server's first one is preload1, which the uploader keeps and appends to its next
		// query.
		uploader.sendDocument(new byte[] { 1 });
		assertTrue(server.getLastQuery(), !server.getLastQuery().contains("preload="));
		uploader.sendDocument(new byte[] { 1 });
		assertTrue(server.getLastQuery(), server.getLastQuery().endsWith("&preload=preload1"));
	}

	@Test
	public void startAppWhileRecordingShowsTheMainMenu() throws Exception {
		Phone.action(Canvas.FIRE);
		RecordCanvas recorder = Phone.await(RecordCanvas.class, 2000);
		for (int i = 0; i < 20 && !recorder.working; i++) {
			Thread.sleep(50);
		}
		// startApp during a recording stops it, so working turns false, and shows the main menu.
		midlet.startApp();
		assertEquals(false, recorder.working);
		Phone.await(MainMenuScreen.class, 2000);
		// the recording thread ends at the end of its first pause
		Thread.sleep(2500);
	}
}
