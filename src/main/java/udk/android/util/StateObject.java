package udk.android.util;

/** 
 * A mutable state holder Class. 
 *
 */
public class StateObject<E1>
{
	/**
	 * Public and unsynchronized; callers read and write it directly.
	 */
	public E1 value;
	
	public StateObject(){}
	
	public StateObject(E1 value){
		this.value = value;
	}
}
