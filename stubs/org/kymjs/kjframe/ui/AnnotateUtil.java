// Replacement for the KJFrame library's AnnotateUtil (not served by any registry): binds @BindView fields and their clicks.
package org.kymjs.kjframe.ui;

import android.view.View;

import java.lang.reflect.Field;
import java.lang.reflect.Method;

public final class AnnotateUtil {
    private AnnotateUtil() {
    }

    /**
     * Sets each @BindView field of the host (its class and superclasses) to root.findViewById(id).
     * With click = true the view's clicks go to the host: its onClick when it is a View.OnClickListener,
     * else its widgetClick(View).
     */
    public static void initBindView(Object host, View root) {
        View.OnClickListener listener = clickListener(host);
        for (Class<?> c = host.getClass(); c != null && c != Object.class; c = c.getSuperclass()) {
            String name = c.getName();
            if (name.startsWith("android.") || name.startsWith("androidx.") || name.startsWith("java.")) break;
            for (Field field : c.getDeclaredFields()) {
                BindView bind = field.getAnnotation(BindView.class);
                if (bind == null) continue;
                View view = root.findViewById(bind.id());
                try {
                    field.setAccessible(true);
                    field.set(host, view);
                } catch (IllegalAccessException | IllegalArgumentException e) {
                    throw new RuntimeException("cannot bind " + field, e);
                }
                if (bind.click() && view != null && listener != null) {
                    view.setOnClickListener(listener);
                }
            }
        }
    }

    private static View.OnClickListener clickListener(final Object host) {
        if (host instanceof View.OnClickListener) return (View.OnClickListener) host;
        final Method widgetClick = findWidgetClick(host.getClass());
        if (widgetClick == null) return null;
        return new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                try {
                    widgetClick.invoke(host, v);
                } catch (java.lang.reflect.InvocationTargetException e) {
                    Throwable cause = e.getCause();
                    if (cause instanceof RuntimeException) throw (RuntimeException) cause;
                    if (cause instanceof Error) throw (Error) cause;
                    throw new RuntimeException(cause);
                } catch (IllegalAccessException e) {
                    throw new RuntimeException(e);
                }
            }
        };
    }

    private static Method findWidgetClick(Class<?> c) {
        for (; c != null; c = c.getSuperclass()) {
            try {
                Method m = c.getDeclaredMethod("widgetClick", View.class);
                m.setAccessible(true);
                return m;
            } catch (NoSuchMethodException ignored) {
            }
        }
        return null;
    }
}
