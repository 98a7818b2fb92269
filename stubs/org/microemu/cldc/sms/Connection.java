/*
 * Stand-in for the carrier's SMS network, in place of microemu-jsr-120's sms:// connection, whose
 * open returns null. Open keeps the address ("sms://+1" and the number; an address with no number
 * after the country code is refused), newMessage gives a TextMessage, and send delivers it to the
 * in-memory outbox and prints "SMS to <address>: <text>".
 */
package org.microemu.cldc.sms;

import java.io.IOException;
import java.util.Date;
import java.util.Vector;

import javax.wireless.messaging.Message;
import javax.wireless.messaging.MessageListener;
import javax.wireless.messaging.TextMessage;

import org.microemu.cldc.ClosedConnection;

public class Connection implements javax.wireless.messaging.MessageConnection, ClosedConnection {

	/** Every message sent, oldest first. */
	public static final Vector outbox = new Vector();

	private static final String SCHEME = "sms://";

	private String address;

	public javax.microedition.io.Connection open(String name) throws IOException {
		// The number follows "+" and the one-digit country code.
		String number = name.substring(SCHEME.length());
		if (number.startsWith("+")) {
			number = number.substring(2);
		}
		if (number.length() == 0) {
			throw new IOException("No number in " + name);
		}
		address = name;
		return this;
	}

	public Message newMessage(String type) {
		return newMessage(type, address);
	}

	/**
	 * Ignores type and always builds a TextMessage; WMA throws IllegalArgumentException for
	 * unknown types.
	 */
	public Message newMessage(String type, String address) {
		Text message = new Text();
		message.setAddress(address);
		return message;
	}

	/**
	 * Fixed at 1; WMA counts the segments the text needs.
	 */
	public int numberOfSegments(Message message) {
		return 1;
	}

	public Message receive() throws IOException {
		throw new IOException("This connection only sends");
	}

	public void send(Message message) throws IOException {
		String text = ((TextMessage) message).getPayloadText();
		outbox.addElement(message);
		System.out.println("SMS to " + message.getAddress() + ": " + text);
	}

	public void setMessageListener(MessageListener listener) throws IOException {
		throw new IOException("This connection only sends");
	}

	public void close() throws IOException {
	}

	static class Text implements TextMessage {

		private String address;
		private String text;
		private final Date timestamp = new Date();

		public String getAddress() {
			return address;
		}

		public void setAddress(String address) {
			this.address = address;
		}

		public Date getTimestamp() {
			return timestamp;
		}

		public String getPayloadText() {
			return text;
		}

		public void setPayloadText(String text) {
			this.text = text;
		}
	}
}
