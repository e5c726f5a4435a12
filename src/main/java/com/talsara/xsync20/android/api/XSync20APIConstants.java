package com.talsara.xsync20.android.api;

/**
 * Constants of the XSync 2.0 native API that XSync20API inherits; none are read from Java.
 */
public interface XSync20APIConstants {
}
