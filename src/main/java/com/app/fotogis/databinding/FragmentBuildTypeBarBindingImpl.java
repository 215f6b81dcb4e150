/*
 * Concrete binding that places the root RelativeLayout and the three RecyclerViews into numbered
 * slots and tracks pending work in a single dirty-flag word. The constructor maps the views, tags
 * the root and calls invalidateAll, which marks the binding dirty and requests a rebind.
 * executeBindings later clears the flags. The state variable is stored through setState, but no
 * step here copies it into any view.
 */
package com.app.fotogis.databinding;

import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.v7.widget.RecyclerView;
import android.view.View;

import com.app.fotogis.R;
import com.app.fotogis.model.PhotoWizardState;

public class FragmentBuildTypeBarBindingImpl extends FragmentBuildTypeBarBinding  {

    @Nullable
    private static final android.databinding.ViewDataBinding.IncludedLayouts sIncludes;
    static {
        sIncludes = null;
    }
    @Nullable
    private static final android.util.SparseIntArray sViewsWithIds;
    static {
        // Maps each view id to its index in the bindings array. Slot 0 is taken by the root, which
        // is why mapBindings is asked for 4 slots.
        sViewsWithIds = new android.util.SparseIntArray();
        sViewsWithIds.put(R.id.fragment_build_type_selector_container, 1);
        sViewsWithIds.put(R.id.fragment_build_type_selector_container1, 2);
        sViewsWithIds.put(R.id.fragment_build_type_selector_container2, 3);
    }
    // views
    @NonNull
    private final android.widget.RelativeLayout mboundView0;

    public FragmentBuildTypeBarBindingImpl(@Nullable android.databinding.DataBindingComponent bindingComponent, @NonNull View root) {
        // mapBindings walks the root's view tree and returns an array indexed by the slots in
        // sViewsWithIds. The private constructor then casts each slot to its view type.
        this(bindingComponent, root, mapBindings(bindingComponent, root, 4, sIncludes, sViewsWithIds));
    }
    private FragmentBuildTypeBarBindingImpl(android.databinding.DataBindingComponent bindingComponent, View root, Object[] bindings) {
        // A local field count of 0 means no observable fields are watched, which fits
        // onFieldChange always returning false.
        super(bindingComponent, root, 0
            , (RecyclerView) bindings[1]
            , (RecyclerView) bindings[2]
            , (RecyclerView) bindings[3]
            );
        this.mboundView0 = (android.widget.RelativeLayout) bindings[0];
        this.mboundView0.setTag(null);
        // Records this binding on the root view so DataBindingUtil can later find it from that
        // view.
        setRootTag(root);
        invalidateAll();
    }

    @Override
    public void invalidateAll() {
        synchronized(this) {
                // Overwrites the all-ones starting value, so hasPendingBindings stays true until
                // executeBindings clears the word.
                mDirtyFlags = 0x2L;
        }
        requestRebind();
    }

    @Override
    public boolean hasPendingBindings() {
        synchronized(this) {
            if (mDirtyFlags != 0) {
                return true;
            }
        }
        return false;
    }

    @Override
    public boolean setVariable(int variableId, @Nullable Object variable)  {
        boolean variableSet = true;
        // Only variable id 1 is accepted; any other id returns false. A value of the wrong type
        // fails the cast with ClassCastException.
        if (1 == variableId) {
            setState((PhotoWizardState) variable);
        }
        else {
            variableSet = false;
        }
            return variableSet;
    }

    @Override
    public void setState(@Nullable PhotoWizardState State) {
        // Only stores the reference: it sets no dirty flag and requests no rebind.
        this.mState = State;
    }

    @Override
    protected boolean onFieldChange(int localFieldId, Object object, int fieldId) {
        return false;
    }

    @Override
    protected void executeBindings() {
        long dirtyFlags = 0;
        // Reads and zeroes the flags under the same lock that invalidateAll uses, so an
        // invalidation on another thread cannot slip in between the read and the reset.
        synchronized(this) {
            dirtyFlags = mDirtyFlags;
            mDirtyFlags = 0;
        }
    }
    // dirty flag
    private  long mDirtyFlags = 0xffffffffffffffffL;
}
