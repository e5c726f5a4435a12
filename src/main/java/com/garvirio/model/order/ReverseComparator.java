package com.garvirio.model.order;

import java.util.Comparator;

/**
 * Turns the order of the given comparator around (DESC behaviour of CommonOrder).
 */
public class ReverseComparator<T> extends org.apache.commons.collections4.comparators.ReverseComparator<T> {

    /**
     * This only forwards to the commons ReverseComparator, which inverts the result of comparator.
     */
    public ReverseComparator(Comparator<T> comparator) {
        super(comparator);
    }
}
