/*
 * Checks the results screen of a stored ID and sending it by SMS, through Phone key presses and
 * MicroEmulator's SMS Connection, whose outbox is emptied before each test along with the stored
 * IDs. Each link tile must make a platform request for its URL, and the selection wraps at both
 * ends. On the SMS screen, typed digits form the number, and the message is the track's SMS text,
 * cut to length or replaced by the ringtones link when there is none.
 */
package tagit;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertSame;

import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Image;
import javax.wireless.messaging.TextMessage;

import org.junit.Before;
import org.junit.Test;
import org.microemu.cldc.sms.Connection;

/** The results screen's links, and sharing an ID by SMS. */
public class ResultsTest {

	private static final String SMS = "I IDed a song";


	@Before
	public void start() throws Exception {
		Phone.mainMenu();
		Phone.noIds();
		Connection.outbox.removeAllElements();
	}

	/** Opens the SMS screen of the track, stored as an ID, from its results: Sms is the last tile. */
	private static void openSms(TrackInfo track) throws Exception {
		Phone.openId(track);
		// UP from the first tile wraps to Sms, the last one.
		Phone.action(Canvas.UP);
		Phone.action(Canvas.FIRE);
		Phone.await(SmsScreen.class, 2000);
	}

	private static TrackInfo track(String sms) throws Exception {
		TrackInfo track = TagDatabaseTest.track("Song");
		track.setRinger("http://r.example/1");
		track.setWallpaper("http://w.example/1");
		track.setRecommendation("http://m.example/1");
		track.setSmsMessage(sms);
		return track;
	}

	private static void type(String keys) throws Exception {
		for (char key : keys.toCharArray()) {
			// Each character is passed as the key code, so '5' presses the 5 key.
			Phone.press(key);
		}
	}

	/** Sends from the SMS screen, and returns the message that arrives. */
	private static TextMessage send() throws Exception {
		Phone.press(Phone.RIGHT_SOFT);
		Phone.await(ResultsCanvas.class, 2000);
		// Waits up to 100 × 50 ms = 5 s for the message to reach the outbox.
		for (int i = 0; i < 100 && Connection.outbox.isEmpty(); i++) {
			Thread.sleep(50);
		}
		assertEquals(1, Connection.outbox.size());
		return (TextMessage) Connection.outbox.remove(0);
	}

	@Test
	public void anIdWithNoTitleIsDrawn() throws Exception {
		// a match whose answer has no title
		TAGit.instance.getRecordCanvas().showTagEditor(new TrackInfo("Album", "Artist", null));
		ResultsCanvas results = Phone.await(ResultsCanvas.class, 2000);
		results.paint(Image.createImage(results.getWidth(), results.getHeight()).getGraphics());
	}

	@Test
	public void eachTileRequestsItsLinkAndTheSelectionWraps() throws Exception {
		ResultsCanvas results = Phone.openId(track(SMS));
		String[] links = { "http://r.example/1", "http://w.example/1", "http://m.example/1" };
		for (String link : links) {
			int before = Phone.requests.size();
			Phone.action(Canvas.FIRE);
			assertEquals(link, Phone.awaitRequest(before));
			// DOWN moves to the next tile, so each pass fires the next link in order.
			Phone.action(Canvas.DOWN);
		}
		// on Sms, DOWN wraps to the first tile and UP back
		Phone.action(Canvas.DOWN);
		int before = Phone.requests.size();
		Phone.action(Canvas.FIRE);
		assertEquals(links[0], Phone.awaitRequest(before));
		Phone.action(Canvas.UP);
		Phone.action(Canvas.FIRE);
		Phone.await(SmsScreen.class, 2000);
		assertSame(results, Phone.back(ResultsCanvas.class));
		Phone.back(SongListForm.class);
	}

	@Test
	public void smsSendsTheTrackTextToTheTypedNumber() throws Exception {
		openSms(track(SMS));
		type("5559");
		// LEFT removes the 9; the number then takes ten digits, so the trailing 8 is not taken,
		// and "+1" is put before the digits in the address.
		Phone.action(Canvas.LEFT);
		type("1234567" + "8");
		TextMessage sms = send();
		assertEquals("sms://+15551234567", sms.getAddress());
		assertEquals(SMS, sms.getPayloadText());
	}

	@Test
	public void smsTextFallsBackToTheRingtonesLinkAndIsCut() throws Exception {
		StringBuilder longText = new StringBuilder();
		// Builds 200 characters, of which only the first 151 are sent.
		while (longText.length() < 200) {
			longText.append("0123456789");
		}
		openSms(track(longText.toString()));
		type("5551234567");
		assertEquals(longText.substring(0, 151), send().getPayloadText());

		Phone.back(SongListForm.class);
		Phone.back(MainMenuScreen.class);
		// Empties the stored IDs so the track stored next is the only row that openSms opens.
		Phone.noIds();
		// A track with no SMS text sends ImagePaths.ringtonesUrl instead.
		openSms(track(null));
		type("5551234567");
		assertEquals(ImagePaths.ringtonesUrl, send().getPayloadText());
	}

	@Test
	public void sendingWithNoNumberShowsTheFailureForm() throws Exception {
		openSms(track(SMS));
		// With no number typed, sending shows the failure screen, which stays current, and nothing
		// reaches the outbox.
		Phone.press(Phone.RIGHT_SOFT);
		RecordInfoCanvas failure = Phone.await(RecordInfoCanvas.class, 2000);
		Thread.sleep(300);
		assertSame(failure, Phone.current());
		assertEquals(0, Connection.outbox.size());
	}
}
