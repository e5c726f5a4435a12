/*
 * Stand-in for the AllJoyn Java binding (org.alljoyn.bus), which no registry serves. Only the
 * members the PDF library calls. Every BusAttachment of this process meets on one in-process bus:
 * names advertised here are found by the attachments looking for their prefix, sessions are joined
 * through the host's bound port, and proxy calls reach the host's registered bus object.
 */
package org.alljoyn.bus;

public class OnJoinSessionListener {

	public void onJoinSession(Status status, int sessionId, SessionOpts opts, Object context) {
	}
}
