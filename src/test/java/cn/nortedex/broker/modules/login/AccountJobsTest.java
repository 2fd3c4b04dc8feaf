/*
 * Drives the app's account flows end to end under Robolectric. Each test opens screens through the
 * harness, types into fields and clicks, then waits for the outcome to show up as a started
 * intent, a toast, a dialog or a view's text. Admin endpoints reached through call set server
 * state (freezes, releases, approvals, invitation codes) and read it back (SMS codes, account
 * records). The helpers started and waitToast turn these asynchronous results into blocking waits,
 * and started consumes the queue of started intents as it polls. The "nortedex.user" shared
 * preferences stand for the device's saved login, and saved rewrites them before the launch and
 * login cases.
 */
package cn.nortedex.broker.modules.login;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.GradientDrawable;
import android.support.v4.app.FragmentPagerAdapter;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import com.alibaba.fastjson.JSONObject;

import java.io.File;
import java.io.FileOutputStream;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.concurrent.Callable;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import cn.nortedex.broker.AppHarness;
import cn.nortedex.broker.BrokerApplication;
import cn.nortedex.broker.R;
import cn.nortedex.broker.dialog.RegisterDialog;
import cn.nortedex.broker.dialog.UpdateApkDialog;
import cn.nortedex.broker.modules.forget.ForgetActivity;
import cn.nortedex.broker.modules.forget.ResetActivity;
import cn.nortedex.broker.modules.guide.activity.GuideActivity;
import cn.nortedex.broker.modules.launch.LaunchActivity;
import cn.nortedex.broker.modules.login.activity.LoginActivity;
import cn.nortedex.broker.modules.login.model.UserInfo;
import cn.nortedex.broker.modules.main.activity.MainActivity;
import cn.nortedex.broker.modules.photo.activity.GalerryActivity;
import cn.nortedex.broker.modules.photo.model.ImageBucket;
import cn.nortedex.broker.modules.photo.model.ImageItem;
import cn.nortedex.broker.modules.register.activity.ApplyCodeActivity;
import cn.nortedex.broker.modules.register.activity.InviteCodeActivity;
import cn.nortedex.broker.modules.register.activity.RegisterActivity;
import cn.nortedex.broker.modules.register.fragment.InfomationFragment;
import cn.nortedex.common.client.Session;
import cn.nortedex.common.ui.CleanAbleEditText;

/** Start, guide, login, version check, forgotten password, registration, invitation, session, location. */
public class AccountJobsTest extends AppHarness {

    /**
     * Phone of an account whose login opens RegisterActivity instead of the main screen; the
     * location test reads the coordinates stored for it on the server.
     */
    private static final String PENDING = "13800000001";

    /** Waits for the app to start a screen of this class (others started meanwhile are skipped). */
    private Intent started(Class<?> cls) throws Exception {
        // Passes the fully qualified name, so the string overload can compare it with component
        // class names.
        return started(cls.getName());
    }

    /** The same for a screen by its class name or by its action. */
    private Intent started(final String what) throws Exception {
        // A one-element array because the anonymous Callable can only capture final locals; call()
        // stores the match here so the outer method can return it.
        final Intent[] found = new Intent[1];
        waitUntil(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                // Drains every intent started since the last poll, and non-matching ones are
                // dropped, so a later started call cannot see them; when several match, the last
                // one wins. Implicit intents such as ACTION_VIEW have no component, hence the null
                // check; && binds tighter than ||, so it guards only the class-name comparison.
                for (Intent i; (i = nextStarted()) != null; )
                    if (what.equals(i.getAction())
                            || i.getComponent() != null && i.getComponent().getClassName().equals(what)) found[0] = i;
                // found[0] survives between polls, so a match drained in an earlier poll still
                // ends the wait.
                return found[0] != null;
            }
        });
        return found[0];
    }

    /**
     * Only the most recent toast counts: a matching toast replaced by a later one never satisfies
     * this. text.equals(null) is false, so the wait also copes with no toast yet.
     */
    private void waitToast(final String text) throws Exception {
        waitUntil(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                return text.equals(ShadowToast.getTextOfLatestToast());
            }
        });
    }

    /** An account saved on the device as after an earlier login, past the guide. */
    private void saved(String phone, String password) {
        // Mode 0 is MODE_PRIVATE. commit writes synchronously, so the next screen opened reads
        // these values; guide false lets the launch go past the guide, as the second launch in the
        // launch test shows.
        app.getSharedPreferences("nortedex.user", 0).edit().putString("mobile", phone)
                .putString("password", password).putBoolean("guide", false).commit();
    }

    /**
     * Looks up through the decor view so the same helper serves activities and fragment views.
     */
    private static void type(Activity a, int id, String text) {
        type(a.getWindow().getDecorView(), id, text);
    }

    private static void type(View root, int id, String text) {
        View field = root.findViewById(id);
        // Either field type gets setText; any other view type fails with ClassCastException, and
        // an id missing from the tree fails with NullPointerException.
        if (field instanceof CleanAbleEditText) ((CleanAbleEditText) field).setText(text);
        else ((EditText) field).setText(text);
    }

    private static void click(Activity a, int id) {
        // performClick runs the listener even on a disabled view; the login test relies on this to
        // see the agreement toast from a disabled button.
        a.findViewById(id).performClick();
    }

    /** The SMS code the server sent to the phone, once it has sent one. */
    private String smsCode(final String phone) throws Exception {
        // Polls until the server answers "2000" for this phone, meaning it has recorded a code.
        // The qualified AccountJobsTest.this.call is needed because a bare call inside the
        // anonymous class resolves to Callable.call(), which takes no arguments.
        waitUntil(new Callable<Boolean>() {
            @Override
            public Boolean call() throws Exception {
                return "2000".equals(AccountJobsTest.this.call("admin/smsCode", "cellphone", phone).getString("code"));
            }
        });
        // A second request reads the code itself from data.code once the poll has seen it exist.
        return call("admin/smsCode", "cellphone", phone).getJSONObject("data").getString("code");
    }

    private JSONObject account(String phone) throws Exception {
        // The account record fields read by tests include name, idFrontPic, idBackPic, wechatCode,
        // latitude and longitude.
        return call("admin/account", "cellphone", phone).getJSONObject("data");
    }

    private String loginCode(String phone, String password) throws Exception {
        // Logs in straight against the server without the UI and returns only the result code; the
        // reset test expects "4001" for the old password and "2000" for the new one.
        return call("broker/login", "cellphone", phone, "password", password).getString("code");
    }

    // First run -> guide; a saved account logs in -> main; wrong or frozen -> login / error page.
    @Test
    public void launchGoesToGuideMainLoginOrTheFrozenPage() throws Exception {
        // First launch, with nothing saved, lands on the guide; afterwards UserInfo reports the
        // guide as passed.
        open(LaunchActivity.class, new Intent());
        started(GuideActivity.class);
        assertFalse(new UserInfo(app).isGuide());

        saved(PHONE, PASSWORD);
        open(LaunchActivity.class, new Intent());
        started(MainActivity.class);
        assertTrue(new UserInfo(app).isLogin());

        // A saved account with a wrong password sends the launch to the login screen instead of
        // main.
        saved(PHONE, "wrong1");
        open(LaunchActivity.class, new Intent());
        started(LoginActivity.class);

        // Freezes the account with a message; the next launch with the right password must show
        // that message in tv_cope_writer_type.
        call("admin/freeze", "cellphone", PHONE, "message", "账号已冻结：违规操作");
        saved(PHONE, PASSWORD);
        final Activity launch = open(LaunchActivity.class, new Intent());
        settle(1200);
        waitUntil(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                // The lookup goes through the launch activity itself and is null-checked because
                // the view may not be there until the error page shows.
                TextView text = (TextView) launch.findViewById(R.id.tv_cope_writer_type);
                return text != null && "账号已冻结：违规操作".equals(text.getText().toString());
            }
        });
    }

    // Four pages with their pictures and dots; the sure button only on the last -> login.
    @Test
    public void guidePagesLeadToLogin() throws Exception {
        GuideActivity guide = open(GuideActivity.class, new Intent());
        ViewPager pager = (ViewPager) guide.findViewById(R.id.viewpager);
        // Checks for four pages; btn_sure must be hidden on the first one.
        assertEquals(4, pager.getAdapter().getCount());
        final View first = ((FragmentPagerAdapter) pager.getAdapter()).getItem(0).getView();
        assertEquals(View.GONE, first.findViewById(R.id.btn_sure).getVisibility());
        // The page picture is set asynchronously, so the test waits for img_back to receive a
        // drawable before reading its bitmap.
        waitUntil(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                return ((ImageView) first.findViewById(R.id.img_back)).getDrawable() != null;
            }
        });
        Bitmap picture = ((BitmapDrawable) ((ImageView) first.findViewById(R.id.img_back)).getDrawable()).getBitmap();
        // The selected dot's colour is the GradientDrawable's default colour; it must differ from
        // the picture's centre pixel so the dot stays visible.
        int dot = ((GradientDrawable) first.findViewById(R.id.point_one).getBackground()).getColor().getDefaultColor();
        assertNotEquals("the selected dot stands out on page 1", dot,
                picture.getPixel(picture.getWidth() / 2, picture.getHeight() / 2));
        // Compares one centre pixel rather than whole bitmaps, so the shown image and a fresh
        // decode of guide_one agree even if their sizes differ.
        assertEquals(centre(BitmapFactory.decodeResource(app.getResources(), R.mipmap.guide_one)), centre(picture));
        // Moves to the last page (index 3) and waits for its picture the same way.
        pager.setCurrentItem(3);
        settle(200);
        final View last = ((FragmentPagerAdapter) pager.getAdapter()).getItem(3).getView();
        waitUntil(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                return ((ImageView) last.findViewById(R.id.img_back)).getDrawable() != null;
            }
        });
        assertEquals(centre(BitmapFactory.decodeResource(app.getResources(), R.mipmap.guide_four)), centre(
                ((BitmapDrawable) ((ImageView) last.findViewById(R.id.img_back)).getDrawable()).getBitmap()));
        // btn_sure is visible only here; clicking it starts the login and finishes the guide.
        assertEquals(View.VISIBLE, last.findViewById(R.id.btn_sure).getVisibility());
        last.findViewById(R.id.btn_sure).performClick();
        started(LoginActivity.class);
        assertTrue(guide.isFinishing());
    }

    /**
     * Pixel at integer halves of the size: for a 40x30 bitmap, (20, 15).
     */
    private static int centre(Bitmap picture) {
        return picture.getPixel(picture.getWidth() / 2, picture.getHeight() / 2);
    }

    // The button needs the agreement and both fields; failure toasts; step 3 -> main (step 1: the registration and location tests).
    @Test
    public void loginChecksTheFormAndFollowsTheStep() throws Exception {
        LoginActivity login = open(LoginActivity.class, new Intent());
        View button = login.findViewById(R.id.btn_login);
        // Disabled while the fields are empty. Typing both fields enables it, so the agreement
        // starts ticked, and the first iv_check click unticks it.
        assertFalse(button.isEnabled());
        type(login, R.id.edit_phone, PHONE);
        type(login, R.id.edit_password, "wrong1");
        assertTrue(button.isEnabled());
        click(login, R.id.iv_check);
        assertFalse(button.isEnabled());
        // The button is disabled, but performClick still reaches its listener, which answers with
        // the agreement toast.
        button.performClick();
        assertEquals("请勾选协议", ShadowToast.getTextOfLatestToast());
        click(login, R.id.iv_check);
        button.performClick();
        // With the box ticked again, the wrong password reaches the server and comes back as a
        // toast; the right one opens main and finishes the login.
        waitToast("手机号或密码错误");
        type(login, R.id.edit_password, PASSWORD);
        button.performClick();
        started(MainActivity.class);
        assertTrue(login.isFinishing());

        // A saved account fills the fields and logs in by itself once the version check passes.
        app.getSharedPreferences("nortedex.user", 0).edit().clear().commit();
        // Preferences are cleared first so nothing from the earlier login remains beside the saved
        // phone and password.
        saved(PHONE, PASSWORD);
        login = open(LoginActivity.class, new Intent());
        assertEquals(PHONE, ((CleanAbleEditText) login.findViewById(R.id.edit_phone)).getText().toString());
        started(MainActivity.class);
    }

    // No update and an optional one let the login go on; a forced one holds it behind a dialog
    // whose button downloads the release from the server and opens the installer.
    @Test
    public void versionCheckOptionalAndForcedUpdateWithDownload() throws Exception {
        // Release 15 is optional: login goes on to main and no update dialog is latest.
        call("admin/release", "versionCode", "15", "versionName", "1.4.5", "forced", "false", "message", "小改进");
        saved(PHONE, PASSWORD);
        open(LoginActivity.class, new Intent());
        started(MainActivity.class);
        assertFalse(ShadowDialog.getLatestDialog() instanceof UpdateApkDialog);

        call("admin/release", "versionCode", "20", "versionName", "2.0", "forced", "true", "message", "必须升级到2.0");
        // Resets the saved login flag before the second login screen opens; the stored phone and
        // password stay.
        app.getSharedPreferences("nortedex.user", 0).edit().putBoolean("login", false).commit();
        open(LoginActivity.class, new Intent());
        waitUntil(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                return ShadowDialog.getLatestDialog() instanceof UpdateApkDialog && ShadowDialog.getLatestDialog().isShowing();
            }
        });
        Dialog dialog = ShadowDialog.getLatestDialog();
        assertEquals("必须升级到2.0", ((TextView) dialog.findViewById(R.id.tv_bottom_str)).getText().toString());
        // A forced release hides the cancel button and sets the static
        // BrokerApplication.forcedUpdate.
        assertEquals(View.GONE, dialog.findViewById(R.id.btn_cancel).getVisibility());
        assertTrue(BrokerApplication.forcedUpdate);
        dialog.findViewById(R.id.btn_sure).performClick();
        // The installer intent is implicit, so it is matched by its action; its type must be the
        // APK MIME type.
        Intent install = started(Intent.ACTION_VIEW);
        assertEquals("application/vnd.android.package-archive", install.getType());
        File apk = new File(install.getData().getPath());
        // The data path points at the downloaded file, whose bytes must equal what the server
        // serves for release 2.0.
        assertEquals("stand-in package 2.0\n", new String(Files.readAllBytes(apk.toPath()), StandardCharsets.UTF_8));
        // Once the download completes, the dialog closes.
        waitUntil(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                return !ShadowDialog.getLatestDialog().isShowing();
            }
        });

        // A download that fails (home list's check) toasts and logs the broker out: the main screen opens
        // the login, where the forced update holds again.
        call("admin/release", "versionCode", "21", "versionName", "2.1", "forced", "true", "message", "2.1",
                "updateUrl", "https://download.ticketapp.example/apk/missing.apk");
        // Release 2.1's updateUrl cannot be downloaded; after signIn, MainActivity is built with
        // setup, which runs it through create, start and resume.
        signIn();
        ActivityController<MainActivity> main = Robolectric.buildActivity(MainActivity.class,
                new Intent(app, MainActivity.class)).setup();
        // Used twice. It checks the message "2.1" so that a dialog still left over from release
        // 2.0 does not count.
        Callable<Boolean> forced21 = new Callable<Boolean>() {
            @Override
            public Boolean call() {
                Dialog latest = ShadowDialog.getLatestDialog();
                return latest instanceof UpdateApkDialog && latest.isShowing()
                        && "2.1".equals(((TextView) latest.findViewById(R.id.tv_bottom_str)).getText().toString());
            }
        };
        waitUntil(forced21);
        ShadowDialog.getLatestDialog().findViewById(R.id.btn_sure).performClick();
        // The failed download toasts and clears the login state.
        waitToast("下载失败");
        assertFalse(new UserInfo(app).isLogin());
        // MainActivity restarts itself; delivering that intent through newIntent makes it open the
        // login, where the forced dialog must appear again.
        main.newIntent(started(MainActivity.class));
        open(LoginActivity.class, started(LoginActivity.class));
        waitUntil(forced21);
    }

    // Code to an existing phone, verify (a wrong code refused), reset (all letters refused); then
    // only the new password logs in.
    @Test
    public void forgottenPasswordResetsIt() throws Exception {
        ForgetActivity forget = open(ForgetActivity.class, new Intent());
        View send = forget.findViewById(R.id.btn_identify);
        View next = forget.findViewById(R.id.btn_next);
        // Ten digits keep the send button disabled; eleven enable it, and an unregistered phone
        // comes back as a toast.
        type(forget, R.id.edit_phone, "1390000000");
        assertFalse(send.isEnabled());
        type(forget, R.id.edit_phone, "13900000000");
        send.performClick();
        waitToast("该手机号未注册");
        type(forget, R.id.edit_phone, PHONE);
        send.performClick();
        // The code field is enabled only after a code has been sent for a registered phone.
        final CleanAbleEditText code = (CleanAbleEditText) forget.findViewById(R.id.edit_identify);
        waitUntil(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                return code.isEnabled();
            }
        });
        String sms = smsCode(PHONE);
        // Five digits keep Next disabled.
        code.setText(sms.substring(0, 5));
        assertFalse("six digits needed", next.isEnabled());
        // Builds a wrong code of six digits by changing the last one: '9' becomes '0', any other
        // digit goes up by one, so "123459" becomes "123450" and "123456" becomes "123457".
        code.setText(sms.substring(0, 5) + (sms.charAt(5) == '9' ? '0' : (char) (sms.charAt(5) + 1)));
        assertTrue(next.isEnabled());
        next.performClick();
        waitToast("验证码错误");
        code.setText(sms); // a wrong try leaves the code in force
        next.performClick();
        Intent resetIntent = started(ResetActivity.class);
        // The reset screen receives the phone in the "data" extra.
        assertEquals(PHONE, resetIntent.getStringExtra("data"));

        ResetActivity reset = open(ResetActivity.class, resetIntent);
        View sure = reset.findViewById(R.id.btn_sure);
        type(reset, R.id.edit_password, "abcdefg");
        type(reset, R.id.edit_password_comfirm, "abcdefx");
        // A differing confirmation shows ll_pass_different and keeps the button disabled; a
        // matching all-letter password is refused locally with a toast.
        assertEquals(View.VISIBLE, reset.findViewById(R.id.ll_pass_different).getVisibility());
        assertFalse(sure.isEnabled());
        type(reset, R.id.edit_password_comfirm, "abcdefg");
        sure.performClick();
        assertEquals(reset.getString(R.string.pass_can_not_all_number_or_alph), ShadowToast.getTextOfLatestToast());
        type(reset, R.id.edit_password, "new456");
        type(reset, R.id.edit_password_comfirm, "new456");
        sure.performClick();
        waitToast("重置密码成功");
        assertTrue(reset.isFinishing());
        // After the reset the old password fails with "4001" and only the new one logs in.
        assertEquals("4001", loginCode(PHONE, PASSWORD));
        assertEquals("2000", loginCode(PHONE, "new456"));
    }

    // Phone, code and password; identity, the agreement and two photos from the gallery; register2 ->
    // dialog. The account logs in at step 1 until the operator approves it.
    @Test
    public void registrationCreatesAnAccountUnderReview() throws Exception {
        LoginActivity login = open(LoginActivity.class, new Intent());
        click(login, R.id.btn_register);
        // Opens the intent that login started, so any extras it carries reach the screen.
        final RegisterActivity register = open(RegisterActivity.class, started(RegisterActivity.class));
        String phone = "13912345678";
        type(register, R.id.edit_phone, PHONE);
        click(register, R.id.btn_identify);
        waitToast("该手机号已注册");
        type(register, R.id.edit_phone, phone);
        click(register, R.id.btn_identify);
        type(register, R.id.edit_identify, smsCode(phone));
        // An all-digit password is refused locally; the next one mixes letters and digits.
        type(register, R.id.edit_password, "12345678");
        click(register, R.id.btn_next);
        assertEquals(register.getString(R.string.pass_can_not_all_number_or_alph), ShadowToast.getTextOfLatestToast());
        type(register, R.id.edit_password, "pass1234");
        click(register, R.id.btn_next);
        // The pager moves to the identity page (index 1) only after the server answers, so the
        // test waits for it.
        waitUntil(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                return ((ViewPager) register.findViewById(R.id.viewpager)).getCurrentItem() == 1;
            }
        });

        // Takes the second fragment in the manager as the identity page.
        View page = register.getSupportFragmentManager().getFragments().get(1).getView();
        type(page, R.id.edit_name, "王五");
        type(page, R.id.edit_identify_code, "31010119900101123X");
        type(page, R.id.edit_weixin_number, "wx_wangwu");
        View finish = page.findViewById(R.id.btn_finish);
        // Finish needs the agreement ticked; with it ticked but no photos, the click asks for the
        // ID card photos.
        assertFalse("the agreement is not ticked", finish.isEnabled());
        page.findViewById(R.id.layout_check).performClick();
        assertTrue(finish.isEnabled());
        finish.performClick();
        assertEquals(register.getString(R.string.please_upload_identity_card), ShadowToast.getTextOfLatestToast());
        // Unticking disables Finish again, and retyping a field must not re-enable it.
        page.findViewById(R.id.layout_check).performClick();
        assertFalse(finish.isEnabled());
        type(page, R.id.edit_name, "王五");
        assertFalse("typing does not stand for the agreement", finish.isEnabled());
        // Ticks the box again: the helper toggles it, so it needs it unticked on entry.
        submitIdentity(register, "wx_wangwu");
        JSONObject account = account(phone);
        assertEquals("王五", account.getString("name"));
        // Both photo flags must be stored on the account.
        assertTrue(account.getBooleanValue("idFrontPic") && account.getBooleanValue("idBackPic"));

        // Under review the login leads back to the identity page (with the password), sent again here.
        login = open(LoginActivity.class, new Intent());
        type(login, R.id.edit_phone, phone);
        type(login, R.id.edit_password, "pass1234");
        click(login, R.id.btn_login);
        // Under review the login reopens RegisterActivity at the identity page (index 1).
        RegisterActivity again = open(RegisterActivity.class, started(RegisterActivity.class));
        assertEquals(1, ((ViewPager) again.findViewById(R.id.viewpager)).getCurrentItem());
        submitIdentity(again, "wx_wang5");
        assertEquals("wx_wang5", account(phone).getString("wechatCode"));
        // Approval changes the step the server returns at login to 3.
        call("admin/approve", "cellphone", phone);
        assertEquals(3, call("broker/login", "cellphone", phone, "password", "pass1234").getJSONObject("data").getIntValue("step"));

        // The identity page without photos: its Next follows the WeChat number too, typed last.
        InfomationFragment info = new InfomationFragment();
        // The fragment is added on its own to android.R.id.content; commitNow makes its view exist
        // before the fields are typed.
        open(RegisterActivity.class, new Intent()).getSupportFragmentManager().beginTransaction()
                .add(android.R.id.content, info).commitNow();
        type(info.getView(), R.id.edit_name, "王五");
        type(info.getView(), R.id.edit_identify_code, "31010119900101123X");
        type(info.getView(), R.id.edit_weixin_number, "wx_wangwu");
        // Without photos the page shows btn_next, enabled by the three fields alone, with no
        // agreement tick.
        assertTrue(info.getView().findViewById(R.id.btn_next).isEnabled());
    }

    /** Fills the identity page (two photos from the gallery) and sends it; the dialog's button closes the screen. */
    private void submitIdentity(RegisterActivity register, String wechat) throws Exception {
        // Uses the root view of the activity's window, so lookups reach the fields of whichever
        // page is showing.
        View page = register.findViewById(R.id.btn_finish).getRootView();
        type(page, R.id.edit_name, "王五");
        type(page, R.id.edit_identify_code, "31010119900101123X");
        type(page, R.id.edit_weixin_number, wechat);
        // The click toggles the agreement, so it must be unticked here for Finish to become
        // enabled.
        page.findViewById(R.id.layout_check).performClick();
        assertTrue(page.findViewById(R.id.btn_finish).isEnabled());
        for (int photo : new int[]{R.id.layout_photo_with_people, R.id.layout_photo_id_card}) {
            page.findViewById(photo).performClick();
            // A photo tap opens a popup; its pick entry starts GalerryActivity for a result. The
            // result is handed back as a list of ImageBucket under "result".
            shadowOf(app).getLatestPopupWindow().getContentView().findViewById(R.id.layout_pick_photo).performClick();
            Intent gallery = shadowOf(register).getNextStartedActivityForResult().intent;
            assertEquals(GalerryActivity.class.getName(), gallery.getComponent().getClassName());
            shadowOf(register).receiveResult(gallery, Activity.RESULT_OK,
                    new Intent().putExtra("result", new ArrayList<ImageBucket>(Arrays.asList(bucket(photo)))));
        }
        page.findViewById(R.id.btn_finish).performClick();
        waitUntil(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                return ShadowDialog.getLatestDialog() instanceof RegisterDialog && ShadowDialog.getLatestDialog().isShowing();
            }
        });
        // The registration dialog's button finishes the register screen.
        ShadowDialog.getLatestDialog().findViewById(R.id.btn_sure).performClick();
        assertTrue(register.isFinishing());
    }

    /** A gallery bucket with one picked picture (a real PNG file). */
    private ImageBucket bucket(int photo) throws Exception {
        // The view id goes into the file name, so the two photos are separate files.
        File file = new File(app.getCacheDir(), "photo" + photo + ".png");
        FileOutputStream out = new FileOutputStream(file);
        // A blank 40x30 ARGB bitmap saved as PNG; the quality of 100 does not matter, since PNG is
        // lossless.
        Bitmap.createBitmap(40, 30, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.PNG, 100, out);
        out.close();
        ImageItem item = new ImageItem();
        item.imagePath = file.getPath();
        // The item is marked selected, as a picked photo.
        item.isSelected = true;
        ImageBucket bucket = new ImageBucket();
        bucket.imageList = new ArrayList<ImageItem>(Arrays.asList(item));
        return bucket;
    }

    // Apply for a code (checks phone and WeChat), the operator issues it, the code opens registration.
    @Test
    public void invitationCodeApplyAndVerify() throws Exception {
        ApplyCodeActivity apply = open(ApplyCodeActivity.class, new Intent());
        // A short phone gives the phone toast; a valid phone with no WeChat entry gives the WeChat
        // toast.
        type(apply, R.id.edit_phone, "1391111");
        click(apply, R.id.layout_title_right);
        assertEquals(apply.getString(R.string.toast_register_phone), ShadowToast.getTextOfLatestToast());
        type(apply, R.id.edit_phone, "13911112222");
        click(apply, R.id.layout_title_right);
        assertEquals(apply.getString(R.string.toast_register_weixin), ShadowToast.getTextOfLatestToast());
        type(apply, R.id.edit_email, "wx_zhao");
        type(apply, R.id.edit_reason, "想做票务经纪人");
        click(apply, R.id.layout_title_right);
        // layout_after becomes visible once the application is accepted; only then is the code
        // issued for that phone.
        final View after = apply.findViewById(R.id.layout_after);
        waitUntil(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                return after.getVisibility() == View.VISIBLE;
            }
        });
        String code = call("admin/issueInvitationCode", "cellphone", "13911112222").getJSONObject("data").getString("code");

        InviteCodeActivity invite = open(InviteCodeActivity.class, new Intent());
        View sure = invite.findViewById(R.id.layout_title_right);
        // Five characters keep the title text disabled, and a click shows the too-short toast;
        // "BAD999" has six, so it reaches the server and is refused.
        type(invite, R.id.edit_invite_code, "INV88");
        assertFalse(invite.findViewById(R.id.tv_title_right).isEnabled());
        sure.performClick();
        assertEquals("验证码不能小于六位", ShadowToast.getTextOfLatestToast());
        type(invite, R.id.edit_invite_code, "BAD999");
        sure.performClick();
        waitToast("邀请码无效");
        type(invite, R.id.edit_invite_code, code);
        sure.performClick();
        Intent register = started(RegisterActivity.class);
        // The register intent carries the code and step 0.
        assertEquals(code, register.getStringExtra("invitationCode"));
        assertEquals(0, register.getIntExtra("step", -1));
        // The apply button leads back to the application screen.
        click(invite, R.id.btn_apply);
        started(ApplyCodeActivity.class);
    }

    // A call answered 5001 clears the saved account and MainActivity opens the login; 5002 shows the
    // server's message on the error page.
    @Test
    public void invalidSessionLeadsToLoginAndFrozenToTheErrorPage() throws Exception {
        signIn();
        // Replacing the session id makes the next request come back as an invalid session.
        new Session(app).setSessionId("EXPIRED");
        ActivityController<MainActivity> main = Robolectric.buildActivity(MainActivity.class,
                new Intent(app, MainActivity.class)).setup();
        Intent again = started(MainActivity.class);
        // The saved password is cleared and the login flag unset, while the phone stays.
        assertFalse(new UserInfo(app).isLogin());
        assertEquals("", new UserInfo(app).getPassword());
        assertEquals(PHONE, new UserInfo(app).getMobile());
        // MainActivity restarts itself; handling that intent opens the login.
        main.newIntent(again);
        started(LoginActivity.class);

        call("admin/freeze", "cellphone", PHONE, "message", "冻结中");
        // Only the password is typed; the phone comes from the saved mobile.
        final LoginActivity login = open(LoginActivity.class, new Intent());
        type(login, R.id.edit_password, PASSWORD);
        click(login, R.id.btn_login);
        waitUntil(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                TextView text = (TextView) login.findViewById(R.id.tv_cope_writer_type);
                return text != null && "冻结中".equals(text.getText().toString());
            }
        });
    }

    // The login sends the default position (Shanghai) before any fix; a fix is reported by broker/locate.
    @Test
    public void locationReachesTheServer() throws Exception {
        LoginActivity login = open(LoginActivity.class, new Intent());
        type(login, R.id.edit_phone, PENDING);
        type(login, R.id.edit_password, "abc456");
        click(login, R.id.btn_login);
        started(RegisterActivity.class);
        // Before any fix, the coordinates stored for the account are checked within 0.01.
        assertEquals(31.23, account(PENDING).getDoubleValue("latitude"), 0.01);
        assertEquals(121.47, account(PENDING).getDoubleValue("longitude"), 0.01);

        // The test expects the started client to report these coordinates. The finally block
        // clears them so other tests do not see them.
        System.setProperty("stub.location.latitude", "39.95");
        System.setProperty("stub.location.longitude", "116.45");
        try {
            BrokerApplication.getInstance().mLocationClient.start();
            waitUntil(new Callable<Boolean>() {
                @Override
                public Boolean call() throws Exception {
                    // Exact equality holds because the same decimal text always parses to the same
                    // double.
                    return account(PENDING).getDoubleValue("latitude") == 39.95;
                }
            });
            assertEquals(116.45, account(PENDING).getDoubleValue("longitude"), 0);
            // The application also keeps the last latitude in its own field.
            assertEquals(39.95, BrokerApplication.getInstance().latitude, 0);
        } finally {
            System.clearProperty("stub.location.latitude");
            System.clearProperty("stub.location.longitude");
        }
    }
}
