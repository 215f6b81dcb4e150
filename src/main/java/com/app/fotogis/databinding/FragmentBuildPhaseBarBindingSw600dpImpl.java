/*
 * Ties the build-phase bar views to a PhotoWizardState so that its three buttons each set one
 * build phase. The constructor maps eight views, creates listeners with source ids 1 to 3, and
 * calls invalidateAll. The 0x2 flag set by invalidateAll lets the first executeBindings attach
 * those listeners. A click arrives in _internalCallbackOnClick, which writes "BEFORE", "DURING" or
 * "AFTER" into the state held at that time, so setState may be called before or after binding.
 */
package com.app.fotogis.databinding;

import android.databinding.DataBindingComponent;
import android.databinding.ViewDataBinding;
import android.databinding.generated.callback.OnClickListener;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.v7.widget.AppCompatImageButton;
import android.util.SparseIntArray;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.app.fotogis.R;
import com.app.fotogis.model.PhotoWizardState;

public class FragmentBuildPhaseBarBindingSw600dpImpl extends FragmentBuildPhaseBarBinding implements OnClickListener.Listener {

    @Nullable
    private static final ViewDataBinding.IncludedLayouts sIncludes;
    /**
     * Slots 4 to 7 of the bindings array are looked up by these view ids. Slots 0 to 3, the root
     * and the buttons, are left out, so mapBindings finds them by tag.
     */
    @Nullable
    private static final SparseIntArray sViewsWithIds;
    static {
        sIncludes = null;
        sViewsWithIds = new SparseIntArray();
        sViewsWithIds.put(R.id.fragment_build_phase_selector_container, 4);
        sViewsWithIds.put(R.id.textView5, 5);
        sViewsWithIds.put(R.id.textView8, 6);
        sViewsWithIds.put(R.id.textView10, 7);
    }
    // views
    @NonNull
    private final RelativeLayout mboundView0;
    // click listeners, source ids 1 = left, 2 = middle, 3 = right
    @Nullable
    private final View.OnClickListener mCallback2;
    @Nullable
    private final View.OnClickListener mCallback1;
    @Nullable
    private final View.OnClickListener mCallback3;

    /**
     * Eight slots in all: the root at 0, the buttons at 1 to 3 and the sViewsWithIds entries at 4
     * to 7.
     */
    public FragmentBuildPhaseBarBindingSw600dpImpl(@Nullable DataBindingComponent bindingComponent, @NonNull View root) {
        this(bindingComponent, root, mapBindings(bindingComponent, root, 8, sIncludes, sViewsWithIds));
    }
    /**
     * Slot 7 precedes 5 and 6 because the base constructor takes textView10 ahead of textView5 and
     * textView8.
     */
    private FragmentBuildPhaseBarBindingSw600dpImpl(DataBindingComponent bindingComponent, View root, Object[] bindings) {
        super(bindingComponent, root, 0
            , (AppCompatImageButton) bindings[1]
            , (AppCompatImageButton) bindings[2]
            , (AppCompatImageButton) bindings[3]
            , (LinearLayout) bindings[4]
            , (TextView) bindings[7]
            , (TextView) bindings[5]
            , (TextView) bindings[6]
            );
        this.buildPhaseBarLeftButton.setTag(null);
        this.buildPhaseBarMiddleButton.setTag(null);
        this.buildPhaseBarRightButton.setTag(null);
        this.mboundView0 = (RelativeLayout) bindings[0];
        this.mboundView0.setTag(null);
        setRootTag(root);
        // listeners
        mCallback2 = new OnClickListener(this, 2);
        mCallback1 = new OnClickListener(this, 1);
        mCallback3 = new OnClickListener(this, 3);
        // Comes after the listeners are built, because the first executeBindings attaches those
        // fields; it also swaps the all-ones start value of mDirtyFlags for 0x2.
        invalidateAll();
    }

    /**
     * Assigns rather than ORs, so a pending 0x1 is dropped; executeBindings acts only on 0x2.
     */
    @Override
    public void invalidateAll() {
        synchronized(this) {
                mDirtyFlags = 0x2L;
        }
        requestRebind();
    }

    /**
     * Any set bit counts, so flags of 0x1 after setState alone still report true.
     */
    @Override
    public boolean hasPendingBindings() {
        synchronized(this) {
            if (mDirtyFlags != 0) {
                return true;
            }
        }
        return false;
    }

    /**
     * Accepts variable id 1 only; other ids return false, and a value that is not a
     * PhotoWizardState throws ClassCastException.
     */
    @Override
    public boolean setVariable(int variableId, @Nullable Object variable)  {
        boolean variableSet = true;
        if (1 == variableId) {
            setState((PhotoWizardState) variable);
        }
        else {
            variableSet = false;
        }
            return variableSet;
    }

    /**
     * The flag is set under the lock that executeBindings clears it with, so no change is lost.
     * Before the first bind the flags become 0x3 from 0x2; later they become 0x1 from 0.
     */
    public void setState(@Nullable PhotoWizardState State) {
        this.mState = State;
        synchronized(this) {
            mDirtyFlags |= 0x1L;
        }
        notifyPropertyChanged(1);
        super.requestRebind();
    }

    @Override
    protected boolean onFieldChange(int localFieldId, Object object, int fieldId) {
        return false;
    }

    /**
     * Flags are copied and zeroed under the lock, so bits set meanwhile wait for the next pass.
     * With 0x3 the listeners are attached; 0x1 alone changes nothing, as clicks read mState when
     * they happen.
     */
    @Override
    protected void executeBindings() {
        long dirtyFlags = 0;
        synchronized(this) {
            dirtyFlags = mDirtyFlags;
            mDirtyFlags = 0;
        }
        PhotoWizardState state = mState;
        if ((dirtyFlags & 0x2L) != 0) {

            this.buildPhaseBarLeftButton.setOnClickListener(mCallback1);
            this.buildPhaseBarMiddleButton.setOnClickListener(mCallback2);
            this.buildPhaseBarRightButton.setOnClickListener(mCallback3);
        }
    }

    /**
     * sourceId is the number each listener was created with; a null state or an id outside 1 to 3
     * makes the click do nothing. The local copy of mState keeps the null check and the call on
     * one object.
     */
    @Override
    public final void _internalCallbackOnClick(int sourceId , View callbackArg_0) {
        switch(sourceId) {
            case 1: {
                // localize variables for thread safety
                PhotoWizardState state = mState;
                boolean stateJavaLangObjectNull = false;

                stateJavaLangObjectNull = (state) != (null);
                if (stateJavaLangObjectNull) {

                    state.setBuildPhase("BEFORE");
                }
                break;
            }
            case 2: {
                // localize variables for thread safety
                PhotoWizardState state = mState;
                boolean stateJavaLangObjectNull = false;

                stateJavaLangObjectNull = (state) != (null);
                if (stateJavaLangObjectNull) {

                    state.setBuildPhase("DURING");
                }
                break;
            }
            case 3: {
                // localize variables for thread safety
                PhotoWizardState state = mState;
                boolean stateJavaLangObjectNull = false;

                stateJavaLangObjectNull = (state) != (null);
                if (stateJavaLangObjectNull) {

                    state.setBuildPhase("AFTER");
                }
                break;
            }
            default:
                break;
        }
    }
    // dirty flag
    private  long mDirtyFlags = 0xffffffffffffffffL;
    /* flag mapping
        flag 0 (0x1L): state
        flag 1 (0x2L): null
    flag mapping end*/
}
