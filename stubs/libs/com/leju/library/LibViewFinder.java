// Stand-in for the in-house library's view finder: binds the @ViewAnno fields of an activity or dialog to its views.
package com.leju.library;

import java.lang.reflect.Field;
import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.view.View;
import android.widget.AdapterView;

import com.leju.library.anonotation.ViewAnno;

public class LibViewFinder {

	/**
	 * Call after the owner's layout is set. Each @ViewAnno field gets the view of its id (or of the
	 * id named like the field), and its click handlers call the named methods of the owner. A
	 * missing id, view or method is skipped.
	 */
	public static void findView(final Object owner) {
		Context context = owner instanceof Activity ? (Activity) owner : ((Dialog) owner).getContext();
		for (Class<?> c = owner.getClass(); c != null && !c.getName().startsWith("android."); c = c.getSuperclass()) {
			for (Field field : c.getDeclaredFields()) {
				ViewAnno anno = field.getAnnotation(ViewAnno.class);
				if (anno == null) {
					continue;
				}
				int id = anno.id();
				if (id == 0) {
					id = context.getResources().getIdentifier(field.getName(), "id", context.getPackageName());
				}
				View view = id == 0 ? null : owner instanceof Activity ? ((Activity) owner).findViewById(id) : ((Dialog) owner).findViewById(id);
				if (view == null) {
					continue;
				}
				try {
					field.setAccessible(true);
					field.set(owner, view);
				} catch (IllegalAccessException e) {
					throw new RuntimeException(e);
				}
				final Method click = method(owner, anno.onClicK());
				if (click != null) {
					view.setOnClickListener(new View.OnClickListener() {
						@Override
						public void onClick(View v) {
							call(click, owner);
						}
					});
				}
				final Method itemClick = method(owner, anno.onItemClicK(), View.class, int.class);
				if (itemClick != null && view instanceof AdapterView) {
					((AdapterView<?>) view).setOnItemClickListener(new AdapterView.OnItemClickListener() {
						@Override
						public void onItemClick(AdapterView<?> parent, View v, int position, long id) {
							call(itemClick, owner, v, position);
						}
					});
				}
			}
		}
	}

	private static Method method(Object owner, String name, Class<?>... types) {
		if (name.length() == 0) {
			return null;
		}
		try {
			return owner.getClass().getMethod(name, types);
		} catch (NoSuchMethodException e) {
			return null;
		}
	}

	private static void call(Method method, Object owner, Object... args) {
		try {
			method.invoke(owner, args);
		} catch (InvocationTargetException e) {
			if (e.getCause() instanceof RuntimeException) {
				throw (RuntimeException) e.getCause();
			}
			throw new RuntimeException(e.getCause());
		} catch (IllegalAccessException e) {
			throw new RuntimeException(e);
		}
	}
}
