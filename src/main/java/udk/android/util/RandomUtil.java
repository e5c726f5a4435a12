package udk.android.util;

import udk.android.code.KeepName;

/**
 * 
 * 난수를 쉽게 얻거나, 랜덤하게 문자열을 생성하기 위한 유틸리티 
 * 
 *
 */
@KeepName
public class RandomUtil {


	/**
	 * 무작위 알파벳 하나 제공
	 * 
	 * @return
	 */
	public static char getRandomAlphabet(){
		// The count is inclusive, so 'a' plus 0..25 yields 'a' through 'z'.
		return (char)getRandomInFromCount('a', 25);
	}
	
	
	/**
	 * 무작위 알파벳 문자열 제공
	 * 
	 * @param length 생성할 문자열 길이
	 * @return
	 */
	@KeepName
	public static String getRandomAlphabetString(int length){
		StringBuffer buffer = new StringBuffer();
		
		for(int i=0,iSize = length; i<iSize; i++){
			buffer.append(getRandomAlphabet());
		}
		
		return buffer.toString();
	}
	
	
	/**
	 * 지정된 값 이상, 지정된 값에 개수를 더한 값 이하의 난수를 제공
	 * 
	 * @param start 
	 * @param count
	 * @return start 이상 ~ start+count까지 포함
	 */
	public static int getRandomInFromCount(int start, int count){
		// Math.random() * (count+1) is floored by the cast: with count 25 the result is 0..25 plus
		// start.
		return (int) ((Math.random()*(((double)count)+1))+start);
	}
	
	/**
	 * 지정된 값 이상, 지정한 값 이하의 난수를 제공
	 *  
	 * @param start
	 * @param end
	 * @return start~end 사이의 값(양 끝 포함)
	 */
	public static int getRandomInFromTo(int start, int end){
		return getRandomInFromCount(start, end-start);
	}
	
	
	/**
	 * 무작위 알파벳 및 숫자 문자열 제공
	 * 
	 * @param length 생성할 문자열 길이
	 * @return
	 */
	@KeepName
	public static String getRandomWordString(int length){
		StringBuffer buffer = new StringBuffer();
		
		// A length of zero or less returns an empty string.
		while (buffer.length()<length) {
			// Draws from 48 ('0') to 0x7A ('z') inclusive; 62 of those 75 codes are alphanumeric,
			// and the rest are retried.
			char alphaNumeric = (char)getRandomInFromTo(48, 0x7A);
			
			if(RegexUtil.testEquals(alphaNumeric+"", "[0-9a-zA-Z]{1,1}")){
				buffer.append(alphaNumeric);
			}
		}
		
		return buffer.toString();
	}
	
	
	/**
	 * 무작위 문자열을 하나 출력함
	 * 
	 * @throws Exception
	 */
	public static void main(String[] agrs) throws Exception{
		System.out.println(getRandomWordString(16));
	}
}
