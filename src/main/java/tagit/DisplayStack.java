/*
 * Keeps a last-in, first-out stack of Displayable screens in a Vector whose index 0 is always the
 * top, so push, pop and peek all work at the front.
 */
package tagit;

import java.util.Vector;

import javax.microedition.lcdui.Displayable;

public class DisplayStack {

    private Vector screens = new Vector();

    public DisplayStack() {

    }

    public void push(Displayable screen) {
        screens.insertElementAt(screen, 0);
    }

    /**
     * Returns null instead of throwing when the stack is empty.
     */
    public Displayable pop() {
        try {
            if (screens.isEmpty())
                return null;
            else {

                Displayable screen = (Displayable) screens.elementAt(0);
                screens.removeElementAt(0);

                return screen;
            }
        } catch (Exception e) {
            return null;
        }
    }

    public void clear() {
        screens.removeAllElements();
    }

    public Displayable peek() {
        // Callers must check size() first, because elementAt(0) throws on an empty Vector.
        return (Displayable) screens.elementAt(0);
    }

    public int size() {
        return screens.size();
    }

}
