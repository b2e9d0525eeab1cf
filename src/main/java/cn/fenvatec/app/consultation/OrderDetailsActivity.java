/*
 * Shows one consultation order, fetched by the order number from the launching intent's "OrderNo"
 * extra, and lets the doctor reject or accept it. onCreate binds the views, installs click
 * handlers, then requests the detail; a successful reply is stored in detail and rendered by
 * fillDetail, while a missing or failed reply hides the whole content layout. Accepting first
 * passes an identity gate (identity page or face verification), then requestVideoTime fetches
 * bookable slots, showTimePicker shows a three-wheel picker, and setVideoTime submits the choice
 * and, on success, opens the IM consultation screen and closes this one. Rejecting collects a
 * reason in a dialog, and rejectOrder closes the screen on success; orderNo is the key every
 * request sends.
 */
package cn.fenvatec.app.consultation;

import android.content.ClipData;
import android.content.ClipboardManager;
import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import cn.fenvatec.app.R;
import cn.fenvatec.app.api.AppCBSApi;
import cn.fenvatec.app.base.SP;
import cn.fenvatec.app.result.ConsOrderDetail;
import cn.fenvatec.app.result.ConsReceiveResult;
import cn.fenvatec.app.result.TimeResult;
import cn.fenvatec.app.result.UserInfoResult;
import cn.fenvatec.app.workstation.note.LookBigImageActivity;
import cn.fenvatec.bdface.FaceHomeActivity;
import cn.fenvatec.common.AudioUtils;
import cn.fenvatec.common.SimpleWebFragment;

import com.chad.library.adapter.base.BaseQuickAdapter;
import com.chad.library.adapter.base.listener.OnItemClickListener;
import com.contrarywind.view.WheelView;
import com.dalritec.core.base.BaseActivity;
import com.dalritec.core.im.IM;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import retrofit2.Call;
import unnamed.ActivityViewModel;
import unnamed.ApiCallback;
import unnamed.OnOptionsChangeListener;
import unnamed.OnTimeSelectListener;
import unnamed.OptionPicker;
import unnamed.OptionPickerBuilder;
import unnamed.Logger2;
import unnamed.RefusalReasonDialog;
import unnamed.WebUrls;

/**
 * 订单详情
 */
public class OrderDetailsActivity extends BaseActivity<ActivityViewModel> {


    /**
     * These view fields are null until initView runs, so fillDetail and the click handlers depend
     * on onCreate calling initView first.
     */
    public TextView orderNumView; //订单编号
    public TextView nameView; //患者姓名
    public TextView descView; //病情描述
    public TextView timeView; //下单时间
    public TextView moneyView; //订单金额
    public TextView minuteView; //问诊类型
    public RelativeLayout rootLayout; //根布局

    /**
     * 图片
     */
    public RecyclerView recyclerView;
    /**
     * Read once in onCreate and null when the extra is absent; rejectOrder skips empty values, but
     * requestDetail and requestVideoTime put it into their parameters unchecked.
     */
    public String orderNo; //订单编号
    public ConsImageAdapter imageAdapter;

    /**
     * Assigned only from a successful detail response; it keeps the last data that fillDetail
     * rendered.
     */
    public ConsOrderDetail.DataBean detail; //订单详情

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The layout must be inflated here, before initView and bindClickListeners look views up
        // by id.
        setContentView(R.layout.activity_order_details);

        showToolbarNavigationIcon();
        setToolbarCenterTitle("订单详情");
        setToolbarBottomLineVisibility(true);


        Intent intent = getIntent();
        if (intent != null) {
            orderNo = intent.getStringExtra("OrderNo");
        }
        // requestDetail comes last because its callback writes into the views and the image
        // adapter that initView creates.
        initView();
        bindClickListeners();
        requestDetail();
    }

    /**
     * 获取订单详情
     */
    public final void requestDetail() {
        // Sends the order number under "order_no"; on success both the detail field and the screen
        // are filled, otherwise the content is hidden so no blank form shows.
        Map<String, String> params = new HashMap<>();
        params.put("order_no", orderNo);
        request(AppCBSApi.class, "getConsultationOrderDetail", params, true, new ApiCallback<ConsOrderDetail>() {
            @Override
            public void onRequest(Call<ConsOrderDetail> call) {

            }

            @Override
            public void onWaiting(Call<ConsOrderDetail> call) {

            }

            @Override
            public void onNoNetwork(Call<ConsOrderDetail> call) {
                // Without a network the content layout is hidden rather than left showing empty
                // fields.
                rootLayout.setVisibility(View.GONE);
            }

            @Override
            public void onResponse(Call<ConsOrderDetail> call, ConsOrderDetail data) {
                if (data != null && data.isSuccess()) {
                    detail = data.getData();
                    fillDetail(data.getData());
                } else {
                    rootLayout.setVisibility(View.GONE);
                    // A server reply that is not successful still carries a message, which is
                    // shown; a null body hides the layout silently.
                    if (data != null) toast(data.getMsg());
                }
            }

            @Override
            public void onFailure(Call<ConsOrderDetail> call, Throwable t) {
                rootLayout.setVisibility(View.GONE);
            }
        });
    }


    /**
     * 绑定点击事件
     */
    public final void bindClickListeners() {
        //客服

        ((TextView) findViewById(R.id.btn_kf)).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                SP sp = SP.getInstance();
                // The help dialog is owned by the shared SP singleton and is shown over this
                // activity.
                sp.showHelpDialog(OrderDetailsActivity.this);
            }
        });

        //复制订单编号
        ((ImageView) findViewById(R.id.btn_copy)).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                TextView textView = orderNumView;
                // Copies the displayed text rather than orderNo, so the button does nothing until
                // fillDetail has set the number; empty text returns before touching the clipboard.
                String charSequence = textView.getText().toString();
                if (TextUtils.isEmpty(charSequence)) {
                    return;
                }

                ClipboardManager clipboardManager = (ClipboardManager) v.getContext().getSystemService(Context.CLIPBOARD_SERVICE);
                ClipData clipData = ClipData.newPlainText("订单编号", charSequence);
                clipboardManager.setPrimaryClip(clipData);
                toast(getString(R.string.setting_str23));
            }
        });

        //拒绝接诊
        ((TextView) findViewById(R.id.btn_jujue)).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // A tap is ignored when AudioUtils.isFastClick returns true for this key, so
                // repeated taps do not open stacked dialogs.
                if (AudioUtils.isFastClick("btn_jujue")) return;
                RefusalReasonDialog fragmentDialog = new RefusalReasonDialog();
                fragmentDialog.setOnNoReceiveListener(new RefusalReasonDialog.OnNoReceiveListener() {
                    @Override
                    public void onReasonSubmitted(String reason) {

                        Logger2.info("TAG", "reason+" + reason);
                        // The submitted reason goes straight to rejectOrder, which only sends it
                        // when orderNo is not empty.
                        rejectOrder(reason);
                    }
                });
                // 打开弹窗
                fragmentDialog.show(getSupportFragmentManager(), "RefusalFragmentDialog");
            }
        });

        //确定接诊
        ((TextView) findViewById(R.id.btn_receive)).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                if (AudioUtils.isFastClick("btn_receive")) return;

                // The gate reads the cached user status: with isCheckFace false it goes directly
                // to requestVideoTime; with it true, an empty card id or name opens the identity
                // page, an unrecognized face starts verification, and only a user with both fields
                // set and a recognized face reaches requestVideoTime.
                UserInfoResult.UserStatusInfo infoBean = SP.getInstance().getUserStatusInfo();
                String card_id = infoBean.getCardId();
                String name = infoBean.getName();

                if (infoBean.isCheckFace()) {

                    // isEmpty is called on the values directly, so both getters must return
                    // non-null strings here.
                    if (card_id.isEmpty() || name.isEmpty()) {
                        SimpleWebFragment.launchWebPage(OrderDetailsActivity.this, WebUrls.IDENTITY_INFO_PAGE);
                        return;
                    }

                    boolean checkFace = SP.getInstance().isFaceRecognized();
                    if (!checkFace) {
                        startFaceVerify(name, card_id);
                        return;
                    }

                }

                requestVideoTime(orderNo);
            }
        });

    }

    /**
     * 身份证验证
     *
     * @param name   姓名
     * @param idCard 身份证号
     */
    public void startFaceVerify(String name, String idCard) {
        Intent intent = new Intent(this, FaceHomeActivity.class);
        intent.putExtra("user_name", name);
        intent.putExtra("id_number", idCard);
        // Passes the name and id number as "user_name" and "id_number" and starts the face screen
        // with request code 0.
        startActivityForResult(intent, 0);
    }

    /**
     * 查询问诊时间
     */
    public final void requestVideoTime(String orderNo) {
        // Fetches the selectable day, hour and minute lists for this order; a successful reply
        // opens the picker, any other non-null reply shows its message.
        Map<String, String> params = new HashMap<>();
        params.put("order_no", orderNo);
        request(AppCBSApi.class, "getConsultationVideoTime", params, true, new ApiCallback<TimeResult>() {
            @Override
            public void onRequest(Call<TimeResult> call) {
                Logger2.debug("ConsultationListFragment", call.toString());
            }

            @Override
            public void onWaiting(Call<TimeResult> call) {
                // Waiting is treated like the start of the request, so both only log the call.
                onRequest(call);
            }

            @Override
            public void onNoNetwork(Call<TimeResult> call) {

            }

            @Override
            public void onResponse(Call<TimeResult> call, TimeResult loginResult) {
                Logger2.debug("ConsultationListFragment", call.toString());
                if (loginResult != null && loginResult.isSuccess()) {
                    TimeResult.DataBean timeBean = loginResult.getData();
                    showTimePicker(timeBean, orderNo);
                } else {
                    toast(loginResult.getMsg());
                }
            }

            @Override
            public void onFailure(Call<TimeResult> call, Throwable t) {
                Logger2.debug("ConsultationListFragment", call.toString());
            }
        });

    }

    /**
     * 提交问诊时间
     */
    public final void setVideoTime(String day, String hour, String minute, String orderNo) {
        // All four values are sent as strings: day is the day_time value picked in showTimePicker,
        // hour and minute the raw strings from the server lists.
        Map<String, String> params = new HashMap<>();
        params.put("order_no", orderNo);
        params.put("day", day);
        params.put("hour", hour);
        params.put("minute", minute);
        request(AppCBSApi.class, "setConsultationVideoTime", params, true, new ApiCallback<TimeResult>() {
            @Override
            public void onRequest(Call<TimeResult> call) {
                Logger2.debug("ConsultationListFragment", call.toString());
            }

            @Override
            public void onWaiting(Call<TimeResult> call) {
                onRequest(call);
            }

            @Override
            public void onNoNetwork(Call<TimeResult> call) {

            }

            @Override
            public void onResponse(Call<TimeResult> call, TimeResult loginResult) {
                Logger2.debug("ConsultationListFragment", call.toString());
                if (loginResult != null && loginResult.isSuccess()) {
                    // The IM screen is fed from the launching intent's extras, so IMUserId, Name,
                    // OrderId, PatientId, Gender and Age must have been supplied by the caller;
                    // Gender defaults to 1 and Age to 0 when missing.
                    Intent extrasIntent = getIntent();
                    Bundle bundle = new Bundle();
                    // From and tabType are fixed values for this entry point.
                    bundle.putString("From", "8");
                    bundle.putString("tabType", "8_1");

                    bundle.putString("IMUserId", extrasIntent.getStringExtra("IMUserId"));
                    bundle.putString("Name", extrasIntent.getStringExtra("Name"));
                    bundle.putString("OrderId", extrasIntent.getStringExtra("OrderId"));
                    // The order number comes from the field read in onCreate rather than from the
                    // intent again.
                    bundle.putString("OrderNo", OrderDetailsActivity.this.orderNo);
                    bundle.putString("PatientId", extrasIntent.getStringExtra("PatientId"));
                    bundle.putInt("Gender", extrasIntent.getIntExtra("Gender", 1));
                    bundle.putInt("Age", extrasIntent.getIntExtra("Age", 0));
                    IM.getInstance().startIMConsDetailFragment(OrderDetailsActivity.this,
                            extrasIntent.getStringExtra("IMUserId"), bundle);
                    // Closing after the IM screen opens means back navigation skips this
                    // already-scheduled order.
                    finish();

                } else if (loginResult != null) {
                    toast(loginResult.getMsg());
                }
            }

            @Override
            public void onFailure(Call<TimeResult> call, Throwable t) {
                Logger2.debug("ConsultationListFragment", call.toString());
            }
        });

    }

    /**
     * 填充详情数据
     */
    public final void fillDetail(ConsOrderDetail.DataBean detail) {
        // A null body renders nothing and leaves the previous view contents as they were.
        if (detail == null) return;

        // setNewInstance replaces the adapter's list, so a reload does not append images twice.
        imageAdapter.setNewInstance(detail.getImages());

        // Only sex code 1 prints 男; any other value, including 0, prints 女.
        if (detail.getPatient_sex() == 1) {
            nameView.setText(detail.getPatient_name() + " 男" + " " + detail.getPatient_age() + "岁");
        } else {
            nameView.setText(detail.getPatient_name() + " 女" + " " + detail.getPatient_age() + "岁");
        }

        descView.setText(detail.getDisease_desc());
        orderNumView.setText(detail.getOrder_no());
        timeView.setText(detail.getCreate_time());
        // The amount is appended as returned, so 30 displays as "¥ 30".
        moneyView.setText("¥ " + detail.getOrder_amount());
        // The duration is appended with no separator: a value of 15 shows 问诊类型：视频问诊15.
        minuteView.setText("问诊类型：" + "视频问诊" + detail.getOne_service_duration());
    }

    /**
     * 拒绝服务订单
     */
    public final void rejectOrder(String reason) {
        Map<String, String> params = new HashMap<>();
        // An empty order number returns before any request, so the screen stays open and no
        // message is shown.
        if (TextUtils.isEmpty(orderNo)) return;
        params.put("order_no", orderNo);
        params.put("reason", reason);
        request(AppCBSApi.class, "putConsultationReject", params, true, new ApiCallback<ConsReceiveResult>() {
            @Override
            public void onRequest(Call<ConsReceiveResult> call) {

            }

            @Override
            public void onWaiting(Call<ConsReceiveResult> call) {

            }

            @Override
            public void onNoNetwork(Call<ConsReceiveResult> call) {

            }

            @Override
            public void onResponse(Call<ConsReceiveResult> call, ConsReceiveResult data) {
                if (data != null && data.isSuccess()) {
                    // Success closes the screen; a server refusal shows its message, and a network
                    // failure is silent.
                    finish();
                } else if (data != null) {
                    toast(data.getMsg());
                }
            }

            @Override
            public void onFailure(Call<ConsReceiveResult> call, Throwable t) {

            }
        });
    }

    /**
     * 时间选择器
     */
    public final void showTimePicker(TimeResult.DataBean timeBean, String orderNo) {
        // dayList holds the labels the wheel shows while dayStartList holds the matching day_time
        // values at the same indexes, so a picked index maps back to the value the server expects.
        List<TimeResult.DataBean.DayBean> day = timeBean.getDay();
        List<String> dayList = new ArrayList<>();
        List<String> dayStartList = new ArrayList<>();

        List<String> hour = timeBean.getHour();
        List<String> minute = timeBean.getMinute();
        int optionDay = 0;
        int optionHour = 0;
        int optionMinute = 0;

        for (int i = 0; i < day.size(); i++) {
            dayList.add(day.get(i).getDay_show());
            dayStartList.add(day.get(i).getDay_time());

            // Each loop keeps the index of the last matching entry and stays at 0 when none match;
            // if select_day equals the day_time of the third day, optionDay becomes 2.
            if (timeBean.getSelect_day().equals(day.get(i).getDay_time())) {
                optionDay = i;
            }
        }
        for (int i = 0; i < hour.size(); i++) {
            if (timeBean.getSelect_hour().equals(hour.get(i))) {
                optionHour = i;
            }
        }
        for (int i = 0; i < minute.size(); i++) {
            if (timeBean.getSelect_minute().equals(minute.get(i))) {
                optionMinute = i;
            }
        }

        // An editable slot gets the blue confirm colour with the notice hidden; when can_update is
        // 0 the confirm text turns translucent grey and the notice is shown.
        int rgbSubmit = Color.parseColor("#598df1");
        int itemVisible = View.GONE;
        if (timeBean.getCan_update() == 0) {
            rgbSubmit = Color.parseColor("#33000000");
            itemVisible = View.VISIBLE;
        }


        // 时间选择器
        OptionPicker pvOptions = new OptionPickerBuilder(this, new OnTimeSelectListener() {
            @Override
            public void onTimeSelect(int options1, int options2, int options3, View v) {
                //返回的分别是三级选中的位置
                String day = dayStartList.get(options1);
                String hour = timeBean.getHour().get(options2);
                String minute = timeBean.getMinute().get(options3);

                //不可修改
                if (timeBean.getCan_update() == 0) {
                    return;
                }

                //提交问诊时间
                setVideoTime(day, hour, minute, orderNo);
            }

        })
                .setOptionsChangeListener(new OnOptionsChangeListener() {
                    @Override
                    public void onOptionsChanged(int options1, int option2, int options3) {

                    }
                })
                .setSubmitTextSize(5)// 表示确定按钮文字大小
                .setTitleText("设置问诊时间")//标题文字
                .setTitleColor(Color.parseColor("#000000"))
                .setSubmitColor(rgbSubmit)// 确定按钮文字颜色
                .setCancelColor(Color.parseColor("#000000"))// 取消按钮文字颜色
                .setBgColor(Color.parseColor("#ffffff"))//滚轮背景颜色
                .setTitleBgColor(Color.parseColor("#ffffff"))//标题背景颜色
                .setDividerType(WheelView.DividerType.RECT)//设置分割线的类型
                .setNoticeVisibility(itemVisible)
                .setNotice(timeBean.getNotice())
                .build();


        // The three wheels are independent lists rather than linked levels, and the indexes
        // computed above preselect the server's current slot.
        pvOptions.setPicker(dayList, hour, minute);
        pvOptions.show();
        pvOptions.setSelectOptions(optionDay, optionHour, optionMinute);
    }

    public final void initView() {
        orderNumView = (TextView) findViewById(R.id.tv_order_num);
        nameView = (TextView) findViewById(R.id.tv_name);
        descView = (TextView) findViewById(R.id.tv_desc);
        timeView = (TextView) findViewById(R.id.tv_time);
        moneyView = (TextView) findViewById(R.id.tv_money);
        minuteView = (TextView) findViewById(R.id.tv_minute);
        rootLayout = (RelativeLayout) findViewById(R.id.rl_layout);

        //图片
        recyclerView = (RecyclerView) findViewById(R.id.recyclerView_order);
        // Attached images are laid out three per row.
        GridLayoutManager layoutManager = new GridLayoutManager(this, 3);
        recyclerView.setLayoutManager(layoutManager);
        imageAdapter = new ConsImageAdapter();
        recyclerView.setAdapter(imageAdapter);
        imageAdapter.setOnItemClickListener(new OnItemClickListener() {
            @Override
            public void onItemClick(BaseQuickAdapter<?, ?> adapter, View view, int position) {
                // The viewer gets the adapter's full image list plus the tapped index, so it can
                // open at that image and page through the rest.
                List<String> data = imageAdapter.getData();
                //putStringArrayListExtra 需要 ArrayList
                ArrayList<String> arrayList = new ArrayList<>();
                arrayList.addAll(data);
                Intent intent = new Intent(OrderDetailsActivity.this, LookBigImageActivity.class);
                intent.putExtra("position", position);
                intent.putStringArrayListExtra("list", arrayList);
                startActivity(intent);
            }
        });
    }

    @Override
    public void onReceiveLocalBroadcastReceiver(String action, Bundle bundle) {

        // On the identity-verified broadcast the face is marked recognized in SP, then face
        // verification starts with the name and idCard carried in the bundle, which must be
        // non-null here.
        if ("idCardVerifySuccess".equals(action)) {
            //已认证
            SP.getInstance().markFaceRecognized();

            String name = bundle.getString("name");
            String idCard = bundle.getString("idCard");
            startFaceVerify(name, idCard);

        }
    }
}
