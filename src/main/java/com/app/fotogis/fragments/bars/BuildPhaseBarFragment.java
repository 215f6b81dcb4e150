/*
 * Draws the before/during/after phase buttons of the photo wizard from a shared PhotoWizardState
 * handed in through newInstance or setState before the view is created. When a build type is
 * chosen, each button's icon is loaded from a PNG in the app's external pictures directory, named
 * from the type id, the phase and FILLED or NOT_FILLED. Otherwise it uses bundled drawables. While
 * resumed, it listens on EventBus: a type or phase selection redraws the icons, and a
 * swipe-validation event shakes the buttons and their labels when no phase has been chosen yet.
 */
package com.app.fotogis.fragments.bars;

import android.databinding.DataBindingUtil;
import android.graphics.BitmapFactory;
import android.os.Bundle;
import android.os.Environment;
import android.support.annotation.Nullable;
import android.support.v7.widget.AppCompatImageButton;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.TextView;

import com.app.fotogis.R;
import com.app.fotogis.core.BaseFragment;
import com.app.fotogis.databinding.FragmentBuildPhaseBarBinding;
import com.app.fotogis.definitions.BuildPhase;
import com.app.fotogis.model.PhotoWizardState;
import com.app.fotogis.modules.bus.events.BuildPhaseSelectedEvent;
import com.app.fotogis.modules.bus.events.BuildTypeSelectedEvent;
import com.app.fotogis.modules.bus.events.OnSwipeValidateEvent;
import com.inverce.mod.core.IM;

import java.io.File;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

public class BuildPhaseBarFragment extends BaseFragment {
    FragmentBuildPhaseBarBinding binding;
    /**
     * Shared wizard state; if it is null, the binding gets no state and no icons are drawn at
     * creation.
     */
    PhotoWizardState state;


    public static BuildPhaseBarFragment newInstance(PhotoWizardState state) {
        // setState returns this, so the factory can create and configure the instance in one
        // expression.
        return new BuildPhaseBarFragment().setState(state);
    }

    public BuildPhaseBarFragment setState(PhotoWizardState state) {
        this.state = state;
        return this;
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        super.onCreateView(inflater, container, savedInstanceState);
        binding = DataBindingUtil.inflate(inflater, R.layout.fragment_build_phase_bar, container, false);

        if (state != null) {
            binding.setState(state);
            // Draws the first icons from the type id the state already holds.
            setupTypeButtons(binding.getState().buildTypeId.get());
        }
        return binding.getRoot();
    }

    @Override
    public void onResume() {
        super.onResume();

        EventBus.getDefault().register(this);
    }

    @Override
    public void onPause() {
        super.onPause();

        EventBus.getDefault().unregister(this);
    }

    private void setupTypeButtons(String typeId) {
        final AppCompatImageButton left = binding.buildPhaseBarLeftButton;
        final AppCompatImageButton middle = binding.buildPhaseBarMiddleButton;
        final AppCompatImageButton right = binding.buildPhaseBarRightButton;

        // Leaves the icons unchanged when no phase is set, or when the state's type id is null or
        // empty.
        if (binding == null || binding.getState() == null ||
                binding.getState().buildPhase == null ||
                binding.getState().buildPhase.get() == null ||
                state.buildTypeId.get() == null || state.buildTypeId.get().equals(""))
            return;

        // Only the phase currently in the state gets FILLED. For example, type id "T1" with phase
        // "BEFORE" loads T1_BEFORE_FILLED.png, T1_DURING_NOT_FILLED.png and
        // T1_AFTER_NOT_FILLED.png. If a file cannot be decoded, decodeFile returns null and the
        // button shows no image.
        String filledBefore = binding.getState().buildPhase.get().equals("BEFORE") ? "FILLED" : "NOT_FILLED";
        File beforeIcon = new File(IM.context().getExternalFilesDir(Environment.DIRECTORY_PICTURES), typeId + "_BEFORE_" + filledBefore + ".png");
        String beforePath = beforeIcon.getAbsolutePath();

        left.setImageBitmap(BitmapFactory.decodeFile(beforePath));

        String filledDuring = binding.getState().buildPhase.get().equals("DURING") ? "FILLED" : "NOT_FILLED";
        File duringIcon = new File(IM.context().getExternalFilesDir(Environment.DIRECTORY_PICTURES), typeId + "_DURING_" + filledDuring + ".png");
        String duringPath = duringIcon.getAbsolutePath();

        middle.setImageBitmap(BitmapFactory.decodeFile(duringPath));

        String filledAfter = binding.getState().buildPhase.get().equals("AFTER") ? "FILLED" : "NOT_FILLED";
        File afterIcon = new File(IM.context().getExternalFilesDir(Environment.DIRECTORY_PICTURES), typeId + "_AFTER_" + filledAfter + ".png");
        String afterPath = afterIcon.getAbsolutePath();

        right.setImageBitmap(BitmapFactory.decodeFile(afterPath));

    }

    /**
     * Unlike setupTypeButtons, this picks the filled icon from phaseId and not from the state, but
     * it still returns early while the state's phase is null or "UNKNOWN".
     */
    private void setupPhaseButtons(@BuildPhase String phaseId) {
        final AppCompatImageButton left = binding.buildPhaseBarLeftButton;
        final AppCompatImageButton middle = binding.buildPhaseBarMiddleButton;
        final AppCompatImageButton right = binding.buildPhaseBarRightButton;

        if (binding == null || binding.getState() == null ||
                binding.getState().buildPhase == null ||
                binding.getState().buildPhase.get() == null ||
                "UNKNOWN".equals(binding.getState().buildPhase.get()))
            return;

        // With a type chosen it uses the per-type PNG files; without one it falls back to bundled
        // drawables.
        if (state.buildTypeId.get() != null && !state.buildTypeId.get().equals("")) {
            String filledBefore = phaseId.equals("BEFORE") ? "FILLED" : "NOT_FILLED";
            File beforeIcon = new File(IM.context().getExternalFilesDir(Environment.DIRECTORY_PICTURES), state.buildTypeId.get() + "_BEFORE_" + filledBefore + ".png");
            String beforePath = beforeIcon.getAbsolutePath();

            left.setImageBitmap(BitmapFactory.decodeFile(beforePath));

            String filledDuring = phaseId.equals("DURING") ? "FILLED" : "NOT_FILLED";
            File duringIcon = new File(IM.context().getExternalFilesDir(Environment.DIRECTORY_PICTURES), state.buildTypeId.get() + "_DURING_" + filledDuring + ".png");
            String duringPath = duringIcon.getAbsolutePath();

            middle.setImageBitmap(BitmapFactory.decodeFile(duringPath));

            String filledAfter = phaseId.equals("AFTER") ? "FILLED" : "NOT_FILLED";
            File afterIcon = new File(IM.context().getExternalFilesDir(Environment.DIRECTORY_PICTURES), state.buildTypeId.get() + "_AFTER_" + filledAfter + ".png");
            String afterPath = afterIcon.getAbsolutePath();

            right.setImageBitmap(BitmapFactory.decodeFile(afterPath));
        } else {
            // All three are reset to the unselected drawables first, so the previous selection is
            // cleared before one is marked.
            left.setImageResource(R.drawable.before);
            middle.setImageResource(R.drawable.during);
            right.setImageResource(R.drawable.after);

            // A phaseId that matches none of the three leaves all buttons unselected.
            if (phaseId.equals("BEFORE"))
                left.setImageResource(R.drawable.before_selected);
            else if (phaseId.equals("DURING"))
                middle.setImageResource(R.drawable.during_selected);
            else if (phaseId.equals("AFTER"))
                right.setImageResource(R.drawable.after_selected);

        }
    }

    /**
     * With no threadMode, EventBus delivers on the posting thread; this handler sets images on
     * views, so the event must be posted from the main thread.
     */
    @Subscribe
    public void onBuildTypeSelected(BuildTypeSelectedEvent event) {
        setupTypeButtons(event.getBuildType());
    }

    @Subscribe
    public void onBuildPhaseSelected(BuildPhaseSelectedEvent event) {
        setupPhaseButtons(event.getBuildPhase());
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onSwipeValidateEvent(OnSwipeValidateEvent event) {
        // && binds tighter than ||, so the last test is (buildPhase != null && not "UNKNOWN"). The
        // shake runs only when the state exists, the event is for the phase step, and the phase is
        // null or "UNKNOWN". For example, phase "DURING" returns here and "UNKNOWN" shakes.
        if (state == null || !event.isStepPhase() || state.buildPhase != null && !"UNKNOWN".equals(state.buildPhase.get())) {
            return;
        }

        final AppCompatImageButton left = binding.buildPhaseBarLeftButton;
        final AppCompatImageButton middle = binding.buildPhaseBarMiddleButton;
        final AppCompatImageButton right = binding.buildPhaseBarRightButton;
        final TextView textLeft = binding.textView5;
        final TextView textMiddle = binding.textView8;
        final TextView textRight = binding.textView10;

        // One Animation instance is shared by all six views, so they shake in step.
        final Animation animShake = AnimationUtils.loadAnimation(IM.context(), R.anim.shake);
        left.startAnimation(animShake);
        middle.startAnimation(animShake);
        right.startAnimation(animShake);

        textLeft.startAnimation(animShake);
        textMiddle.startAnimation(animShake);
        textRight.startAnimation(animShake);
    }
}
