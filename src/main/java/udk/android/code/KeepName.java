package udk.android.code;

import java.lang.annotation.Documented;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;

/**
 * Marks a class or member whose name must survive shrinking and obfuscation, because it is
 * reached by name (reflection, JNI, scripts).
 */
@Documented
@Retention(RetentionPolicy.CLASS)
public @interface KeepName {
}
