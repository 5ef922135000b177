// Stand-in for xUtils 2 (not served by any registry): a small working replacement with only the members this app calls.
package com.lidroid.xutils;

import android.app.Activity;
import android.util.Log;
import android.view.View;

import com.lidroid.xutils.view.annotation.ContentView;
import com.lidroid.xutils.view.annotation.ViewInject;
import com.lidroid.xutils.view.annotation.event.OnClick;

import java.lang.reflect.Field;
import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import java.lang.reflect.Modifier;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

/**
 * Annotation-driven view binding. inject only uses setContentView and findViewById, so it works
 * both before and after super.onCreate.
 */
public final class ViewUtils {
	private static final String TAG = "ViewUtils";

	private ViewUtils() {
	}

	public static void inject(Activity activity) {
		// The app's own classes, superclass first, so a subclass binding for the same id wins.
		List<Class<?>> chain = new ArrayList<>();
		for (Class<?> c = activity.getClass(); c != null && !isFrameworkClass(c); c = c.getSuperclass()) {
			chain.add(c);
		}
		for (Class<?> c : chain) {
			ContentView contentView = c.getAnnotation(ContentView.class);
			if (contentView != null) {
				activity.setContentView(contentView.value());
				break;
			}
		}
		Collections.reverse(chain);
		for (Class<?> c : chain) {
			// Only @ViewInject fields are filled here. xUtils's inject also fills @ResInject
			// resource fields, which this stub ignores.
			for (Field field : c.getDeclaredFields()) {
				ViewInject viewInject = field.getAnnotation(ViewInject.class);
				if (viewInject == null || Modifier.isStatic(field.getModifiers())) {
					continue;
				}
				View view = activity.findViewById(viewInject.value());
				try {
					field.setAccessible(true);
					field.set(activity, view);
				} catch (IllegalAccessException | IllegalArgumentException e) {
					Log.e(TAG, "cannot inject " + c.getName() + "." + field.getName(), e);
				}
			}
			for (Method method : c.getDeclaredMethods()) {
				OnClick onClick = method.getAnnotation(OnClick.class);
				if (onClick != null) {
					bindClick(activity, method, onClick.value());
				}
			}
		}
	}

	private static void bindClick(Object target, Method method, int[] ids) {
		boolean passView = method.getParameterTypes().length == 1;
		method.setAccessible(true);
		View.OnClickListener listener = v -> {
			try {
				if (passView) {
					method.invoke(target, v);
				} else {
					method.invoke(target);
				}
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
		};
		for (int id : ids) {
			View view = ((Activity) target).findViewById(id);
			if (view != null) {
				view.setOnClickListener(listener);
			} else {
				Log.w(TAG, "no view for @OnClick id " + id + " of " + method);
			}
		}
	}

	private static boolean isFrameworkClass(Class<?> c) {
		String name = c.getName();
		return name.startsWith("android.") || name.startsWith("androidx.") || name.startsWith("java.");
	}
}
