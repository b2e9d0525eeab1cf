/*
 * Shows the signed-in doctor's own articles as a paged list, fetched with the
 * "getArticleVideoList" call, and lets the user sort it by publish time or by read count. Refresh
 * rebuilds the list from page 1 and load-more appends the next page; both share pageNumber, the
 * two sort fields and the articles list, which backs the adapter. The toolbar button and the top
 * header stay hidden until a refresh returns at least one article. If a refresh leaves the list
 * empty, the fragment opens the article home web page and closes itself. Each row keeps its
 * article URL in the item view's tag, and tapping the row opens that URL.
 */
package cn.fenvatec.app.usercenter;

import android.app.Activity;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import cn.fenvatec.app.R;
import cn.fenvatec.app.api.AppCBSApi;
import cn.fenvatec.app.base.SP;
import cn.fenvatec.app.result.ArticleVideoListResult;
import cn.fenvatec.app.result.UserInfoResult;
import cn.fenvatec.common.SimpleWebFragment;

import com.facebook.drawee.view.SimpleDraweeView;
import com.dalritec.core.base.ApiClient;
import com.dalritec.core.base.BaseActivity;
import com.dalritec.core.base.BaseFragment;
import com.dalritec.core.ui.BaseSimpleFragment;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import retrofit2.Call;

import unnamed.ActivityViewModel;
import unnamed.WebUrls;

public class UCArticleListFragment
        extends BaseSimpleFragment<
        ActivityViewModel,
        ArticleVideoListResult,
        ArticleVideoListResult>
{
    /**
     * Last page loaded. Refresh resets it to 1, and load-more adds one on success; after a refresh
     * and two load-mores it is 3, so the next load-more sends page=4.
     */
    public int pageNumber = 1;
    /**
     * 0 turns publish-time sorting off; 1 or 2 is sent as "addtime". It starts at 1, so the first
     * load is sorted by publish time.
     */
    public int addTimeSort = 1;
    /**
     * 0 turns read-count sorting off; 1 or 2 is sent as "viewnum". Each sort button sets the other
     * field to 0, so after any tap only one sort is active.
     */
    public int playCountSort = 0;
    /**
     * Backs getItemCount and onBindViewHolder. Refresh replaces its contents and load-more appends
     * to it.
     */
    public List<ArticleVideoListResult.AV> articles =
            new ArrayList<ArticleVideoListResult.AV>();
    /**
     * Kept as a field so onRefreshSuccess can show it once articles arrive.
     */
    private View rightLayout;

    @Override
    public void onContentViewCreated(View view, Bundle savedInstanceState) {
        super.onContentViewCreated(view, savedInstanceState);

        showToolbar();

        setToolbarBackEnabled(true);

        // 自定义右上角按钮
        rightLayout = LayoutInflater.from(getActivity())
                .inflate(R.layout.view_uc_toolbar_right_artcle,
                        getToolbar(), false);
        rightLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                SimpleWebFragment.launchWebPageFrom(
                        UCArticleListFragment.this, WebUrls.ARTICLE_HOME_URL);
            }
        });
        setToolbarRightView(rightLayout);

        // 顶部空间
        setHeaderLayout(R.layout.view_uc_article_top_context);

        // 文章数量
        updateSumLabel(0);

        // 设置排序按钮点击状态
        setupSortClickListeners();

        // 更新排序图标
        updateSortIndicators();

        setDividerHeight(0);
        // Hidden until a refresh returns at least one article; onRefreshSuccess shows it again.
        rightLayout.setVisibility(View.INVISIBLE);
        View topContainer = findView(R.id.article_top_container);
        if (topContainer != null) topContainer.setVisibility(View.GONE);
        setListBackgroundColor(getResources().getColor(R.color.color_content_background));
        setLoadMoreEnabled(true);

        setRefreshEnabled(true);
        // First load. The loading view shown next is hidden again in both success handlers.
        startRefresh(false);

        showLoading();
    }

    public final void setupSortClickListeners() {
        // 发表时间排序
        TextView pubArticle = (TextView) findView(R.id.publish_time);
        if (pubArticle != null) {
            pubArticle.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Tapping publish time turns read-count sorting off, then steps addTimeSort
                    // 0→1, 1→2, 2→1. From the initial 1, successive taps give 2, 1, 2.
                    playCountSort = 0;
                    if (addTimeSort == 0) {
                        addTimeSort = 1;
                    } else if (addTimeSort == 1) {
                        addTimeSort = 2;
                    } else {
                        addTimeSort = 1;
                    }
                    updateSortIndicators();
                    // Reloads from page 1 so the list matches the new order.
                    startRefresh();
                }
            });
        }

        // 阅读次数排序
        TextView pcArticle = (TextView) findView(R.id.play_count);
        if (pcArticle != null) {
            pcArticle.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Mirrors the publish-time handler: publish-time sorting is turned off and
                    // playCountSort steps 0→1, 1→2, 2→1.
                    addTimeSort = 0;
                    if (playCountSort == 0) {
                        playCountSort = 1;
                    } else if (playCountSort == 1) {
                        playCountSort = 2;
                    } else {
                        playCountSort = 1;
                    }
                    updateSortIndicators();
                    startRefresh();
                }
            });
        }
    }

    /**
     * The number comes from the server's count field, not from articles.size(), so it can exceed
     * the rows loaded so far.
     */
    public final void updateSumLabel(int sum) {
        TextView sumLabel = (TextView) findView(R.id.sum_label);
        if (sumLabel != null) {
            sumLabel.setText(formatResString(R.string.uc_article_top_context_sum_label, sum));
        }
    }

    public final void updateSortIndicators() {
        TextView tvPublishTime = (TextView) findView(R.id.publish_time);
        if (tvPublishTime != null) {
            // An inactive column shows uc_down_up. An active one shows drawable_sort and is
            // selected only when its value is 2, so its look tells 1 from 2.
            if (addTimeSort == 0) {
                Drawable drawable = getResources().getDrawable(R.drawable.uc_down_up);
                // setCompoundDrawables draws using the drawable's current bounds, so they are set
                // to its intrinsic size first; without this the icon would not appear.
                drawable.setBounds(0, 0, drawable.getIntrinsicWidth(), drawable.getIntrinsicHeight());
                tvPublishTime.setCompoundDrawables(null, null, drawable, null);
            } else {
                Drawable drawable = getResources().getDrawable(R.drawable.drawable_sort);
                drawable.setBounds(0, 0, drawable.getIntrinsicWidth(), drawable.getIntrinsicHeight());
                tvPublishTime.setCompoundDrawables(null, null, drawable, null);
                tvPublishTime.setSelected(addTimeSort == 2);
            }
        }

        TextView tvPlayCount = (TextView) findView(R.id.play_count);
        if (tvPlayCount != null) {
            if (playCountSort == 0) {
                Drawable drawable = getResources().getDrawable(R.drawable.uc_down_up);
                drawable.setBounds(0, 0, drawable.getIntrinsicWidth(), drawable.getIntrinsicHeight());
                tvPlayCount.setCompoundDrawables(null, null, drawable, null);
            } else {
                Drawable drawable = getResources().getDrawable(R.drawable.drawable_sort);
                drawable.setBounds(0, 0, drawable.getIntrinsicWidth(), drawable.getIntrinsicHeight());
                tvPlayCount.setCompoundDrawables(null, null, drawable, null);
                tvPlayCount.setSelected(playCountSort == 2);
            }
        }
    }

    @Override
    public void onReload() {
        startRefresh(false);
    }

    @Override
    public int getItemCount() {
        return articles.size();
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder vh, int position) {
        // Only ArticleViewHolder rows are filled from articles; other holders are left to the base
        // class.
        if (vh instanceof ArticleViewHolder) {
            ((ArticleViewHolder)vh).bindArticle(articles.get(position));
        } else {
            super.onBindViewHolder(vh, position);
        }
    }

    @Override
    public SimpleViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        // Every viewType gets the article row layout.
        View itemView = inflater.inflate(
                R.layout.view_uc_article_list_item,
                parent, false);
        return new ArticleViewHolder(itemView);
    }

    @Override
    public Call<ArticleVideoListResult> createRefreshCall() {
        // Without stored user status there is no doctor id, so the base class's call is used.
        UserInfoResult.UserStatusInfo userStatus = SP.getInstance().getUserStatusInfo();
        if (userStatus != null) {
            Map<String, String> params = new HashMap<String, String>();
            params.put("type", "1");
            params.put("doctor_id", userStatus.getDoctorId());
            // A refresh always starts again at page 1, whatever was loaded before.
            pageNumber = 1;
            params.put("page", String.valueOf(pageNumber));
            // Only nonzero sort values are sent. With the values set in this class, at most one of
            // "addtime" and "viewnum" is in any request.
            if (addTimeSort > 0) {
                params.put("addtime", String.valueOf(addTimeSort));
            }
            if (playCountSort > 0) {
                params.put("viewnum", String.valueOf(playCountSort));
            }
            return ApiClient.getInstance().createCBSRequestCall(this, AppCBSApi.class,
                    "getArticleVideoList", params, false);
        }
        return super.createRefreshCall();
    }

    @Override
    public Call<ArticleVideoListResult> createLoadMoreCall() {
        UserInfoResult.UserStatusInfo userStatus = SP.getInstance().getUserStatusInfo();
        if (userStatus != null) {
            // The next page is requested here; pageNumber advances only after a successful result,
            // so a failed load-more asks for the same page again.
            Map<String, String> params = new HashMap<String, String>();
            params.put("type", "1");
            params.put("doctor_id", userStatus.getDoctorId());
            // Asks for one page past the last one loaded.
            params.put("page", String.valueOf(pageNumber + 1));
            if (addTimeSort > 0) {
                params.put("addtime", String.valueOf(addTimeSort));
            }
            if (playCountSort > 0) {
                params.put("viewnum", String.valueOf(playCountSort));
            }
            return ApiClient.getInstance().createCBSRequestCall(this, AppCBSApi.class,
                    "getArticleVideoList", params, false);
        }
        return super.createLoadMoreCall();
    }

    @Override
    public void onRefreshSuccess(Call<ArticleVideoListResult> call, ArticleVideoListResult response) {
        hideLoading();
        // A null or failed response leaves articles as they were, including an empty list on the
        // first load.
        if (response != null && response.isSuccess()) {
            articles.clear();
            List<ArticleVideoListResult.AV> newArticles =
                    response.getAVList();
            if (newArticles != null) {
                articles.addAll(newArticles);
            }
            // The count from the server replaces the placeholder 0 set at startup.
            updateSumLabel(response.getAVCount());
        }
        // Example: the first refresh fails or returns no items, so articles.size() is 0. The
        // article home page opens and this fragment finishes instead of showing an empty list.
        if (articles.size() <= 0) {
            // 没有文章时直接打开网页并关闭当前页面
            SimpleWebFragment.launchWebPageFrom(
                    this, WebUrls.ARTICLE_HOME_URL);
            finish();
            Activity activity = (BaseActivity)getActivity();
            if (activity != null) {
                // Passing 0 for both animations turns off the transition, so the switch to the web
                // page looks immediate.
                activity.overridePendingTransition(0, 0);
            }
        } else {
            // The title, the right button and the header are shown only here, once the list has
            // content.
            setToolbarTitle(R.string.user_article_list_title);
            if (rightLayout != null) rightLayout.setVisibility(View.VISIBLE);
            View topContainer = findView(R.id.article_top_container);
            if (topContainer != null) topContainer.setVisibility(View.VISIBLE);
        }
    }

    @Override
    public void onLoadMoreSuccess(Call<ArticleVideoListResult> call, ArticleVideoListResult response) {
        hideLoading();
        if (response != null && response.isSuccess()) {
            List<ArticleVideoListResult.AV> moreArticles =
                    response.getAVList();
            if (moreArticles != null) {
                // A null list adds nothing, but the page still counts as loaded below.
                articles.addAll(moreArticles);
            }
            pageNumber++;
            updateSumLabel(response.getAVCount());
        }
    }

    /**
     * The row's URL travels through the item view's tag: bindArticle stores it and the click
     * listener reads it back.
     */
    public static class ArticleViewHolder extends SimpleViewHolder {
        public ArticleViewHolder(View itemView) {
            super(itemView);
            itemView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Reads the URL that bindArticle last stored for this recycled row.
                    String url = (String)v.getTag();
                    SimpleWebFragment.launchWebPageFrom(getFragment(), url);
                }
            });
        }

        public void bindArticle(ArticleVideoListResult.AV article) {
            BaseFragment fragment = getFragment();
            // If either is null nothing is updated, so a recycled row keeps the content and tag it
            // had before.
            if (fragment != null && article != null) {
                itemView.setTag(article.getUrl());

                SimpleDraweeView ivPic =
                        (SimpleDraweeView)itemView.findViewById(R.id.item_image);
                if (ivPic != null) {
                    // Rows without a thumbnail hide the image view rather than leaving an empty
                    // slot.
                    if (TextUtils.isEmpty(article.getLitpic())) {
                        ivPic.setVisibility(View.GONE);
                    } else {
                        ApiClient.getInstance().loadImage(ivPic, article.getLitpic());
                        ivPic.setVisibility(View.VISIBLE);
                    }
                }

                TextView tvTitle =
                        (TextView)itemView.findViewById(R.id.item_title);
                if (tvTitle != null) {
                    tvTitle.setText(article.getTitle());
                }

                TextView tvPlayTime =
                        (TextView)itemView.findViewById(R.id.item_play_count);
                if (tvPlayTime != null) {
                    // The view count is formatted into a string resource, through the owning
                    // fragment.
                    tvPlayTime.setText(
                            fragment.formatResString(R.string.uc_article_list_item_play_count,
                                    article.getViewNum()));
                }

                TextView tvTime =
                        (TextView)itemView.findViewById(R.id.item_time);
                if (tvTime != null) {
                    tvTime.setText(article.getAddtime());
                }
            }
        }
    }
}
