package com.app.fotogis.databinding;

import android.support.annotation.Nullable;
import android.view.View;

/**
 * Binding of the tablet description bar, which binds no variables and no views besides its root.
 */
public abstract class FragmentBuildDescriptionBarBinding extends android.databinding.ViewDataBinding  {

protected FragmentBuildDescriptionBarBinding(@Nullable android.databinding.DataBindingComponent bindingComponent, @Nullable View root, int localFieldCount) {
        super(bindingComponent, root, localFieldCount);
    }
}
