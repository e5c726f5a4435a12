/*
 * Mutable holder that exposes one public reference of the generic type.
 */
package udk.android.util;

public class UnmanagedDeletable<Deletable>
{
    public Deletable target;
}
