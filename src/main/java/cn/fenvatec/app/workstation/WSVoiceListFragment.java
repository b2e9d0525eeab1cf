/*
 * Shows voice items in swipeable category pages, one list per category, for the signed-in doctor.
 * The categories come either from the doctor's common diseases, with a leading "全部" page, or from
 * the category picker's result, and are then pushed to the category view. Each page loads its
 * voices by page number. Three maps keyed by Category hold the shared state: the accumulated
 * voices, the last requested page, and the list view created for that page. Because of these maps,
 * a response can be shown whether it arrives before or after its page's view exists. Loading is
 * triggered by selecting a page, by pull-to-refresh or load-more, and by refresh events sent from
 * other screens.
 */
package cn.fenvatec.app.workstation;

import android.content.Intent;
import android.os.Bundle;
import androidx.annotation.Nullable;
import androidx.viewpager.widget.ViewPager;
import androidx.recyclerview.widget.RecyclerView;
import android.text.Html;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import cn.fenvatec.app.R;
import cn.fenvatec.app.api.AppCBSApi;
import cn.fenvatec.common.SimpleWebFragment;
import cn.fenvatec.app.result.DoctorDiseResult;
import cn.fenvatec.app.result.UserInfoResult;
import cn.fenvatec.app.result.VoiceFeedbackResult;
import cn.fenvatec.app.result.VoiceListResult;
import cn.fenvatec.app.usercenter.UCDoctorAuthFragment;
import com.dalritec.core.base.BaseFragment;
import com.dalritec.core.ui.Category;
import com.dalritec.core.ui.UICategoryRecyclerView;
import com.dalritec.core.ui.UIRecyclerView;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import unnamed.RecordSettings;
import unnamed.WebUrls;
import unnamed.AppConfig;
import retrofit2.Call;
import unnamed.ApiCallback;
import unnamed.Logger2;

/**
 * 控制语音列表视图
 */
public class WSVoiceListFragment extends BaseFragment<RecordSettings> {

  /**
   * 显示的语音类别集合
   */
  private List<Category> categories = new ArrayList<Category>();
  /**
   * 按类别存放的语音集合
   */
  private Map<Category, List<VoiceListResult.Voice>> voicesByCategory = new HashMap<>();
  /**
   * 按类别存放的语音集合当前请求页面
   */
  private Map<Category, Integer> pageNumbers = new HashMap<>();
  /**
   * 按类别存放的语音视图
   */
  private Map<Category, UIRecyclerView> recyclerViews = new HashMap<>();


  @Override
  public View onCreateContentView(LayoutInflater inflater,
                                   @Nullable ViewGroup container,
                                   @Nullable Bundle savedInstanceState) {
    return inflater.inflate(R.layout.fragment_ws_voice_list, container, false);
  }

  /**
   * The category listeners and per-page callbacks are registered before loadDoctorDises starts its
   * request, so they are in place when categories arrive.
   */
  @Override
  public void onViewCreated(View view, @Nullable Bundle savedInstanceState) {
    super.onViewCreated(view, savedInstanceState);
    showToolbar();
    setToolbarBackEnabled(true);
    setToolbarMenu(R.menu.menu_voice_guide_label);
    setToolbarCustomView(LayoutInflater.from(getActivity()).inflate(R.layout.view_ws_toolbar_search_simple,
                                                                    getToolbar(),
                                                                    false));
    // 设置搜索
    setupSearchAction();
    // 设置类别视图
    setupCategoryView();
    // 加载医生常见疾病，以获取首页列表类别
    loadDoctorDises();
    notifyViewReady();
  }

  @Override
  public void onMenuItemClick(int groupId, int itemId) {
    // Only the guide item is handled; any other menu id is ignored.
    if (itemId == R.id.menu_id_voice_guide) {
      // 打开语音指导页面
      SimpleWebFragment.launchWebPageFrom(this, WebUrls.VOICE_GUIDE_URL);
    }
  }

  @Override
  public void onActivityResult(int requestCode, int resultCode, Intent data) {
    super.onActivityResult(requestCode, resultCode, data);
    // 处理类别设置
    if (requestCode == 110
      && data != null) {
      // Request code 110 matches the one used when the add button opens the category picker. The
      // list picked there, read from the "Selected" extra, replaces the current categories
      // entirely.
      categories.clear();
      ArrayList<Category> temps = data.getParcelableArrayListExtra("Selected");
      if (temps != null) {
        categories.addAll(temps);
        // The new list is pushed to the view before reloading, so reloadCurrentCategory checks the
        // pager index against the new categories.
        applyCategories();
        // loading类别
        reloadCurrentCategory();
      }
    }
  }

  /**
   * With no categories there are no pages to refresh, so the disease list that builds them is
   * requested again. Otherwise only the visible page reloads from page 1.
   */
  @Override
  public void onRefresh() {
    // 刷新视图
    if (categories == null
      || categories.size() <= 0) {
      loadDoctorDises();
    } else {
      reloadCurrentCategory();
    }
  }

  @Override
  public void onFragmentResult(String event, Bundle args) {
    // Events arrive by name. A voice-list refresh reloads every category from page 1, and both
    // user-status events rebuild the auth tip. Any other name does nothing.
    if ("RefreshVoiceList".equals(event)) {
      // 刷新列表
      reloadAllCategories();
    } else if ("UpdateUserStatusInfoSuccess".equals(event)) {
      setupAuthTip();
    } else if ("HideAuthingTip".equals(event)) {
      setupAuthTip();
    } else if ("DoctorAuthSuccess".equals(event)) {
    }
  }

  /**
   * 设置审核提示信息
   */
  private void setupAuthTip() {
    // The tip layout is placed above the pager first so that the four views below can be found.
    // The listener then acts on the tapped view's string tag: "Auth" opens doctor authentication,
    // "BindWx" opens the bind page, and other tags are ignored.
    UICategoryRecyclerView categoryView
      = (UICategoryRecyclerView) findView(R.id.category);
    if (categoryView != null) {
      categoryView.setPagerTopContextView(R.layout.view_ws_voice_list_auth);
      View authContainer = findView(R.id.auth_container);
      TextView authTip = (TextView) findView(R.id.auth_tip);
      TextView gotoText = (TextView) findView(R.id.auth_goto);
      ImageView closeIcon = (ImageView) findView(R.id.auth_close);
      AppConfig.getInstance().bindTopTip(this,
                                          authContainer,
                                          authTip,
                                          gotoText,
                                          closeIcon,
                                          new View.OnClickListener() {
                                            @Override
                                            public void onClick(View v) {
                                              String tag = (String) v.getTag();
                                              if ("Auth".equals(tag)) {
                                                // 认证
                                                startFragment(UCDoctorAuthFragment.class);
                                                trackEvent("210011");
                                              } else if ("BindWx".equals(tag)) {
                                                // 绑定微信
                                                SimpleWebFragment.launchWebPageFrom(WSVoiceListFragment.this, WebUrls.BIND_WX);
                                                trackEvent("210013");
                                              }
                                            }
                                          });
    }
  }

  /**
   * 设置类别视图
   */
  private void setupCategoryView() {
    // When the layout has no category view, all setup is skipped, and the voice loading paths then
    // never get page views to fill.
    final UICategoryRecyclerView categoryView
      = (UICategoryRecyclerView) findView(R.id.category);
    if (categoryView != null) {
      categoryView.setFragment(this);
      // 设置内容列表适配器
      categoryView.setContentAdapterClass(WSVoiceListAdapter.class);
      // 设置滑动tab view的一些属性
      categoryView.setSlidingTabViewTextSizeSp(19);
      // Colours are ARGB ints. 0xff999999 is an opaque grey for unselected tabs, and 0x000000 has
      // zero alpha, so the tab indicator is fully transparent.
      categoryView.setSlidingTabTextNormalColor(0xff999999);
      categoryView.setSlidingTabTextSelectedColor(getResources().getColor(R.color.color_yl_blue));
      categoryView.setSlidingTabIndicatorColor(0x000000);
      categoryView.setSlidingRightActionContextView(R.layout.view_ws_voice_list_add_category);
      // The add button sits in the right action view set on the line above, so it can only be
      // found after that call. It opens the category picker with request code 110, which
      // onActivityResult answers.
      categoryView.findViewById(R.id.add_action).setOnClickListener(new View.OnClickListener() {
        @Override
        public void onClick(View v) {
          // 类别设置
          startFragmentForResult(WSAddCategoryFragment.class,
                                 110);
          trackEvent("210007");
        }
      });
      // 设置审核提示信息
      setupAuthTip();
      // 设置RecyclerView的一些属性
      categoryView.setRefreshView(R.layout.view_recycler_refresh);
      categoryView.setLoadMoreView(R.layout.view_recycler_loadmore);
      // 设置切换类别页面监听器
      categoryView.setOnPageChangeListener(new ViewPager.OnPageChangeListener() {
        @Override
        public void onPageScrolled(int position,
                                   float positionOffset,
                                   int positionOffsetPixels) {
          // do nothing
        }

        @Override
        public void onPageSelected(int position) {
          // A page's first page of voices is loaded only when nothing is stored for that category,
          // so returning to a filled page shows the cached list without a request. For example,
          // with categories [全部, A] and no entry for A, swiping to A calls loadVoices(A, true).
          if (position >= 0
            && position < categories.size()) {
            Category category = categories.get(position);
            List<VoiceListResult.Voice> voices = voicesByCategory.get(category);
            if (voices == null
              || voices.size() <= 0) {
              // 如果语音列表为空，则加载
              loadVoices(category, true);
            }
          }
        }

        @Override
        public void onPageScrollStateChanged(int state) {
          // do nothing
        }
      });
      // 设置RecyclerView监听器
      categoryView.setOnCategoryRecyclerListener(new UICategoryRecyclerView.OnCategoryRecyclerListener() {
        // A page view may be created after its voices have loaded. Caching the view lets later
        // responses find it through recyclerViews, and the reload fetches page 1 again so the new
        // list gets filled.
        @Override
        public void onRecyclerCreated(Category category, UIRecyclerView recyclerView) {
          // 设置列表为空时显示的view
          recyclerView.setNoDataView(R.layout.view_wsvoice_list_no_data);
          // 缓存起来
          recyclerViews.put(category, recyclerView);
          // voices that came before their page was made had no list to show in
          if (voicesByCategory.containsKey(category)) {
            loadVoices(category, true);
          }
        }

        @Override
        public void onRefresh(Category category, UIRecyclerView recyclerView) {
          // 刷新
          loadVoices(category, true);
        }

        @Override
        public void onLoadMore(Category category, UIRecyclerView recyclerView) {
          // 加载更多
          loadVoices(category, false);
        }
      });
      // 设置类别点击监听器
      categoryView.setOnCategoryClickListener(new UICategoryRecyclerView.OnCategoryClickListener() {
        @Override
        public void onCategoryClick(Category category) {
          // 选择类别
          trackEvent("210009");
        }
      });
    }
  }

  /**
   * 应用类别
   */
  private void applyCategories() {
    // Only passes the list to the view; no voices are requested here, so callers load the page
    // they need themselves.
    UICategoryRecyclerView categoryView
      = (UICategoryRecyclerView) findView(R.id.category);
    if (categoryView != null) {
      categoryView.setCategories(categories);
    }
  }

  /**
   * 设置搜索
   */
  private void setupSearchAction() {
    // Opens the search input screen, hosted in WSVoiceSearchInputActivity.
    View searchAction = findView(R.id.search_action);
    if (searchAction != null) {
      searchAction.setOnClickListener(new View.OnClickListener() {
        @Override
        public void onClick(View v) {
          // 跳转到搜索输入
          startFragment(WSVoiceSearchInputFragment.class,
                        WSVoiceSearchInputActivity.class);
          trackEvent("210002");
        }
      });
    }
  }

  /**
   * 重新加载当前类别
   */
  private void reloadCurrentCategory() {
    UICategoryRecyclerView categoryView
      = (UICategoryRecyclerView) findView(R.id.category);
    if (categoryView != null) {
      // An index outside categories loads nothing; when the list is empty, every index is outside
      // it.
      int currentIndex = categoryView.getCurrentItem();
      if (currentIndex >= 0
        && currentIndex < categories.size()) {
        Category category = categories.get(currentIndex);
        if (category != null) {
          loadVoices(category, true);
        }
      }
    }
  }

  /**
   * 重新加载所有类别
   */
  private void reloadAllCategories() {
    // Each category restarts at page 1 with its own request; an empty list sends none.
    for (Category category : categories) {
      loadVoices(category, true);
    }
  }

  /**
   * 加载医生常见疾病
   */
  private void loadDoctorDises() {
    // 加载医生常见疾病
    if (AppConfig.getInstance().getUserInfo() != null) {
      // Runs only when user info is present, leaving categories as they are otherwise. The request
      // carries no parameters.
      request(AppCBSApi.class,
              "getDoctorDise",
              new HashMap<String, String>(),
              new ApiCallback<DoctorDiseResult>() {
                @Override
                public void onWaiting(Call<DoctorDiseResult> call) {
                }

                @Override
                public void onNoNetwork(Call<DoctorDiseResult> call) {
                    // No network is routed through onFailure, so both cases hide the loading
                    // indicator and show the same network error toast.
                    onFailure(call, new java.io.IOException("no network"));
                }

                @Override
                public void onRequest(Call<DoctorDiseResult> call) {
                  Logger2.debug("WSVoiceListFragment", call.toString());
                  showLoading();
                }

                @Override
                public void onResponse(Call<DoctorDiseResult> call,
                                       @Nullable DoctorDiseResult result) {
                  Logger2.debug("WSVoiceListFragment", call.toString());
                  hideLoading();
                  if (result != null
                    && result.isSuccess()) {
                    // On success with a disease list, categories are rebuilt from scratch: "全部"
                    // with code "0" first, then one category per disease with its id as the code.
                    // For diseases X (id 5) and Y (id 7), the pages become 全部, X, Y.
                    List<DoctorDiseResult.Dise> dises = result.getDises();
                    if (dises != null) {
                      // 设置显示的类别
                      categories.clear();
                      categories.add(new Category(3,
                                                  "全部",
                                                  "0"));
                      for (DoctorDiseResult.Dise dise : dises) {
                        categories.add(new Category(3,
                                                    dise.getName(),
                                                    String.valueOf(dise.getId())));
                      }
                      // 应用类别
                      applyCategories();
                    }
                    // The first page still loads when the response had no disease list, as long as
                    // earlier categories remain.
                    if (categories.size() > 0) {
                      Category category = categories.get(0);
                      loadVoices(category, true);
                    }
                  } else {
                    // A null result shows the generic network tip; a failed result shows the
                    // server's own message.
                    if (result == null) {
                      toast(getString(R.string.error_network_error_tip));
                    } else {
                      toast(result.getMsg());
                    }
                  }
                }

                @Override
                public void onFailure(Call<DoctorDiseResult> call, Throwable throwable) {
                  Logger2.debug("WSVoiceListFragment", call.toString());
                  hideLoading();
                  toast(getString(R.string.error_network_error_tip));
                }
              });
    }
  }

  /**
   * 加载语音
   *
   * @param category 语音的类别
   * @param isRefresh true表示为下拉刷新，false表示上拉加载更多
   */
  private void loadVoices(final Category category,
                          final boolean isRefresh) {
    // The page to send comes from the last stored page, and an absent entry counts as 1. A refresh
    // always sends and stores 1. A load-more increments the stored value and stores it before the
    // request. For example, with nothing stored the first load-more sends 2; with 2 stored it
    // sends and stores 3.
    Integer nextPage = pageNumbers.get(category);
    // 计算请求页面
    int pageNumber = nextPage != null ? nextPage : 1;
    if (isRefresh) {
      // 下拉表示刷新，从第一页请求
      pageNumber = 1;
      pageNumbers.put(category,
                      pageNumber);
    } else {
      pageNumbers.put(category,
                      ++pageNumber);
    }
    UserInfoResult.UserStatusInfo userStatusInfo
      = AppConfig.getInstance().getUserStatusInfo();
    // A request needs both the doctor id and a category; without either, no request is made.
    if (userStatusInfo != null
      && category != null) {
      // 请求参数
      Map<String, String> params = new HashMap<>();
      params.put("doctor_id", userStatusInfo.getDoctorId());
      // The "全部" page is matched by its title and sends keyword_id "-1" instead of its own code.
      // Every other page sends its title code.
      if (!"全部".equals(category.title)) {
        params.put("keyword_id", category.titleCode);
      } else {
        // 所有
        params.put("keyword_id", "-1");
      }
      params.put("page", String.valueOf(pageNumber));
      // The page is kept in a final local so the failure callback can compare it with the stored
      // page, which other requests may have changed meanwhile.
      final int requestedPage = pageNumber;
      request(AppCBSApi.class,
              "getVoiceList",
              params,
              new ApiCallback<VoiceListResult>() {
                @Override
                public void onWaiting(Call<VoiceListResult> call) {
                }

                @Override
                public void onNoNetwork(Call<VoiceListResult> call) {
                    onFailure(call, new java.io.IOException("no network"));
                }

                @Override
                public void onRequest(Call<VoiceListResult> call) {
                  Logger2.debug("WSVoiceListFragment", call.toString());
                  UIRecyclerView recyclerView
                    = recyclerViews.get(category);
                  if (recyclerView != null) {
                    recyclerView.hideNoDataView();
                    // The full-page loading view appears only when the list is empty, so a refresh
                    // or load-more over existing items keeps them visible.
                    boolean isNoData = recyclerView.getAdapter().getItemCount() <= 0;
                    if (isNoData) {
                      recyclerView.showLoadingView();
                    } else {
                      recyclerView.hideLoadingView();
                    }
                  }
                }

                @Override
                public void onResponse(Call<VoiceListResult> call,
                                       @Nullable VoiceListResult result) {
                  Logger2.debug("WSVoiceListFragment", call.toString());
                  if (result != null
                    && result.isSuccess()) {
                    List<VoiceListResult.Voice> pageVoices = result.getVoiceList();
                    // A refresh clears the stored list and a load-more appends to it, so the map
                    // holds every page fetched since the last refresh. A new list is made the
                    // first time a category is used.
                    List<VoiceListResult.Voice> voices
                      = voicesByCategory.get(category);
                    if (voices == null) {
                      voices = new ArrayList<>();
                    }
                    if (isRefresh) {
                      // 只有刷新的时候才删除，加载更多的时候不删除
                      voices.clear();
                    }
                    if (pageVoices != null) {
                      voices.addAll(pageVoices);
                    }
                    // 存放
                    voicesByCategory.put(category, voices);
                    // 显示语音
                    showVoices(pageVoices, voices, category, isRefresh);
                  } else {
                    // A null or unsuccessful result goes through onFailure, so the indicators are
                    // finished the same way as on an error.
                    onFailure(call, new java.io.IOException("unsuccessful response"));
                  }
                }

                @Override
                public void onFailure(Call<VoiceListResult> call, Throwable throwable) {
                  Logger2.debug("WSVoiceListFragment", call.toString());
                  UIRecyclerView recyclerView
                    = recyclerViews.get(category);
                  // A failed load-more rolls the stored page back by one, but only when no later
                  // call has changed it. For example, with 3 stored and page 3 failing, the stored
                  // page becomes 2 and the next load-more asks for 3 again. A refresh that has
                  // already stored 1 is left alone.
                  if (!isRefresh
                    && Integer.valueOf(requestedPage).equals(pageNumbers.get(category))) {
                    pageNumbers.put(category, requestedPage - 1);
                  }
                  if (recyclerView != null) {
                    if (isRefresh) {
                      recyclerView.finishRefresh();
                    } else {
                      recyclerView.finishLoadMore();
                    }
                    recyclerView.hideLoadingView();
                  }
                }
              });
    }
  }

  /**
   * 显示语音
   *
   * @param pageVoices 当前请求的新分页语音
   * @param allVoices 当前所有语音
   * @param category 语音对应的类别
   */
  private void showVoices(List<VoiceListResult.Voice> pageVoices,
                          List<VoiceListResult.Voice> allVoices,
                          Category category,
                          boolean isRefresh) {
    // Nothing is shown while the category's page view does not exist yet. The voices stay in
    // voicesByCategory, and onRecyclerCreated reloads them once the view is made.
    UIRecyclerView recyclerView
      = recyclerViews.get(category);
    if (recyclerView != null) {
      RecyclerView.Adapter adapter = recyclerView.getAdapter();
      // The adapter receives the whole accumulated list together with the keyword id used in the
      // request ("-1" for 全部).
      if (adapter instanceof WSVoiceListAdapter) {
        ((WSVoiceListAdapter) adapter).setVoices(allVoices,
                                                 ("全部".equals(category.title)) ? "-1" : category.titleCode);
      }
      // 刷新完成
      if (isRefresh) {
        recyclerView.finishRefresh();
      } else {
        recyclerView.finishLoadMore();
      }
      // 隐藏加载视图
      recyclerView.hideLoadingView();
      // 此处如果没有内容则显示暂无数据
      boolean isNoData = recyclerView.getAdapter().getItemCount() <= 0;
      // Emptiness is judged by the adapter's item count, not by allVoices.
      if (isNoData) {
        recyclerView.showNoDataView();
        TextView noDataAction
          = (TextView) recyclerView.findViewById(R.id.no_data_action);
        if (noDataAction != null) {
          // The category title is stored as the tag because feedbackClickListener sends it as the
          // feedback content.
          noDataAction.setTag(category.title);
          noDataAction.setOnClickListener(feedbackClickListener);
          noDataAction.setText(Html.fromHtml(getResString(R.string.tip_text_o) + "<font color='#43adc8'>" + getResString(R.string.tip_text_o1) + "</font>"));
        }
      } else {
        // 显示内容
        recyclerView.hideNoDataView();
      }
      // A load-more that returned an empty page while items exist marks the list as fully loaded;
      // for example, pages 1 and 2 held items and page 3 returned none. A refresh or an empty list
      // never sets this.
      if (!isRefresh
        && (pageVoices == null
        || pageVoices.size() <= 0)
        && allVoices.size() > 0) {
        // 加载更多，且pageVoices没有新的内容且voices有内容时表示已经加载了所有并且已经显示了
        recyclerView.setLoadAlled();
      }
    }
  }

  /**
   * Sends a voice request using the tapped no-data view's category title as content. Without user
   * status or a title, it only toasts tip_text_p, the same message shown on a null result or a
   * failure.
   */
  private View.OnClickListener feedbackClickListener
    = new View.OnClickListener() {
    @Override
    public void onClick(View v) {
      UserInfoResult.UserStatusInfo userStatusInfo
        = AppConfig.getInstance().getUserStatusInfo();
      String keyword = (String) v.getTag();
      if (userStatusInfo != null
        && !TextUtils.isEmpty(keyword)) {
        // 反馈语音需求
        Map<String, String> params = new HashMap<>();
        params.put("doctor_id", userStatusInfo.getDoctorId());
        params.put("content", keyword);
        request(AppCBSApi.class,
                "sendVoiceFeedback",
                params,
                new ApiCallback<VoiceFeedbackResult>() {
                  @Override
                  public void onWaiting(Call<VoiceFeedbackResult> call) {
                  }

                  @Override
                  public void onNoNetwork(Call<VoiceFeedbackResult> call) {
                      onFailure(call, new java.io.IOException("no network"));
                  }

                  @Override
                  public void onRequest(Call<VoiceFeedbackResult> call) {
                    showLoading();
                  }

                  @Override
                  public void onResponse(Call<VoiceFeedbackResult> call,
                                         @Nullable VoiceFeedbackResult result) {
                    hideLoading();
                    // Any non-null result shows the server message, whether or not it reports
                    // success.
                    if (result != null) {
                      toast(result.getMsg());
                    } else {
                      toast(getResString(R.string.tip_text_p));
                    }
                  }

                  @Override
                  public void onFailure(Call<VoiceFeedbackResult> call,
                                        Throwable throwable) {
                    hideLoading();
                    toast(getResString(R.string.tip_text_p));
                  }
                });
      } else {
        toast(getResString(R.string.tip_text_p));
      }
    }
  };

}
