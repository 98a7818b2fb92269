package tagit;

/**
 * Receives the errors that DocumentUploader reports.
 */
public interface Logger {

	public void error(String message);
}
