/*
 * Shows the signed-in user's profile as a list with two rows, a doctor row and a personal row,
 * below a top tip header, and refreshes it with the getUserInfo request. A successful refresh
 * stores the result through SP. Both row holders then read their data back from SP rather than
 * from the adapter result, so the stored copy is what gets drawn. The list has no rows until the
 * first refresh succeeds. Results from screens opened here come back through onFragmentResult,
 * which decides whether to refresh, rebind the tip or pass finished authentication to SP.
 */
package cn.fenvatec.app.usercenter;

import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.RecyclerView;

import cn.fenvatec.app.R;
import cn.fenvatec.app.api.AppCBSApi;
import cn.fenvatec.app.base.SP;
import cn.fenvatec.app.result.UserInfoResult;
import cn.fenvatec.common.ResizeInputActivity;
import cn.fenvatec.common.SimpleWebFragment;

import com.facebook.drawee.view.SimpleDraweeView;
import com.dalritec.core.base.ApiClient;
import com.dalritec.core.base.BaseFragment;
import com.dalritec.core.ui.BaseSimpleFragment;

import java.util.HashMap;

import retrofit2.Call;

import unnamed.ActivityViewModel;
import unnamed.WebUrls;

public class UCUserInfoFragment extends BaseSimpleFragment<ActivityViewModel, UserInfoResult, UserInfoResult> {

    /**
     * When true, the next "UpdateUserInfoSuccess" result only clears this flag instead of
     * refreshing. onRefreshSuccess sets it just before saving new data.
     */
    public boolean mSuppressReLoad = false;
    /**
     * Gates getItemCount, so no rows are created or bound before SP holds user info.
     */
    public boolean mDataLoaded = false;

    public UCUserInfoFragment() {
        super();
    }

    @Override
    public void onContentViewCreated(View view, Bundle savedInstanceState) {
        super.onContentViewCreated(view, savedInstanceState);

        showToolbarNavigationIcon();
        setToolbarTitle(R.string.user_info_title);
        setToolbarBottomLineVisibility(true);

        // Pull to refresh is on and load more is off, because the list only ever has its two fixed
        // rows.
        setRefreshEnabled(true);
        setLoadMoreEnabled(false);

        // 固定为不填充状态
        mDataLoaded = false;
        startRefresh(false);
    }

    /**
     * Wires the tip views of the header that onRefreshSuccess installs to SP.bindTopTip. The click
     * listener reads the clicked view's tag. "Auth" opens the doctor authentication page, and
     * "SetBankCard" opens the bank card page with a user refresh; each also logs an event. Any
     * other tag is ignored.
     */
    public final void bindAuthTip() {
        final View authTipContainer = findView(R.id.auth_container);
        TextView authTip = (TextView) findView(R.id.auth_tip);
        TextView gotoAuth = (TextView) findView(R.id.auth_goto);
        ImageView closeAuthTip = (ImageView) findView(R.id.auth_close);
        SP.getInstance().bindTopTip(this, authTipContainer, authTip, gotoAuth, closeAuthTip, new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                String currentTip = (String) v.getTag();
                if ("Auth".equals(currentTip)) {
                    SimpleWebFragment.launchWebPageFrom(UCUserInfoFragment.this, WebUrls.DOCTOR_AUTH);
                    trackEvent("210011");
                } else if ("SetBankCard".equals(currentTip)) {
                    SimpleWebFragment.launchWebPageAndRefreshUserFrom(UCUserInfoFragment.this, WebUrls.SET_BANK_CARD);
                    trackEvent("210013");
                }
            }
        });
    }

    @Override
    public void onFragmentResult(String action, Bundle data) {
        // The first update after a successful refresh is swallowed and only clears
        // mSuppressReLoad. Once the flag is false, for example on a second update, a full refresh
        // runs.
        if ("UpdateUserInfoSuccess".equals(action)) {
            if (!mSuppressReLoad) {
                startRefresh();
            } else {
                mSuppressReLoad = false;
            }
        } else if ("UpdateUserStatusInfoSuccess".equals(action)) {
            startRefresh(false);
        } else if ("HideAuthingTip".equals(action)) {
            // Rebinds only the header tip from SP's current state instead of refreshing the whole
            // list.
            bindAuthTip();
        } else if ("AuthVideoCompleted".equals(action)) {
            startRefresh(false);
        } else if ("AuthFinish".equals(action)
                || "AuthFinish-Success".equals(action)) {
            // Both authentication finish actions are handed to SP without refreshing the list
            // here.
            SP.getInstance().handleAuthFinish();
        }
    }

    @Override
    public int getItemViewType(int position) {
        // Position 0 is the doctor row (type 1) and position 1 the personal row (type 2).
        // onCreateViewHolder maps the same numbers to their layouts.
        if (position == 0) {
            return 1;
        } else if (position == 1) {
            return 2;
        } else {
            return super.getItemViewType(position);
        }
    }

    @Override
    public int getItemCount() {
        // Two fixed rows once a refresh has succeeded, otherwise none.
        return mDataLoaded ? 2 : 0;
    }

    @Override
    public SimpleViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        SimpleViewHolder vh = null;
        if (viewType == 1) {
            vh = new DoctorViewHolder(inflater.inflate(R.layout.view_user_info_item_doctor, parent, false));
        } else if (viewType == 2) {
            vh = new PersonalViewHolder(inflater.inflate(R.layout.view_user_info_item_personal, parent, false));
        } else {
            vh = super.onCreateViewHolder(parent, viewType);
        }
        return vh;
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        // Dispatches by holder class, not by position. Both bind methods read SP's stored user
        // info instead of taking data from the adapter.
        if (holder instanceof DoctorViewHolder) {
            DoctorViewHolder.bind((DoctorViewHolder) holder);
        } else if (holder instanceof PersonalViewHolder) {
            PersonalViewHolder.bind((PersonalViewHolder) holder);
        } else {
            super.onBindViewHolder(holder, position);
        }
    }

    @Override
    public Call<UserInfoResult> createRefreshCall() {
        // The request carries no parameters of its own.
        HashMap<String, String> data = new HashMap<>();
        return ApiClient.getInstance().createCBSRequestCall(this, AppCBSApi.class, "getUserInfo", data, false);
    }

    @Override
    public void onRefreshSuccess(Call<UserInfoResult> call, UserInfoResult result) {
        // Order matters here. The header must exist before bindAuthTip looks up its views. The
        // suppress flag is set before saving, so the next "UpdateUserInfoSuccess" is ignored once.
        // SP must hold the result before mDataLoaded lets the rows bind from it.
        setHeaderLayout(R.layout.view_top_tip); // 添加顶端提示区域
        bindAuthTip();

        mSuppressReLoad = true;
        SP.getInstance().saveUserInfo(result);
        mDataLoaded = true;
    }

    /**
     * Row for doctor details and authentication states; it keeps no data and reads SP each time it
     * is bound.
     */
    public static class DoctorViewHolder extends SimpleViewHolder {
        public DoctorViewHolder(View itemView) {
            super(itemView);
        }

        public static void bind(DoctorViewHolder vh) {
            vh.bindDoctorInfo();
        }

        /**
         * Does nothing unless the fragment is attached to an activity and SP holds user info,
         * leaving earlier text in place. Each view is null-checked, so a layout missing one of
         * these ids still binds the rest.
         */
        public final void bindDoctorInfo() {
            final Fragment f = getFragment();
            final UserInfoResult.UserInfo userInfo = SP.getInstance().getUserInfo();
            if (f != null && f.getActivity() != null && userInfo != null) {
                TextView userName = (TextView) itemView.findViewById(R.id.user_info_name);
                if (userName != null) {
                    userName.setText(userInfo.getName());
                }
                TextView userHospital = (TextView) itemView.findViewById(R.id.user_info_hospital);
                if (userHospital != null) {
                    userHospital.setText(userInfo.getHospitalName());
                }

                TextView userRoom = (TextView) itemView.findViewById(R.id.user_info_room);
                if (userRoom != null) {
                    userRoom.setText(userInfo.getDept2Name());
                }

                TextView userTitle = (TextView) itemView.findViewById(R.id.user_info_title);
                if (userTitle != null) {
                    userTitle.setText(userInfo.getMedicalTitle());
                }

                TextView userAuth = (TextView) itemView.findViewById(R.id.user_info_auth);
                if (userAuth != null) {
                    userAuth.setText(userInfo.getAuthenNotice());
                    int authStatus = userInfo.getAuthenStatus();
                    // Status -1, 0 and 2 get the highlight color; any other value gets the normal
                    // item color.
                    if (authStatus == -1 || authStatus == 0 || authStatus == 2) {
                        userAuth.setTextColor(f.getResources().getColor(R.color.color_important_tip));
                    } else {
                        userAuth.setTextColor(f.getResources().getColor(R.color.color_user_info_item_text));
                    }
                    // Only -1 and 2 make the text clickable with a trailing arrow, while 0 and 1
                    // clear both. So status 0 is highlighted but not clickable. A value outside -1
                    // to 2 keeps whatever listener and arrow the view already had.
                    if (authStatus == -1 || authStatus == 2) {
                        userAuth.setOnClickListener(new View.OnClickListener() {
                            @Override
                            public void onClick(View v) {
                                // getFragment() is called at click time rather than reusing f, so
                                // the click follows the holder's current fragment.
                                SimpleWebFragment.launchWebPageFrom(getFragment(), WebUrls.DOCTOR_AUTH);
                            }
                        });
                        Drawable d = f.getResources().getDrawable(R.drawable.ic_arrow);
                        // setCompoundDrawables draws with the drawable's own bounds, so they are
                        // set to its intrinsic size first; without this the arrow would have zero
                        // size.
                        d.setBounds(0, 0, d.getIntrinsicWidth(), d.getIntrinsicHeight());
                        userAuth.setCompoundDrawables(null, null, d, null);
                    } else if (authStatus == 0 || authStatus == 1) {
                        userAuth.setOnClickListener(null);
                        userAuth.setCompoundDrawables(null, null, null, null);
                    }
                }

                TextView userAuthVideo = (TextView) itemView.findViewById(R.id.user_info_auth_video);
                if (userAuthVideo != null) {
                    userAuthVideo.setText(userInfo.getAuthenVideoNotice());
                    int authenVideoStatus = userInfo.getAuthenVideoStatus();
                    // Video status 0, 2 and 3 are highlighted. Statuses 0 and 2 also show the
                    // arrow and open the authentication video entry with argument 2, while 1 and 3
                    // clear both. So status 3 is highlighted but not clickable.
                    if (authenVideoStatus == 0 || authenVideoStatus == 2 || authenVideoStatus == 3) {
                        userAuthVideo.setTextColor(f.getResources().getColor(R.color.color_important_tip));
                    } else {
                        userAuthVideo.setTextColor(f.getResources().getColor(R.color.color_user_info_item_text));
                    }
                    if (authenVideoStatus == 0 || authenVideoStatus == 2) {
                        userAuthVideo.setOnClickListener(new View.OnClickListener() {
                            @Override
                            public void onClick(View v) {
                                UCDoctorAuthVideoFragment.openAuthVideoEntry(getFragment(), 2);
                            }
                        });
                        Drawable d = f.getResources().getDrawable(R.drawable.ic_arrow);
                        d.setBounds(0, 0, d.getIntrinsicWidth(), d.getIntrinsicHeight());
                        userAuthVideo.setCompoundDrawables(null, null, d, null);
                    } else if (authenVideoStatus == 1 || authenVideoStatus == 3) {
                        userAuthVideo.setOnClickListener(null);
                        userAuthVideo.setCompoundDrawables(null, null, null, null);
                    }
                }
            }
        }
    }

    /**
     * Row for avatar, bound phone, speciality and summary. Its click listeners are attached once
     * in the constructor and read SP only when clicked, so they act on the latest stored data
     * without rebinding.
     */
    public static class PersonalViewHolder extends SimpleViewHolder {

        public PersonalViewHolder(View itemView) {
            super(itemView);

            // These views are looked up without null checks, so the personal layout must contain
            // every one of these ids.
            itemView.findViewById(R.id.user_info_avatar).setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    BaseFragment f = getFragment();
                    if (f != null) {
                        f.startFragment(UCUserAvatarFragment.class);
                    }
                }
            });
            itemView.findViewById(R.id.user_info_bind_phone).setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    BaseFragment f = getFragment();
                    if (f != null) {
                        f.startFragment(UCUserBindPhoneFragment.class);
                    }
                }
            });
            TextView userSpeciality = (TextView) itemView.findViewById(R.id.user_info_speciality);
            userSpeciality.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    BaseFragment f = getFragment();
                    UserInfoResult.UserInfo userInfo = SP.getInstance().getUserInfo();
                    if (f != null && userInfo != null) {
                        Bundle data = new Bundle();
                        // adeptStatus 0 marks the text as under review and adeptSet 1 as editable.
                        // The three extras are the "Reviewing", "Editable" and "Input" arguments
                        // that UCUserSSFragment reads. An editable editor is hosted in
                        // ResizeInputActivity, a read-only one in the default host.
                        boolean reviewing = (userInfo.getAdeptStatus() == 0);
                        boolean editable = (userInfo.getAdeptSet() == 1);
                        data.putBoolean("Reviewing", reviewing);
                        data.putBoolean("Editable", editable);
                        data.putString("Input", userInfo.getAdeptIntroduction());
                        if (editable) {
                            f.startFragment(UCUserSpecialityFragment.class, ResizeInputActivity.class, data);
                        } else {
                            f.startFragment(UCUserSpecialityFragment.class, data);
                        }
                    }
                }
            });
            TextView userSummary = (TextView) itemView.findViewById(R.id.user_info_summary);
            userSummary.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    BaseFragment f = getFragment();
                    UserInfoResult.UserInfo userInfo = SP.getInstance().getUserInfo();
                    if (f != null && userInfo != null) {
                        Bundle data = new Bundle();
                        // Same as the speciality click, but with the intro status, intro setting
                        // and introduction text, opening UCUserSummaryFragment.
                        boolean reviewing = (userInfo.getIntroStatus() == 0);
                        boolean editable = (userInfo.getIntroSet() == 1);
                        data.putBoolean("Reviewing", reviewing);
                        data.putBoolean("Editable", editable);
                        data.putString("Input", userInfo.getIntroduction());
                        if (editable) {
                            f.startFragment(UCUserSummaryFragment.class, ResizeInputActivity.class, data);
                        } else {
                            f.startFragment(UCUserSummaryFragment.class, data);
                        }
                    }
                }
            });
        }

        public static void bind(PersonalViewHolder vh) {
            vh.bindPersonalInfo();
        }

        /**
         * Uses the same guard as bindDoctorInfo. The avatar is requested at 50 dp square converted
         * to pixels, and the other rows show SP's mobile number and notice texts.
         */
        public final void bindPersonalInfo() {
            final Fragment f = getFragment();
            final UserInfoResult.UserInfo userInfo = SP.getInstance().getUserInfo();
            if (f != null && f.getActivity() != null && userInfo != null) {
                SimpleDraweeView userAvatar = (SimpleDraweeView) itemView.findViewById(R.id.user_info_avatar_image);
                ApiClient.getInstance().loadImage(userAvatar, userInfo.getHeadImage(), dp2px(50.0F), dp2px(50.0F));

                TextView userPhone = (TextView) itemView.findViewById(R.id.user_info_bind_phone);
                if (userPhone != null) {
                    userPhone.setText(userInfo.getMobile());
                }

                TextView userSpeciality = (TextView) itemView.findViewById(R.id.user_info_speciality);
                if (userSpeciality != null) {
                    userSpeciality.setText(userInfo.getAdeptNotice());
                }

                TextView userSummary = (TextView) itemView.findViewById(R.id.user_info_summary);
                if (userSummary != null) {
                    userSummary.setText(userInfo.getIntroNotice());
                }
            }
        }
    }
}
