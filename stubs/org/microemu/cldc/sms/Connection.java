/*
 * Stand-in for the phone's SMS service (not part of the MIDlet). MicroEmulator opens "sms://"
 * through this class; put ahead of the served microemu-jsr-120 jar, whose connection returns no
 * message, it lets SmsSender send: each message sent is written to standard output as one line,
 * "SMS to <address>: <text>".
 */
package org.microemu.cldc.sms;

import java.util.Date;

import javax.wireless.messaging.Message;
import javax.wireless.messaging.MessageListener;
import javax.wireless.messaging.TextMessage;

import org.microemu.cldc.ClosedConnection;

public class Connection implements javax.wireless.messaging.MessageConnection, ClosedConnection {

	public javax.microedition.io.Connection open(String name) {
		return this;
	}

	/**
	 * The type is ignored, so even a binary type gives a text message, unlike JSR 120.
	 */
	public Message newMessage(String type) {
		return new Text();
	}

	public Message newMessage(String type, String address) {
		Message message = newMessage(type);
		message.setAddress(address);
		return message;
	}

	public int numberOfSegments(Message message) {
		return 1;
	}

	public Message receive() {
		return null;
	}

	public void send(Message message) {
		System.out.println("SMS to " + message.getAddress() + ": " + ((TextMessage) message).getPayloadText());
	}

	public void setMessageListener(MessageListener listener) {
	}

	public void close() {
	}

	private static final class Text implements TextMessage {
		private String address, text;

		public String getAddress() {
			return address;
		}

		public void setAddress(String address) {
			this.address = address;
		}

		public Date getTimestamp() {
			return null;
		}

		public String getPayloadText() {
			return text;
		}

		public void setPayloadText(String text) {
			this.text = text;
		}
	}
}
