/*
 * Creates a fresh ByteServingProcessor for each new connection that asks for one.
 */
package udk.android.util.http;

public interface ByteServingProcessorFactory {

	public ByteServingProcessor newByteServingProcessor();
}
