package com.app.fotogis;

import android.widget.Filter;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.annotation.RealObject;
import org.robolectric.util.ReflectionHelpers;
import org.robolectric.util.ReflectionHelpers.ClassParameter;

import java.util.concurrent.FutureTask;

/**
 * The device's Filter runs performFiltering on a worker thread and publishes on the caller's;
 * Robolectric's runs both on the main thread, where a filter that waits for a Task may not wait.
 * This one filters on a worker thread and, as Robolectric does, publishes before filter returns.
 * Registered in robolectric.properties.
 */
@Implements(Filter.class)
public class FilterOffMain {
    @RealObject
    private Filter filter;

    @Implementation
    protected void filter(CharSequence constraint, Filter.FilterListener listener) {
        Class<?> type = ReflectionHelpers.loadClass(Filter.class.getClassLoader(), "android.widget.Filter$FilterResults");
        FutureTask<Object> work = new FutureTask<>(() -> ReflectionHelpers.callInstanceMethod(filter, "performFiltering",
                ClassParameter.from(CharSequence.class, constraint)));
        new Thread(work, "Filter").start();
        Object results;
        try {
            results = work.get();
        } catch (Exception e) {
            e.printStackTrace();
            results = ReflectionHelpers.newInstance(type);
        }
        ReflectionHelpers.callInstanceMethod(filter, "publishResults", ClassParameter.from(CharSequence.class, constraint),
                ClassParameter.from(type, results));
        if (listener != null) listener.onFilterComplete(results == null ? -1 : ReflectionHelpers.getField(results, "count"));
    }
}
