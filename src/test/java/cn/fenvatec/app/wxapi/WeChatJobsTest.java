package cn.fenvatec.app.wxapi;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import com.tencent.mm.opensdk.modelbase.BaseReq;
import com.tencent.mm.opensdk.modelmsg.SendMessageToWX;
import com.tencent.mm.opensdk.modelmsg.WXWebpageObject;
import com.tencent.mm.opensdk.modelbiz.WXLaunchMiniProgram;
import com.tencent.mm.opensdk.openapi.IWXAPI;

import org.junit.Test;
import org.robolectric.Robolectric;

import java.lang.reflect.Proxy;
import java.util.ArrayList;
import java.util.List;

import cn.fenvatec.app.R;
import cn.fenvatec.app.usercenter.UCArticleListFragment;
import cn.fenvatec.app.usercenter.UserCentreTest;
import cn.fenvatec.common.ShareActionsFragment;
import cn.fenvatec.common.SimpleWebFragment;

/**
 * Sharing a page to WeChat and opening a mini program from a web page of the app, with the served
 * WeChat SDK and no WeChat app on the device; and the app's handling of WeChat's answer.
 */
public class WeChatJobsTest extends UserCentreTest {
    /**
     * JUnit makes a new instance for each test, so every test starts with an empty list.
     */
    final List<BaseReq> sent = new ArrayList<>();

    /** Notes what the app asks of the WeChat SDK, which then does it. */
    void watchWeChat() {
        // The real SDK is kept so that every call still goes through to it. Only sendReq is noted,
        // before being passed on.
        IWXAPI sdk = WXEntryActivity.wxApi;
        WXEntryActivity.wxApi = (IWXAPI) Proxy.newProxyInstance(IWXAPI.class.getClassLoader(), new Class<?>[]{IWXAPI.class},
                (proxy, method, args) -> {
                    if ("sendReq".equals(method.getName())) {
                        // The request is sendReq's only argument.
                        sent.add((BaseReq) args[0]);
                    }
                    return method.invoke(sdk, args);
                });
    }

    SimpleWebFragment articlePage() {
        userCentre().findView(R.id.article_click).performClick();
        UCArticleListFragment articles = screen(UCArticleListFragment.class);
        waitFor(() -> shows(articles, "如何正确测量血压"));
        clickRow(articles, "如何正确测量血压");
        return screen(SimpleWebFragment.class);
    }

    @Test
    public void aPageIsSharedToWeChatWhichIsNotInstalled() {
        SimpleWebFragment page = articlePage();
        watchWeChat();
        // The page shares its own address, so the link in the request must equal it.
        String link = page.currentUrl;
        page.getBridge().postMessage("{\"action\":\"share\",\"data\":{\"title\":\"如何正确测量血压\",\"desc\":\"测量前静坐五分钟\","
                + "\"sharelink\":\"" + link + "\"}}");
        shown(page, ShareActionsFragment.class).findView(R.id.share_wx).performClick();
        waitFor(() -> !sent.isEmpty());
        // The first request must be the share. A request of another type first fails the cast.
        SendMessageToWX.Req req = (SendMessageToWX.Req) sent.get(0);
        assertEquals(SendMessageToWX.Req.WXSceneSession, req.scene);
        assertEquals("如何正确测量血压", req.message.title);
        assertEquals(link, ((WXWebpageObject) req.message.mediaObject).webpageUrl);
        // nothing on the device answers for WeChat, and the app stays on the page
        assertFalse(WXEntryActivity.wxApi.isWXAppInstalled());
        assertFalse(page.getActivity().isFinishing());
    }

    @Test
    public void aPageOpensAMiniProgram() {
        SimpleWebFragment page = articlePage();
        watchWeChat();
        page.getBridge().postMessage("{\"action\":\"launchWXMiniProgram\",\"data\":{\"WXMiniName\":\"gh_3a5d2c6e8f01\","
                + "\"WXMiniPath\":\"pages/index?from=app\",\"WXMiniType\":\"0\"}}");
        waitFor(() -> !sent.isEmpty());
        WXLaunchMiniProgram.Req req = (WXLaunchMiniProgram.Req) sent.get(0);
        assertEquals("gh_3a5d2c6e8f01", req.userName);
        assertEquals("pages/index?from=app", req.path);
        // the app asks whether or not WeChat is there, and the SDK knows it is not
        assertFalse(WXEntryActivity.wxApi.isWXAppInstalled());
    }

    @Test
    public void weChatsAnswerIsShownAndItsScreenCloses() {
        WXEntryActivity entry = Robolectric.buildActivity(WXEntryActivity.class).setup().get();
        SendMessageToWX.Resp cancelled = new SendMessageToWX.Resp();
        // -2 is the code the app must show as the cancel tip.
        cancelled.errCode = -2;
        entry.onResp(cancelled);
        assertEquals(entry.getString(R.string.tip_wx_errcode_cancel), toast());
        assertTrue(entry.isFinishing());
    }
}
