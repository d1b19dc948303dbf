/*
 * Works the message screens against the backend Store: the group list with unread marks, each
 * group's notices and the screens they open, and the posts tab. It also covers a notice's detail
 * in the neighbour circle and the consultation chat. Most tests start from startAsWang, which logs
 * in, restarts and closes the arrears notice, then reach a screen by tapping text. Helpers search
 * the view tree for the RecyclerView that holds a given text and read unread marks from its
 * laid-out rows. Other helpers count or fetch a user's records straight from the Store, so each
 * check covers both the screen and the backend.
 */
package com.quadevio.aijiaxiaomei.ui.message;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import backend.MessageApi;
import backend.Store;

import com.quadevio.aijiaxiaomei.JobTest;
import com.quadevio.aijiaxiaomei.R;
import com.quadevio.aijiaxiaomei.common.AppConfig;
import com.quadevio.aijiaxiaomei.ui.activi.ActiviOrderDetailActivity;
import com.quadevio.aijiaxiaomei.ui.chat.ChatActivity;
import com.quadevio.aijiaxiaomei.ui.coupon.CouponListActivity;
import com.quadevio.aijiaxiaomei.ui.main.MainActivity;
import com.quadevio.aijiaxiaomei.ui.main.PaymentNoticeActivity;
import com.quadevio.aijiaxiaomei.ui.neib.NeibCircleActivity;
import com.quadevio.aijiaxiaomei.ui.neib.NeibDetailActivityNew;
import com.quadevio.aijiaxiaomei.ui.other.NoteDetailActivity;
import com.quadevio.aijiaxiaomei.ui.register.ModifyInfoActivityNew;
import com.quadevio.aijiaxiaomei.ui.register.bag.BagDetailActivity;
import com.quadevio.aijiaxiaomei.ui.sunlight.UnifiedDetailActivity;

import com.andview.refreshview.XRefreshView;

import org.json.JSONObject;
import org.junit.Test;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

/** The resident's messages, a notice's detail and the consultation with the property. */
public class MessageJobsTest extends JobTest {

    /** The groups show their unread counts; opening one clears its red dot on the stand-in and on the list. */
    @Test
    public void messageGroupsShowUnreadAndOpeningOneClearsIt() {
        openMessages();
        waitForText("工单通知");
        assertTrue(shows("通知") && shows("帖子") && shows("私信") && shows("活动与优惠"));
        // Corner marks are read from the rows as text: "2" for the work-order group and "1" for
        // offers, matching the unread messages in the store.
        assertEquals("2", cornerMark("工单通知"));
        assertEquals("1", cornerMark("活动与优惠"));

        assertTrue(device.tapText("工单通知"));
        waitFor(MessageSecondActivity.class);
        // Opening the group marks its messages read in the store, while ACTIVITY stays at 1, so
        // only the opened group is cleared.
        assertTrue(device.runUntil(() -> unread("WORK") == 0, WAIT));
        assertEquals(1, unread("ACTIVITY"));
        device.pressBack();
        waitFor(MessageActivityNew.class);
        // null means the row's mark is no longer visible.
        assertTrue(device.runUntil(() -> cornerMark("工单通知") == null, WAIT));

        // the private letters tab: the conversation with a neighbour, with her last message
        assertTrue(device.tapText("私信"));
        waitForText("王哥，周末一起去骑车吗？");
        assertTrue(shows("芳芳"));
    }

    /** A group's notices, the newest first; a notice opens the work order it names. */
    @Test
    public void groupNoticesOpenTheWorkOrderTheyName() {
        openMessages();
        waitForText("工单通知");
        device.tapText("工单通知");
        waitFor(MessageSecondActivity.class);
        waitForText("您的报修单已派工，师傅将于明天上午上门。");
        assertTrue(shows("投诉已回复"));
        // A notice from another group must not appear in this group's list.
        assertFalse(shows("优惠券到账"));

        assertTrue(device.tapText("报修进度"));
        UnifiedDetailActivity detail = waitFor(UnifiedDetailActivity.class);
        // The notice passes the work order's type and id to the detail screen as intent extras.
        assertEquals("REPAIR", detail.getIntent().getStringExtra("type"));
        assertEquals(1, detail.getIntent().getIntExtra("id", 0));
    }

    /** A notice opens the order, the coupons, the parcel or the account its kind names. */
    @Test
    public void groupNoticesOpenOrderCouponParcelAndAccount() {
        openMessages();
        ActiviOrderDetailActivity order = openNotice("活动与优惠", "订单待支付", ActiviOrderDetailActivity.class);
        // Each notice kind passes its own key to the screen it opens: order_id, expressId or uid;
        // the text waited for afterwards shows that the screen loaded that record.
        assertEquals(1, order.getIntent().getIntExtra("order_id", 0));
        waitForText("亲子烘焙课堂");
        backToGroups();
        openNotice("活动与优惠", "优惠券到账", CouponListActivity.class);
        waitForText("家电清洗满100减20");
        backToGroups();
        BagDetailActivity parcel = openNotice("快递通知", "快递到件", BagDetailActivity.class);
        assertEquals(1, parcel.getIntent().getIntExtra("expressId", 0));
        waitForText("SF1302458871");
        backToGroups();
        ModifyInfoActivityNew account = openNotice("系统通知", "认证通过", ModifyInfoActivityNew.class);
        assertEquals(1001, account.getIntent().getIntExtra("uid", 0));
    }

    /** The posts tab lists what neighbours did on my posts and the notices sent to me; they are read then. */
    @Test
    public void postsTabListsReactionsAndOpensThePost() {
        openMessages();
        waitForText("工单通知");
        assertTrue(device.tapText("帖子"));
        waitForText("我也去吃过，牛肉面很赞！");
        assertTrue(shows("芳芳") && shows("云栖花园物业服务中心") && shows("6月8日停水通知"));
        // Merely showing the tab marks every post notice in the store as read.
        for (Store.PostNotice n : backend.store().postNotices) {
            assertTrue(n.read);
        }

        assertTrue(device.tapText("我也去吃过，牛肉面很赞！"));
        NeibDetailActivityNew post = waitFor(NeibDetailActivityNew.class);
        // feedId 3 is the post the tapped reaction was made on.
        assertEquals(3, post.getIntent().getIntExtra("feedId", 0));
    }

    /** A notice in the circle's list opens natively with its text and publication time, and is read from then on. */
    @Test
    public void noticeDetailShowsTheNoticeAndMarksItRead() {
        startAsWang();
        // Uses the second stored notice; 1001 is the uid the other Wang checks in this class use.
        Store.Notice notice = backend.store().notices.get(1);
        assertFalse(notice.readBy.contains(1001));

        assertTrue(device.tapText("邻里圈"));
        waitFor(NeibCircleActivity.class);
        // The circle first shows a nickname prompt, which is closed with its close icon before the
        // list can be tapped.
        device.topDialog().findViewById(R.id.iv_cha).performClick();   // the nickname prompt
        waitForText("6月8日停水通知");
        assertTrue(device.tapText("6月8日停水通知"));
        waitFor(NoteDetailActivity.class);
        waitForText("因管网检修，6月8日9:00-15:00全小区停水，请提前储水。");
        assertTrue(shows("6月8日停水通知"));
        // sendTime is in seconds, so it is multiplied by 1000 and formatted with the screen's
        // pattern in Locale.CHINA, using the default time zone.
        assertTrue(shows(new SimpleDateFormat("发布时间：MM-dd HH:mm", Locale.CHINA).format(new Date(notice.sendTime * 1000))));
        assertTrue(notice.readBy.contains(1001));
    }

    /** A first consultation is greeted; a text and a photo reach the property, whose answer arrives live. */
    @Test
    public void consultationGetsTextAndPhotoThroughAndTheAnswerLive() throws IOException {
        startAsWang();
        assertTrue(device.tapText("客服咨询"));
        ChatActivity chat = waitFor(ChatActivity.class);
        // Before anything is sent, the chat for 1001 is open on the backend and holds exactly one
        // line, the greeting for a first consultation.
        assertTrue(device.runUntil(() -> backend.chat().isOpen(1001) && lines(1001) == 1, WAIT));
        assertTrue(device.runUntil(() -> "物业客服小周".equals(AppConfig.getInstance().getKeyValue("kefu_name")), WAIT));

        type(chat, "3幢电梯有异响");
        assertTrue(device.tapText("发送"));
        // The send is considered delivered once the workbench call for 1001 is recorded; the last
        // stored line then holds the text with an empty replyName.
        assertTrue(device.runUntil(() -> backend.store().workbenchCalls.contains(1001), WAIT));
        Store.Consult asked = last(1001);
        assertEquals("3幢电梯有异响", asked.content);
        assertEquals("", asked.replyName);
        waitForText("3幢电梯有异响");

        // The staff answer is injected on the backend side and must appear without any action in
        // the app.
        MessageApi.staffReply(backend, 1001, 1, "已通知电梯维保，今天下午上门检查");
        waitForText("已通知电梯维保，今天下午上门检查");
        ListView list = chat.findViewById(R.id.pts_list);
        int end = list.getAdapter().getCount() - 1;
        assertEquals(0, list.getAdapter().getItemViewType(end));     // the property's line, on the left
        assertEquals(1, list.getAdapter().getItemViewType(end - 1)); // mine, on the right

        // a photo from the gallery is uploaded and sent as an image line
        chat.findViewById(R.id.li_add).performClick();
        assertTrue(device.tapText("从相册选择"));
        // The gallery pick leaves an intent among those handed on, and the test answers it with a
        // file Uri in place of a real gallery.
        Intent pick = lastHandedOn(Intent.ACTION_GET_CONTENT);
        File photo = new File(device.app().getCacheDir(), "lift.png");
        // Writes seven bytes so the stored upload's size can be compared exactly further down.
        try (FileOutputStream out = new FileOutputStream(photo)) {
            out.write(new byte[] {(byte) 0x89, 'P', 'N', 'G', 1, 2, 3});
        }
        shadowOf(chat).receiveResult(pick, Activity.RESULT_OK, new Intent().setData(Uri.fromFile(photo)));
        // type 2 is the image line; its content is the uploaded file's URL under the backend's
        // image path and its upload/ folder.
        assertTrue(device.runUntil(() -> last(1001).type == 2, WAIT));
        String url = last(1001).content;
        assertTrue(url, url.startsWith(backend.base() + backend.imgPath + "upload/"));
        // Removing base() and imgPath leaves the key the store keeps the image under, and its
        // length must equal the seven bytes written.
        assertEquals(7, backend.store().image(url.substring((backend.base() + backend.imgPath).length())).length);
    }

    /** An earlier consultation is shown, older lines come with a pull; blank text is refused by the stand-in. */
    @Test
    public void consultationHistoryPagesBackAndBlankTextIsRefused() {
        Store s = backend.store();
        // Adds twenty lines for LI (1002), one minute apart, so their order on screen is known.
        for (int i = 1; i <= 20; i++) {
            Store.Consult c = new Store.Consult();
            c.id = 100 + i;
            c.householdId = 1002;
            c.zoneId = 1;
            c.replyName = "";
            c.type = 1;
            c.content = "补充说明" + i;
            c.createAt = 1717300000L + i * 60;
            s.consults.add(c);
        }
        startLoggedIn(LI, LI_PWD);
        waitForText("客服咨询");
        device.tapText("客服咨询");
        ChatActivity chat = waitFor(ChatActivity.class);
        ListView list = chat.findViewById(R.id.pts_list);
        // The first page shows all 20 lines, oldest first: "补充说明1" at 0 and "补充说明20" at 19.
        assertTrue(device.runUntil(() -> list.getAdapter() != null && list.getAdapter().getCount() == 20, WAIT));
        assertEquals("补充说明1", content(list, 0));
        assertEquals("补充说明20", content(list, 19));

        ((XRefreshView) chat.findViewById(R.id.x_refresh_view)).startRefresh();
        // The pull adds 3 older lines, giving 23: the desk's greeting moves to position 0 and
        // "补充说明1" shifts from 0 to 3.
        assertTrue(device.runUntil(() -> list.getAdapter().getCount() == 23, WAIT));
        assertEquals("您好，这里是云栖花园物业服务中心，请问有什么可以帮您？", content(list, 0));
        assertEquals(0, list.getAdapter().getItemViewType(0));   // the desk's, on the left
        assertEquals("补充说明1", content(list, 3));

        // Two spaces count as blank: the refusal comes back as a toast and the store still holds
        // 23 lines for 1002, so nothing was added.
        type(chat, "  ");
        device.tapText("发送");
        assertTrue(device.runUntil(() -> "内容不能为空".equals(ShadowToast.getTextOfLatestToast()), WAIT));
        assertEquals(23, lines(1002));
    }

    /** When the stand-in can't be reached the screen says so and shows no tabs. */
    @Test
    public void messagesSayWhenTheServerCannotBeReached() {
        MainActivity main = startAsWang();
        // The backend is stopped after start, so the messages request fails with a toast and no
        // group rows are shown.
        backend.stop();
        main.findViewById(R.id.iv_msg_count).performClick();
        waitFor(MessageActivityNew.class);
        assertTrue(device.runUntil(() -> "服务器开小差".equals(ShadowToast.getTextOfLatestToast()), WAIT));
        assertFalse(shows("工单通知"));
    }

    // ---------------------------------------------------------------------------------------------------------

    /**
     * Wang logged in on an earlier start starts the app again; the arrears notice his unpaid bills bring up
     * is closed.
     */
    private MainActivity startAsWang() {
        // Logs in on one start and restarts, so the arrears notice comes from the kept login at
        // start; closing it returns to home, whose community name marks the page as loaded.
        agreementAccepted();
        device.launch();
        waitFor(MainActivity.class);
        logIn(WANG, WANG_PWD);
        device.restartApp();
        waitFor(PaymentNoticeActivity.class);
        assertTrue(device.tapText("关闭"));
        MainActivity main = waitFor(MainActivity.class);
        waitForText("云栖花园");
        return main;
    }

    /** From the home page's message button. */
    private MessageActivityNew openMessages() {
        MainActivity main = startAsWang();
        main.findViewById(R.id.iv_msg_count).performClick();
        return waitFor(MessageActivityNew.class);
    }

    /** From the groups: a group's notice, tapped; the screen it opens. */
    private <T extends Activity> T openNotice(String group, String title, Class<T> screen) {
        // The group list is found by its id plus a text only it holds; either end group's name may
        // be on screen depending on scroll, so both are tried.
        waitFor(MessageActivityNew.class);
        View root = device.top().getWindow().getDecorView();
        assertTrue(device.runUntil(() -> find(root, R.id.list, "活动与优惠") != null || find(root, R.id.list, "系统通知") != null, WAIT));
        View list = find(root, R.id.list, "活动与优惠");
        RecyclerView groups = (RecyclerView) (list != null ? list : find(root, R.id.list, "系统通知"));
        // Scrolls to the top for the offers group and to the bottom otherwise, so the wanted group
        // must sit near one end of the list.
        groups.scrollToPosition(group.equals("活动与优惠") ? 0 : groups.getAdapter().getItemCount() - 1);
        waitForText(group);
        assertTrue(device.tapText(group));
        waitFor(MessageSecondActivity.class);
        waitForText(title);
        assertTrue(device.tapText(title));
        return waitFor(screen);
    }

    /**
     * Presses back twice: from the opened screen to the group's notices, then on to the group
     * list.
     */
    private void backToGroups() {
        quiet();
        device.pressBack();
        waitFor(MessageSecondActivity.class);
        device.pressBack();
    }

    /** The unread count a group's row shows, or null when it shows none. */
    private String cornerMark(String group) {
        // Only rows currently laid out as RecyclerView children are searched; a group that is not
        // among them fails with a description of the screen.
        RecyclerView rv = (RecyclerView) find(device.top().getWindow().getDecorView(), R.id.list, group);
        for (int i = 0; rv != null && i < rv.getChildCount(); i++) {
            View row = rv.getChildAt(i);
            if (group.equals(((TextView) row.findViewById(R.id.tv_title_notice)).getText().toString())) {
                TextView mark = row.findViewById(R.id.tv_corner_mark);
                return mark.getVisibility() == View.VISIBLE ? mark.getText().toString() : null;
            }
        }
        throw new AssertionError("no row " + group + "\n" + device.describeScreen());
    }

    /** The list with that id that holds a row showing the text. */
    private static View find(View v, int id, String text) {
        // Searches depth first and checks a view before its children, so the outermost matching
        // RecyclerView wins; host.Device.texts gathers the texts shown under a view.
        if (v.getId() == id && v instanceof RecyclerView && host.Device.texts(v).contains(text)) {
            return v;
        }
        if (v instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++) {
                View f = find(((ViewGroup) v).getChildAt(i), id, text);
                if (f != null) {
                    return f;
                }
            }
        }
        return null;
    }

    /**
     * Counts, straight from the store, the unread messages of uid 1001 in the named group.
     */
    private int unread(String group) {
        int n = 0;
        for (Store.Message m : backend.store().messages) {
            n += m.userId == 1001 && group.equals(m.group) && !m.read ? 1 : 0;
        }
        return n;
    }

    /**
     * Counts every consultation line stored for the household, including lines from either side.
     */
    private int lines(int uid) {
        int n = 0;
        for (Store.Consult c : backend.store().consults) {
            n += c.householdId == uid ? 1 : 0;
        }
        return n;
    }

    /**
     * Keeps overwriting as it goes, so the result is the last line in store order for that uid, or
     * null when there is none.
     */
    private Store.Consult last(int uid) {
        Store.Consult last = null;
        for (Store.Consult c : backend.store().consults) {
            last = c.householdId == uid ? c : last;
        }
        return last;
    }

    /**
     * Adapter items are JSONObjects; optString returns an empty string when content is missing.
     */
    private static String content(ListView list, int position) {
        return ((JSONObject) list.getAdapter().getItem(position)).optString("content");
    }

    private void type(ChatActivity chat, String text) {
        ((EditText) chat.findViewById(R.id.etx_content)).setText(text);
        // device.step lets the app react to the changed text before the next tap.
        device.step();
    }

    private Intent lastHandedOn(String action) {
        // Searches from the newest handed-on intent backwards, so a repeated action returns its
        // latest intent.
        for (int i = device.handedOn().size() - 1; i >= 0; i--) {
            if (action.equals(device.handedOn().get(i).getAction())) {
                return device.handedOn().get(i);
            }
        }
        throw new AssertionError("nothing handed on for " + action + "\n" + device.describeScreen());
    }
}
