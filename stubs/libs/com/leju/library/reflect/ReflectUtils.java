/*
 * Stand-in for the in-house com.leju.library reflection helper.
 */
package com.leju.library.reflect;

public class ReflectUtils {

	/**
	 * True for primitives, their boxes and String: values taken as they are, not parsed as beans.
	 */
	public static boolean isPrimitive(Class<?> cls) {
		return cls.isPrimitive() || cls == String.class || cls == Boolean.class
				|| cls == Character.class || Number.class.isAssignableFrom(cls);
	}
}
