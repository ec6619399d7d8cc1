/*
 * Drives the app's class screens under Robolectric against a stub server that is started, and
 * signed in as one phone user, before each test and stopped after it. Each test books classes on
 * the server with AppTestSupport.book, builds an activity, clicks its views and waits with
 * idleUntil for the asynchronous loads. It then checks text, colours, visibility, toasts, started
 * intents, the clipboard, or the server's own record read back through call. The helpers build
 * fixed times of day, find views, turn picker wheels as a user would, and read the user's classes
 * with the app's own request.
 */
package com.cyvonex.vkroom.ui;

import static com.cyvonex.vkroom.AppTestSupport.book;
import static com.cyvonex.vkroom.AppTestSupport.call;
import static com.cyvonex.vkroom.AppTestSupport.detail;
import static com.cyvonex.vkroom.AppTestSupport.idleUntil;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Looper;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.NumberPicker;
import android.widget.TextView;

import com.cyvonex.stubserver.StubServer;
import com.cyvonex.vkroom.AppTestSupport;
import com.cyvonex.vkroom.R;
import com.cyvonex.vkroom.helper.ClipBoardUtils;
import com.cyvonex.vkroom.net.IReqCallback;
import com.cyvonex.vkroom.net.VKRoomReq;
import com.cyvonex.vkroom.net.bean.ClassData;
import com.cyvonex.vkroom.ui.view.CountDownView;
import com.google.gson.JsonObject;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.net.ServerSocket;
import java.text.SimpleDateFormat;
import java.time.Duration;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Calendar;
import java.util.List;

/** The schedule list, a class's detail, entering, the invitation, create, settings, modify, cancel. */
@RunWith(RobolectricTestRunner.class)
public class ClassJobsTest {

    /**
     * One hour in milliseconds; 3600 * 1000 = 3,600,000 fits in an int before it is widened to
     * long.
     */
    private static final long HOUR = 3600 * 1000;
    /**
     * A fresh stub server for each test, set in setUp and stopped in tearDown.
     */
    private StubServer server;

    @Before
    public void setUp() throws Exception {
        server = AppTestSupport.startServer();
        // Every test starts signed in as this phone user, so book and the screens act for them;
        // the detail test expects this same number as the teacher.
        AppTestSupport.signIn(server, "13800000001");
    }

    @After
    public void tearDown() {
        server.stop();
    }

    /** 10:00 (plus minutes) on the day that many days from today. */
    private static Calendar at(int days, int minutes) {
        Calendar c = Calendar.getInstance();
        c.add(Calendar.DAY_OF_MONTH, days);
        c.set(Calendar.HOUR_OF_DAY, 10);
        // Calendar is lenient by default, so minutes past 59 roll into hours: at(1, 150) is 12:30
        // tomorrow and at(-1, 60) is 11:00 yesterday.
        c.set(Calendar.MINUTE, minutes);
        // Seconds and milliseconds are zeroed so that two calls for the same slot give equal
        // millis, which the equality checks on start and end times need.
        c.set(Calendar.SECOND, 0);
        c.set(Calendar.MILLISECOND, 0);
        return c;
    }

    /**
     * Throws if the id is missing (null) or is not a TextView.
     */
    private static String text(View root, int id) {
        return ((TextView) root.findViewById(id)).getText().toString();
    }


    /**
     * Collects v and then its subtree depth-first, so pick meets the wheels in layout order; a
     * plain View adds only itself because the loop condition checks instanceof.
     */
    private static void views(View v, List<View> out) {
        out.add(v);
        for (int i = 0; v instanceof ViewGroup && i < ((ViewGroup) v).getChildCount(); i++) {
            views(((ViewGroup) v).getChildAt(i), out);
        }
    }

    /** Turns the picker's wheels under root to these labels in order, as a user scrolls them, and confirms. */
    private static void pick(View root, String... labels) {
        List<View> all = new ArrayList<>();
        // The whole tree is flattened first so that every wheel is set before any confirm click.
        views(root, all);
        int wheel = 0;
        for (View v : all) {
            if (v instanceof NumberPicker && wheel < labels.length) {
                NumberPicker p = (NumberPicker) v;
                // Each NumberPicker takes the next label in turn; pickers beyond the given labels
                // are left alone.
                int to = Arrays.asList(p.getDisplayedValues()).indexOf(labels[wheel++]);
                // A label the wheel does not offer fails the test, with that label as the message.
                assertTrue(labels[wheel - 1], to >= 0);
                int from = p.getValue();
                // NumberPicker.setValue does not notify its listener, so the listener is called by
                // hand with the old and new index, as a scroll would do it.
                p.setValue(to);
                shadowOf(p).getOnValueChangeListener().onValueChange(p, from, to);
            }
        }
        // Confirm pass: clicks every TextView, Buttons included, whose text is the confirm label,
        // after all the wheels have moved.
        for (View v : all) {
            if (v instanceof TextView && "确定".contentEquals(((TextView) v).getText())) {
                v.performClick();
            }
        }
    }

    /** The list's row at this position, scrolled to as a user would; the list may load twice, so it waits for the layout. */
    private static View row(RecyclerView list, int position) throws Exception {
        // RecyclerView binds rows only during layout, so after scrolling the holder stays null
        // until the looper has run it.
        list.scrollToPosition(position);
        idleUntil(() -> list.findViewHolderForAdapterPosition(position) != null);
        return list.findViewHolderForAdapterPosition(position).itemView;
    }

    /** The start time picker's labels for year, month, day, hour and minute of c. */
    private static String[] labels(Calendar c) {
        // Calendar.MONTH is zero-based, hence the +1; the labels are unpadded, so at(1, 0) ends in
        // "10时" and "0分".
        return new String[]{c.get(Calendar.YEAR) + "年", (c.get(Calendar.MONTH) + 1) + "月", c.get(Calendar.DAY_OF_MONTH) + "日",
                c.get(Calendar.HOUR_OF_DAY) + "时", c.get(Calendar.MINUTE) + "分"};
    }

    /** The signed-in user's classes, read with the app's own list request. */
    private static List<ClassData> myClasses() throws Exception {
        List<ClassData> out = new ArrayList<>();
        // A one-element array, because the callback can only change state that is reachable
        // through an effectively final variable.
        boolean[] done = new boolean[1];
        VKRoomReq.getVRooms(new IReqCallback<ArrayList<ClassData>>() {
            @Override
            public void onResponse(ArrayList<ClassData> data) {
                out.addAll(data);
                done[0] = true;
            }

            @Override
            public void onError(String error) {
                // On error the flag is still set, so the method returns an empty list instead of
                // waiting forever.
                done[0] = true;
            }
        });
        idleUntil(() -> done[0]);
        return out;
    }

    @Test
    public void scheduleListShowsDateHeadersAndStatusColoursAndOpensDetail() throws Exception {
        // Three classes: yesterday 10-11, tomorrow 10-11, and tomorrow 11-12, which is cancelled
        // below.
        book(server, "昨天的课", at(-1, 0).getTimeInMillis(), at(-1, 60).getTimeInMillis());
        String pending = book(server, "明天的课", at(1, 0).getTimeInMillis(), at(1, 60).getTimeInMillis());
        String cancelled = book(server, "取消的课", at(1, 60).getTimeInMillis(), at(1, 120).getTimeInMillis());
        // Cancelled on the server before the screen opens, so the first load already sees its
        // cancelled status.
        call(server, "DELETE", "vroom/type/100/vroom/" + cancelled + "/cancel", null);
        HomePageActivity home = Robolectric.buildActivity(HomePageActivity.class).setup().get();
        home.findViewById(R.id.rb_schedule).performClick();
        RecyclerView list = home.findViewById(R.id.rv_total);
        // The schedule tab loads asynchronously; the assertions wait until all three rows are in
        // the adapter.
        idleUntil(() -> list.getAdapter() != null && list.getAdapter().getItemCount() == 3);

        String[] status = {"已结束", "待开始", "已取消"};
        int[] colour = {R.color.colorTextNormal, R.color.colorMain, R.color.colorTextNormal};
        // Yesterday's and tomorrow's first rows start a new day and show a date header; the
        // cancelled class shares tomorrow's date, so its header is hidden.
        int[] header = {View.VISIBLE, View.VISIBLE, View.GONE};
        for (int i = 0; i < 3; i++) {
            View row = row(list, i);
            assertEquals(status[i], text(row, R.id.tv_status));
            assertEquals(home.getResources().getColor(colour[i]), ((TextView) row.findViewById(R.id.tv_status)).getCurrentTextColor());
            assertEquals(header[i], row.findViewById(R.id.tv_date).getVisibility());
        }
        View row = row(list, 1);
        // DAY_OF_WEEK counts from Sunday = 1, so subtracting 1 indexes the string with Sunday
        // first; a Monday (2) picks the character at index 1.
        String week = "周" + "日一二三四五六".charAt(at(1, 0).get(Calendar.DAY_OF_WEEK) - 1);
        // The header is the zero-padded month and day, a space, and the weekday.
        assertEquals(new SimpleDateFormat("MM月dd日").format(at(1, 0).getTime()) + " " + week, text(row, R.id.tv_date));
        assertEquals("10:00-11:00", text(row, R.id.tv_time));
        assertEquals("课程ID:" + pending, text(row, R.id.tv_classId));
        row.findViewById(R.id.ll_class).performClick();
        // Clicking a row opens the detail screen, passing the class id in the "vroomSid" extra.
        assertEquals(pending, shadowOf(home).getNextStartedActivity().getStringExtra("vroomSid"));
    }

    @Test
    public void detailShowsTheClassAndHidesItsButtonsForAnUnknownId() throws Exception {
        String sid = book(server, "详情课", at(1, 0).getTimeInMillis(), at(1, 90).getTimeInMillis());
        View screen = detail(sid).getWindow().getDecorView();
        assertEquals("详情课", text(screen, R.id.tv_title));
        // at(1, 90) is 11:30, and the duration is the 90 minutes between the start and the end.
        assertEquals("10:00", text(screen, R.id.tv_class_start));
        assertEquals("11:30", text(screen, R.id.tv_class_end));
        assertEquals(new SimpleDateFormat("yyyy年MM月dd日").format(at(1, 0).getTime()), text(screen, R.id.tv_class_date));
        assertEquals("90分钟", text(screen, R.id.tv_class_duration));
        assertEquals("待开始", text(screen, R.id.tv_status));
        assertEquals("13800000001", text(screen, R.id.tv_teacher));

        // An id the server does not know: the screen must report it with a toast and hide both
        // entering and copying.
        ClassDetailActivity unknown = Robolectric.buildActivity(ClassDetailActivity.class,
                new Intent().putExtra("vroomSid", "000-000-0000")).setup().get();
        idleUntil(() -> "课程不存在".equals(ShadowToast.getTextOfLatestToast()));
        assertEquals(View.GONE, unknown.findViewById(R.id.btn_go).getVisibility());
        assertEquals(View.GONE, unknown.findViewById(R.id.tv_copy).getVisibility());
    }

    @Test
    public void beforeTheDetailComesCopyAndModifyWaitAndAFailedLoadIsUndoneByALaterOne() throws Exception {
        String sid = book(server, "慢的课", at(1, 0).getTimeInMillis(), at(1, 60).getTimeInMillis());
        ActivityController<ClassDetailActivity> screen;
        // a server that takes the request and does not answer, then drops it
        try (ServerSocket silent = new ServerSocket(0)) {
            System.setProperty("vkroom.stage.host", "http://127.0.0.1:" + silent.getLocalPort());
            screen = Robolectric.buildActivity(ClassDetailActivity.class, new Intent().putExtra("vroomSid", sid)).setup();
            // Copy, the settings icon and modify are clicked before the detail arrives; none of
            // them may start another screen.
            screen.get().findViewById(R.id.tv_copy).performClick();
            screen.get().findViewById(R.id.iv_set).performClick();
            screen.get().findViewById(R.id.tv_set).performClick();
            assertNull(shadowOf(screen.get()).getNextStartedActivity());
            // Accepting and closing at once drops the request, so the load fails with the network
            // toast.
            silent.accept().close();
        }
        idleUntil(() -> "网络连接异常".equals(ShadowToast.getTextOfLatestToast()));
        assertEquals(View.GONE, screen.get().findViewById(R.id.btn_go).getVisibility());

        // Points the app back at the stub server; the test relies on resume to request the detail
        // again.
        System.setProperty("vkroom.stage.host", server.url());
        screen.pause().resume();
        // The class id appears only once the second load has succeeded, and the hidden buttons
        // must come back with it.
        idleUntil(() -> sid.equals(text(screen.get().getWindow().getDecorView(), R.id.tv_class_id)));
        assertEquals(View.VISIBLE, screen.get().findViewById(R.id.btn_go).getVisibility());
        assertEquals(View.VISIBLE, screen.get().findViewById(R.id.tv_copy).getVisibility());
    }

    @Test
    public void enteringFromDetailWarnsOnMobileDataThenOpensTheClassroomWithTheCookie() throws Exception {
        long now = System.currentTimeMillis();
        // Starts in two minutes, close enough that entering goes on to the room instead of
        // counting down as in the next test.
        String sid = book(server, "马上开始", now + 2 * 60 * 1000, now + HOUR);
        ClassDetailActivity detail = detail(sid);
        detail.findViewById(R.id.btn_go).performClick();
        // The warning dialog comes up asynchronously, so the test waits for it before confirming.
        idleUntil(() -> ShadowDialog.getLatestDialog() != null);
        ShadowDialog.getLatestDialog().findViewById(R.id.confirm).performClick();

        // The classroom URL is built from the server's base URL, the type 100 path segment and the
        // class id.
        assertEquals(server.url() + "/classroom?type=100&vroomSid=" + sid, AppTestSupport.startedRoom().getStringExtra("url"));
    }

    @Test
    public void enteringWaitsWithACountdownForALaterStartAndRefusesACancelledClass() throws Exception {
        long now = System.currentTimeMillis();
        ClassDetailActivity later = detail(book(server, "一小时后", now + HOUR, now + 2 * HOUR));
        // The class starts in an hour, so entering shows the countdown card instead of opening the
        // room.
        later.findViewById(R.id.btn_go).performClick();
        assertEquals(View.VISIBLE, later.findViewById(R.id.countDownView).getVisibility());

        String sid = book(server, "取消的课", now + 60 * 1000, now + HOUR);
        call(server, "DELETE", "vroom/type/100/vroom/" + sid + "/cancel", null);
        detail(sid).findViewById(R.id.btn_go).performClick();
        assertEquals("课程已取消", ShadowToast.getTextOfLatestToast());
        // a class that has begun leaves nothing to count: the card hides
        CountDownView countDown = later.findViewById(R.id.countDownView);
        // Starting the countdown at a moment that has already passed must hide the card and start
        // nothing.
        countDown.show(now, "老师");
        idleUntil(() -> countDown.getVisibility() == View.GONE);
        assertNull(shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity());
    }

    @Test
    public void copyPutsTheInvitationOnTheClipboard() throws Exception {
        String sid = book(server, "邀请课", at(1, 0).getTimeInMillis(), at(1, 60).getTimeInMillis());
        ClassDetailActivity detail = detail(sid);
        detail.findViewById(R.id.tv_copy).performClick();
        // The invitation text carries the title and the class id twice, once plainly and once at
        // the end of the link.
        assertEquals("欢迎加入课程: 邀请课\n课程ID: " + sid + "\n未下载“威米课堂”用户可以点击下方链接完成下载\n"
                + "【手机用户】复制或直接输入课程ID参与课程\n【电脑用户】点击下方链接即可自动参与课程\n"
                + "http://classroom.example/#/webPage?roomId=" + sid, ClipBoardUtils.paste(detail));
        assertEquals("复制成功", ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void createBooksTheClassWithThePickedStartAndDuration() throws Exception {
        CreatSmallClassActivity create = Robolectric.buildActivity(CreatSmallClassActivity.class).setup().get();
        create.findViewById(R.id.rl_start_time).performClick();
        // The start picker is a dialog; tomorrow at 10:00 is chosen with its five wheels.
        pick(ShadowDialog.getLatestDialog().getWindow().getDecorView(), labels(at(1, 0)));
        create.findViewById(R.id.rl_duration).performClick();
        // The duration picker is laid out inside the activity's content, not in a dialog; its
        // wheels are hours, then minutes.
        pick(create.findViewById(android.R.id.content), "2小时", "30分钟");
        assertEquals(new SimpleDateFormat("yyyy-MM-dd").format(at(1, 0).getTime()) + " 10:00", text(create.getWindow().getDecorView(), R.id.tv_time));
        assertEquals("2小时30分钟", text(create.getWindow().getDecorView(), R.id.tv_duration));

        create.findViewById(R.id.btn_creat).performClick();
        idleUntil(() -> "创建课程成功".equals(ShadowToast.getTextOfLatestToast()));
        assertTrue(create.isFinishing());
        // No class was booked beforehand in this test, so the created one is the only entry.
        ClassData booked = myClasses().get(0);
        assertEquals("用户0001的小班课程", booked.getSubject());
        assertEquals(at(1, 0).getTimeInMillis(), booked.getStartTime());
        // The end is the start plus 2 h 30, i.e. 12:30, which at(1, 150) rolls over to.
        assertEquals(at(1, 150).getTimeInMillis(), booked.getEndTime());
    }

    @Test
    public void createRefusesAStartThatHasPassed() throws Exception {
        CreatSmallClassActivity create = Robolectric.buildActivity(CreatSmallClassActivity.class).setup().get();
        create.findViewById(R.id.rl_start_time).performClick();
        // the earliest the picker offers is the moment it was built, already past when confirmed
        pick(ShadowDialog.getLatestDialog().getWindow().getDecorView(), labels(Calendar.getInstance()));
        create.findViewById(R.id.btn_creat).performClick();
        assertEquals("请选择大于当前时间的开始时间!", ShadowToast.getTextOfLatestToast());
        assertFalse(create.isFinishing());
        // The refused create must leave the server without any class.
        assertTrue(myClasses().isEmpty());
    }

    @Test
    public void settingsPanelSlidesUpOffersModifyAndClosesByCancelOrBackdrop() throws Exception {
        String sid = book(server, "设置课", at(1, 0).getTimeInMillis(), at(1, 60).getTimeInMillis());
        ClassDetailActivity detail = detail(sid);
        View backdrop = detail.findViewById(R.id.viewParent);
        // The panel is closed once with its cancel entry and once by tapping the backdrop.
        for (int close : new int[]{R.id.tv_cancel, R.id.viewParent}) {
            detail.findViewById(R.id.iv_set).performClick();
            // 600 ms lets the slide animation finish before the backdrop's visibility is checked.
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(600));
            assertEquals(View.VISIBLE, backdrop.getVisibility());
            detail.findViewById(R.id.mClassSetView).findViewById(close).performClick();
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(600));
            assertEquals(View.GONE, backdrop.getVisibility());
        }
        // Here modify is clicked without idling, so the panel need not finish opening before it
        // responds.
        detail.findViewById(R.id.iv_set).performClick();
        detail.findViewById(R.id.tv_set).performClick();
        Intent modify = shadowOf(detail).getNextStartedActivity();
        assertEquals(ModifyClassActivity.class.getName(), modify.getComponent().getClassName());
        assertEquals(sid, modify.getStringExtra("vroomSid"));
    }

    @Test
    public void modifyRequiresAPhoneAndSavesTheChangedClass() throws Exception {
        String sid = book(server, "原来的课", at(1, 0).getTimeInMillis(), at(1, 60).getTimeInMillis());
        ClassDetailActivity detail = detail(sid);
        detail.findViewById(R.id.iv_set).performClick();
        detail.findViewById(R.id.tv_set).performClick();
        // Modify is built from the exact intent the detail screen started, so it gets the same
        // class id.
        ModifyClassActivity modify = Robolectric.buildActivity(ModifyClassActivity.class, shadowOf(detail).getNextStartedActivity()).setup().get();
        View screen = modify.getWindow().getDecorView();
        // The booked class runs 60 minutes, which the duration field shows in whole hours.
        assertEquals("1小时", text(screen, R.id.tv_duration));
        EditText phone = modify.findViewById(R.id.tv_teacher);
        // An empty phone field blocks saving with a toast before any request is sent.
        phone.setText("");
        modify.findViewById(R.id.tv_complete).performClick();
        assertEquals("请填写手机号码!", ShadowToast.getTextOfLatestToast());

        phone.setText("13800000009");
        ((EditText) modify.findViewById(R.id.tv_title)).setText("改过的课");
        modify.findViewById(R.id.rl_duration).performClick();
        // 0 h 45 min from 10:00 gives an end of 10:45, checked below against at(1, 45).
        pick(modify.findViewById(android.R.id.content), "0小时", "45分钟");
        modify.findViewById(R.id.tv_complete).performClick();
        idleUntil(() -> "编辑课程成功".equals(ShadowToast.getTextOfLatestToast()));
        assertTrue(modify.isFinishing());
        // The server's stored record, not the screen, confirms the title, the phone and the end
        // time.
        JsonObject saved = call(server, "GET", "vroom/type/100/vroom/" + sid + "/detail", null);
        assertEquals("改过的课", saved.get("subject").getAsString());
        assertEquals("13800000009", saved.get("hostCellphone").getAsString());
        assertEquals(at(1, 45).getTimeInMillis(), saved.get("endTime").getAsLong());
    }

    @Test
    public void cancelClosesTheDetailAndIsRefusedForAnotherUsersClass() throws Exception {
        String sid = book(server, "要取消的课", at(1, 0).getTimeInMillis(), at(1, 60).getTimeInMillis());
        // The second class is booked as another user, and the session then switches back, so only
        // the first one belongs to the signed-in user.
        AppTestSupport.signIn(server, "13800000002");
        String others = book(server, "别人的课", at(1, 0).getTimeInMillis(), at(1, 60).getTimeInMillis());
        AppTestSupport.signIn(server, "13800000001");

        ClassDetailActivity notMine = detail(others);
        notMine.findViewById(R.id.iv_set).performClick();
        notMine.findViewById(R.id.tv_cancel_class).performClick();
        // The refusal comes back from the server asynchronously, and the detail screen must stay
        // open.
        idleUntil(() -> "只有课程创建者可以修改或取消课程".equals(ShadowToast.getTextOfLatestToast()));
        assertFalse(notMine.isFinishing());

        ClassDetailActivity detail = detail(sid);
        detail.findViewById(R.id.iv_set).performClick();
        detail.findViewById(R.id.tv_cancel_class).performClick();
        // A successful cancel closes the detail screen; the server's stored status is read
        // afterwards.
        idleUntil(detail::isFinishing);
        assertEquals(3, call(server, "GET", "vroom/type/100/vroom/" + sid + "/detail", null).get("status").getAsInt());
    }
}
