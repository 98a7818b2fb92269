/*
 * Checks, in a JVM of its own, that the running MIDlet refuses a conditional destroy and that
 * choosing Exit from the main menu ends it and clears TAGit.instance.
 */
package tagit;

import static org.junit.Assert.assertNull;
import static org.junit.Assert.fail;

import javax.microedition.lcdui.Canvas;
import javax.microedition.midlet.MIDletStateChangeException;

import org.junit.Test;

/** Exit, on its own JVM: it ends the MIDlet. */
public class ExitTest {

	@Test
	public void exitEndsTheMidletAndAConditionalDestroyIsRefused() throws Exception {
		TAGit midlet = Phone.start();
		try {
			midlet.destroyApp(false);
			fail("a conditional destroy should be refused");
		} catch (MIDletStateChangeException expected) {
		}
		// UP from the first menu entry wraps round to the last one, Exit.
		Phone.action(Canvas.UP);
		Phone.action(Canvas.FIRE);
		assertNull(TAGit.instance);
	}
}
