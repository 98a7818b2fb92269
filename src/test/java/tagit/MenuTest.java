/*
 * Checks the main menu and its help menu through Phone key presses, starting each test from the
 * main menu. UP from the first entry wraps round, two UPs or two DOWNs both reach Help, and Help's
 * entries open InformationBox screens whose Back command returns to the main menu.
 */
package tagit;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.StringItem;

import org.junit.Before;
import org.junit.Test;

/** The main menu and the help menu. */
public class MenuTest {

	private TAGit midlet;

	@Before
	public void start() throws Exception {
		midlet = Phone.mainMenu();
	}

	@Test
	public void startShowsTheMainMenuAndUpWraps() throws Exception {
		assertSame(midlet.mainMenu, Phone.current());
		Phone.action(Canvas.UP);
		// Two UPs from the first entry wrap round to Help, the same entry two DOWNs reach.
		Phone.action(Canvas.UP);
		Phone.action(Canvas.FIRE);
		Phone.await(HelpMenuScreen.class, 2000);
	}

	@Test
	public void helpOpensEachWayAndComesBack() throws Exception {
		openHelp();
		Phone.action(Canvas.FIRE);
		assertEquals(HelpText.HELP_IDENTIFY, text(Phone.await(InformationBox.class, 2000)));
		Phone.command("Back");
		Phone.await(MainMenuScreen.class, 2000);

		openHelp();
		Phone.action(Canvas.UP);
		// UP from Help's first entry wraps to About, and the right soft key opens it; its text
		// must contain MIDlet-Version from the JAD.
		Phone.press(Phone.RIGHT_SOFT);
		String about = text(Phone.await(InformationBox.class, 2000));
		assertTrue(about, about.contains(midlet.getAppProperty("MIDlet-Version")));
		Phone.command("Back");
		Phone.await(MainMenuScreen.class, 2000);

		openHelp();
		Phone.back(MainMenuScreen.class);
	}

	private static void openHelp() throws Exception {
		Phone.action(Canvas.DOWN);
		Phone.action(Canvas.DOWN);
		Phone.action(Canvas.FIRE);
		Phone.await(HelpMenuScreen.class, 2000);
	}

	private static String text(InformationBox box) {
		// Item 1 of an InformationBox holds its text.
		return ((StringItem) box.get(1)).getText();
	}
}
