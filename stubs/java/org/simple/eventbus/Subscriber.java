// Stand-in for AndroidEventBus (org.simple.eventbus, not served by Maven Central): only the members the app calls.
package org.simple.eventbus;

import java.lang.annotation.ElementType;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.lang.annotation.Target;

/** Marks a public one-parameter method that receives posted events of its parameter type and tag. */
@Retention(RetentionPolicy.RUNTIME)
@Target(ElementType.METHOD)
public @interface Subscriber {
    String tag() default EventBus.DEFAULT_TAG;
}
