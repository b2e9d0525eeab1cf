/*
 * Maps Android layout resource ids and view tag strings to the generated binding classes of
 * fifteen layouts, for the data binding runtime. A layout id is first translated through
 * INTERNAL_LAYOUT_ID_LOOKUP into a local number from 1 to 15, and a switch on that number checks
 * the root view's tag before building the matching binding. InnerLayoutIdLookup holds the reverse
 * path, from a tag string back to the resource id. The two tables and the switch must list the
 * same layouts, or a layout is found one way but not the other. collectDependencies hands back the
 * mappers of two libraries alongside this one.
 */
package cn.fenvatec.app;

import android.util.SparseIntArray;
import android.view.View;

import androidx.databinding.DataBinderMapper;
import androidx.databinding.DataBindingComponent;
import androidx.databinding.ViewDataBinding;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import unnamed.ActivityConsSuggestionsBindingImpl;
import unnamed.DialogVrListSortItemsBindingImpl;
import unnamed.FragmentUcCaseshareListBindingImpl;
import unnamed.ItemCaseshareOnlineBindingImpl;
import unnamed.ItemCasesharePassBindingImpl;
import unnamed.ItemCaseshareReBindingImpl;
import unnamed.ItemCaseshareWaiBindingImpl;
import unnamed.ItemWaitModifyBindingImpl;
import unnamed.ItemWaitPassBindingImpl;
import unnamed.ItemWaitReviewBindingImpl;
import unnamed.ItemWaitWriteBindingImpl;
import unnamed.NoteHomeLayoutBindingImpl;
import unnamed.TabLayoutBinding;
import unnamed.ViewDataTimeSelectBindingImpl;
import unnamed.ViewSearchDiseaseListItemBindingImpl;

/**
 * Holds no instance state; every table is static and filled once, when the class loads.
 */
public class DataBinderMapperImpl extends DataBinderMapper {
  /**
   * Local numbers start at 1 because SparseIntArray.get returns 0 for a missing key, so 0 can only
   * mean an unknown layout.
   */
  private static final int LAYOUT_ACTIVITYCONSSUGGESTIONS = 1;

  private static final int LAYOUT_DIALOGVRLISTSORTITEMS = 2;

  private static final int LAYOUT_FRAGMENTMYNOTETAB = 3;

  private static final int LAYOUT_FRAGMENTUCCASESHARELIST = 4;

  private static final int LAYOUT_ITEMCASESHAREONLINE = 5;

  private static final int LAYOUT_ITEMCASESHAREPASS = 6;

  private static final int LAYOUT_ITEMCASESHARERE = 7;

  private static final int LAYOUT_ITEMCASESHAREWAI = 8;

  private static final int LAYOUT_ITEMWAITMODIFY = 9;

  private static final int LAYOUT_ITEMWAITPASS = 10;

  private static final int LAYOUT_ITEMWAITREVIEW = 11;

  private static final int LAYOUT_ITEMWAITWRITE = 12;

  private static final int LAYOUT_NOTEHOMELAYOUT = 13;

  private static final int LAYOUT_VIEWDATATIMESELECT = 14;

  private static final int LAYOUT_VIEWSEARCHDISEASELISTITEM = 15;

  /**
   * Sized for the fifteen entries put below; keys are R.layout ids and values are the local
   * numbers declared above.
   */
  public static final SparseIntArray INTERNAL_LAYOUT_ID_LOOKUP = new SparseIntArray(15);

  static {
    INTERNAL_LAYOUT_ID_LOOKUP.put(R.layout.activity_cons_suggestions, LAYOUT_ACTIVITYCONSSUGGESTIONS);
    INTERNAL_LAYOUT_ID_LOOKUP.put(R.layout.dialog_vr_list_sort_items, LAYOUT_DIALOGVRLISTSORTITEMS);
    INTERNAL_LAYOUT_ID_LOOKUP.put(R.layout.fragment_mynote_tab, LAYOUT_FRAGMENTMYNOTETAB);
    INTERNAL_LAYOUT_ID_LOOKUP.put(R.layout.fragment_uc_caseshare_list, LAYOUT_FRAGMENTUCCASESHARELIST);
    INTERNAL_LAYOUT_ID_LOOKUP.put(R.layout.item_caseshare_online, LAYOUT_ITEMCASESHAREONLINE);
    INTERNAL_LAYOUT_ID_LOOKUP.put(R.layout.item_caseshare_pass, LAYOUT_ITEMCASESHAREPASS);
    INTERNAL_LAYOUT_ID_LOOKUP.put(R.layout.item_caseshare_re, LAYOUT_ITEMCASESHARERE);
    INTERNAL_LAYOUT_ID_LOOKUP.put(R.layout.item_caseshare_wai, LAYOUT_ITEMCASESHAREWAI);
    INTERNAL_LAYOUT_ID_LOOKUP.put(R.layout.item_wait_modify, LAYOUT_ITEMWAITMODIFY);
    INTERNAL_LAYOUT_ID_LOOKUP.put(R.layout.item_wait_pass, LAYOUT_ITEMWAITPASS);
    INTERNAL_LAYOUT_ID_LOOKUP.put(R.layout.item_wait_review, LAYOUT_ITEMWAITREVIEW);
    INTERNAL_LAYOUT_ID_LOOKUP.put(R.layout.item_wait_write, LAYOUT_ITEMWAITWRITE);
    INTERNAL_LAYOUT_ID_LOOKUP.put(R.layout.note_home_layout, LAYOUT_NOTEHOMELAYOUT);
    INTERNAL_LAYOUT_ID_LOOKUP.put(R.layout.view_data_time_select, LAYOUT_VIEWDATATIMESELECT);
    INTERNAL_LAYOUT_ID_LOOKUP.put(R.layout.view_search_disease_list_item, LAYOUT_VIEWSEARCHDISEASELISTITEM);
  }

  /**
   * Lists the mappers of the two libraries whose layouts this module may also inflate. Lookups for
   * layouts that this class does not know go to them.
   */
  @Override
  public List<DataBinderMapper> collectDependencies() {
    // The capacity of 2 matches the two mappers added.
    ArrayList<DataBinderMapper> result = new ArrayList<DataBinderMapper>(2);
    result.add(new androidx.databinding.library.baseAdapters.DataBinderMapperImpl());
    result.add(new com.chad.library.DataBinderMapperImpl());
    return result;
  }

  /**
   * Builds the binding for a single root view. For example, R.layout.item_wait_pass looks up to
   * 10, so the case for LAYOUT_ITEMWAITPASS runs. With the tag "layout/item_wait_pass_0" it
   * returns an ItemWaitPassBindingImpl, and with any other tag it throws IllegalArgumentException.
   */
  @Override
  public ViewDataBinding getDataBinder(DataBindingComponent bindingComponent, View view, int layoutId) {
    int localizedLayoutId = INTERNAL_LAYOUT_ID_LOOKUP.get(layoutId);
    // A result of 0 means the id is not in the table. Control then skips the tag check and falls
    // through to return null.
    if(localizedLayoutId > 0) {
      final Object tag = view.getTag();
      // A known layout whose root view has no tag fails here with a RuntimeException, before the
      // switch runs.
      if(tag == null) {
        throw new RuntimeException("view must have a tag");
      }
      // Each case accepts only the exact tag string for its own layout, ending in _0. A view from
      // another layout, or with a changed tag, throws instead of getting a binding of the wrong
      // type.
      switch(localizedLayoutId) {
        case  LAYOUT_ACTIVITYCONSSUGGESTIONS: {
          if("layout/activity_cons_suggestions_0".equals(tag)) {
            return new ActivityConsSuggestionsBindingImpl(bindingComponent, view);
          }
          throw new IllegalArgumentException("The tag for activity_cons_suggestions is invalid. Received: " + tag);
        }
        case  LAYOUT_DIALOGVRLISTSORTITEMS: {
          if("layout/dialog_vr_list_sort_items_0".equals(tag)) {
            return new DialogVrListSortItemsBindingImpl(bindingComponent, view);
          }
          throw new IllegalArgumentException("The tag for dialog_vr_list_sort_items is invalid. Received: " + tag);
        }
        // The fragment_mynote_tab layout is bound by TabLayoutBinding rather than by a class named
        // after the layout.
        case  LAYOUT_FRAGMENTMYNOTETAB: {
          if("layout/fragment_mynote_tab_0".equals(tag)) {
            return new TabLayoutBinding(bindingComponent, view);
          }
          throw new IllegalArgumentException("The tag for fragment_mynote_tab is invalid. Received: " + tag);
        }
        case  LAYOUT_FRAGMENTUCCASESHARELIST: {
          if("layout/fragment_uc_caseshare_list_0".equals(tag)) {
            return new FragmentUcCaseshareListBindingImpl(bindingComponent, view);
          }
          throw new IllegalArgumentException("The tag for fragment_uc_caseshare_list is invalid. Received: " + tag);
        }
        case  LAYOUT_ITEMCASESHAREONLINE: {
          if("layout/item_caseshare_online_0".equals(tag)) {
            return new ItemCaseshareOnlineBindingImpl(bindingComponent, view);
          }
          throw new IllegalArgumentException("The tag for item_caseshare_online is invalid. Received: " + tag);
        }
        case  LAYOUT_ITEMCASESHAREPASS: {
          if("layout/item_caseshare_pass_0".equals(tag)) {
            return new ItemCasesharePassBindingImpl(bindingComponent, view);
          }
          throw new IllegalArgumentException("The tag for item_caseshare_pass is invalid. Received: " + tag);
        }
        case  LAYOUT_ITEMCASESHARERE: {
          if("layout/item_caseshare_re_0".equals(tag)) {
            return new ItemCaseshareReBindingImpl(bindingComponent, view);
          }
          throw new IllegalArgumentException("The tag for item_caseshare_re is invalid. Received: " + tag);
        }
        case  LAYOUT_ITEMCASESHAREWAI: {
          if("layout/item_caseshare_wai_0".equals(tag)) {
            return new ItemCaseshareWaiBindingImpl(bindingComponent, view);
          }
          throw new IllegalArgumentException("The tag for item_caseshare_wai is invalid. Received: " + tag);
        }
        case  LAYOUT_ITEMWAITMODIFY: {
          if("layout/item_wait_modify_0".equals(tag)) {
            return new ItemWaitModifyBindingImpl(bindingComponent, view);
          }
          throw new IllegalArgumentException("The tag for item_wait_modify is invalid. Received: " + tag);
        }
        case  LAYOUT_ITEMWAITPASS: {
          if("layout/item_wait_pass_0".equals(tag)) {
            return new ItemWaitPassBindingImpl(bindingComponent, view);
          }
          throw new IllegalArgumentException("The tag for item_wait_pass is invalid. Received: " + tag);
        }
        case  LAYOUT_ITEMWAITREVIEW: {
          if("layout/item_wait_review_0".equals(tag)) {
            return new ItemWaitReviewBindingImpl(bindingComponent, view);
          }
          throw new IllegalArgumentException("The tag for item_wait_review is invalid. Received: " + tag);
        }
        case  LAYOUT_ITEMWAITWRITE: {
          if("layout/item_wait_write_0".equals(tag)) {
            return new ItemWaitWriteBindingImpl(bindingComponent, view);
          }
          throw new IllegalArgumentException("The tag for item_wait_write is invalid. Received: " + tag);
        }
        case  LAYOUT_NOTEHOMELAYOUT: {
          if("layout/note_home_layout_0".equals(tag)) {
            return new NoteHomeLayoutBindingImpl(bindingComponent, view);
          }
          throw new IllegalArgumentException("The tag for note_home_layout is invalid. Received: " + tag);
        }
        case  LAYOUT_VIEWDATATIMESELECT: {
          if("layout/view_data_time_select_0".equals(tag)) {
            return new ViewDataTimeSelectBindingImpl(bindingComponent, view);
          }
          throw new IllegalArgumentException("The tag for view_data_time_select is invalid. Received: " + tag);
        }
        case  LAYOUT_VIEWSEARCHDISEASELISTITEM: {
          if("layout/view_search_disease_list_item_0".equals(tag)) {
            return new ViewSearchDiseaseListItemBindingImpl(bindingComponent, view);
          }
          throw new IllegalArgumentException("The tag for view_search_disease_list_item is invalid. Received: " + tag);
        }
      }
    }
    // A null result is reached only for layout ids that are not in INTERNAL_LAYOUT_ID_LOOKUP.
    return null;
  }

  /**
   * Handles layouts whose binding spans several root views. Every path that does not throw returns
   * null.
   */
  @Override
  public ViewDataBinding getDataBinder(DataBindingComponent bindingComponent, View[] views,
      int layoutId) {
    // A null or empty array returns null before any lookup, so views[0] below is never read out of
    // bounds.
    if(views == null || views.length == 0) {
      return null;
    }
    int localizedLayoutId = INTERNAL_LAYOUT_ID_LOOKUP.get(layoutId);
    // For a known layout, only the first view's tag is checked, and only for null. No binding is
    // built from it.
    if(localizedLayoutId > 0) {
      final Object tag = views[0].getTag();
      if(tag == null) {
        throw new RuntimeException("view must have a tag");
      }
    }
    return null;
  }

  /**
   * Reverse lookup from a view tag such as "layout/note_home_layout_0" to its R.layout id. Both a
   * null tag and an unknown tag give 0, the same "not found" value that getDataBinder uses.
   */
  @Override
  public int getLayoutId(String tag) {
    if (tag == null) {
      return 0;
    }
    // The map lookup yields null for an unknown tag, so the result is kept as an Integer and
    // tested before unboxing.
    Integer tmpVal = InnerLayoutIdLookup.sKeys.get(tag);
    return tmpVal == null ? 0 : tmpVal;
  }

  @Override
  public String convertBrIdToString(int localId) {
    // BR holds only _all (0): no layout of this module declares a variable.
    return localId == 0 ? "_all" : null;
  }

  /**
   * The keys here must match the tag strings compared in getDataBinder, and each value must be the
   * same R.layout id that INTERNAL_LAYOUT_ID_LOOKUP uses. Adding a layout means adding it to both
   * tables and to the switch.
   */
  public static class InnerLayoutIdLookup {
    /**
     * Sized for the fifteen tag strings put below; each key is "layout/" plus the layout name plus
     * "_0".
     */
    public static final HashMap<String, Integer> sKeys = new HashMap<String, Integer>(15);

    static {
      sKeys.put("layout/activity_cons_suggestions_0", R.layout.activity_cons_suggestions);
      sKeys.put("layout/dialog_vr_list_sort_items_0", R.layout.dialog_vr_list_sort_items);
      sKeys.put("layout/fragment_mynote_tab_0", R.layout.fragment_mynote_tab);
      sKeys.put("layout/fragment_uc_caseshare_list_0", R.layout.fragment_uc_caseshare_list);
      sKeys.put("layout/item_caseshare_online_0", R.layout.item_caseshare_online);
      sKeys.put("layout/item_caseshare_pass_0", R.layout.item_caseshare_pass);
      sKeys.put("layout/item_caseshare_re_0", R.layout.item_caseshare_re);
      sKeys.put("layout/item_caseshare_wai_0", R.layout.item_caseshare_wai);
      sKeys.put("layout/item_wait_modify_0", R.layout.item_wait_modify);
      sKeys.put("layout/item_wait_pass_0", R.layout.item_wait_pass);
      sKeys.put("layout/item_wait_review_0", R.layout.item_wait_review);
      sKeys.put("layout/item_wait_write_0", R.layout.item_wait_write);
      sKeys.put("layout/note_home_layout_0", R.layout.note_home_layout);
      sKeys.put("layout/view_data_time_select_0", R.layout.view_data_time_select);
      sKeys.put("layout/view_search_disease_list_item_0", R.layout.view_search_disease_list_item);
    }
  }
}
