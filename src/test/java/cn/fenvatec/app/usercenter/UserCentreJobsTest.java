package cn.fenvatec.app.usercenter;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.content.DialogInterface;
import android.content.pm.PackageManager;
import android.content.Intent;
import android.widget.CompoundButton;
import android.widget.TextView;

import com.dalritec.core.base.BaseActivity;
import com.dalritec.core.base.BaseFragment;
import com.google.gson.JsonObject;

import java.io.File;
import java.io.FileOutputStream;

import org.junit.Test;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowEnvironment;

import cn.fenvatec.app.R;
import cn.fenvatec.app.base.SP;
import cn.fenvatec.app.ca.CACertSettingFragment;
import cn.fenvatec.app.consultation.PresListFragment;
import cn.fenvatec.app.main.ImageSelector;
import cn.fenvatec.app.main.LoginActivity;
import cn.fenvatec.common.SimpleWebFragment;
import standin.StandInServer;
import standin.UserCenterEndpoints;

/** The user centre's home, profile, phone and password, and settings, from the main screen's last tab. */
public class UserCentreJobsTest extends UserCentreTest {

    /**
     * Each entry row on the home must start UniversalActivity with its own fragment; the two
     * arrays below are paired by index, so a row added to one needs its screen at the same place
     * in the other.
     */
    @Test
    public void homeOpensEachEntry() {
        UCHomeFragment home = userCentre();
        int[] entries = {R.id.avatar_click, R.id.voice_click, R.id.text_click, R.id.video_click, R.id.article_click,
                R.id.tv_caseshare, R.id.prescription_click, R.id.ca_cert_click, R.id.setting_click};
        Class<?>[] screens = {UCUserInfoFragment.class, VoiceAnswerListFragment.class, TextAnswerListFragment.class,
                UCVideoListFragment.class, UCArticleListFragment.class, UCCaseShareListFragment.class,
                PresListFragment.class, CACertSettingFragment.class, UCSettingFragment.class};
        for (int i = 0; i < entries.length; i++) {
            home.findView(entries[i]).performClick();
            Intent intent = started(cn.fenvatec.core.UniversalActivity.class);
            assertEquals(screens[i].getName(), intent.getStringExtra(BaseActivity.EXTRA_FRAGMENT));
        }
    }

    @Test
    public void entriesFollowTheAccountsRights() {
        UserCenterEndpoints.setProfile(PHONE, "answerauth", "1,2,6");
        UCHomeFragment home = userCentre();
        // no voice right ("3"): a tip instead of the list; no prescriptions ("8"): no such row
        home.findView(R.id.voice_click).performClick();
        assertEquals(home.getString(R.string.ws_menu_disable_tip1), toast());
        assertEquals(null, home.findView(R.id.prescription_click));
        // an account that is not a full one (status 4) is offered the trial tip, not the profile
        finishRequests(); // a status read before the change, answered after the refresh, would undo it
        StandInServer.setUserStatus(PHONE, 4, 1);
        home.startRefresh();
        // The refresh is asynchronous, so the test waits until the stored status has become 4
        // before the avatar is tapped; tapping earlier would still open the profile.
        waitFor(() -> SP.getInstance().getUserStatusInfo().getUserStatus() == 4);
        home.findView(R.id.avatar_click).performClick();
        // The trial tip is a child dialog of the home, found by its tag rather than by a started
        // screen.
        waitFor(() -> home.getChildFragmentManager().findFragmentByTag("UCUserStatusTryTipDialog") != null);
    }

    @Test
    public void editsTheProfile() {
        userCentre().findView(R.id.avatar_click).performClick();
        UCUserInfoFragment info = screen(UCUserInfoFragment.class);
        // The profile rows appear only once the user info has loaded, so the rows are read and
        // tapped only after the speciality row exists.
        waitFor(() -> info.findView(R.id.user_info_speciality) != null);
        assertEquals("13800138000", ((TextView) info.findView(R.id.user_info_bind_phone)).getText().toString());

        info.findView(R.id.user_info_speciality).performClick();
        UCUserSpecialityFragment speciality = (UCUserSpecialityFragment) open(started(cn.fenvatec.common.ResizeInputActivity.class));
        ((TextView) speciality.findView(R.id.ss_input)).setText("高血压、冠心病、心律失常、心力衰竭");
        menu(speciality, R.id.menu_id_save);
        // Saving the speciality asks first; the negative button is the one that lets the save go
        // on, after which the input activity finishes.
        answerDialog(DialogInterface.BUTTON_NEGATIVE);
        waitFor(() -> speciality.getActivity().isFinishing());
        assertEquals("高血压、冠心病、心律失常、心力衰竭", SP.getInstance().getUserInfo().getAdeptIntroduction());
        // Besides the new text, the stored profile carries the speciality status the server gave
        // back with the edit.
        assertEquals(0, SP.getInstance().getUserInfo().getAdeptStatus());

        info.findView(R.id.user_info_summary).performClick();
        UCUserSummaryFragment summary = (UCUserSummaryFragment) open(started(cn.fenvatec.common.ResizeInputActivity.class));
        ((TextView) summary.findView(R.id.ss_input)).setText("短");
        menu(summary, R.id.menu_id_save);
        assertEquals(summary.formatResString(R.string.tip_text_j, summary.getMinLength()), toast());
        // The refused summary never reaches the server, which still holds the seeded introduction.
        assertEquals("从事心血管内科临床工作十余年，擅长高血压、冠心病的诊治。",
                UserCenterEndpoints.account(PHONE).getAsJsonObject("profile").get("introduction").getAsString());
    }

    @Test
    public void changesThePhoneNumberWithItsCode() {
        userCentre().findView(R.id.avatar_click).performClick();
        UCUserInfoFragment info = screen(UCUserInfoFragment.class);
        waitFor(() -> info.findView(R.id.user_info_bind_phone) != null);
        info.findView(R.id.user_info_bind_phone).performClick();
        UCUserBindPhoneFragment bind = screen(UCUserBindPhoneFragment.class);
        bind.findView(R.id.change_action).performClick();
        UCUserBindPhoneCommitFragment commit = screen(UCUserBindPhoneCommitFragment.class);
        ((TextView) commit.findView(R.id.phone_input)).setText("13900139000");
        commit.findView(R.id.get_code).performClick();
        // The code is sent asynchronously and only StandInServer knows it, so the test waits for
        // it before typing.
        waitFor(() -> StandInServer.lastSmsCode("13900139000") != null);
        String code = StandInServer.lastSmsCode("13900139000");

        // a wrong code is refused by the server, and the change can't be sent
        ((TextView) commit.findView(R.id.code_input)).setText(code.equals("0000") ? "1111" : "0000");
        waitFor(() -> UserCenterEndpoints.MSG_WRONG_CODE.equals(toast()));
        assertFalse(commit.findView(R.id.commit).isEnabled());

        ((TextView) commit.findView(R.id.code_input)).setText(code);
        // The commit button stays disabled until the server has accepted the typed code.
        waitFor(() -> commit.findView(R.id.commit).isEnabled());
        commit.findView(R.id.commit).performClick();
        waitFor(() -> "13900139000".equals(SP.getInstance().getUserInfo().getMobile()));
        // After the change the account is looked up under the new number, and the profile's mobile
        // field holds it.
        assertEquals("13900139000", UserCenterEndpoints.account("13900139000").getAsJsonObject("profile").get("mobile").getAsString());
    }

    @Test
    public void changesThePasswordWithItsCode() {
        userCentre().findView(R.id.setting_click).performClick();
        UCSettingFragment settings = screen(UCSettingFragment.class);
        settings.findView(R.id.change_pwd_click).performClick();
        UCChangePasswordFragment password = screen(UCChangePasswordFragment.class);
        // The phone field is filled in with the logged-in number, so only the code and the new
        // password are typed.
        assertEquals(PHONE, ((TextView) password.findView(R.id.phone_input)).getText().toString());
        password.findView(R.id.get_code).performClick();
        waitFor(() -> StandInServer.lastSmsCode(PHONE) != null);
        ((TextView) password.findView(R.id.code_input)).setText(StandInServer.lastSmsCode(PHONE));
        ((TextView) password.findView(R.id.password_input)).setText("abcde");
        waitFor(() -> password.findView(R.id.commit).isEnabled());
        // 5 characters, too short: refused before it is sent, with the lengths taken
        password.findView(R.id.commit).performClick();
        // "abcde" has 5 characters, one under the lower bound of 6; "Doc206" below has exactly 6
        // and goes through.
        assertEquals("请输入6-14位新密码", toast());
        ((TextView) password.findView(R.id.password_input)).setText("Doc206");
        password.findView(R.id.commit).performClick();
        // The new password is checked on the server's account, and the success toast may arrive
        // after it.
        waitFor(() -> "Doc206".equals(UserCenterEndpoints.account(PHONE).get("password").getAsString()));
        waitFor(() -> "密码修改成功".equals(toast()));
    }

    @Test
    public void settingsNotificationsCacheAdvancedCloseAccountAndLogOut() throws Exception {
        userCentre().findView(R.id.setting_click).performClick();
        UCSettingFragment settings = screen(UCSettingFragment.class);

        settings.findView(R.id.notification_click).performClick();
        UCNotificationSettingFragment notes = screen(UCNotificationSettingFragment.class);
        waitFor(() -> notes.findView(R.id.switch_sms) != null);
        // The SMS switch starts on, as the seeded settings give it; switching WeChat on is sent at
        // once and stored as "1".
        assertTrue(((CompoundButton) notes.findView(R.id.switch_sms)).isChecked());
        ((CompoundButton) notes.findView(R.id.switch_wx)).setChecked(true);
        waitFor(() -> "1".equals(UserCenterEndpoints.account(PHONE).getAsJsonObject("settings").get("wx").getAsString()));

        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.WRITE_EXTERNAL_STORAGE);
        File cached = new File(SP.getInstance().getCachePath(), "answer-1.mp3");
        try (FileOutputStream out = new FileOutputStream(cached)) {
            // A 300 × 1024 = 307200-byte file (about 0.29M) gives the cache something to clear;
            // afterwards the file is gone and the size reads "0.00M".
            out.write(new byte[300 * 1024]);
        }
        settings.findView(R.id.cache_click).performClick();
        waitFor(() -> !cached.exists() && "0.00M".equals(((TextView) settings.findView(R.id.cache_text)).getText().toString()));

        settings.findView(R.id.advanced_click).performClick();
        UCSettingAdvancedFragment advanced = screen(UCSettingAdvancedFragment.class);
        boolean ns = SP.getInstance().isVoiceNsOpen();
        advanced.findView(R.id.switch_voice_ns).performClick();
        // The noise-suppression switch flips the stored flag whatever its value was, so the test
        // holds for either start value.
        assertEquals(!ns, SP.getInstance().isVoiceNsOpen());

        settings.findView(R.id.tv_closeaccount).performClick();
        SimpleWebFragment close = screen(SimpleWebFragment.class);
        // Closing the account is a web page, checked by its path and the start of its query.
        assertTrue(close.currentUrl, close.currentUrl.contains("/h5/close-account?"));

        settings.findView(R.id.exit).performClick();
        // Logging out clears the login state at once and starts the login screen.
        assertFalse(SP.getInstance().isLoggedIn());
        assertNotNull(started(LoginActivity.class));
    }

    @Test
    public void changesTheAvatarWithAPhotoTakenAfterThePermissionPrompt() throws Exception {
        // as on a device, the app's external files lie under the external storage
        ShadowEnvironment.setExternalStorageDirectory(RuntimeEnvironment.getApplication().getExternalFilesDir(null)
                .getParentFile().getParentFile().getParentFile().getParentFile().toPath());
        userCentre().findView(R.id.avatar_click).performClick();
        UCUserInfoFragment info = screen(UCUserInfoFragment.class);
        waitFor(() -> info.findView(R.id.user_info_avatar) != null);
        info.findView(R.id.user_info_avatar).performClick();
        UCUserAvatarFragment avatar = screen(UCUserAvatarFragment.class);
        menu(avatar, R.id.menu_id_change);
        ImageSelector selector = shown(avatar, ImageSelector.class);
        // no camera permission yet: the reason first, then the system's prompt, then the camera
        selector.findView(R.id.camera).performClick();
        // The reason dialog's negative button leads on to the permission request. Robolectric only
        // records that request, so below the grant is given and the result delivered by hand.
        answerDialog(DialogInterface.BUTTON_NEGATIVE);
        BaseActivity<?> host = avatar.getBaseActivity();
        ShadowActivity.PermissionsRequest asked = shadowOf(host).getLastRequestedPermission();
        assertEquals(Manifest.permission.CAMERA, asked.requestedPermissions[0]);
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(asked.requestedPermissions);
        host.onRequestPermissionsResult(asked.requestCode, asked.requestedPermissions, new int[]{PackageManager.PERMISSION_GRANTED});
        takePhoto(host);

        // The commit item appears only once the taken photo has been handled.
        waitFor(() -> avatar.getToolbar().getMenu().findItem(R.id.menu_id_commit) != null);
        menu(avatar, R.id.menu_id_commit);
        waitFor(() -> host.isFinishing());
        JsonObject profile = UserCenterEndpoints.account(PHONE).getAsJsonObject("profile");
        // A new avatar goes to the audit field as a .jpg, not straight to the shown image, and the
        // local head status follows.
        assertTrue(profile.get("head_image_audit").getAsString().endsWith(".jpg"));
        assertEquals(0, SP.getInstance().getUserInfo().getHeadStatus());
    }
}
