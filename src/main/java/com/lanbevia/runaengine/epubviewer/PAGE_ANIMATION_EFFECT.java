/*
 * Maps the page-turn effect to and from the codes 0 for NONE and 2 for CURL, as an int or as a
 * digit string.
 */
package com.lanbevia.runaengine.epubviewer;

/**
 * Kind of animation effects on turning pages
 * 
 *
 */
public enum PAGE_ANIMATION_EFFECT
{
    /** Normal case - Scroll simply */
    NONE,
    /** Paging style with animating page curl */
    CURL;

    /**
     * Code 1 and any other unknown value fall back to NONE. For both constants,
     * fromInteger(toInteger(x)) returns x.
     */
    public static PAGE_ANIMATION_EFFECT fromInteger(int value) {
        switch (value) {
        case 0:
            return NONE;
        case 2:
            return CURL;
        }
        return NONE;
    }

    public static int toInteger(PAGE_ANIMATION_EFFECT type) {
    	int value = 0;
        switch (type) {
        case NONE:
            value = 0;
        	break;
        case CURL:
            value = 2;
        	break;
        }
        return value;
    }
    
    /**
     * This static overload returns the code digit, so CURL gives "2", not the enum name. A null
     * type throws NullPointerException at the switch.
     */
    public static String toString(PAGE_ANIMATION_EFFECT type) {
    	String value = "0";
        switch (type) {
        case NONE:
            value = "0";
        	break;
        case CURL:
            value = "2";
        	break;
        }
        return value;
    }
}
