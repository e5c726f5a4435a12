/*
 * Stand-in for the AllJoyn Java binding (org.alljoyn.bus), which no registry serves. Only the
 * members the PDF library calls. Every BusAttachment of this process meets on one in-process bus:
 * names advertised here are found by the attachments looking for their prefix, sessions are joined
 * through the host's bound port, and proxy calls reach the host's registered bus object.
 */
package org.alljoyn.bus;

public class SessionOpts {

	public static final byte TRAFFIC_MESSAGES = 0x01;

	public static final byte PROXIMITY_ANY = (byte) 0xFF;

	public byte traffic = TRAFFIC_MESSAGES;

	public boolean isMultipoint;

	public byte proximity = PROXIMITY_ANY;

	public short transports = (short) 0xFFFF;
}
