/*
 * Gives each thread its own HashMap, created with capacity 50 on that thread's first get.
 */
package udk.android.util;

import java.util.HashMap;

final class HashMapThreadLocal extends ThreadLocal
{
    @Override
    protected final Object initialValue()
    {
        return new HashMap(50);
    }
}
