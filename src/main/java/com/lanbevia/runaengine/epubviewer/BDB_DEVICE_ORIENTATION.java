package com.lanbevia.runaengine.epubviewer;

/**
 * The Enum BDB_DEVICE_ORIENTATION.
 */
public enum BDB_DEVICE_ORIENTATION {
	
	/** The landscape. */
	LANDSCAPE, 
 /** The portrait. */
 PORTRAIT;
    
    
    /**
     * Converts an integer to an enum.
     *
     * @param pValue the integer representation
     * @return the equivalent enum
     */
    public static BDB_DEVICE_ORIENTATION fromInteger(int pValue)
    {
        BDB_DEVICE_ORIENTATION value = BDB_DEVICE_ORIENTATION.LANDSCAPE;
        switch(pValue)
        {
            case 0:
                value = BDB_DEVICE_ORIENTATION.LANDSCAPE;
                break;
            case 1:
                value = BDB_DEVICE_ORIENTATION.PORTRAIT;
                break;
            default:
            	value = BDB_DEVICE_ORIENTATION.PORTRAIT;                
        }
        
        return value;
    }
    
    /**
     * Converts an enum to an integer.
     *
     * @param pValue the value
     * @return an integer representation
     */
    public static int toInteger(BDB_DEVICE_ORIENTATION pValue)
    {
        int value = 0;
        switch(pValue)
        {
            case LANDSCAPE:
                value = 0;
                break;
            case PORTRAIT:
                value = 1;
                break;
            default:
                value = 0;
                break;
        }
        
        return value;
    }
    
    /**
     * Converts an enum to a string.
     *
     * @param pValue the value
     * @return a string representation
     */
    public static String toString(BDB_DEVICE_ORIENTATION pValue)
    {
        String value = "0";
        switch(pValue)
        {
            case LANDSCAPE:
                value = "0";
                break;
            case PORTRAIT:
                value = "1";
                break;
            default:
                value = "0";
                break;
        }
        
        return value;
    }
}
