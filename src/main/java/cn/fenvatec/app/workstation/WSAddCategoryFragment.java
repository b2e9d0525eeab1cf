/*
 * A category picker built on BaseCategoryFragment. It fills its lists from the server and saves
 * the doctor's selection whenever a drag changes it. Once the content view is set up,
 * loadDoctorDiseases fetches the doctor's categories as type 3. On a successful response it chains
 * to loadLikedDiseases, which fetches liked categories as type 4. Each response replaces its own
 * list and redraws both lists together. Every drag change calls saveDoctorDiseases. Closing from
 * the menu or with back returns the current type-3 selection to the caller.
 */
package cn.fenvatec.app.workstation;

import android.os.Bundle;
import android.view.View;

import cn.fenvatec.app.R;
import cn.fenvatec.app.api.AppCBSApi;
import cn.fenvatec.app.base.SP;
import cn.fenvatec.app.result.DoctorDiseResult;
import cn.fenvatec.app.result.SetDoctorDiseResult;
import cn.fenvatec.app.result.UserInfoResult;

import com.chad.library.adapter.base.viewholder.BaseViewHolder;
import com.dalritec.core.ui.BaseCategoryFragment;
import com.dalritec.core.ui.Category;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import retrofit2.Call;

import unnamed.ApiCallback;
import unnamed.CategoryDragListener;
import unnamed.Logger2;
import unnamed.ActivityViewModel;

/**
 * Both load callbacks share the two public lists. Each reset passes both lists, so a redraw after
 * one load still shows whatever the other list currently holds.
 */
public class WSAddCategoryFragment extends BaseCategoryFragment<ActivityViewModel>
        implements CategoryDragListener {
    // 从服务器获取的医生标签
    public List<Category> doctorCategories = new ArrayList<>();
    // 从服务器获取的医生喜好标签
    public List<Category> likeCategories = new ArrayList<>();

    /**
     * 点击关闭菜单时发送的事件tag
     */
    private static final String STAT_TAG = "sc_category_change";

    @Override
    public void onMenuItemClick(int groupId, int itemId) {
        // The close item is the only menu item handled. Before finishing, it broadcasts STAT_TAG
        // with an empty bundle.
        if (itemId == R.id.menu_id_close) {
            sendLocalBroadcast(STAT_TAG, new Bundle());
            finishWithResult();
        }
    }

    @Override
    public boolean onBackPressed() {
        // Returning true consumes the back press, so back always goes through finishWithResult and
        // the caller still receives a result.
        finishWithResult();
        return true;
    }

    public final void finishWithResult() {
        // The result always has "Refresh" set to true and the current type-3 categories under
        // "Selected", even when nothing changed.
        ArrayList<Category> result = getTypeThreeCategories();
        Bundle bundle = new Bundle();
        bundle.putBoolean("Refresh", true);
        bundle.putParcelableArrayList("Selected", result);
        setResultAndFinish(bundle);
    }

    @Override
    public void onContentViewCreated(View view, Bundle savedInstanceState) {
        super.onContentViewCreated(view, savedInstanceState);
        setToolbarTitle(R.string.ws_add_category_title);
        setToolbarMenu(R.menu.menu_close);
        View category_container = findView(R.id.category_container);
        // The background is changed only if the layout actually contains the category container.
        if (category_container != null) category_container.setBackgroundResource(R.color.color_content_background);
        // Registering as the drag listener is what makes moves and removals call
        // saveDoctorDiseases.
        setOnCategoryDragListener(this);
        setMineTitle(getResString(R.string.ws_add_category_selected_label));
        setSubTitle(getResString(R.string.ws_add_category_selected_tip));
        setRecommendTitle(getResString(R.string.ws_add_category_unselected_label));
        loadDoctorDiseases();
    }

    public final void loadDoctorDiseases() {
        final String TAG = WSAddCategoryFragment.class.getSimpleName();
        Map<String, String> params = new HashMap<>();
        request(AppCBSApi.class, "getDoctorDise", params, new ApiCallback<DoctorDiseResult>() {
            @Override
            public void onResponse(Call<DoctorDiseResult> call, DoctorDiseResult resp) {
                Logger2.debug(TAG, call.toString());
                // A null or unsuccessful response hides loading, shows a toast, and stops here
                // without requesting liked categories. A successful response always chains to the
                // liked request, even when the list is null.
                if (resp != null && resp.isSuccess()) {
                    List<DoctorDiseResult.Dise> dises = resp.getDises();
                    if (dises != null) {
                        doctorCategories.clear();
                        for (DoctorDiseResult.Dise d : dises) {
                            // Each disease becomes a type-3 Category with its name as the title
                            // and its id as a string code. For example, id 12 named X becomes
                            // Category(3, "X", "12", -1).
                            doctorCategories.add(new Category(3, d.getName(), String.valueOf(d.getId()), -1));
                        }
                        // The liked list may still be empty, or hold earlier contents, at this
                        // point. The liked request redraws again when it returns.
                        resetCategories(doctorCategories, likeCategories);
                    }
                    loadLikedDiseases();
                } else {
                    hideLoading();
                    if (resp == null) {
                        toast(getResString(R.string.error_network_error_tip));
                    } else {
                        toast(resp.getMsg());
                    }
                }
            }

            @Override
            public void onFailure(Call<DoctorDiseResult> call, Throwable t) {
                Logger2.debug(TAG, call.toString());
                // A failure only hides loading; nothing is shown to the user.
                hideLoading();
            }

            @Override
            public void onNoNetwork(Call<DoctorDiseResult> call) {}

            @Override
            public void onRequest(Call<DoctorDiseResult> call) {
                Logger2.debug(TAG, call.toString());
                showLoading();
            }

            @Override
            public void onWaiting(Call<DoctorDiseResult> call) {
                Logger2.debug(TAG, call.toString());
                showLoading();
            }
        });
    }

    public final void loadLikedDiseases() {
        final String TAG = WSAddCategoryFragment.class.getSimpleName();
        // The liked request needs the doctor id from the stored user status. Without that status,
        // no request is made.
        UserInfoResult.UserStatusInfo userStatusInfo = SP.getInstance().getUserStatusInfo();
        if (userStatusInfo != null) {
            Map<String, String> params = new HashMap<>();
            params.put("doctor_id", userStatusInfo.getDoctorId());
            request(AppCBSApi.class, "getDoctorLikeDise", params, new ApiCallback<DoctorDiseResult>() {
                @Override
                public void onResponse(Call<DoctorDiseResult> call, DoctorDiseResult resp) {
                    Logger2.debug(TAG, call.toString());
                    // Loading is hidden before the response is checked, so it is also hidden when
                    // the response is null or fails.
                    hideLoading();
                    if (resp != null && resp.isSuccess()) {
                        List<DoctorDiseResult.Dise> dises = resp.getDises();
                        if (dises != null) {
                            likeCategories.clear();
                            for (DoctorDiseResult.Dise d : dises) {
                                // Liked categories use type 4, which keeps them apart from the
                                // type-3 selection that is saved and returned.
                                likeCategories.add(new Category(4, d.getName(), String.valueOf(d.getId()), -1));
                            }
                            resetCategories(doctorCategories, likeCategories);
                        }
                    }
                }

                @Override
                public void onFailure(Call<DoctorDiseResult> call, Throwable t) {
                    Logger2.debug(TAG, call.toString());
                    hideLoading();
                }

                @Override
                public void onNoNetwork(Call<DoctorDiseResult> call) {}

                @Override
                public void onRequest(Call<DoctorDiseResult> call) {
                    Logger2.debug(TAG, call.toString());
                    showLoading();
                }

                @Override
                public void onWaiting(Call<DoctorDiseResult> call) {
                    Logger2.debug(TAG, call.toString());
                    showLoading();
                }
            });
        }
    }

    public final void saveDoctorDiseases() {
        StringBuilder builder = new StringBuilder();
        // Only type-3 categories are saved. Entries titled "全部" are skipped.
        List<Category> categories = getTypeThreeCategories();
        for (Category c : categories) {
            if (!"全部".equals(c.title)) {
                builder.append(c.titleCode);
                builder.append(",");
            }
        }
        String str_dises = builder.toString();
        // This removes the trailing comma. For codes 5 and 9, "5,9," becomes "5,9". If only "全部"
        // is present, the string stays empty and is sent as an empty keyword_id.
        if (str_dises.length() > 1) {
            str_dises = str_dises.substring(0, str_dises.length() - 1);
        }
        final String TAG = WSAddCategoryFragment.class.getSimpleName();
        Map<String, String> params = new HashMap<>();
        params.put("keyword_id", str_dises);
        // The save is silent: no loading indicator is shown, and the response is only logged, not
        // checked.
        request(AppCBSApi.class, "setDoctorDise", params, new ApiCallback<SetDoctorDiseResult>() {
            @Override
            public void onResponse(Call<SetDoctorDiseResult> call, SetDoctorDiseResult resp) {
                Logger2.debug(TAG, call.toString());
            }

            @Override
            public void onFailure(Call<SetDoctorDiseResult> call, Throwable t) {
                Logger2.debug(TAG, call.toString());
            }

            @Override
            public void onNoNetwork(Call<SetDoctorDiseResult> call) {}

            @Override
            public void onRequest(Call<SetDoctorDiseResult> call) {
                Logger2.debug(TAG, call.toString());
            }

            @Override
            public void onWaiting(Call<SetDoctorDiseResult> call) {
                Logger2.debug(TAG, call.toString());
            }
        });
    }

    @Override
    public void onDragStart(BaseViewHolder helper) {}

    /**
     * Any move within a group, move across groups, or removal re-sends the whole type-3 set.
     * Starting a drag does nothing.
     */
    @Override
    public void onItemMoved(int groupId, int categoryId) {
        saveDoctorDiseases();
    }

    @Override
    public void onItemMovedAcross(int groupId, int categoryId) {
        saveDoctorDiseases();
    }

    @Override
    public void onItemRemoved(int groupId, int categoryId) {
        saveDoctorDiseases();
        // A removal also records a tracking event after starting the save.
        trackEvent("210008");
    }
}
