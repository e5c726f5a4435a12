package udk.android.util;

public class URLUtil
{
    /**
     * Returns the raw text after "name=" up to the next '&' or the end, without URL decoding, or
     * null when the parameter is absent.
     */
    public static String getParameterValue(String url,String name)
    {
        String parameterValue = null;
        
        int nameStart = url.indexOf(name+"=");
        
        if(nameStart >= 0)
        {
            // Only the first occurrence is checked, so "xid=1&id=2" returns null for "id" because
            // that first match is preceded by 'x'.
            if(nameStart == 0 || url.charAt(nameStart-1) == '&' || url.charAt(nameStart-1) == '?')
            {
                final int parameterValueStart = nameStart+name.length()+1;
                int parameterValueEnd = url.indexOf("&",parameterValueStart);
                if(parameterValueEnd < 0)
                {
                    parameterValueEnd = url.length();
                }
                parameterValue = url.substring(parameterValueStart,parameterValueEnd);
            }
        }
        
        return parameterValue;
    }
}
