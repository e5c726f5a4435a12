/*
 * Stand-in for the AllJoyn Java binding (org.alljoyn.bus), which no registry serves. Only the
 * members the PDF library calls. Every BusAttachment of this process meets on one in-process bus:
 * names advertised here are found by the attachments looking for their prefix, sessions are joined
 * through the host's bound port, and proxy calls reach the host's registered bus object.
 */
package org.alljoyn.bus;

public enum Status {
	OK,
	FAIL,
	BUS_NOT_CONNECTED,
	BUS_ALREADY_CONNECTED,
	BUS_OBJ_ALREADY_EXISTS,
	ALLJOYN_REQUESTNAME_REPLY_EXISTS,
	ALLJOYN_BINDSESSIONPORT_REPLY_ALREADY_EXISTS,
	ALLJOYN_JOINSESSION_REPLY_NO_SESSION,
	ALLJOYN_JOINSESSION_REPLY_REJECTED,
	ALLJOYN_LEAVESESSION_REPLY_NO_SESSION
}
