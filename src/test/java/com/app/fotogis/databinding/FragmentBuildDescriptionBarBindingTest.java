package com.app.fotogis.databinding;

import android.app.Application;
import android.databinding.DataBindingUtil;
import android.databinding.ViewDataBinding;
import android.view.LayoutInflater;

import com.app.fotogis.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

import static org.junit.Assert.assertEquals;

/**
 * The tablet description bar: each screen folder's layout is bound by its own binding class.
 */
@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class FragmentBuildDescriptionBarBindingTest {

    @Test
    public void eachTabletLayoutGetsItsBinding() {
        String[][] cases = {
                {"sw600dp-port", "FragmentBuildDescriptionBarBindingSw600dpImpl"},
                {"sw600dp-land", "FragmentBuildDescriptionBarBindingSw600dpLandImpl"},
                {"sw720dp-port", "FragmentBuildDescriptionBarBindingSw720dpImpl"},
                {"sw720dp-land", "FragmentBuildDescriptionBarBindingSw720dpLandImpl"}};
        for (String[] c : cases) {
            RuntimeEnvironment.setQualifiers(c[0]);
            ViewDataBinding binding = DataBindingUtil.inflate(LayoutInflater.from(RuntimeEnvironment.getApplication()),
                    R.layout.fragment_build_description_bar, null, false);
            assertEquals(c[0], c[1], binding.getClass().getSimpleName());
        }
    }
}
