/*
 * Orders objects by a date, taken from the object itself when it is a Date, or else from
 * getCompareValue, which may return a Date or a value whose text is parsed with the current
 * format. Missing, empty or unparsable values count as no date and sort first.
 */
package com.garvirio.model.order;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Date;

/**
 * Date 형태의 속성과 String 형태의 속성을 가진 객체의 비교는 두 속성 모두 Date 형태의 속성이 된다.
 * 두 속성 중에서 하나라도 비어있다면, 비어있는 객체가 앞에 온다.
 */
public abstract class DateComparator<T> extends CommonComparator<T> {

    /**
     * Default pattern for text values. It can be replaced through setTimeFormat, and parseDate
     * reads it on each call, so a new format applies to later comparisons.
     */
    private SimpleDateFormat simpleDateFormat = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss.SSS");

    @Override
    public int compare(T o1, T o2) {
        Date date1 = parseDate(o1);
        Date date2 = parseDate(o2);


        // Two missing dates compare equal, and a missing date sorts before any present one: null
        // against a date gives -1, and the reverse gives 1.
        if(date1 == null){
            if(date2 == null){
                return 0;
            } else {
                return -1;
            }
        } else if (date2 == null){
            return 1;
        }
        return date1.compareTo(date2);
    }

    public void setTimeFormat(SimpleDateFormat simpleDateFormat){
        this.simpleDateFormat = simpleDateFormat;
    }

    public SimpleDateFormat getTimeFormat(){
        return this.simpleDateFormat;
    }

    private Date parseDate(T t){
    	if (t == null) return null;
        Date result = null;
        if (t instanceof Date) {
        	result = (Date)t;
        } else {
	        Object compareValue = getCompareValue(t);
	        if (compareValue instanceof Date) {
	        	return (Date)compareValue;
	        }
	        // A null compare value becomes empty text, so it takes the same no-date path as an
	        // empty string.
	        String dateString = (compareValue != null) ? compareValue.toString() : "";
	        if("".equals(dateString)){
	        	return null;
	        }
	        
	        SimpleDateFormat sdf = this.getTimeFormat();
	
	        // On a parse failure the stack trace is printed and result stays null, so the object
	        // sorts like one with no date.
	        try {
				result = sdf.parse(dateString);
			} catch (ParseException e) {
				e.printStackTrace();
			}
        }
        return result;
    }
}
