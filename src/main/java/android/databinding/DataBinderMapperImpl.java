/*
 * Picks the generated binding class for three fragment bar layouts from a layout resource id and
 * the tag on the inflated root view. getDataBinder switches on the layout id and then compares the
 * view's tag against fixed strings, one per resource folder variant, to choose the matching
 * binding implementation. getLayoutId runs the same mapping in reverse, from tag to layout id.
 * convertBrIdToString turns a numeric binding id into its name through a static table.
 */
package android.databinding;

import android.view.View;

import com.app.fotogis.R;
import com.app.fotogis.databinding.FragmentBuildDescriptionBarBindingSw600dpImpl;
import com.app.fotogis.databinding.FragmentBuildDescriptionBarBindingSw600dpLandImpl;
import com.app.fotogis.databinding.FragmentBuildDescriptionBarBindingSw720dpImpl;
import com.app.fotogis.databinding.FragmentBuildDescriptionBarBindingSw720dpLandImpl;
import com.app.fotogis.databinding.FragmentBuildPhaseBarBindingImpl;
import com.app.fotogis.databinding.FragmentBuildPhaseBarBindingLandImpl;
import com.app.fotogis.databinding.FragmentBuildPhaseBarBindingSw600dpImpl;
import com.app.fotogis.databinding.FragmentBuildPhaseBarBindingSw720dpImpl;
import com.app.fotogis.databinding.FragmentBuildTypeBarBindingImpl;
import com.app.fotogis.databinding.FragmentBuildTypeBarBindingSw600dpImpl;
import com.app.fotogis.databinding.FragmentBuildTypeBarBindingSw720dpImpl;

class DataBinderMapperImpl extends DataBinderMapper {
  public DataBinderMapperImpl() {
  }

  @Override
  public ViewDataBinding getDataBinder(DataBindingComponent bindingComponent, View view,
      int layoutId) {
    // Layout ids not listed in this switch fall through to the final return, so callers get null
    // rather than an exception for an unknown layout.
    switch(layoutId) {
      case  R.layout.fragment_build_description_bar: {
        // The tag names the resource folder the view was inflated from. A null tag throws
        // RuntimeException, and a non-null tag that matches none of the strings throws
        // IllegalArgumentException quoting it. For example,
        // "layout-sw600dp-land/fragment_build_description_bar_0" yields the Sw600dpLand binding.
        final Object tag = view.getTag();
        if(tag == null) {
          throw new RuntimeException("view must have a tag");
        }
        if("layout-sw720dp/fragment_build_description_bar_0".equals(tag)) {
          return new FragmentBuildDescriptionBarBindingSw720dpImpl(bindingComponent, view);
        }
        if("layout-sw600dp-land/fragment_build_description_bar_0".equals(tag)) {
          return new FragmentBuildDescriptionBarBindingSw600dpLandImpl(bindingComponent, view);
        }
        if("layout-sw720dp-land/fragment_build_description_bar_0".equals(tag)) {
          return new FragmentBuildDescriptionBarBindingSw720dpLandImpl(bindingComponent, view);
        }
        if("layout-sw600dp/fragment_build_description_bar_0".equals(tag)) {
          return new FragmentBuildDescriptionBarBindingSw600dpImpl(bindingComponent, view);
        }
        // The description bar accepts only the four sw600dp and sw720dp variants, so a view tagged
        // from the plain "layout/" folder ends here.
        throw new IllegalArgumentException("The tag for fragment_build_description_bar is invalid. Received: " + tag);
      }
      // The phase bar accepts four variants: default, land, sw600dp and sw720dp. Each test is an
      // exact string match, so the order of the checks does not change the result.
      case  R.layout.fragment_build_phase_bar: {
        final Object tag = view.getTag();
        if(tag == null) {
          throw new RuntimeException("view must have a tag");
        }
        if("layout-sw600dp/fragment_build_phase_bar_0".equals(tag)) {
          return new FragmentBuildPhaseBarBindingSw600dpImpl(bindingComponent, view);
        }
        if("layout/fragment_build_phase_bar_0".equals(tag)) {
          return new FragmentBuildPhaseBarBindingImpl(bindingComponent, view);
        }
        if("layout-sw720dp/fragment_build_phase_bar_0".equals(tag)) {
          return new FragmentBuildPhaseBarBindingSw720dpImpl(bindingComponent, view);
        }
        if("layout-land/fragment_build_phase_bar_0".equals(tag)) {
          return new FragmentBuildPhaseBarBindingLandImpl(bindingComponent, view);
        }
        throw new IllegalArgumentException("The tag for fragment_build_phase_bar is invalid. Received: " + tag);
      }
      // The type bar accepts three variants and has no landscape tag.
      case  R.layout.fragment_build_type_bar: {
        final Object tag = view.getTag();
        if(tag == null) {
          throw new RuntimeException("view must have a tag");
        }
        if("layout/fragment_build_type_bar_0".equals(tag)) {
          return new FragmentBuildTypeBarBindingImpl(bindingComponent, view);
        }
        if("layout-sw720dp/fragment_build_type_bar_0".equals(tag)) {
          return new FragmentBuildTypeBarBindingSw720dpImpl(bindingComponent, view);
        }
        if("layout-sw600dp/fragment_build_type_bar_0".equals(tag)) {
          return new FragmentBuildTypeBarBindingSw600dpImpl(bindingComponent, view);
        }
        throw new IllegalArgumentException("The tag for fragment_build_type_bar is invalid. Received: " + tag);
      }
    }
    return null;
  }

  /**
   * The overload that takes several root views returns null for every layout id.
   */
  @Override
  public ViewDataBinding getDataBinder(DataBindingComponent bindingComponent, View[] view,
      int layoutId) {
    return null;
  }

  @Override
  public int getLayoutId(String tag) {
    // A null tag returns 0, the same value as an unknown tag, so 0 means that no layout matched.
    if(tag == null) {
      return 0;
    }
    // All eleven tags accepted by getDataBinder map back to their layout id. For example,
    // "layout-land/fragment_build_phase_bar_0" gives R.layout.fragment_build_phase_bar.
    switch(tag) {
      case "layout-sw720dp/fragment_build_type_bar_0":
        return R.layout.fragment_build_type_bar;
      case "layout-sw600dp/fragment_build_phase_bar_0":
        return R.layout.fragment_build_phase_bar;
      case "layout/fragment_build_type_bar_0":
        return R.layout.fragment_build_type_bar;
      case "layout-sw720dp/fragment_build_description_bar_0":
        return R.layout.fragment_build_description_bar;
      case "layout-land/fragment_build_phase_bar_0":
        return R.layout.fragment_build_phase_bar;
      case "layout/fragment_build_phase_bar_0":
        return R.layout.fragment_build_phase_bar;
      case "layout-sw600dp/fragment_build_description_bar_0":
        return R.layout.fragment_build_description_bar;
      case "layout-sw720dp-land/fragment_build_description_bar_0":
        return R.layout.fragment_build_description_bar;
      case "layout-sw600dp/fragment_build_type_bar_0":
        return R.layout.fragment_build_type_bar;
      case "layout-sw720dp/fragment_build_phase_bar_0":
        return R.layout.fragment_build_phase_bar;
      case "layout-sw600dp-land/fragment_build_description_bar_0":
        return R.layout.fragment_build_description_bar;
    }
    return 0;
  }

  @Override
  public String convertBrIdToString(int localId) {
    // Ids outside the table give null. For example, 1 returns "state", while 2 or -1 return null.
    if (localId >= 0 && localId < InnerBrLookup.sKeys.length) {
      return InnerBrLookup.sKeys[localId];
    }
    return null;
  }

  /**
   * Each array index is the binding id for that name: 0 is "_all" and 1 is "state".
   */
  private static class InnerBrLookup {
    static String[] sKeys = new String[]{
      "_all"
      ,"state"};
  }
}
