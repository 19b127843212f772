/*
 * Drives the app under Robolectric against a Backend stub, from login through a home tile or a
 * personal-centre row to a list, one of its rows, and the web page or detail screen that row
 * opens. The private steps chain together. fromHome or fromPersonal reach a list screen, and
 * clickRow waits for a row whose text matches, then taps its first clickable view. page checks the
 * X5WebViewActivity that was started, and assertReloadsAfter hands that page's result back to the
 * list. Waits go through AppRun.waitFor with conditions that re-lay the RecyclerView on each poll,
 * because its rows only exist after a layout pass.
 */
package com.cyrofen.ruifu;

import android.Manifest;
import android.app.Activity;
import android.content.pm.PackageManager;
import android.os.Looper;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.cyrofen.ruifu.utils.AppConfig;
import com.cyrofen.ruifu.view.activity.ApplyProveListActivity;
import com.cyrofen.ruifu.view.activity.AuthenticationEtailsActivity;
import com.cyrofen.ruifu.view.activity.AuthenticationListActivity;
import com.cyrofen.ruifu.view.activity.CorrelationProveListActivity;
import com.cyrofen.ruifu.view.activity.LearningPostItemListActivity;
import com.cyrofen.ruifu.view.activity.LearningPostListActivity;
import com.cyrofen.ruifu.view.activity.MainActivity;
import com.cyrofen.ruifu.view.activity.PersonnelListActivity;
import com.cyrofen.ruifu.view.activity.QuestionnaireListActivity;
import com.cyrofen.ruifu.view.activity.SelfHelpListActivity;
import com.cyrofen.ruifu.view.activity.UserMoneyOrSocialActivity;
import com.cyrofen.ruifu.view.activity.UserMoneyOrSocialListActivity;
import com.cyrofen.ruifu.view.activity.X5WebViewActivity;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.InputStream;
import java.net.URL;
import java.nio.file.Files;
import java.time.Duration;

import stubs.server.Backend;

import static com.cyrofen.ruifu.AppRun.PASSWORD;
import static com.cyrofen.ruifu.AppRun.PHONE;
import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/**
 * The home tiles' and the personal centre's lists, each from the app's start down to its page.
 */
@RunWith(RobolectricTestRunner.class)
public class ListsAndPagesTest {

    /**
     * The current test's stub server; its url() is the prefix for every expected link and image
     * address.
     */
    private Backend mBackend;

    @Before
    public void setUp() throws Exception {
        // A fresh backend for each test, set before any login so the app talks to this one.
        mBackend = AppRun.backend();
    }

    @Test
    public void learningGardenOpensArticlePagesAndReloadsAfterOne() throws Exception {
        // Two list levels: the category list opens an article list, and an article opens its page.
        LearningPostListActivity categories = fromHome(R.id.ll_learning_post_home, LearningPostListActivity.class);
        clickRow(categories, R.id.rv_learning_post_list, "入职培训");
        LearningPostItemListActivity articles = AppRun.next(categories, LearningPostItemListActivity.class);
        // The article list's header repeats the category picked on the screen before.
        assertEquals("入职培训", title(articles));
        clickRow(articles, R.id.rv_learning_post_item_list, "企业文化与行为规范");
        X5WebViewActivity page = page(articles, "详情", "/modules/study/detail.html?id=d102");
        // Closing the article page must make the article list fetch its data again.
        assertReloadsAfter(page, articles, R.id.rv_learning_post_item_list);
    }

    @Test
    public void personnelPoliciesOpenTheirPages() throws Exception {
        PersonnelListActivity policies = fromHome(R.id.ll_personnel_home, PersonnelListActivity.class);
        clickRow(policies, R.id.rv_personnel_list, "员工住房公积金缴存规定");
        // Policies open their page straight from the list, with no second list level.
        page(policies, "政策详情", "/modules/policy/detail.html?id=h302");
    }

    @Test
    public void questionnairesOpenDetailWhenDoneAndFormWhenOpen() throws Exception {
        QuestionnaireListActivity list = fromHome(R.id.ll_questionnaire_home, QuestionnaireListActivity.class);
        // A questionnaire that is already done opens its detail page, titled with its own name.
        clickRow(list, R.id.rv_questionn_list, "2017年员工满意度调查");
        page(list, "2017年员工满意度调查", "/modules/quest/detail.html?id=q101");

        // A questionnaire that is still open opens the form page instead, and only the form's
        // return is checked to reload the list.
        clickRow(list, R.id.rv_questionn_list, "食堂就餐情况问卷");
        X5WebViewActivity form = page(list, "填写问卷", "/modules/quest/write.html?id=q102");
        assertReloadsAfter(form, list, R.id.rv_questionn_list);
    }

    @Test
    public void selfServiceOpensFormsAndTheApplicationsOfOneProject() throws Exception {
        SelfHelpListActivity categories = fromHome(R.id.ll_self_help_home, SelfHelpListActivity.class);
        clickRow(categories, R.id.rv_self_list, "证明开具");
        CorrelationProveListActivity items = AppRun.next(categories, CorrelationProveListActivity.class);
        clickRow(items, R.id.rv_correlation_prove_list, "收入证明");
        page(items, "申请详情", "/modules/selfservices/form/shouru.html?id=sc102");

        // The item list's right header text opens the form records, that is, the user's
        // applications.
        TextView records = (TextView) items.findViewById(R.id.tv_right_head);
        assertEquals("表单记录", records.getText().toString());
        tap(records);
        ApplyProveListActivity applications = AppRun.next(items, ApplyProveListActivity.class);
        clickRow(applications, R.id.rv_applyprove_list, "在职证明");
        // Reached from a self-service item list, only one project's applications are listed, so
        // the other project's application is absent;
        // personalCentreListsTheApplicationsOfAllProjects shows both.
        assertFalse(AppRun.texts(applications.findViewById(R.id.rv_applyprove_list)).contains("休假申请"));
        page(applications, "申请状态", "/modules/selfservices/status.html?id=an5001");
    }

    @Test
    public void personalCentreListsTheApplicationsOfAllProjects() throws Exception {
        // The same applications screen, reached from the personal centre, lists the applications
        // of every project.
        ApplyProveListActivity applications = fromPersonal(AppRun.login(PHONE, PASSWORD),
                R.id.rl_user_apply_prove_personal, ApplyProveListActivity.class);
        clickRow(applications, R.id.rv_applyprove_list, "在职证明");
        // AppRun.texts gives the texts one per line, so this pins the status line directly above
        // the second application's title.
        assertTrue(AppRun.texts(applications.findViewById(R.id.rv_applyprove_list)).contains("处理中\n休假申请"));
        clickRow(applications, R.id.rv_applyprove_list, "休假申请");
        page(applications, "申请状态", "/modules/selfservices/status.html?id=an5002");
    }

    @Test
    public void salaryAndSocialInsuranceShowTheItemsOfOnePeriod() throws Exception {
        MainActivity main = AppRun.login(PHONE, PASSWORD);
        // period opens the salary list, picks one month and checks that the item screen repeats
        // that month.
        UserMoneyOrSocialActivity salary = period(main, R.id.rl_user_money_personal, "2017年04月工资");
        assertEquals(salary.getString(R.string.title_user_money), title(salary));
        // rows waits for exactly three laid-out rows before it reads their texts.
        assertEquals("基本工资\n4500.00\n绩效奖金\n900.00\n实发工资\n4490.00", rows(salary, R.id.rv_money_or_social, 3));

        UserMoneyOrSocialActivity social = period(main, R.id.rl_user_insurance_personal, "2017年05月社保");
        assertEquals(social.getString(R.string.title_user_social), title(social));
        // Only the first two of the five social-insurance items are pinned here.
        assertTrue(rows(social, R.id.rv_money_or_social, 5).startsWith("缴费基数\n4500.00\n养老保险(个人)\n360.00"));
    }

    @Test
    public void certificateShowsItsImageAndIsSavedOnceStorageIsAllowed() throws Exception {
        AuthenticationListActivity list = fromPersonal(AppRun.login(PHONE, PASSWORD),
                R.id.rl_user_authentication_personal, AuthenticationListActivity.class);
        clickRow(list, R.id.rv_authentication_list, "会计从业资格证");
        final AuthenticationEtailsActivity details = AppRun.next(list, AuthenticationEtailsActivity.class);
        // The list hands the image address to the details screen as the linkUrl extra.
        assertEquals(mBackend.url() + "/images/cert/c3002.jpg", details.getIntent().getStringExtra("linkUrl"));
        AppRun.waitFor("the certificate image",
                () -> ((ImageView) details.findViewById(R.id.img_authentication)).getDrawable() != null);

        // The user refuses the storage permission: nothing is saved.
        TextView save = (TextView) details.findViewById(R.id.tv_right_head);
        assertEquals("保存", save.getText().toString());
        tap(save);
        // The permission answer is given by hand: the test calls onRequestPermissionsResult with
        // the request code the activity used.
        int code = shadowOf(details).getLastRequestedPermission().requestCode;
        String[] storage = {Manifest.permission.WRITE_EXTERNAL_STORAGE};
        details.onRequestPermissionsResult(code, storage, new int[]{PackageManager.PERMISSION_DENIED});
        // A denial shows a toast and saves nothing.
        assertEquals("获取手机存储权限失败", ShadowToast.getTextOfLatestToast());

        // Once storage is granted on the shadow application, the next tap on save writes the file
        // without asking.
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(storage);
        AppRun.idle();
        assertEquals("保存成功", AppRun.clickForToast(save));
        // The expected file sits in AppConfig's mPicSignPath, named after the certificate's name
        // joined to a number.
        File saved = new File(AppConfig.getInstance().mPicSignPath, "会计从业资格证KJ-2015-08823.jpg");
        ByteArrayOutputStream served = new ByteArrayOutputStream();
        // The served image is read again byte by byte, so the saved file can be compared with it
        // in full.
        try (InputStream in = new URL(mBackend.url() + "/images/cert/c3002.jpg").openStream()) {
            for (int b; (b = in.read()) >= 0; ) {
                served.write(b);
            }
        }
        assertArrayEquals(served.toByteArray(), Files.readAllBytes(saved.toPath()));
    }

    @Test
    public void emptyListShowsTheNoDataView() throws Exception {
        // A second account whose questionnaire list comes back empty, as the assertions below
        // require.
        MainActivity main = AppRun.login("13900139000", "888888");
        tap(main.findViewById(R.id.ll_questionnaire_home));
        final QuestionnaireListActivity list = AppRun.next(main, QuestionnaireListActivity.class);
        // An empty reply shows the no-data view and hides the list itself.
        AppRun.waitFor("the empty view", () -> list.findViewById(R.id.ll_null_data).getVisibility() == View.VISIBLE);
        assertEquals(View.GONE, list.findViewById(R.id.rv_questionn_list).getVisibility());
    }

    // ------------------------------------------------------------------ steps

    private <T extends Activity> T fromHome(int tile, Class<T> cls) throws Exception {
        // Each call logs in afresh, so every test starts from the home tab of a new MainActivity.
        MainActivity main = AppRun.login(PHONE, PASSWORD);
        tap(main.findViewById(tile));
        return AppRun.next(main, cls);
    }

    /** Opens the personal centre tab and taps one of its rows. */
    private <T extends Activity> T fromPersonal(MainActivity main, int row, Class<T> cls) throws Exception {
        // The tab is switched first, because the row only becomes reachable once the personal
        // centre is shown.
        tap(main.findViewById(R.id.rb_personal_main));
        AppRun.idle();
        tap(main.findViewById(row));
        return AppRun.next(main, cls);
    }

    private UserMoneyOrSocialActivity period(MainActivity main, int personalRow, String period) throws Exception {
        // The salary and insurance rows both open this list screen.
        UserMoneyOrSocialListActivity periods = fromPersonal(main, personalRow, UserMoneyOrSocialListActivity.class);
        clickRow(periods, R.id.rv_money_or_social_post_list, period);
        UserMoneyOrSocialActivity items = AppRun.next(periods, UserMoneyOrSocialActivity.class);
        assertEquals(period, ((TextView) items.findViewById(R.id.tv_user_month_money)).getText().toString());
        return items;
    }

    /** The web page that `from` opened: its title and the server page it shows. */
    private X5WebViewActivity page(Activity from, String title, String path) {
        // Checks the linkUrl extra of the started Intent, not what the page's WebView went on to
        // load.
        X5WebViewActivity page = AppRun.next(from, X5WebViewActivity.class);
        assertEquals(title, title(page));
        assertEquals(mBackend.url() + path, page.getIntent().getStringExtra("linkUrl"));
        return page;
    }

    /** Goes back from the page; the list that waits for its result asks the server again. */
    private static void assertReloadsAfter(X5WebViewActivity page, Activity list, int listId) throws Exception {
        // A one-slot array, so that the anonymous observer can set a flag which the lambda below
        // reads.
        final boolean[] reloaded = {false};
        ((RecyclerView) list.findViewById(listId)).getAdapter().registerAdapterDataObserver(new RecyclerView.AdapterDataObserver() {
            @Override
            public void onChanged() {
                // onChanged fires on a full data-set change; a reload reported only through
                // item-range notifications would not set the flag.
                reloaded[0] = true;
            }
        });
        tap(page.findViewById(R.id.imgbtn_left_head));
        assertTrue(page.isFinishing());
        // Robolectric does not pass results between activities by itself, so the page's result
        // code and data go to the list by hand, with the page's own Intent as the request.
        shadowOf(list).receiveResult(page.getIntent(), shadowOf(page).getResultCode(), shadowOf(page).getResultIntent());
        AppRun.waitFor("the list to reload", () -> reloaded[0]);
    }

    /** Waits for the list row that shows text, then taps it as a user would. */
    private static void clickRow(Activity a, int listId, final String text) throws Exception {
        final RecyclerView list = (RecyclerView) a.findViewById(listId);
        final View[] row = new View[1];
        // Each poll re-lays the list and scans its children for the first whose text contains the
        // given text. Because the match is by contains, an earlier row holding the text inside a
        // longer one wins.
        AppRun.waitFor("the row " + text, () -> {
            layout(list);
            for (int i = 0; i < list.getChildCount() && row[0] == null; i++) {
                row[0] = AppRun.texts(list.getChildAt(i)).contains(text) ? list.getChildAt(i) : null;
            }
            return row[0] != null;
        });
        // The row itself may have no listener. If nothing under it has one, clickable returns null
        // and tap fails on assertNotNull.
        tap(clickable(row[0]));
    }

    /** The texts of a list once it shows count rows. */
    private static String rows(Activity a, int listId, final int count) throws Exception {
        final RecyclerView list = (RecyclerView) a.findViewById(listId);
        // The wait is for an exact count, so a list that shows more rows than count keeps waiting.
        AppRun.waitFor(count + " rows", () -> {
            layout(list);
            return list.getChildCount() == count;
        });
        return AppRun.texts(list);
    }

    private static View clickable(View v) {
        // Depth-first search: the parent is checked before its children, and the first child
        // before the later ones.
        if (v.hasOnClickListeners()) {
            return v;
        }
        for (int i = 0; v instanceof ViewGroup && i < ((ViewGroup) v).getChildCount(); i++) {
            View found = clickable(((ViewGroup) v).getChildAt(i));
            if (found != null) {
                return found;
            }
        }
        // Null when nothing in this subtree has a click listener.
        return null;
    }

    private static void layout(View v) {
        // An exact 720 by 1280 size lets the RecyclerView lay out children even when the window
        // has not. Only the rows that fit in that height become children.
        v.measure(View.MeasureSpec.makeMeasureSpec(720, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(1280, View.MeasureSpec.EXACTLY));
        v.layout(0, 0, 720, 1280);
    }

    /** Taps v after the app's guard against double taps has let go. */
    private static void tap(View v) {
        assertNotNull(v);
        AppRun.idle();
        // performClick returns true only when a listener ran, so tapping a view that has none
        // fails here.
        assertTrue(v.performClick());
    }


    /**
     * Reads the shared header's title view that each screen checked here includes.
     */
    private static String title(Activity a) {
        return ((TextView) a.findViewById(R.id.tv_title_head)).getText().toString();
    }
}
