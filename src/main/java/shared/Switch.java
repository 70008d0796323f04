/*
 * Compile-time boolean flags, with DEBUG off and VERSION_DIST on.
 */
package shared;

public class Switch
{
    public static final boolean DEBUG = false;
    
    public static final boolean VERSION_DIST = true;
}
