package udk.android.util;

/**
 * Native코드로 작성된 히스토리컬 맵 클래스로 
 * 
 * key-value(byte[]) 쌍의 값을 저장하고 필요할 때 불러오도록 한다.
 * 
 */
public class NativeHistoricalBinaryMap {
	

	
	
	/**
	 * jni 호출시 작성한 c 코드에서 키값과 데이터를 캐시화 시킬 base class의  인스턴스 포인터 
	 */
	private int handle = newCreate();
	
	/**
	 * native코드 메모리 할당 및 handle 키값을 얻어오기 위한 메서드 
	 */
	private native int newCreate();
	
	/**
	 * jni로 메모리에 할당된 map을 초기화 시키기
	 * 
	 * @param handle 
	 * @see NativeHistoricalBinaryMap#clear()
	 */
	private native void clear(int handle);
	
	/**
	 * jni로 할당된 메모리를 해제시키기
	 * 
	 * @param handle
	 */
	private native void dispose(int handle);
	
	/**
	 * 맵에 입력된 dataSet들 중 첫번째 위치의 데이터 불러오기
	 * 
	 * @param handle
	 * @return
	 * @see NativeHistoricalBinaryMap#getFirst()
	 */
	private native byte[] getDataFromFirst(int handle);
	
	/**
	 * 키에 해당하는 데이터 값 불러오기
	 * 
	 * @param handle
	 * @param key
	 * @return
	 * @see NativeHistoricalBinaryMap#getFromKey(String)
	 */
	private native byte[] getDataFromKey(int handle, String key);
	
	/**
	 * 맵에 입력된 dataSet들 중 지정한 위치의 데이터 불러오기
	 * 
	 * @param handle
	 * @param location
	 * @return
	 */
	private native byte[] getDataFromLocation(int handle, int location);
	
	/**
	 * 맵에 입력된 dataSet들 중 마지막 위치의 데이터 불러오기
	 * 
	 * @param handle
	 * @return
	 */
	private native byte[] getDataFromLast(int handle);
	
	/**
	 * 키와 벨류의 쌍 값을 입력하기
	 * 
	 * @param handle
	 * @param key
	 * @param data
	 * @see NativeHistoricalBinaryMap#put(String, byte[])
	 */
	private native void put(int handle, String key, byte[] data);
	
	/**
	 * 맵에 입력된 dataSet들 중 첫번째 위치의 데이터 삭제하기
	 * 
	 * @param handle
	 */
	private native void removeFirst(int handle);
	
	/**
	 * 키에 해당하는 데이터 값 삭제하기
	 * 
	 * @param handle
	 * @param key
	 */
	private native void removeFromKey(int handle, String key);
	
	/**
	 * 맵에 입력된 dataSet들 중 지정한 위치의 데이터 삭제하기
	 * 
	 * @param handle
	 * @param location
	 */
	private native void removeFromLocation(int handle, int location);
	
	/**
	 * 맵에 입력된 dataSet들 중 마지막 위치의 데이터 삭제하기
	 * 
	 * @param handle
	 */
	private native void removeLast(int handle);
	
	/**
	 * 맵에 입력된 데이터의 갯수를 가져오기
	 * 
	 * @param handle
	 * @return
	 */
	private native int size(int handle);
	
	/**
	 * jni로 메모리에 할당된 map을 초기화 시키기
	 * @see {@link NativeHistoricalBinaryMap#clear(int)}
	 */
	public void clear(){
		// A handle of 0 means disposed or never created; every public method checks it, so after
		// dispose reads return null or 0 and writes do nothing.
		if(handle!=0){
			clear(handle);
		}
	}
	
	/**
	 * jni로 할당된 메모리를 해제시키기
	 */
	public void dispose(){
		if(handle!=0){
			dispose(handle);
		}
		// Setting the handle to 0 makes repeat calls and finalize skip native disposal, so memory
		// is freed at most once.
		handle = 0;
	}
	
	@Override
	protected void finalize() throws Throwable {
		// Native memory is released at collection time if dispose was not called earlier.
		dispose();
	}
	/**
	 * 맵에 입력된 dataSet들 중 첫번째 위치의 데이터 불러오기
	 * 
	 * @return handle이 0이면 null을 반환. handle이 0이 아니면 first 위치에 있는 데이터 중 byte[]값을 반환
	 * 
	 * @see {@link NativeHistoricalBinaryMap#getDataFromFirst(int)}
	 */
	public byte[] getFirst(){
		// A null result can mean either a disposed map or whatever the native side returns for an
		// empty map.
		return handle==0?null:getDataFromFirst(handle);
	}
	
	/**
	 * 맵에 입력된 dataSet들 중 키 값과 매치되는 위치의 데이터 불러오기
	 * 
	 * @return handle이 0이면 null을 반환
	 * @see {@link NativeHistoricalBinaryMap#getDataFromKey(int, String)}
	 */
	public byte[] getFromKey(String key) {
		return handle==0?null:getDataFromKey(handle, key);
	}
	
	/**
	 * 맵에 입력된 dataSet들 중 위치 값과 매치되는 위치의 데이터 불러오기
	 * 
	 * @return handle이 0이면 null을 반환
	 * @see {@link NativeHistoricalBinaryMap#getDataFromLocation(int, int)}
	 */
	public byte[] getFromLocation(int location){
		return handle==0?null:getDataFromLocation(handle, location);
	}
	
	/**
	 * 맵에 입력된 dataSet들 중 마지막 위치의 데이터 불러오기
	 * 
	 * @return handle이 0이면 null을 반환. handle이 0이 아니면 last 위치에 있는 데이터 중 byte[]값을 반환
	 * 
	 * @see {@link NativeHistoricalBinaryMap#getDataFromLast(int)}
	 */
	public byte[] getLast(){
		return handle==0?null:getDataFromLast(handle);
	}
	
	/**
	 * jni를 통해 키와 벨류의 쌍 값을 입력하기
	 * 
	 * @see
	 * {@link NativeHistoricalBinaryMap#put(int, String, byte[])}
	 */
	public void put(String key, byte[] data){
		
		if(handle!=0){
			put(handle, key, data);
		}
	}
	
	/**
	 * 1. jni를 통해 맵에 입력된 dataSet들 중 첫번째 위치의 데이터 삭제하기
	 * 
	 * 2. {@link NativeHistoricalBinaryMap#removeFirst(int)}
	 */
	public void removeFirst()
	{
		if(handle!=0){
			removeFirst(handle);
		}
	}
	
	/**
	 * 1. jni를 통해 키에 해당하는 데이터 값 삭제하기
	 * 
	 * 2. {@link NativeHistoricalBinaryMap#removeFromKey(int, String)}
	 */
	public void removeFromKey(String key) {
		if(handle!=0){
			removeFromKey(handle, key);
		}
	}
	
	/**
	 * 1. jni를 통해 맵에 입력된 dataSet들 중 지정한 위치의 데이터 삭제하기
	 * 2. {@link NativeHistoricalBinaryMap#removeFromLocation(int, int)}
	 */
	public void removeFromLocation(int location){
		if(handle!=0){
			removeFromLocation(handle, location);
		}
	}
	
	/**
	 * 1. jni를 통해 맵에 입력된 dataSet들 중 마지막 위치의 데이터 삭제하기
	 * @see {@link NativeHistoricalBinaryMap#removeLast(int)}
	 */
	public void removeLast(){
		if(handle!=0){
			removeLast(handle);
		}
	}
	
	/**
	 * 맵에 입력된 데이터의 갯수를 가져오기
	 * 
	 * @see {@link NativeHistoricalBinaryMap#size(int)}
	 */
	public int size(){
		return handle==0?0:size(handle);
	}
}
