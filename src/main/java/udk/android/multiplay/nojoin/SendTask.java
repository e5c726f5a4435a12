/*
 * Plain holder for one send's lifecycle flags, its worker thread and its payload bytes.
 */
package udk.android.multiplay.nojoin;

final class SendTask {

	boolean started;

	boolean finished;

	boolean cancelled;

	Thread worker;

	byte[] payload;

}
