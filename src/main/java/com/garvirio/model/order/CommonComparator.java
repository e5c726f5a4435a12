/*
 * Base for comparators that order objects by one public field, named by the subclass and read
 * through reflection. It also carries a sort direction, which CommonOrder reads to decide whether
 * to reverse the order.
 */
package com.garvirio.model.order;

import java.lang.reflect.Field;
import java.util.Comparator;

public abstract class CommonComparator<T> implements Comparator<T> {
    
    public static enum Behavior {
    	ASC,
    	DESC
    }
    
    protected Behavior behavior = Behavior.ASC;

    public void setBehavior(Behavior behavior){
        this.behavior = behavior;
    }

    /**
     * 객체 정렬에 사용될 field명(key)을 지정한다.
     * @return
     */
    public abstract String getKeyFieldName();
    /**
     * Holds the field found from the first object compared and reuses it for every later object,
     * so every compared object is expected to be of a class that has that field.
     */
    protected Field keyField;
    
    private final Field getKeyField(T o) {
        // The lookup is retried on each call until it succeeds, because a failed getField leaves
        // the cache null. getField only finds public fields, including inherited ones.
        if(keyField == null){
            String keyFieldName = this.getKeyFieldName();
            if(keyFieldName != null){
                try {
                    keyField = o.getClass().getField(keyFieldName);
                } catch (NoSuchFieldException e) {
                    e.printStackTrace();
                } catch (SecurityException e) {
                    e.printStackTrace();
                }
            }
        }
        return keyField;
    }

    /**
     * Returns null when the field can't be found or read, so subclasses must handle a null key.
     */
    protected Object getCompareValue(T o) {
    	Field field = getKeyField(o);
        if(field != null){
            try {
                return field.get(o);
            } catch (IllegalArgumentException e) {
                e.printStackTrace();
            } catch (IllegalAccessException e) {
                e.printStackTrace();
            }
        }
        return null;
    }

}
