/*
 * Declares an empty class with only a no-argument constructor and no state.
 */
package tagit;

public class Placeholder {

	public Placeholder() {
	}
}
