/*
 * Base fragment that keeps the host activity as an ActivityInterface from onAttach until onDetach
 * and hides the soft keyboard on pause. It also offers chainable helpers to write int, string and
 * boolean values into the fragment's argument Bundle, with matching readers that fall back to a
 * default. Callers of getActions must handle null outside the attached period.
 */
package com.app.fotogis.core;

import android.content.Context;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;

import com.app.fotogis.interfaces.ActivityInterface;
import com.inverce.mod.core.Log;
import com.inverce.mod.core.Ui;

public abstract class BaseFragment extends Fragment {
    private static final String TAG = "BaseFragment";
    /**
     * Non-null only between onAttach and onDetach.
     */
    protected ActivityInterface activityInterface;

    @Nullable
    public ActivityInterface getActions() {
        // Only logs; the null is still returned to the caller.
        if (activityInterface == null) {
            Log.d(TAG, String.format("Fragment %s accessing activity interaction when detached. Returning null", getClass().getSimpleName()));
        }

        return activityInterface;
    }

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        // Attaching to a host that does not implement ActivityInterface fails at once instead of
        // breaking on a later cast.
        if (!(context instanceof ActivityInterface)) {
            throw new IllegalStateException("Parent activity must implement proper interface");
        }
        activityInterface = (ActivityInterface) context;
    }

    @Override
    public void onDetach() {
        super.onDetach();
        activityInterface = null;
    }

    @Override
    public void onResume() {
        super.onResume();
        Log.w("Fragment resumed: " + getClass().getSimpleName());
    }

    @Override
    public void onPause() {
        super.onPause();
        if (getView() != null) {
            // Hides the keyboard for whichever view holds focus, so it does not stay open over the
            // next screen.
            Ui.hideSoftInput(getView().findFocus());
        }
    }

    /**
     * Reuses any existing Bundle, so earlier keys survive. Returning this allows chains such as
     * addArgumentInt("a", 1).addArgumentString("b", "x"), which leave both keys set.
     */
    public BaseFragment addArgumentInt(String key, int arg) {
        Bundle arguments;
        if (getArguments() != null) {
            arguments = getArguments();
        } else {
            arguments = new Bundle();
        }
        arguments.putInt(key, arg);
        setArguments(arguments);
        return this;
    }

    public BaseFragment addArgumentString(String key, String arg) {
        Bundle arguments;
        if (getArguments() != null) {
            arguments = getArguments();
        } else {
            arguments = new Bundle();
        }
        arguments.putString(key, arg);
        setArguments(arguments);
        return this;
    }

    public BaseFragment addArgumentBoolean(String key, boolean arg) {
        Bundle arguments;
        if (getArguments() != null) {
            arguments = getArguments();
        } else {
            arguments = new Bundle();
        }
        arguments.putBoolean(key, arg);
        setArguments(arguments);
        return this;
    }

    /**
     * Returns defaultValue both when no Bundle was ever set and when the key is missing from it.
     */
    public int getArgumentInt(String key, int defaultValue) {
        Bundle arguments = getArguments();
        if (arguments != null) {
            return arguments.getInt(key, defaultValue);
        }
        return defaultValue;
    }

    public String getArgumentString(String key, String defaultValue) {
        Bundle arguments = getArguments();
        if (arguments != null) {
            return arguments.getString(key, defaultValue);
        }
        return defaultValue;
    }

    public boolean getArgumentBoolean(String key, boolean defaultValue) {
        Bundle arguments = getArguments();
        if (arguments != null) {
            return arguments.getBoolean(key, defaultValue);
        }
        return defaultValue;
    }

}
