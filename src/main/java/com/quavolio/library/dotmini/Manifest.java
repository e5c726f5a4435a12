/*
 * Exposes the C2D_MESSAGE permission name as a constant built from this package's name.
 */
package com.quavolio.library.dotmini;

public final class Manifest { 
  public static final class permission { 
    public static final java.lang.String C2D_MESSAGE="com.quavolio.library.dotmini"
        +".permission.C2D_MESSAGE";
  } 
}
