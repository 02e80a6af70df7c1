// Stand-in for the in-house library's view annotation: marks a field that LibViewFinder binds to a view.
package com.leju.library.anonotation;

import java.lang.annotation.ElementType;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.lang.annotation.Target;

@Retention(RetentionPolicy.RUNTIME)
@Target(ElementType.FIELD)
public @interface ViewAnno {
	/** The view's id; 0 means the id named like the field. */
	int id() default 0;

	/** Name of a public no-argument method of the owner that a click calls. */
	String onClicK() default "";

	/** Name of a public method (View, int) of the owner that an item click calls. */
	String onItemClicK() default "";
}
