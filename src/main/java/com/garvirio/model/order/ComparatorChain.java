package com.garvirio.model.order;

import java.util.Comparator;

/**
 * Compares with each added comparator in turn until one tells the objects apart. A CommonComparator
 * set to DESC is added reversed, so each key of the chain keeps its own order.
 */
public class ComparatorChain<T> extends org.apache.commons.collections4.comparators.ComparatorChain<T> {

    @Override
    public void addComparator(Comparator<T> comparator) {
        // Any other comparator is added in its own order.
        boolean reverse = comparator instanceof CommonComparator
                && ((CommonComparator<T>) comparator).behavior == CommonComparator.Behavior.DESC;
        // The reverse flag makes the commons chain invert this comparator's result.
        addComparator(comparator, reverse);
    }
}
