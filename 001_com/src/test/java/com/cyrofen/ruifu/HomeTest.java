package com.cyrofen.ruifu;

import android.content.Intent;
import android.os.Looper;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import android.support.v4.app.Fragment;
import android.support.v7.widget.RecyclerView;

import com.cyrofen.ruifu.applicatoin.MyApplication;
import com.cyrofen.ruifu.fragment.HomeFragment;
import com.cyrofen.ruifu.model.AdModel;
import com.cyrofen.ruifu.utils.AppConfig;
import com.cyrofen.ruifu.utils.HttpUtil;
import com.cyrofen.ruifu.view.activity.LearningPostListActivity;
import com.cyrofen.ruifu.view.activity.MainActivity;
import com.cyrofen.ruifu.view.activity.MessageListActivity;
import com.cyrofen.ruifu.view.activity.PersonnelListActivity;
import com.cyrofen.ruifu.view.activity.PicSignListActivity;
import com.cyrofen.ruifu.view.activity.QuestionnaireListActivity;
import com.cyrofen.ruifu.view.activity.SelfHelpListActivity;
import com.cyrofen.ruifu.view.activity.X5WebViewActivity;
import com.cyrofen.ruifu.widget.AdGallery;
import com.jcodecraeer.xrecyclerview.XRecyclerView;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

import java.time.Duration;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.HashSet;
import java.util.List;
import java.util.concurrent.Callable;

import cn.jpush.android.api.JPushInterface;

import static com.cyrofen.ruifu.AppRun.PASSWORD;
import static com.cyrofen.ruifu.AppRun.PHONE;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class HomeTest {

    @Before
    public void setUp() throws Exception {
        AppRun.backend();
    }

    @Test
    public void homeShowsUserAdsTilesAndSetsPush() throws Exception {
        // as after a logout: push stopped, no alias or tags
        JPushInterface.setAliasAndTags(MyApplication.getInstance(), "", Collections.<String>emptySet(), null);
        JPushInterface.stopPush(MyApplication.getInstance());

        MainActivity main = home();
        assertEquals("李明", AppConfig.getInstance().mUserInfo.getRealName());
        assertEquals(PHONE, AppConfig.getInstance().mUserInfo.getLoginName());
        assertEquals(View.VISIBLE, main.findViewById(R.id.img_remind_right_head).getVisibility());
        assertFalse(JPushInterface.isPushStopped(main));
        assertEquals("u1001", JPushInterface.getAlias());
        assertEquals(new HashSet<>(Arrays.asList("entp01", "comp01", "proj01", "dept03")), JPushInterface.getTags());

        // two ads: their images, one dot each; the banner moves on by itself and its dot follows
        AdGallery gallery = (AdGallery) main.findViewById(R.id.gallery_ad_home);
        LinearLayout dots = (LinearLayout) main.findViewById(R.id.ll_ad_circle);
        assertEquals(HttpUtil.SERVER + "/images/ad/ad1.jpg", gallery.getAdapter().getItem(0));
        assertEquals(HttpUtil.SERVER + "/images/ad/ad2.jpg", gallery.getAdapter().getItem(1));
        assertEquals(2, dots.getChildCount());
        AppRun.idle(4500);
        assertEquals(1, gallery.getSelectedItemPosition());
        assertEquals(R.drawable.ic_ad_circle_p, shadowOf(((ImageView) dots.getChildAt(1)).getDrawable()).getCreatedFromResId());
        assertEquals(R.drawable.ic_ad_circle_n, shadowOf(((ImageView) dots.getChildAt(0)).getDrawable()).getCreatedFromResId());

        // a tap on an ad opens its target page; the ad without a target opens nothing
        gallery.performItemClick(gallery.getSelectedView(), 2, 2);
        Intent page = shadowOf(main).getNextStartedActivity();
        assertEquals(X5WebViewActivity.class.getName(), page.getComponent().getClassName());
        assertEquals("2017年度优秀员工评选", page.getStringExtra("title"));
        assertEquals(HttpUtil.SERVER + "/modules/web/award.html", page.getStringExtra("linkUrl"));
        AppRun.idle(600);
        gallery.performItemClick(gallery.getSelectedView(), 3, 3);
        assertNull(shadowOf(main).getNextStartedActivity());

        // each tile opens its screen
        int[] tiles = {R.id.ll_self_help_home, R.id.ll_pic_sign_home, R.id.ll_personnel_home,
                R.id.ll_learning_post_home, R.id.ll_questionnaire_home};
        Class<?>[] screens = {SelfHelpListActivity.class, PicSignListActivity.class, PersonnelListActivity.class,
                LearningPostListActivity.class, QuestionnaireListActivity.class};
        for (int i = 0; i < tiles.length; i++) {
            AppRun.idle(600);
            main.findViewById(tiles[i]).performClick();
            assertEquals(screens[i].getName(), shadowOf(main).getNextStartedActivity().getComponent().getClassName());
        }

        // a later home reply with one ad only, while the banner shows the second: one dot, and
        // the banner goes on
        final AdGallery banner = gallery;
        AppRun.waitFor("the second ad", new Callable<Boolean>() {
            @Override
            public Boolean call() {
                return banner.getSelectedItemPosition() % 2 == 1;
            }
        });
        for (Fragment fragment : main.getSupportFragmentManager().getFragments()) {
            if (fragment instanceof HomeFragment) {
                ((HomeFragment) fragment).updateHome(HttpUtil.SERVER + "/images/ad/ad1.jpgRF",
                        Collections.singletonList(new AdModel()));
            }
        }
        AppRun.idle(4500);
        assertEquals(1, dots.getChildCount());
    }

    /** On a short screen, so that the three messages overflow it and the list can load more. */
    @Test
    @Config(qualifiers = "h300dp")
    public void messagesOpenMarkReadRefreshAndLoadMore() throws Exception {
        MainActivity main = home();
        View dot = main.findViewById(R.id.img_remind_right_head);
        AppRun.idle(600);
        main.findViewById(R.id.imgbtn_right_head).performClick();
        final MessageListActivity list = AppRun.next(main, MessageListActivity.class);
        final XRecyclerView rv = (XRecyclerView) list.findViewById(R.id.rv_message_list);
        AppRun.waitFor("the messages", new Callable<Boolean>() {
            @Override
            public Boolean call() {
                return rv.findViewHolderForLayoutPosition(1) != null;
            }
        });
        assertEquals("关于2017年端午节放假安排的通知\n未读\n5月28日至30日放假调休，共3天。\n2017-05-20 09:12",
                AppRun.texts(row(rv, 0)));
        assertEquals("未读", state(rv, 1));

        // each page opened comes back with RESULT_OK and marks its message read; the home's red
        // dot stays while one is left unread
        open(list, rv, 0, "/modules/message/detail.html?id=m1001&uid=u1001&version=v1.0.7");
        assertEquals("已读", state(rv, 0));
        assertEquals(View.VISIBLE, dot.getVisibility());
        open(list, rv, 1, "/modules/message/detail.html?id=m1002&uid=u1001&version=v1.0.7");
        assertEquals("已读", state(rv, 1));
        assertEquals(View.GONE, dot.getVisibility());

        // pulling down reloads the list from the server, where the pages were never fetched
        // (Robolectric's WebView loads nothing), so both are unread there
        drag(rv, 10, 400);
        AppRun.waitFor("the refreshed list", new Callable<Boolean>() {
            @Override
            public Boolean call() {
                return "未读".equals(state(rv, 0));
            }
        });
        assertEquals(View.VISIBLE, dot.getVisibility());

        // scrolled to its end, the list asks for more (its footer spins till the reply); the
        // server has no more
        final List<String> footerTexts = new ArrayList<>();
        rv.addOnScrollListener(new RecyclerView.OnScrollListener() {
            @Override
            public void onScrollStateChanged(RecyclerView view, int state) {
                if (state == RecyclerView.SCROLL_STATE_IDLE) {
                    footerTexts.add(AppRun.texts(footer(rv)));
                }
            }
        });
        drag(rv, 200, 0);
        assertEquals("正在加载...", footerTexts.get(footerTexts.size() - 1));
        AppRun.waitFor("the load-more reply", new Callable<Boolean>() {
            @Override
            public Boolean call() {
                return "上拉加载更多".equals(AppRun.texts(footer(rv)));
            }
        });
        assertEquals(3, MyApplication.getInstance().mUserMessageModelList.size());
    }

    /** Opens message row i, checks the page it shows, and goes back from the page. */
    private static void open(MessageListActivity list, XRecyclerView rv, int i, String path) {
        AppRun.idle(600);
        row(rv, i).performClick();
        X5WebViewActivity page = AppRun.next(list, X5WebViewActivity.class);
        assertEquals(HttpUtil.SERVER + path, shadowOf(web(page)).getLastLoadedUrl());
        page.findViewById(R.id.imgbtn_left_head).performClick();
        assertTrue(page.isFinishing());
        shadowOf(list).receiveResult(shadowOf(list).getNextStartedActivityForResult().intent,
                shadowOf(page).getResultCode(), shadowOf(page).getResultIntent());
        AppRun.idle(100);
    }

    static android.webkit.WebView web(X5WebViewActivity page) {
        return (android.webkit.WebView) ((ViewGroup) page.findViewById(R.id.owv)).getChildAt(0);
    }

    private static View row(XRecyclerView rv, int i) {
        return rv.findViewHolderForLayoutPosition(i + 1).itemView.findViewById(R.id.ll_message_item);
    }

    private static String state(XRecyclerView rv, int i) {
        return ((TextView) row(rv, i).findViewById(R.id.tv_state_message)).getText().toString();
    }

    private static View footer(XRecyclerView rv) {
        return rv.findViewHolderForLayoutPosition(rv.getAdapter().getItemCount() - 1).itemView;
    }

    /** A finger moving straight up or down over the view, in small steps. */
    private static void drag(View v, int fromY, int toY) {
        long t = SystemClock.uptimeMillis();
        v.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, 100, fromY, 0));
        for (int i = 1; i <= 10; i++) {
            v.dispatchTouchEvent(MotionEvent.obtain(t, t + i * 20, MotionEvent.ACTION_MOVE, 100, fromY + (toY - fromY) * i / 10, 0));
        }
        v.dispatchTouchEvent(MotionEvent.obtain(t, t + 400, MotionEvent.ACTION_UP, 100, toY, 0));
        AppRun.idle(1000);
    }

    /** Logs in and waits until the home tab has filled itself from the launch reply. */
    static MainActivity home() throws Exception {
        final MainActivity main = AppRun.login(PHONE, PASSWORD);
        AppRun.waitFor("the home data", new Callable<Boolean>() {
            @Override
            public Boolean call() {
                return AppConfig.getInstance().mUserInfo != null
                        && ((AdGallery) main.findViewById(R.id.gallery_ad_home)).getCount() > 0;
            }
        });
        // the update offer asked for the storage permission (another job): leave that request
        shadowOf(main).clearNextStartedActivities();
        return main;
    }

}
