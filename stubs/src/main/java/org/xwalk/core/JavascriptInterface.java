/*
 * Stand-in for Crosswalk's org.xwalk.core.JavascriptInterface (Crosswalk is not served by any
 * registry here): marks the methods of an object added to an XWalkView that pages may call.
 */
package org.xwalk.core;

import java.lang.annotation.ElementType;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.lang.annotation.Target;

@Retention(RetentionPolicy.RUNTIME)
@Target(ElementType.METHOD)
public @interface JavascriptInterface {
}
