/*
 * Shows a paged list of videos for the doctor id held in SP, fetched through the CBS
 * "getArticleVideoList" call, under a header with a video count and two sort toggles (publish time
 * and play count). A refresh resets pageNumber to 1 and replaces videoList; a load-more asks for
 * pageNumber + 1, appends the rows and advances pageNumber only on success. Both requests send
 * whichever sort field is nonzero, so a header click changes the sort state and then refreshes. If
 * a refresh leaves the list empty, the fragment opens the user video web page and finishes itself
 * instead of showing an empty list. Each row stores its video URL as its view tag, and the row
 * click handler reads that tag to open the page.
 */
package cn.fenvatec.app.usercenter;

import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.annotation.Nullable;
import androidx.recyclerview.widget.RecyclerView;

import cn.fenvatec.app.R;
import cn.fenvatec.app.api.AppCBSApi;
import cn.fenvatec.app.base.SP;
import cn.fenvatec.app.result.ArticleVideoListResult;
import cn.fenvatec.app.result.UserInfoResult;
import cn.fenvatec.common.SimpleWebFragment;

import com.facebook.drawee.view.SimpleDraweeView;
import com.dalritec.core.base.BaseActivity;
import com.dalritec.core.base.BaseFragment;
import com.dalritec.core.base.ApiClient;
import com.dalritec.core.ui.BaseSimpleFragment;

import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;

import retrofit2.Call;

import unnamed.ActivityViewModel;
import unnamed.WebUrls;

public class UCVideoListFragment extends BaseSimpleFragment<ActivityViewModel, ArticleVideoListResult, ArticleVideoListResult> {
    /**
     * Number of the last page loaded. A refresh sets it back to 1 as soon as its request is built;
     * a load-more requests the page after it.
     */
    public int pageNumber = 1;
    /**
     * Only the two header click handlers change the sort fields, and each click zeroes the other
     * field, so at most one of them is ever nonzero. With the default of 1 here, the first load
     * sends addtime=1.
     */
    public int publishTimeSort = 1; // 0 = none, 1/2 = sort direction
    public int playCountSort = 0; // 0 = none, 1/2 = sort direction
    /**
     * Backing rows for getItemCount and onBindViewHolder. Only a successful refresh clears it; a
     * successful load-more appends to it.
     */
    public List<ArticleVideoListResult.AV> videoList = new ArrayList<>();
    /**
     * Kept as a field so onRefreshSuccess can show it once videos arrive.
     */
    private View menuView;

    @Override
    public void onContentViewCreated(View view, @Nullable Bundle savedInstanceState) {
        super.onContentViewCreated(view, savedInstanceState);

        showToolbarNavigationIcon();
        setToolbarVisible(true);

        // menu
        menuView = LayoutInflater.from(getActivity()).inflate(R.layout.view_uc_toolbar_right_video, getToolbar(), false);
        // Builds the web page URL from the uid, URL-encoded as UTF-8 (for example "a b" becomes
        // "a+b"). With no auth info the uid stays empty and the query ends in "uid=". UTF-8 is
        // always supported in Java, so the ignored exception leaves the raw uid only in theory.
        // The same steps appear in openUserVideoWeb.
        menuView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                String uid = "";
                UserInfoResult.UserAuthInfo authInfo = SP.getInstance().getUserAuthInfo();
                if (authInfo != null) {
                    uid = authInfo.getUid();
                    try {
                        uid = URLEncoder.encode(uid, "UTF-8");
                    } catch (UnsupportedEncodingException ignored) {
                    }
                }
                String url = String.format(Locale.CHINESE, "%s?uid=%s", WebUrls.USER_VIDEO_PAGE, uid);
                SimpleWebFragment.launchWebPageFrom(UCVideoListFragment.this, url);
            }
        });
        setToolbarRightView(menuView);

        // top content
        setHeaderLayout(R.layout.view_uc_video_top_context);
        // The header reads 0 until the first successful result replaces it with the server's
        // count.
        updateSumLabel(0);
        // Listeners and icons are set after setHeaderLayout because both look up the publish_time
        // and play_count views in that header.
        bindSortListeners();
        updateSortIcons();
        setDividerHeight(0);
        // The menu and the sort header stay hidden until a refresh returns at least one video. The
        // menu is made visible again in onRefreshSuccess.
        menuView.setVisibility(View.INVISIBLE);
        View topContainer = findView(R.id.video_top_container);
        if (topContainer != null) {
            topContainer.setVisibility(View.GONE);
        }
        setListBackgroundColor(getResources().getColor(R.color.color_content_background));

        setLoadMoreEnabled(true);
        setRefreshEnabled(true);
        // First load. Its outcome decides whether the list stays or gives way to the web page.
        startRefresh(false);
        notifyViewReady();
    }

    @Override
    public void onReload() {
        startRefresh(false);
    }

    @Override
    public int getItemCount() {
        return videoList.size();
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int offsetPlus) {
        if (holder instanceof VideoItemHolder) {
            ((VideoItemHolder)holder).bind(videoList.get(offsetPlus));
        } else {
            super.onBindViewHolder(holder, offsetPlus);
        }
    }

    @Override
    public Call<ArticleVideoListResult> createLoadMoreCall() {
        UserInfoResult.UserStatusInfo statusInfo = SP.getInstance().getUserStatusInfo();
        if (statusInfo != null) {
            // The next page is requested here; pageNumber advances only after a successful result,
            // so a failed load-more asks for the same page again.
            Map<String, String> params = new HashMap<>();
            params.put("type", "2");
            params.put("doctor_id", statusInfo.getDoctorId());
            // Example: after a refresh pageNumber is 1, so this asks for page 2; a successful
            // result then sets pageNumber to 2.
            params.put("page", String.valueOf(pageNumber + 1));
            // A zero sort field is left out of the request. For example, publishTimeSort 2 with
            // playCountSort 0 sends addtime=2 and no viewnum.
            if (publishTimeSort>0) {
                params.put("addtime", String.valueOf(publishTimeSort));
            }
            if (playCountSort>0) {
                params.put("viewnum", String.valueOf(playCountSort));
            }
            return ApiClient.getInstance().createCBSRequestCall(this, AppCBSApi.class, "getArticleVideoList", params, false);
        } else {
            // With no status info there is no doctor id, so the base class supplies the call.
            return super.createLoadMoreCall();
        }
    }

    @Override
    public Call<ArticleVideoListResult> createRefreshCall() {
        UserInfoResult.UserStatusInfo statusInfo = SP.getInstance().getUserStatusInfo();
        if (statusInfo != null) {
            // The reset happens when the request is built, not when it succeeds, so a failed
            // refresh still makes the next load-more ask for page 2.
            pageNumber = 1;
            Map<String, String> params = new HashMap<>();
            params.put("type", "2");
            params.put("doctor_id", statusInfo.getDoctorId());
            params.put("page", String.valueOf(pageNumber));
            if (publishTimeSort>0) {
                params.put("addtime", String.valueOf(publishTimeSort));
            }
            if (playCountSort>0) {
                params.put("viewnum", String.valueOf(playCountSort));
            }
            return ApiClient.getInstance().createCBSRequestCall(this, AppCBSApi.class, "getArticleVideoList", params, false);
        } else {
            return super.createRefreshCall();
        }
    }

    @Override
    public BaseSimpleFragment.SimpleViewHolder onCreateViewHolder(ViewGroup parent, int type) {
        View view = inflater.inflate(R.layout.view_uc_video_list_item, parent, false);
        return new VideoItemHolder(view);
    }

    @Override
    public void onLoadMoreSuccess(Call<ArticleVideoListResult> ac, ArticleVideoListResult result) {
        // Loading is finished before the result is checked, so the indicator also stops on a
        // failed result.
        finishLoading();
        if (result != null && result.isSuccess()) {
            List<ArticleVideoListResult.AV> rarl = result.getAVList();
            if (rarl != null) {
                videoList.addAll(rarl);
            }
            // The page advances on any successful result, including one with a null list.
            pageNumber++;
            // The header shows the total count from the server, not videoList.size().
            updateSumLabel(result.getAVCount());
        }
    }

    @Override
    public void onRefreshSuccess(Call<ArticleVideoListResult> ac, ArticleVideoListResult result) {
        finishLoading();
        if (result != null && result.isSuccess()) {
            // Cleared only on success, so a failed refresh keeps the rows already shown.
            videoList.clear();
            List<ArticleVideoListResult.AV> rarl = result.getAVList();
            if (rarl != null) {
                videoList.addAll(rarl);
            }
            updateSumLabel(result.getAVCount());
        }
        // This runs whether or not the result succeeded. A failed first refresh leaves videoList
        // empty and so also leads to the web page and to finish().
        if (videoList.size()>0) {
            setToolbarTitle(R.string.user_video_list_title);
            if (menuView != null) {
                menuView.setVisibility(View.VISIBLE);
            }
            View topContainer = findView(R.id.video_top_container);
            if (topContainer != null) {
                topContainer.setVisibility(View.VISIBLE);
            }
        } else {
            // no videos yet: open the web page instead and close this list
            openUserVideoWeb();
            finish();
            // overridePendingTransition(0, 0) removes the transition animation when this screen
            // closes in favour of the web page.
            BaseActivity activity = (BaseActivity) getActivity();
            if (activity != null) {
                activity.overridePendingTransition(0, 0);
            }
        }
    }

    /**
     * Does nothing if the header has no sum_label view.
     */
    public final void updateSumLabel(int avCount) {
        TextView sumLabel = (TextView) findView(R.id.sum_label);
        if (sumLabel != null) {
            sumLabel.setText(formatResString(R.string.uc_video_top_context_sum_label, avCount));
        }
    }

    /**
     * A field of 0 shows the uc_down_up icon. Any other value shows drawable_sort, with the view
     * selected only for 2. setBounds is required because setCompoundDrawables draws with the
     * drawable's existing bounds.
     */
    public final void updateSortIcons() {
        Drawable nd;
        TextView publishTimeView = (TextView) findView(R.id.publish_time);
        if (publishTimeView != null) {
            if (publishTimeSort==0) {
                nd = getResources().getDrawable(R.drawable.uc_down_up);
                nd.setBounds(0, 0, nd.getIntrinsicWidth(), nd.getIntrinsicHeight());
                publishTimeView.setCompoundDrawables(null, null, nd, null);
            } else {
                nd = getResources().getDrawable(R.drawable.drawable_sort);
                nd.setBounds(0, 0, nd.getIntrinsicWidth(), nd.getIntrinsicHeight());
                publishTimeView.setCompoundDrawables(null, null, nd, null);
                publishTimeView.setSelected(publishTimeSort==2);
            }
        }
        TextView playCountView = (TextView) findView(R.id.play_count);
        if (playCountView != null) {
            if (playCountSort==0) {
                nd = getResources().getDrawable(R.drawable.uc_down_up);
                nd.setBounds(0, 0, nd.getIntrinsicWidth(), nd.getIntrinsicHeight());
                playCountView.setCompoundDrawables(null, null, nd, null);
            } else {
                nd = getResources().getDrawable(R.drawable.drawable_sort);
                nd.setBounds(0, 0, nd.getIntrinsicWidth(), nd.getIntrinsicHeight());
                playCountView.setCompoundDrawables(null, null, nd, null);
                playCountView.setSelected(playCountSort==2);
            }
        }
    }

    /**
     * Each click cycles its own field 0→1→2→1→2… and zeroes the other field, then updates the
     * icons and refreshes from page 1. For example, with publishTimeSort 1, clicking play count
     * gives publishTimeSort 0 and playCountSort 1.
     */
    public final void bindSortListeners() {
        TextView publishTimeView = (TextView) findView(R.id.publish_time);
        if (publishTimeView != null) {
            publishTimeView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    playCountSort = 0;
                    if (publishTimeSort==0) {
                        publishTimeSort = 1;
                    } else if (publishTimeSort==1) {
                        publishTimeSort = 2;
                    } else {
                        publishTimeSort = 1;
                    }
                    updateSortIcons();
                    startRefresh();
                }
            });
        }
        TextView playCountView = (TextView) findView(R.id.play_count);
        if (playCountView != null) {
            playCountView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    publishTimeSort = 0;
                    if (playCountSort==0) {
                        playCountSort = 1;
                    } else if (playCountSort==1) {
                        playCountSort = 2;
                    } else {
                        playCountSort = 1;
                    }
                    updateSortIcons();
                    startRefresh();
                }
            });
        }
    }

    /**
     * Called when a refresh returns no videos, and builds the same URL as the toolbar menu click.
     */
    public final void openUserVideoWeb() {
        String uid = "";
        UserInfoResult.UserAuthInfo authInfo = SP.getInstance().getUserAuthInfo();
        if (authInfo != null) {
            uid = authInfo.getUid();
            try {
                uid = URLEncoder.encode(uid, "UTF-8");
            } catch (UnsupportedEncodingException ignored) {
            }
        }
        String url = String.format(Locale.CHINESE, "%s?uid=%s", WebUrls.USER_VIDEO_PAGE, uid);
        SimpleWebFragment.launchWebPageFrom(UCVideoListFragment.this, url);
    }

    /**
     * Static holder that reaches its fragment through getFragment() instead of holding the outer
     * instance.
     */
    public static class VideoItemHolder extends BaseSimpleFragment.SimpleViewHolder {
        public VideoItemHolder(View itemView) {
            super(itemView);
            itemView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // The URL is the tag set in bind. A row that bind skipped, because the
                    // fragment or item was null, has no tag set there.
                    String url = (String) v.getTag();
                    SimpleWebFragment.launchWebPageFrom(getFragment(), url);
                }
            });
        }

        public void bind(ArticleVideoListResult.AV av) {
            BaseFragment fragment = getFragment();
            if (fragment != null && av != null) {
                itemView.setTag(av.getUrl());
                SimpleDraweeView imageView = itemView.findViewById(R.id.item_image);
                if (imageView != null) {
                    // TextUtils.isEmpty treats both null and "" as empty, so either one hides the
                    // image.
                    if (TextUtils.isEmpty(av.getLitpic())) {
                        imageView.setVisibility(View.GONE);
                    } else {
                        ApiClient.getInstance().loadImage(imageView, av.getLitpic());
                        imageView.setVisibility(View.VISIBLE);
                    }
                }
                TextView title = itemView.findViewById(R.id.item_title);
                if (title != null) {
                    title.setText(av.getTitle());
                }
                TextView playCount = itemView.findViewById(R.id.item_play_count);
                if (playCount != null) {
                    // Needs the fragment to format the resource string, which is why bind returns
                    // early without it.
                    playCount.setText(fragment.formatResString(R.string.uc_video_list_item_play_count, av.getPlaytimes()));
                }
                TextView time = itemView.findViewById(R.id.item_time);
                if (time != null) {
                    time.setText(av.getAddtime());
                }
            }
        }
    }
}
