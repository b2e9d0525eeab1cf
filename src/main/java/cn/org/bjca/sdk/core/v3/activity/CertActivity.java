/*
 * Shows a certificate passed in as a parcelable CertBean extra. The screen displays holder fields,
 * the validity period, the issuing organisation in three formatted strings and a seal picture
 * decoded from text. onCreate locks portrait, inflates the layout, builds the header, binds views
 * and fills them, in that order, since binding reads the inflated layout. When the bean is
 * missing, a toast is shown and the screen finishes; the back button and home item also finish it.
 */
package cn.org.bjca.sdk.core.v3.activity;

import android.app.Activity;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.view.MenuItem;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import cn.org.bjca.sdk.core.R;
import cn.org.bjca.sdk.core.inner.bean.CertBean;
import cn.org.bjca.sdk.core.utils.ResUtil;
import cn.org.bjca.sdk.core.v3.util.BitmapUtil;

/**
 * 展示证书信息
 */
public class CertActivity extends BaseYwxActivity {


    private TextView name;
    private TextView sex;
    private TextView unit;
    private TextView timeStart;
    private TextView timeEnd;
    private TextView type;
    private TextView certContent;
    private TextView certIssue;
    private ImageView stampView;
    private TextView message;
    /**
     * Alias for this, used as the context for resource id lookups.
     */
    private Activity activity;

    @Override
    public int getHeaderLayoutId() {
        return ResUtil.getLayoutId(this, "mo_ywx_module_actionbar_cert");
    }

    @Override
    public void goBack(View view) {
        finish();
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        this.setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
        // Set before bindViews, which passes it to ResUtil.
        activity = this;

        setContentView(ResUtil.getLayoutId(this, "mo_ywx_module_activity_cert"));
        initHeader();
        bindViews();
        populateCertInfo();
    }

    private void bindViews() {
        name = findViewById(ResUtil.getId(activity, "mo_ywx_module_id_tv_name"));
        sex = findViewById(ResUtil.getId(activity, "mo_ywx_module_id_tv_sex"));
        type = findViewById(ResUtil.getId(activity, "mo_ywx_module_id_tv_type"));
        unit = findViewById(ResUtil.getId(activity, "mo_ywx_module_id_tv_unit"));
        timeStart = findViewById(ResUtil.getId(activity, "mo_ywx_module_id_tv_time_start"));
        timeEnd = findViewById(ResUtil.getId(activity, "mo_ywx_module_id_tv_time_end"));
        certContent = findViewById(ResUtil.getId(activity, "mo_ywx_module_id_tv_cert_content"));
        certIssue = findViewById(ResUtil.getId(activity, "mo_ywx_module_id_tv_cert_issue"));
        message = findViewById(ResUtil.getId(activity, "mo_ywx_module_id_tv_message"));
        stampView = findViewById(ResUtil.getId(activity, "mo_ywx_module_id_iv_stamp"));
    }

    private void populateCertInfo() {
        Intent intent = getIntent();
        // The extra key is the bean's full class name, so the sender must use that same key.
        CertBean bean = intent.getParcelableExtra("cn.org.bjca.sdk.core.inner.bean.CertBean");
        if (bean == null) {
            Toast.makeText(this, "获取证书信息失败，请稍后重试。", Toast.LENGTH_LONG).show();
            finish();
            return;
        }
        String caOrg = bean.getCaOrgName();
        // A null, empty, single-space or literal "null" name counts as missing and falls back to a
        // fixed placeholder name.
        if (caOrg == null || "".equals(caOrg) || " ".equals(caOrg) || "null".equals(caOrg)) {
            caOrg = "示例机构";
        }
        // The label text from the layout serves as a prefix with the value appended: label "A:"
        // with value "B" shows "A:B", and a null value appends "null".
        name.setText(name.getText() + bean.getName());
        sex.setText(sex.getText() + bean.getSex());
        type.setText(type.getText() + bean.getIdTypeDes());
        unit.setText(unit.getText() + bean.getUnit());
        timeStart.setText(timeStart.getText() + bean.getStartTime());
        timeEnd.setText(timeEnd.getText() + bean.getEndTime());
        // caOrg fills the format placeholder in each of the three strings.
        certContent.setText(String.format(getResources().getString(R.string.mo_ywx_module_cert_content), caOrg));
        certIssue.setText(String.format(getResources().getString(R.string.mo_ywx_module_cert_issue), caOrg));
        message.setText(String.format(getResources().getString(R.string.mo_ywx_module_cert_bottom), caOrg));
        String seal = bean.getCaSealBase64();
        // Empty, single-space and literal "null" values skip decoding; if decoding returns null,
        // the image view keeps its layout image.
        if (!"".equals(seal) && !" ".equals(seal) && !"null".equals(seal)) {
            Bitmap stamp = BitmapUtil.decodeBitmap(seal);
            if (stamp != null) stampView.setImageBitmap(stamp);
        }
    }

    @Override
    public void onStart() {
        super.onStart();
    }

    @Override
    public void onStop() {
        super.onStop();
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        int i = item.getItemId();
        switch (i) {
            // Home finishes the screen; as the only case, it needs no break, and every item
            // returns true.
            case android.R.id.home:
                finish();
        }
        return true;
    }

}
