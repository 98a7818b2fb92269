package tagit;

import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import java.lang.reflect.Method;
import java.util.Vector;

import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Command;
import javax.microedition.lcdui.Displayable;

import org.microemu.app.Headless;
import org.microemu.app.ui.Message;

import idserver.SongIdServer;

/**
 * Runs TAGit in headless MicroEmulator, once per JVM, and works it the way a user does: through
 * its keys and commands.
 */
class Phone {

	/**
	 * Key codes the emulator gives the soft keys.
	 */
	static final int LEFT_SOFT = -6;
	static final int RIGHT_SOFT = -7;

	/** The URLs the MIDlet asked the platform to handle, oldest first. */
	static final Vector<String> requests = new Vector<String>();

	/**
	 * The emulator reports a platform request as a message with the URL after this text.
	 */
	private static final String REQUEST = "the following URL: ";

	static synchronized TAGit start() throws Exception {
		// Starts the emulator once per JVM; after Exit the instance is null and stays so.
		if (TAGit.instance == null) {
			// The listener is added before startup so no request is missed.
			Message.addListener((level, title, text, error) -> {
				if (text != null && text.contains(REQUEST)) {
					requests.add(text.substring(text.indexOf(REQUEST) + REQUEST.length()));
				}
			});
			Headless.main(new String[] { "--usesystemclassloader", "--rms", "memory", "--propertiesjad",
					"TAGit.jad", "tagit.TAGit" });
			// the splash shows for 2 s before the menu
			Thread.sleep(2500);
		}
		return TAGit.instance;
	}

	/** Starts TAGit if need be, and shows its main menu. */
	static TAGit mainMenu() throws Exception {
		TAGit midlet = start();
		// Tests start here whatever screen the last test left.
		midlet.display.setCurrent(midlet.mainMenu);
		await(MainMenuScreen.class, 2000);
		return midlet;
	}

	/** Empties the program's stored IDs, and returns its TagDatabase. */
	static TagDatabase noIds() {
		TagDatabase db = TAGit.instance.obtainTagDatabase();
		db.clearAll();
		// Empties the cached entries as well as the stores.
		db.entries.removeAllElements();
		return db;
	}

	/** From the main menu, opens Manage IDs. */
	static SongListForm openIds() throws Exception {
		action(Canvas.DOWN);
		action(Canvas.FIRE);
		return await(SongListForm.class, 2000);
	}

	/** From the main menu, stores the track as an ID and opens its results from Manage IDs. */
	static ResultsCanvas openId(TrackInfo track) throws Exception {
		TAGit.instance.obtainTagDatabase().addEntry(track);
		openIds();
		action(Canvas.FIRE);
		return await(ResultsCanvas.class, 2000);
	}

	/** Presses the left soft key, and waits for the screen it goes back to. */
	static <T> T back(Class<T> screen) throws Exception {
		press(LEFT_SOFT);
		return await(screen, 2000);
	}

	static Displayable current() {
		return TAGit.instance.display.getCurrent();
	}

	/** Presses a key on the current screen. */
	static void press(int keyCode) throws Exception {
		Canvas canvas = (Canvas) current();
		// keyPressed is protected: the nearest override below Canvas is used, else Canvas's own.
		Method keyPressed = Canvas.class.getDeclaredMethod("keyPressed", int.class);
		for (Class<?> c = canvas.getClass(); c != Canvas.class; c = c.getSuperclass()) {
			try {
				keyPressed = c.getDeclaredMethod("keyPressed", int.class);
				break;
			} catch (NoSuchMethodException e) {
			}
		}
		keyPressed.setAccessible(true);
		keyPressed.invoke(canvas, keyCode);
	}

	/** Presses the key of a game action (Canvas.UP, FIRE, ...) on the current screen. */
	static void action(int gameAction) throws Exception {
		// Maps the game action to this canvas's key, so tests don't depend on the key layout.
		press(((Canvas) current()).getKeyCode(gameAction));
	}

	/** Chooses the command with this label on the current screen. */
	static void command(String label) throws Exception {
		Displayable screen = current();
		// These are not public MIDP methods, so they are reached through reflection.
		Method commands = Displayable.class.getDeclaredMethod("getCommands");
		Method listener = Displayable.class.getDeclaredMethod("getCommandListener");
		commands.setAccessible(true);
		listener.setAccessible(true);
		for (Object c : (Vector<?>) commands.invoke(screen)) {
			if (((Command) c).getLabel().equals(label)) {
				((javax.microedition.lcdui.CommandListener) listener.invoke(screen)).commandAction((Command) c, screen);
				return;
			}
		}
		fail("no command " + label);
	}

	/** Waits until a screen of this class is current, and returns it. */
	static <T> T await(Class<T> screen, long millis) throws Exception {
		long end = System.currentTimeMillis() + millis;
		while (!screen.isInstance(current())) {
			// Polls every 50 ms and fails naming the current screen once the time is up.
			assertTrue("waited for " + screen.getSimpleName() + ", current is " + current(),
					System.currentTimeMillis() < end);
			Thread.sleep(50);
		}
		return screen.cast(current());
	}

	/** Waits for the next platform request, and returns its URL. */
	static String awaitRequest(int before) throws Exception {
		// Waits up to 5 s and returns the first request made after the count before, not the
		// newest.
		for (int i = 0; i < 100 && requests.size() <= before; i++) {
			Thread.sleep(50);
		}
		assertTrue("no platform request", requests.size() > before);
		return requests.get(before);
	}

	/** Starts a song-ID stand-in and points the handset's HTTP proxy at it. */
	static SongIdServer server() throws Exception {
		// Port 0 picks a free port; the proxy properties send the handset's HTTP to it.
		SongIdServer server = new SongIdServer(0);
		System.setProperty("http.proxyHost", "127.0.0.1");
		System.setProperty("http.proxyPort", String.valueOf(server.getPort()));
		return server;
	}
}
