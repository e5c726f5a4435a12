/*
 * Looks up Android resource ids by name, using reflection on the app's generated R class with a
 * resource kind and a field name. The four public accessors each pass a fixed kind to
 * getResourceId, which caches the matching nested R class per kind in one shared, lazily created
 * instance.
 */
package udk.android.util;

import android.content.Context;

import java.util.HashMap;
import java.util.Map;

/**
 * <p>This class is utility for resource id lookup.</p>
 *
 */
public class ResourceLookupService 
{
    private static ResourceLookupService instance;
	
	private Map<String, Class<?>> classCache;
    
    // singleton
    private ResourceLookupService(){
    	classCache = new HashMap<String, Class<?>>();
    }
    
    private int getResourceId(Context context, String className, String resource){
    	try 
    	{
        	if(classCache.containsKey(className) == false){
        		Class<?>[] classes = Class.forName(context.getPackageName()+".R").getClasses();

        		Class<?> clazz = null;

        		for (int i=0;i<classes.length;i++) 
        		{
        			// Nested class names look like "<package>.R$drawable", and the part after '$'
        			// is compared with the kind. A kind with no match is cached as null, so every
        			// later lookup of that kind fails in the catch below.
        			if (classes[i].getName().split("\\$")[1].equals(className)) 
        			{
        				clazz = classes[i];
        				break;
        			}
        		}

        		classCache.put(className, clazz);
        	}

    		Class<?> clazz = classCache.get(className);
    		
    		return clazz.getField(resource).getInt(clazz);
    	} catch (Exception e) {
    		// Any failure, including an unknown field name, is logged and rethrown as an Error.
    		LogUtil.e(e);

    		// it is most fatal error... stop the app.
    		throw new Error("resource lookup failure", e);
    	}
    }
    
    public static ResourceLookupService getInstance() {
        if (instance == null)
            instance = new ResourceLookupService();
        
        return instance;
    }

    public int drawable(Context context, String resource){
        return getResourceId(context, "drawable", resource);
    }

    public int id(Context context, String resource){
        return getResourceId(context, "id", resource);
    }

    public int layout(Context context, String resource){
        return getResourceId(context, "layout", resource);
    }
    
    public int string(Context context, String resource){
        return getResourceId(context, "string", resource);
    }
}
