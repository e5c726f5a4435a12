/*
 * Sorts a list in place with an optional comparator and can cut one page out of the sorted result.
 */
package com.garvirio.model.order;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;

public class CommonOrder<T> {

    /**
     * Collections.sort reorders the given list itself, so the returned list is the same object as
     * the input. A null comparator leaves the order unchanged, and DESC on a CommonComparator
     * wraps it in ReverseComparator.
     */
    public List<T> getOrderedList(Comparator<T> comparator, List<T> list){
        if(list == null){
            return null;
        }

        if(comparator != null){
            if (comparator instanceof CommonComparator){
                if (CommonComparator.Behavior.DESC == ((CommonComparator)comparator).behavior){
                    comparator = new ReverseComparator<T>(comparator);
                }
            }
            Collections.sort(list, comparator);
        }
        return list;
    }

    public List<T> getSubOrderedList(Comparator<T> comparator, List<T> list, int pageIndex, int pageCount){
        if(list == null){
            return null;
        }
        list = getOrderedList(comparator, list);
        
        // Example: pageIndex 2, pageCount 10, 25 items. The end becomes 30, which is clamped to
        // 25, so items 20 to 24 are returned. With pageIndex 3, the start of 30 is past the end,
        // so the result is a new empty list.
        int size = pageCount * (pageIndex + 1);
        if (pageIndex * pageCount + pageCount > list.size()) {
			size = list.size();
		}
        
        if (pageCount > list.size()) {
			size = list.size();
		}
        
		if (pageIndex * pageCount > size) {
			list = new ArrayList<T>();
		} else {
			// subList gives a view backed by the sorted list, not a copy.
			list = list.subList(pageIndex * pageCount, size);
		}
        
        return list;
    }
    
}
