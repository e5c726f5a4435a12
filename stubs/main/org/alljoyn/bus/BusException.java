/*
 * Stand-in for the AllJoyn Java binding (org.alljoyn.bus), which no registry serves. Only the
 * members the PDF library calls. Every BusAttachment of this process meets on one in-process bus:
 * names advertised here are found by the attachments looking for their prefix, sessions are joined
 * through the host's bound port, and proxy calls reach the host's registered bus object.
 */
package org.alljoyn.bus;

public class BusException extends Exception {

	private static final long serialVersionUID = 1L;

	public BusException(String message) {
		super(message);
	}

	public BusException(String message, Throwable cause) {
		super(message, cause);
	}
}
