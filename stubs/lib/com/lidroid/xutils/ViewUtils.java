/*
 * Small stand-in for xUtils 2's ViewUtils, written for this project (xUtils is served by no registry).
 * inject fills the activity's @ViewInject fields with findViewById and makes each @OnClick method
 * (taking one View) the click listener of its view, by reflection over the activity's own class.
 */
package com.lidroid.xutils;

import android.app.Activity;
import android.view.View;

import com.lidroid.xutils.view.annotation.ViewInject;
import com.lidroid.xutils.view.annotation.event.OnClick;

import java.lang.reflect.Field;
import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;

public class ViewUtils {

	public static void inject(final Activity activity) {
		for (Class<?> cls = activity.getClass(); cls != Activity.class; cls = cls.getSuperclass()) {
			for (Field field : cls.getDeclaredFields()) {
				ViewInject inject = field.getAnnotation(ViewInject.class);
				if (inject == null) {
					continue;
				}
				field.setAccessible(true);
				try {
					field.set(activity, activity.findViewById(inject.value()));
				} catch (IllegalAccessException e) {
					throw new RuntimeException(e);
				}
			}
			for (final Method method : cls.getDeclaredMethods()) {
				OnClick onClick = method.getAnnotation(OnClick.class);
				if (onClick == null) {
					continue;
				}
				method.setAccessible(true);
				activity.findViewById(onClick.value()).setOnClickListener(new View.OnClickListener() {
					@Override
					public void onClick(View v) {
						try {
							method.invoke(activity, v);
						} catch (InvocationTargetException e) {
							Throwable cause = e.getCause();
							if (cause instanceof RuntimeException) {
								throw (RuntimeException) cause;
							}
							if (cause instanceof Error) {
								throw (Error) cause;
							}
							throw new RuntimeException(cause);
						} catch (IllegalAccessException e) {
							throw new RuntimeException(e);
						}
					}
				});
			}
		}
	}
}
