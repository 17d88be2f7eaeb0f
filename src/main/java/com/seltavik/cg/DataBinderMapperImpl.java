/*
 * Turns a layout resource id plus an inflated root view into the generated binding object for
 * eleven layouts. layoutIds first translates the resource id into a local index from 1 to 11.
 * getDataBinder switches on that index, checks the root view's tag against the "layout/<name>_0"
 * string for that layout, and constructs the binding. InnerLayoutIdLookup holds the reverse map
 * from tag to resource id, which getLayoutId reads. collectDependencies hands the runtime the
 * base-adapters mapper as one further mapper alongside this one.
 */
package com.seltavik.cg;

import android.util.SparseIntArray;
import android.view.View;

import androidx.databinding.DataBinderMapper;
import androidx.databinding.DataBindingComponent;
import androidx.databinding.ViewDataBinding;

import com.seltavik.cg.ufa.R;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import databinding.ActivityGlobalSearchNewBinding;
import databinding.ActivityHomeNewBinding;
import databinding.ActivityMapDetailViewBinding;
import databinding.ActivityPremiumNewBinding;
import databinding.ActivityRecipeDetailBinding;
import databinding.ActivityUserBinding;
import databinding.ContactusLayoutBinding;
import databinding.DialogUserDeleteAccountBinding;
import databinding.LoginActivityBinding;
import databinding.SplashScreenBinding;
import databinding.UserActivityFeedbackEditBinding;

public class DataBinderMapperImpl extends DataBinderMapper {
  /**
   * Maps each registered resource id to its local index 1..11. SparseIntArray.get returns 0 for a
   * missing key, so 0 means "not handled here", and both getDataBinder methods test for a value
   * above 0.
   */
  private static final SparseIntArray layoutIds;

  static  {
    // Initial capacity matches the eleven entries. A new layout needs a put here, a matching
    // case in getDataBinder and its tag in InnerLayoutIdLookup.
    layoutIds = new SparseIntArray(11);
    layoutIds.put(R.layout.activity_global_search_new, 1);
    layoutIds.put(R.layout.activity_home_new, 2);
    layoutIds.put(R.layout.activity_map_detail_view, 3);
    layoutIds.put(R.layout.activity_premium_new, 4);
    layoutIds.put(R.layout.activity_recipe_detail, 5);
    layoutIds.put(R.layout.activity_user, 6);
    layoutIds.put(R.layout.contactus_layout, 7);
    layoutIds.put(R.layout.dialog_user_delete_account, 8);
    layoutIds.put(R.layout.login_activity, 9);
    layoutIds.put(R.layout.splash_screen, 10);
    layoutIds.put(R.layout.user_activity_feedback_edit, 11);
  }

  @Override
  public java.util.List<DataBinderMapper> collectDependencies() {
    // Capacity 1 matches the single dependency added below.
    ArrayList<DataBinderMapper> result = new ArrayList<DataBinderMapper>(1);
    result.add(new androidx.databinding.library.baseAdapters.DataBinderMapperImpl());
    return result;
  }

  @Override
  public ViewDataBinding getDataBinder(DataBindingComponent bindingComponent, View view, int layoutId) {
    // For example, R.layout.activity_user gives 6 and selects case 6. An unregistered id gives 0,
    // skips the whole block and reaches the null return at the end.
    int localizedLayoutId = layoutIds.get(layoutId);
    if(localizedLayoutId > 0) {
      // For a registered layout a tag is required, so a missing tag throws rather than returning
      // null.
      final Object tag = view.getTag();
      if(tag == null) {
        throw new RuntimeException("view must have a tag");
      }
      // Each case accepts only the "_0" tag of its own layout. A root carrying another layout's
      // tag, such as "layout/splash_screen_0" under activity_user, throws
      // IllegalArgumentException, which names the expected layout and the tag received.
      switch(localizedLayoutId) {
        case  1: {
          if("layout/activity_global_search_new_0".equals(tag)) {
            return new ActivityGlobalSearchNewBinding(bindingComponent, view);
          }
          throw new IllegalArgumentException("The tag for activity_global_search_new is invalid. Received: " + tag);
        }
        case  2: {
          if("layout/activity_home_new_0".equals(tag)) {
            return new ActivityHomeNewBinding(bindingComponent, view);
          }
          throw new IllegalArgumentException("The tag for activity_home_new is invalid. Received: " + tag);
        }
        case  3: {
          if("layout/activity_map_detail_view_0".equals(tag)) {
            return new ActivityMapDetailViewBinding(bindingComponent, view);
          }
          throw new IllegalArgumentException("The tag for activity_map_detail_view is invalid. Received: " + tag);
        }
        case  4: {
          if("layout/activity_premium_new_0".equals(tag)) {
            return new ActivityPremiumNewBinding(bindingComponent, view);
          }
          throw new IllegalArgumentException("The tag for activity_premium_new is invalid. Received: " + tag);
        }
        case  5: {
          if("layout/activity_recipe_detail_0".equals(tag)) {
            return new ActivityRecipeDetailBinding(bindingComponent, view);
          }
          throw new IllegalArgumentException("The tag for activity_recipe_detail is invalid. Received: " + tag);
        }
        case  6: {
          if("layout/activity_user_0".equals(tag)) {
            return new ActivityUserBinding(bindingComponent, view);
          }
          throw new IllegalArgumentException("The tag for activity_user is invalid. Received: " + tag);
        }
        case  7: {
          if("layout/contactus_layout_0".equals(tag)) {
            return new ContactusLayoutBinding(bindingComponent, view);
          }
          throw new IllegalArgumentException("The tag for contactus_layout is invalid. Received: " + tag);
        }
        case  8: {
          if("layout/dialog_user_delete_account_0".equals(tag)) {
            return new DialogUserDeleteAccountBinding(bindingComponent, view);
          }
          throw new IllegalArgumentException("The tag for dialog_user_delete_account is invalid. Received: " + tag);
        }
        case  9: {
          if("layout/login_activity_0".equals(tag)) {
            return new LoginActivityBinding(bindingComponent, view);
          }
          throw new IllegalArgumentException("The tag for login_activity is invalid. Received: " + tag);
        }
        case  10: {
          if("layout/splash_screen_0".equals(tag)) {
            return new SplashScreenBinding(bindingComponent, view);
          }
          throw new IllegalArgumentException("The tag for splash_screen is invalid. Received: " + tag);
        }
        case  11: {
          if("layout/user_activity_feedback_edit_0".equals(tag)) {
            return new UserActivityFeedbackEditBinding(bindingComponent, view);
          }
          throw new IllegalArgumentException("The tag for user_activity_feedback_edit is invalid. Received: " + tag);
        }
      }
    }
    // Only ids absent from layoutIds get here, because every case above either returns or throws.
    return null;
  }

  @Override
  public ViewDataBinding getDataBinder(DataBindingComponent bindingComponent, View[] views, int layoutId) {
    // A null or empty array returns null before any lookup, so views[0] below is always present.
    if(views == null || views.length == 0) {
      return null;
    }
    // For a registered layout only the first root's tag is checked for null. None of the paths
    // here constructs a binding, so any call that does not throw returns null.
    int localizedLayoutId = layoutIds.get(layoutId);
    if(localizedLayoutId > 0) {
      final Object tag = views[0].getTag();
      if(tag == null) {
        throw new RuntimeException("view must have a tag");
      }
    }
    return null;
  }

  /**
   * The data-binding runtime's tag-to-layout lookup: the tag a registered layout's root carries
   * gives that layout's id. A null or unknown tag gives 0.
   */
  public int getLayoutId(String tag) {
    if(tag == null) {
      return 0;
    }
    // For example, "layout/activity_user_0" gives R.layout.activity_user. A tag that is not a key
    // gives a null Integer, which becomes 0 instead of being unboxed.
    Integer layoutId = InnerLayoutIdLookup.sKeys.get(tag);
    return layoutId == null ? 0 : layoutId;
  }

  /**
   * The runtime's binding-id-to-name lookup. The layouts declare no variables, so the only id is
   * 0, "_all"; any other id gives null.
   */
  public String convertBrIdToString(int localId) {
    return localId == 0 ? "_all" : null;
  }

  /**
   * The nested holder is initialized on first use, so sKeys is filled only when getLayoutId first
   * reads it, not when DataBinderMapperImpl loads.
   */
  private static class InnerLayoutIdLookup {
    // One entry per layout in layoutIds, keyed by the tag getDataBinder checks.
    static final HashMap<String, Integer> sKeys = new HashMap<String, Integer>(11);

    static {
      sKeys.put("layout/activity_global_search_new_0", R.layout.activity_global_search_new);
      sKeys.put("layout/activity_home_new_0", R.layout.activity_home_new);
      sKeys.put("layout/activity_map_detail_view_0", R.layout.activity_map_detail_view);
      sKeys.put("layout/activity_premium_new_0", R.layout.activity_premium_new);
      sKeys.put("layout/activity_recipe_detail_0", R.layout.activity_recipe_detail);
      sKeys.put("layout/activity_user_0", R.layout.activity_user);
      sKeys.put("layout/contactus_layout_0", R.layout.contactus_layout);
      sKeys.put("layout/dialog_user_delete_account_0", R.layout.dialog_user_delete_account);
      sKeys.put("layout/login_activity_0", R.layout.login_activity);
      sKeys.put("layout/splash_screen_0", R.layout.splash_screen);
      sKeys.put("layout/user_activity_feedback_edit_0", R.layout.user_activity_feedback_edit);
    }
  }
}
