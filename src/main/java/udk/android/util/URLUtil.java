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
        
        while(nameStart >= 0 && parameterValue == null)
        {
            // An occurrence that is only the tail of a longer name, such as "id" inside "xid=1&id=2",
            // is skipped and the search continues with the next occurrence.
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
            nameStart = url.indexOf(name+"=",nameStart+1);
        }
        
        return parameterValue;
    }
}
