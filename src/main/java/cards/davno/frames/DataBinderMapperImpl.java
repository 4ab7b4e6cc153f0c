/*
 * Maps the app's seven data-bound layouts to their binding implementation classes for the Android
 * data binding framework. A layout resource id is first turned into a small local code through
 * INTERNAL_LAYOUT_ID_LOOKUP. The root view's tag string is then checked before the matching
 * binding class is built. getLayoutId works in the reverse direction, from tag string back to
 * resource id, through InnerLayoutIdLookup, and convertBrIdToString names binding ids through
 * InnerBrLookup. When a layout is added, the switch, both layout tables and the tag strings must
 * stay in step.
 */
package cards.davno.frames;

import android.databinding.DataBinderMapper;
import android.databinding.DataBindingComponent;
import android.databinding.ViewDataBinding;
import android.util.SparseArray;
import android.util.SparseIntArray;
import android.view.View;

import cards.davno.frames.databinding.AdapterFrameListBindingImpl;
import cards.davno.frames.databinding.AdapterFrameSwipeBindingImpl;
import cards.davno.frames.databinding.AdapterFrameWheelBindingImpl;
import cards.davno.frames.databinding.AppBarBindingImpl;
import cards.davno.frames.databinding.FragmentMainBindingImpl;
import cards.davno.frames.databinding.FragmentSingleFrameBindingImpl;
import cards.davno.frames.databinding.ViewDialogAppRateBindingImpl;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

public class DataBinderMapperImpl extends DataBinderMapper {
  private static final int LAYOUT_ADAPTERFRAMELIST = 1;

  private static final int LAYOUT_ADAPTERFRAMESWIPE = 2;

  private static final int LAYOUT_ADAPTERFRAMEWHEEL = 3;

  private static final int LAYOUT_APPBAR = 4;

  private static final int LAYOUT_FRAGMENTMAIN = 5;

  private static final int LAYOUT_FRAGMENTSINGLEFRAME = 6;

  private static final int LAYOUT_VIEWDIALOGAPPRATE = 7;

  /**
   * Keys are R.layout ids and values are the local codes 1 to 7. The codes start at 1 so that 0,
   * which SparseIntArray.get returns for a missing key, means an unknown layout.
   */
  private static final SparseIntArray INTERNAL_LAYOUT_ID_LOOKUP = new SparseIntArray(7);

  static {
    INTERNAL_LAYOUT_ID_LOOKUP.put(cards.davno.frames.R.layout.adapter_frame_list, LAYOUT_ADAPTERFRAMELIST);
    INTERNAL_LAYOUT_ID_LOOKUP.put(cards.davno.frames.R.layout.adapter_frame_swipe, LAYOUT_ADAPTERFRAMESWIPE);
    INTERNAL_LAYOUT_ID_LOOKUP.put(cards.davno.frames.R.layout.adapter_frame_wheel, LAYOUT_ADAPTERFRAMEWHEEL);
    INTERNAL_LAYOUT_ID_LOOKUP.put(cards.davno.frames.R.layout.app_bar, LAYOUT_APPBAR);
    INTERNAL_LAYOUT_ID_LOOKUP.put(cards.davno.frames.R.layout.fragment_main, LAYOUT_FRAGMENTMAIN);
    INTERNAL_LAYOUT_ID_LOOKUP.put(cards.davno.frames.R.layout.fragment_single_frame, LAYOUT_FRAGMENTSINGLEFRAME);
    INTERNAL_LAYOUT_ID_LOOKUP.put(cards.davno.frames.R.layout.view_dialog_app_rate, LAYOUT_VIEWDIALOGAPPRATE);
  }

  @Override
  public ViewDataBinding getDataBinder(DataBindingComponent component, View view, int layoutId) {
    // Example: R.layout.app_bar gives code 4, so the root tag must equal "layout/app_bar_0" to get
    // an AppBarBindingImpl. Any other tag, such as "layout/app_bar_1", throws
    // IllegalArgumentException. A layout id not in the table gives 0, and the method returns null.
    int localizedLayoutId = INTERNAL_LAYOUT_ID_LOOKUP.get(layoutId);
    if(localizedLayoutId > 0) {
      // A known layout whose root view has no tag cannot be matched to a binding, so this throws
      // instead of returning null.
      final Object tag = view.getTag();
      if(tag == null) {
        throw new RuntimeException("view must have a tag");
      }
      switch(localizedLayoutId) {
        case  LAYOUT_ADAPTERFRAMELIST: {
          if ("layout/adapter_frame_list_0".equals(tag)) {
            return new AdapterFrameListBindingImpl(component, view);
          }
          throw new IllegalArgumentException("The tag for adapter_frame_list is invalid. Received: " + tag);
        }
        case  LAYOUT_ADAPTERFRAMESWIPE: {
          if ("layout/adapter_frame_swipe_0".equals(tag)) {
            return new AdapterFrameSwipeBindingImpl(component, view);
          }
          throw new IllegalArgumentException("The tag for adapter_frame_swipe is invalid. Received: " + tag);
        }
        case  LAYOUT_ADAPTERFRAMEWHEEL: {
          if ("layout/adapter_frame_wheel_0".equals(tag)) {
            return new AdapterFrameWheelBindingImpl(component, view);
          }
          throw new IllegalArgumentException("The tag for adapter_frame_wheel is invalid. Received: " + tag);
        }
        case  LAYOUT_APPBAR: {
          if ("layout/app_bar_0".equals(tag)) {
            return new AppBarBindingImpl(component, view);
          }
          throw new IllegalArgumentException("The tag for app_bar is invalid. Received: " + tag);
        }
        case  LAYOUT_FRAGMENTMAIN: {
          if ("layout/fragment_main_0".equals(tag)) {
            return new FragmentMainBindingImpl(component, view);
          }
          throw new IllegalArgumentException("The tag for fragment_main is invalid. Received: " + tag);
        }
        case  LAYOUT_FRAGMENTSINGLEFRAME: {
          if ("layout/fragment_single_frame_0".equals(tag)) {
            return new FragmentSingleFrameBindingImpl(component, view);
          }
          throw new IllegalArgumentException("The tag for fragment_single_frame is invalid. Received: " + tag);
        }
        case  LAYOUT_VIEWDIALOGAPPRATE: {
          if ("layout/view_dialog_app_rate_0".equals(tag)) {
            return new ViewDialogAppRateBindingImpl(component, view);
          }
          throw new IllegalArgumentException("The tag for view_dialog_app_rate is invalid. Received: " + tag);
        }
      }
    }
    // Reached only for layout ids missing from INTERNAL_LAYOUT_ID_LOOKUP, since every known code
    // either returns or throws.
    return null;
  }

  @Override
  public ViewDataBinding getDataBinder(DataBindingComponent component, View[] views, int layoutId) {
    // Null or empty arrays return null before any lookup, so views[0] below is always present.
    if(views == null || views.length == 0) {
      return null;
    }
    int localizedLayoutId = INTERNAL_LAYOUT_ID_LOOKUP.get(layoutId);
    if(localizedLayoutId > 0) {
      final Object tag = views[0].getTag();
      if(tag == null) {
        throw new RuntimeException("view must have a tag");
      }
      // No layout has a case here, so a known layout with a tagged first view still ends in null;
      // only the missing-tag check can throw.
      switch(localizedLayoutId) {
      }
    }
    return null;
  }

  @Override
  public int getLayoutId(String tag) {
    // Reverse of the tag check in getDataBinder: "layout/fragment_main_0" yields
    // R.layout.fragment_main, while a null or unknown tag yields 0.
    if (tag == null) {
      return 0;
    }
    Integer tmpVal = InnerLayoutIdLookup.sKeys.get(tag);
    return tmpVal == null ? 0 : tmpVal;
  }

  @Override
  public String convertBrIdToString(int localId) {
    // Only id 0 is registered, giving "_all"; SparseArray.get returns null for any other id.
    String tmpVal = InnerBrLookup.sKeys.get(localId);
    return tmpVal;
  }

  @Override
  public List<DataBinderMapper> collectDependencies() {
    ArrayList<DataBinderMapper> result = new ArrayList<DataBinderMapper>(1);
    // A new instance is created on each call, and the list always holds exactly this one mapper.
    result.add(new com.android.databinding.library.baseAdapters.DataBinderMapperImpl());
    return result;
  }

  /**
   * Because the table sits in a nested class, it is built only when convertBrIdToString first
   * touches it.
   */
  private static class InnerBrLookup {
    static final SparseArray<String> sKeys = new SparseArray<String>(2);

    static {
      sKeys.put(0, "_all");
    }
  }

  /**
   * Keys must match the tag strings tested in getDataBinder exactly, including the _0 suffix, or
   * getLayoutId and getDataBinder will disagree.
   */
  private static class InnerLayoutIdLookup {
    static final HashMap<String, Integer> sKeys = new HashMap<String, Integer>(7);

    static {
      sKeys.put("layout/adapter_frame_list_0", cards.davno.frames.R.layout.adapter_frame_list);
      sKeys.put("layout/adapter_frame_swipe_0", cards.davno.frames.R.layout.adapter_frame_swipe);
      sKeys.put("layout/adapter_frame_wheel_0", cards.davno.frames.R.layout.adapter_frame_wheel);
      sKeys.put("layout/app_bar_0", cards.davno.frames.R.layout.app_bar);
      sKeys.put("layout/fragment_main_0", cards.davno.frames.R.layout.fragment_main);
      sKeys.put("layout/fragment_single_frame_0", cards.davno.frames.R.layout.fragment_single_frame);
      sKeys.put("layout/view_dialog_app_rate_0", cards.davno.frames.R.layout.view_dialog_app_rate);
    }
  }
}
