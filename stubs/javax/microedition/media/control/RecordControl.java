/*
 * Stand-in for the JSR-135 (Mobile Media API) RecordControl interface, which no registry serves
 * and MicroEmulator lacks: only the members that tagit.Recorder calls.
 */
package javax.microedition.media.control;

import java.io.OutputStream;

import javax.microedition.media.Control;

/**
 * Lacks JSR-135's stopRecord, reset and others.
 */
public interface RecordControl extends Control {

	public void setRecordStream(OutputStream stream);

	public void startRecord();

	public void commit() throws java.io.IOException;
}
