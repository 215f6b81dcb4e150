/*
 * Holds the views of the build-phase bar layout and the PhotoWizardState bound to it, and creates
 * bindings for that layout. Every static factory ends in DataBindingUtil. It either inflates
 * R.layout.fragment_build_phase_bar or binds a view that is already inflated, and the shorter
 * overloads fill in DataBindingUtil's default component. The seven view fields are final and set
 * once by the constructor. mState is read here but written only through setState, which subclasses
 * supply.
 */
package com.app.fotogis.databinding;

import android.databinding.DataBindingComponent;
import android.databinding.DataBindingUtil;
import android.databinding.ViewDataBinding;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.v7.widget.AppCompatImageButton;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.app.fotogis.R;
import com.app.fotogis.model.PhotoWizardState;

public abstract class FragmentBuildPhaseBarBinding extends ViewDataBinding {
  @NonNull
  public final AppCompatImageButton buildPhaseBarLeftButton;

  @NonNull
  public final AppCompatImageButton buildPhaseBarMiddleButton;

  @NonNull
  public final AppCompatImageButton buildPhaseBarRightButton;

  @NonNull
  public final LinearLayout fragmentBuildPhaseSelectorContainer;

  @NonNull
  public final TextView textView10;

  @NonNull
  public final TextView textView5;

  @NonNull
  public final TextView textView8;

  /**
   * Null until setState is called; getState returns it as is, so callers must handle null.
   */
  protected PhotoWizardState mState;

  /**
   * Only subclasses call this; localFieldCount goes to ViewDataBinding unchanged and the view
   * references are stored without checks.
   */
  protected FragmentBuildPhaseBarBinding(@Nullable DataBindingComponent bindingComponent,
      @Nullable View root_, int localFieldCount, AppCompatImageButton buildPhaseBarLeftButton,
      AppCompatImageButton buildPhaseBarMiddleButton, AppCompatImageButton buildPhaseBarRightButton,
      LinearLayout fragmentBuildPhaseSelectorContainer, TextView textView10, TextView textView5,
      TextView textView8) {
    super(bindingComponent, root_, localFieldCount);
    this.buildPhaseBarLeftButton = buildPhaseBarLeftButton;
    this.buildPhaseBarMiddleButton = buildPhaseBarMiddleButton;
    this.buildPhaseBarRightButton = buildPhaseBarRightButton;
    this.fragmentBuildPhaseSelectorContainer = fragmentBuildPhaseSelectorContainer;
    this.textView10 = textView10;
    this.textView5 = textView5;
    this.textView8 = textView8;
  }

  @Nullable
  public PhotoWizardState getState() {
    return mState;
  }

  /**
   * The implementations store the state and request a rebind; null is accepted and makes later
   * button clicks do nothing.
   */
  public abstract void setState(@Nullable PhotoWizardState state);

  @NonNull
  public static FragmentBuildPhaseBarBinding inflate(@NonNull LayoutInflater inflater, @Nullable
      ViewGroup root, boolean attachToRoot) {
    return inflate(inflater, root, attachToRoot, DataBindingUtil.getDefaultComponent());
  }

  @NonNull
  public static FragmentBuildPhaseBarBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, DataBindingUtil.getDefaultComponent());
  }

  @NonNull
  public static FragmentBuildPhaseBarBinding bind(@NonNull View view) {
    return bind(view, DataBindingUtil.getDefaultComponent());
  }

  @NonNull
  public static FragmentBuildPhaseBarBinding inflate(@NonNull LayoutInflater inflater, @Nullable
      ViewGroup root, boolean attachToRoot, @Nullable DataBindingComponent bindingComponent) {
    // attachToRoot is passed through, so with a non-null root and true the inflated layout is also
    // added to root.
    return DataBindingUtil.<FragmentBuildPhaseBarBinding>inflate(inflater, R.layout.fragment_build_phase_bar, root, attachToRoot, bindingComponent);
  }

  @NonNull
  public static FragmentBuildPhaseBarBinding inflate(@NonNull LayoutInflater inflater, @Nullable
      DataBindingComponent bindingComponent) {
    // A null parent with false leaves the result detached, and its root gets no layout params from
    // a parent.
    return DataBindingUtil.<FragmentBuildPhaseBarBinding>inflate(inflater, R.layout.fragment_build_phase_bar, null, false, bindingComponent);
  }

  @NonNull
  public static FragmentBuildPhaseBarBinding bind(@NonNull View view,
      @Nullable DataBindingComponent bindingComponent) {
    // The cast assumes view is the root of a fragment_build_phase_bar layout.
    return (FragmentBuildPhaseBarBinding) bind(bindingComponent, view, R.layout.fragment_build_phase_bar);
  }
}
