/*
 * Declares the binding type for the fragment_build_type_bar layout. It holds the three
 * RecyclerView selectors of that layout and a PhotoWizardState variable, and offers static inflate
 * and bind factories. The shorter factories add DataBindingUtil's default component and hand off
 * to the full versions, which inflate or bind that one layout resource. Subclasses implement
 * setState and the rebinding steps. Callers get a subclass instance back from a factory and use
 * the public view fields directly.
 */
package com.app.fotogis.databinding;

import android.databinding.DataBindingUtil;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.app.fotogis.R;
import com.app.fotogis.model.PhotoWizardState;

public abstract class FragmentBuildTypeBarBinding extends android.databinding.ViewDataBinding  {

    /**
     * Written only by the subclasses' setState and read by getState. It is null until a state is
     * set.
     */
    protected PhotoWizardState mState;
    @NonNull
    public final RecyclerView fragmentBuildTypeSelectorContainer;
    @NonNull
    public final RecyclerView fragmentBuildTypeSelectorContainer1;
    @NonNull
    public final RecyclerView fragmentBuildTypeSelectorContainer2;
/**
 * Receives the three RecyclerViews already located by the subclass and keeps them in final fields,
 * so each field points at the same view for the binding's whole lifetime.
 */
protected FragmentBuildTypeBarBinding(@Nullable android.databinding.DataBindingComponent bindingComponent, @Nullable View root, int localFieldCount
, RecyclerView fragmentBuildTypeSelectorContainer, RecyclerView fragmentBuildTypeSelectorContainer1, RecyclerView fragmentBuildTypeSelectorContainer2) {
        super(bindingComponent, root, localFieldCount);
                this.fragmentBuildTypeSelectorContainer = fragmentBuildTypeSelectorContainer;
                this.fragmentBuildTypeSelectorContainer1 = fragmentBuildTypeSelectorContainer1;
                this.fragmentBuildTypeSelectorContainer2 = fragmentBuildTypeSelectorContainer2;
    }
/**
 * Abstract, so each concrete binding decides what storing a new state involves.
 */
public abstract void setState(@Nullable PhotoWizardState state);
    @Nullable
    public PhotoWizardState getState() {
        return mState;
    }

    @NonNull
    public static FragmentBuildTypeBarBinding inflate(@NonNull LayoutInflater inflater, @Nullable ViewGroup root, boolean attachToRoot) {
        return inflate(inflater, root, attachToRoot, DataBindingUtil.getDefaultComponent());
    }
    @NonNull
    public static FragmentBuildTypeBarBinding inflate(@NonNull LayoutInflater inflater) {
        return inflate(inflater, DataBindingUtil.getDefaultComponent());
    }
    @NonNull
    public static FragmentBuildTypeBarBinding bind(@NonNull View view) {
        return bind(view, DataBindingUtil.getDefaultComponent());
    }
    @NonNull
    public static FragmentBuildTypeBarBinding inflate(@NonNull LayoutInflater inflater, @Nullable ViewGroup root, boolean attachToRoot, @Nullable android.databinding.DataBindingComponent bindingComponent) {
        return android.databinding.DataBindingUtil.<FragmentBuildTypeBarBinding>inflate(inflater, R.layout.fragment_build_type_bar, root, attachToRoot, bindingComponent);
    }
    /**
     * Inflates with no parent and attachToRoot false. The caller must add the returned root view
     * to a hierarchy, and no parent layout params are applied during inflation.
     */
    @NonNull
    public static FragmentBuildTypeBarBinding inflate(@NonNull LayoutInflater inflater, @Nullable android.databinding.DataBindingComponent bindingComponent) {
        return android.databinding.DataBindingUtil.<FragmentBuildTypeBarBinding>inflate(inflater, R.layout.fragment_build_type_bar, null, false, bindingComponent);
    }
    @NonNull
    public static FragmentBuildTypeBarBinding bind(@NonNull View view, @Nullable android.databinding.DataBindingComponent bindingComponent) {
        // Wraps a view already inflated from fragment_build_type_bar. The cast relies on the
        // library returning this binding type for that layout id.
        return (FragmentBuildTypeBarBinding)bind(bindingComponent, view, R.layout.fragment_build_type_bar);
    }
}
