/*
 * Robolectric tests of creating a club, started from the new-club cell on the reading-club tab or
 * from a plugin route opened directly. ClubSteps.start sets up the tab's channel and can edit the
 * server's sample data first. The steps drive views the way a user would, and the results are then
 * confirmed by asking the server through ClubSteps.api as the current user. tearDown stops the
 * server after each test.
 */
package com.selmero.reader.group;

import static com.selmero.reader.host.Host.click;
import static com.selmero.reader.group.ClubSteps.dialog;
import static com.selmero.reader.group.ClubSteps.toasted;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.graphics.Bitmap;
import android.os.Bundle;
import android.text.Spanned;
import android.text.style.ClickableSpan;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.alibaba.fastjson.JSONObject;
import com.selmero.reader.group.fragment.DiscoverFragment;
import com.selmero.reader.group.identity.IdentityFragment;
import com.selmero.reader.group.readingClub.create.CreateReadingClubFragment;
import com.selmero.reader.group.ui.BottomArcDrawable;
import com.selmero.reader.host.Host;
import com.selmero.reader.host.HostActivity;
import com.selmero.reader.host.HostPage;
import com.selmero.reader.host.PicturePickerPage;
import com.selmero.reader.mvp.BaseFragment;
import com.selmero.reader.router.Router;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

import java.io.File;
import java.io.FileOutputStream;
import java.util.Arrays;
import java.util.function.Consumer;

/** Creating a club from the reading-club tab: the check, the agreement, real-name verification and the form. */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w360dp-h3000dp")
public class ClubTabCreateTest {
    /**
     * Marks users[0] as certified in the sample data before the server starts, so the create check
     * sends the user to the agreement instead of to real-name verification.
     */
    private static final Consumer<JSONObject> CERTIFIED = data -> data.getJSONArray("users").getJSONObject(0).put("certified", true);
    private HostActivity activity;

    @After
    public void tearDown() {
        Host.server.stop();
    }

    private View top() {
        return activity.getTopPage().getView();
    }

    /**
     * Sets text on whatever page is on top, so the id must belong to that page's layout, or the
     * null view throws.
     */
    private void type(int id, String text) {
        ((TextView) top().findViewById(id)).setText(text);
    }

    /** Taps the part of the text of view id that span (0 the first) covers. */
    private void tapSpan(int id, int span) {
        // Invokes the chosen ClickableSpan's onClick directly instead of touching the text; an
        // index past the spans found throws ArrayIndexOutOfBoundsException.
        TextView text = top().findViewById(id);
        ((Spanned) text.getText()).getSpans(0, text.length(), ClickableSpan.class)[span].onClick(text);
    }

    private <T extends BaseFragment<?>> boolean opens(Class<T> page) throws InterruptedException {
        return Host.waitFor(() -> page.isInstance(activity.getTopPage()));
    }

    /** The page of a plugin route, opened by the host above the reading-club tab. */
    private void route(String name) throws Exception {
        ClubSteps.openTab(activity, "发现读书会");
        // The route is the plugin url plus "/" and a page name that GroupPlugin.createFragment
        // recognises; request code 555 asks for a result.
        Router.startActivityOrFragmentForResult(activity, Router.makePluginUrl("meta_group") + "/" + name, new Bundle(), 555);
    }

    /** A picture on the device for the image picker. */
    private static void picture() throws Exception {
        // The create tests tap cover.png in the picker, so the file written into this directory is
        // what they pick.
        File dir = PicturePickerPage.picturesDir();
        dir.mkdirs();
        try (FileOutputStream out = new FileOutputStream(new File(dir, "cover.png"))) {
            Bitmap.createBitmap(8, 8, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.PNG, 100, out);
        }
    }

    @Test
    public void createCellTakesAnUnverifiedUserThroughVerificationToTheCreatePage() throws Exception {
        activity = ClubSteps.start(null);
        DiscoverFragment tab = ClubSteps.openTab(activity, "发现读书会");
        click(tab.getView(), "新建读书会");
        // The check answers later: the dialog first shows the checking text, then turns into the
        // verification prompt.
        assertTrue(Host.texts(dialog()).contains("检查中..."));
        assertTrue(Host.waitFor(() -> Host.texts(dialog()).contains("实名认证")));
        assertEquals(Arrays.asList("实名认证", "根据书海平台管理规则，创建读书会需要先进行身份实名认证", "去认证"), Host.texts(dialog()));
        assertTrue(ClubSteps.first(dialog(), ImageView.class).getBackground() instanceof BottomArcDrawable);
        click(dialog(), "去认证");
        assertTrue(opens(IdentityFragment.class));

        type(R.id.name_edit, "林晚舟");
        type(R.id.number_edit, "11010519491231002X");
        // The agreement box must be ticked; without it the submit toasts instead of verifying, as
        // the next test shows.
        top().findViewById(R.id.agreement_icon).performClick();
        top().findViewById(R.id.bt_end).performClick();
        assertTrue(opens(CreateReadingClubFragment.class));
        assertEquals(0, ClubSteps.api("/api/front/reading/check", "{}").getIntValue("code"));
    }

    @Test
    public void theCheckSendsVerifiedUsersToTheAgreementAndToastsOtherRefusals() throws Exception {
        activity = ClubSteps.start(CERTIFIED);
        DiscoverFragment tab = ClubSteps.openTab(activity, "发现读书会");
        click(tab.getView(), "新建读书会");
        assertTrue(opens(HostPage.class));
        assertTrue(Host.texts(top()).get(0).contains("/pages/ricktext/index?scene=20&wx=true"));
        // Going back from the agreement without confirming returns to the tab, so a second tap
        // must show the agreement again.
        activity.onBackPressed();
        assertTrue(activity.getTopPage() instanceof DiscoverFragment);
        click(tab.getView(), "新建读书会");
        assertTrue(opens(HostPage.class));
        click(top(), "确定");
        assertTrue(opens(CreateReadingClubFragment.class));
        activity.onBackPressed();

        // Creating two clubs directly through the API brings the user to the server's limit, so
        // the next check is refused with a toast and no page opens.
        for (String name : new String[]{"晨读会", "午后书房"}) {
            ClubSteps.api("/api/front/reading/editParty", "{\"name\":\"" + name + "\",\"intro\":\"简介\",\"speechRules\":\"规则\",\"avatar\":\"/a.png\"}");
        }
        click(tab.getView(), "新建读书会");
        assertTrue(toasted("每位用户最多创建3个读书会"));
        assertTrue(activity.getTopPage() instanceof DiscoverFragment);
    }

    @Test
    public void identityChecksTheFormAndShowsTheServersRefusal() throws Exception {
        activity = ClubSteps.start(null);
        route("IdentityFragment");
        IdentityFragment identity = (IdentityFragment) activity.getTopPage();
        // Each step fills both fields and expects one toast: empty name, empty number, a
        // 16-character number, an 18-character number the check rejects, and last a valid number
        // without the agreement ticked.
        String[][] steps = {{"", "", "请输入姓名"}, {"林晚舟", "", "请输入身份证号码"}, {"林晚舟", "1101051949123100", "请输入正确的身份证号码"},
                {"林晚舟", "110105194913310021", "请输入正确的身份证号码"}, {"林晚舟", "11010519491231002X", "未选中协议"}};
        for (String[] step : steps) {
            type(R.id.name_edit, step[0]);
            type(R.id.number_edit, step[1]);
            top().findViewById(R.id.bt_end).performClick();
            assertTrue(step[2], toasted(step[2]));
        }
        // validateIDCard accepts a lowercase final x and rejects a number that starts with 0.
        assertTrue(identity.validateIDCard("11010519491231002x"));
        assertFalse(identity.validateIDCard("01010519491231002X"));

        tapSpan(R.id.agreement_text, 0);
        assertTrue(opens(HostPage.class));
        assertTrue(Host.texts(top()).get(0).contains("scene=10"));
        click(top(), "确定");
        assertTrue(activity.getTopPage() == identity);
        type(R.id.number_edit, "110105194912310021");
        top().findViewById(R.id.bt_end).performClick();
        // This number passes the local check, but the server refuses it; the refusal text comes
        // back in a dialog while the identity page stays on top.
        assertTrue(Host.waitFor(() -> Host.texts(dialog()).contains("认证失败!")));
        assertEquals(Arrays.asList("认证失败!", "身份证号校验位不正确", "确认"), Host.texts(dialog()));
        assertTrue(activity.getTopPage() == identity);
    }

    @Test
    public void theCreatePageShowsTheServersOptionsTakesACoverAndCreatesTheClub() throws Exception {
        picture();
        activity = ClubSteps.start(CERTIFIED);
        DiscoverFragment tab = ClubSteps.openTab(activity, "发现读书会");
        click(tab.getView(), "新建读书会");
        assertTrue(opens(HostPage.class));
        click(top(), "确定");
        assertTrue(opens(CreateReadingClubFragment.class));
        // The form's tags come from the server, so the test waits until one appears before tapping
        // any; the rule field starts already filled.
        assertTrue(Host.waitFor(() -> Host.texts(top()).contains("文学")));
        assertEquals("请围绕阅读交流，友善发言，不发布广告和与读书无关的内容。", ((TextView) top().findViewById(R.id.rule_edit)).getText().toString());
        click(top().findViewById(R.id.intro_more), "查看示例");
        assertTrue(Host.texts(dialog()).contains("示例：我们每月共读一本文学作品，周末线上分享读后感，欢迎喜欢安静阅读的你加入。"));
        click(dialog(), "我知道了");

        type(R.id.name_edit, "星夜共读");
        assertEquals("4/16", ((TextView) top().findViewById(R.id.name_number)).getText().toString());
        type(R.id.intro_edit, "每周读一本科幻。");
        for (String tag : new String[]{"科幻", "散文", "文学", "历史"}) {
            click(top(), tag);
        }
        // Only three tags may be picked: the fourth tap toasts, then deselecting 散文 and picking 成长
        // leaves 科幻, 文学 and 成长, which the server check below expects in that order.
        assertTrue(toasted("最多选择3个标签"));
        click(top(), "散文");
        click(top(), "成长");
        click(top(), "本机构");
        top().findViewById(R.id.agreement_bt).performClick();
        top().findViewById(R.id.item_cover).performClick();
        assertTrue(opens(PicturePickerPage.class));
        assertTrue(Host.texts(top()).get(0).endsWith("meta_mine/OperPictureFragment\nfrom: 1"));
        click(top(), "cover.png");
        assertTrue(opens(CreateReadingClubFragment.class));
        top().findViewById(R.id.bt_end).performClick();

        assertTrue(Host.waitFor(() -> Host.texts(tab.getView()).indexOf("星夜共读") == 4));
        assertTrue(toasted("创建成功"));
        // The club is read back as the first record of the user's managed clubs, to check the
        // saved grade, the tags in selection order and the uploaded avatar.
        JSONObject club = ClubSteps.api("/api/front/reading/manageParty", "{\"current\":1,\"size\":10}")
                .getJSONObject("data").getJSONArray("records").getJSONObject(0);
        assertEquals("星夜共读", club.getString("name"));
        assertEquals("本机构", club.getJSONObject("grade").getString("name"));
        assertEquals(Arrays.asList("科幻", "文学", "成长"), club.getJSONArray("selectTags").stream().map(t -> ((JSONObject) t).getString("name")).toList());
        assertTrue(club.getString("avatar").contains("/files/"));
    }

    @Test
    public void theCreateFormChecksEachFieldAndTheServerMayStillRefuse() throws Exception {
        picture();
        activity = ClubSteps.start(CERTIFIED);
        route("CreateReadingClubFragment");
        assertTrue(Host.waitFor(() -> Host.texts(top()).contains("文学")));
        // Nothing is filled yet, so the first refusal is the unticked agreement, which the form
        // checks before any field.
        top().findViewById(R.id.bt_end).performClick();
        assertTrue(toasted("请勾选协议！"));
        tapSpan(R.id.agreement_text, 0);
        assertTrue(opens(HostPage.class));
        assertTrue(Host.texts(top()).get(0).contains("scene=30"));
        click(top(), "确定");
        // Fields are checked in the order cover, name, intro, rules, and each step leaves only the
        // first failing one empty. The cover is picked before the second step, and the rule "x"
        // keeps the rule check from firing early.
        String[][] steps = {{"", "", "x", "请添加头像"}, {"", "", "x", "请添加名称"}, {"夜读书社", "", "x", "请添加简介"},
                {"夜读书社", "简介", "", "请添加规则"}};
        for (String[] step : steps) {
            if (step[3].equals("请添加名称")) {
                top().findViewById(R.id.item_cover).performClick();
                click(top(), "cover.png");
            }
            type(R.id.name_edit, step[0]);
            type(R.id.intro_edit, step[1]);
            type(R.id.rule_edit, step[2]);
            top().findViewById(R.id.bt_end).performClick();
            assertTrue(step[3], toasted(step[3]));
        }
        type(R.id.rule_edit, "规则");
        top().findViewById(R.id.bt_end).performClick();
        // The form passes locally, but the name belongs to a sample club, so the server refuses
        // it; the page still closes back to the tab, and the user's managed clubs total one.
        assertTrue(toasted("读书会名称已存在"));
        assertTrue(activity.getTopPage() instanceof DiscoverFragment);
        assertEquals(1, ClubSteps.api("/api/front/reading/manageParty", "{\"current\":1,\"size\":10}").getJSONObject("data").getIntValue("total"));
    }
}
