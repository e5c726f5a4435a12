package udk.android.util;

import java.util.HashMap;
import java.util.LinkedList;
import java.util.Map;

/**
 * 
 * 넣은 순서대로 값을 조회할 수 있는 구조로 맵에 접근하기 위한 클래스 
 * 
 *
 * @param <K>
 * @param <V>
 */
public class HistoricalMap<K,V> {
	
	/**
	 * 실제 데이터가 담길 맵
	 */
	private Map<K,V> map = new HashMap<K, V>();
	
	/**
	 * 입력된 순서대로 키 값을 정렬. 위치 순으로 데이터를 조회하기 위해 사용 
	 */
	private LinkedList<K> keys = new LinkedList<K>();
	
	/**
	 * 맵과 순서 리스트 모두 초기화
	 * 
	 */
	public void clear(){
		this.map.clear();
		this.keys.clear();
	}
	
	/**
	 * 첫번째 데이터 조회
	 * 
	 * @return
	 */
	public V getFirst(){
		return getFromKey(this.keys.getFirst());
	}
	
	/**
	 * 키에 해당하는 값을 조회
	 * 
	 * @param key
	 * @return
	 */
	public V getFromKey(K key){
		return this.map.get(key);
	}
	
	/**
	 * 위치(0부터 시작)에 해당하는 데이터를 조회
	 * 
	 * @param location
	 * @return
	 */
	public V getFromLocation(int location){
		return getFromKey(keys.get(location));
	}
	
	/**
	 * 마지막 데이터 조회
	 * 
	 * @return
	 */
	public V getLast(){
		return getFromKey(this.keys.getLast());
	}
	
	/**
	 * 이미 이전 값이 있는 경우에는 기존 키 값을 삭제하고, 새로 추가함
	 * 
	 * 이전 값이 없는 경우에는 목록 제일 마지막에 모두 추가됨
	 * 
	 * @see java.util.Map#put(java.lang.Object, java.lang.Object)
	 */
	public V put(K key, V value){
		V oldValue = this.map.put(key, value);
		
		if(null!=oldValue){
			this.keys.remove(key);
		}
		
		this.keys.add(key);
		return oldValue;
	}

	/**
	 * 첫번째 데이터 삭제
	 * 
	 * @return
	 */
	public V removeFirst(){
		return removeFromKey(this.keys.getFirst());
	}
	
	/**
	 * 
	 * 키에 해당하는 값을 삭제
	 * 
	 * @param key
	 * @return
	 */
	public V removeFromKey(K key){
		this.keys.remove(key);
		return this.map.remove(key);
	}
	
	/**
	 * 위치(0부터 시작)에 해당하는 데이터를 삭제
	 * 
	 * @param location
	 * @return
	 */
	public V removeFromLocation(int location){
		return removeFromKey(this.keys.get(location));
	}
	
	/**
	 * 마지막 데이터 삭제
	 * 
	 * @return
	 */
	public V removeLast(){
		return removeFromKey(this.keys.getLast());
	}
	
	/**
	 * 데이터 개수(Map에 소속된 원소 개수)
	 * 
	 * @return
	 */
	public int size(){
		return this.keys.size();
	}
	
	

}
