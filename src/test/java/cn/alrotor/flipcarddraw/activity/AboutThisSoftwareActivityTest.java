/*
 * Exercises the about page and the screens it leads to, each test entering as a user would through
 * AppStart.mainScreen and the main menu, mostly against a TestServer. Results are read from
 * toasts, dialogs, started activities and services, the files the server stores, and private
 * fields. Every wait goes through AppStart.waitFor because server answers arrive off the main
 * thread. The field main carries the main screen from a helper to the rest of a test, so a test
 * can reopen the menu later.
 */
package cn.alrotor.flipcarddraw.activity;

import android.app.Activity;
import android.app.Dialog;
import android.content.ClipboardManager;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.provider.Settings;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowToast;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;

import cn.alrotor.app.libcommon.views.CommonTitleView;
import cn.alrotor.flipcarddraw.AppStart;
import cn.alrotor.flipcarddraw.R;
import cn.alrotor.flipcarddraw.TestServer;
import cn.alrotor.flipcarddraw.service.DownloadService;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class AboutThisSoftwareActivityTest {

    private MainActivity main;

    private AboutThisSoftwareActivity about(String server) {
        main = AppStart.mainScreen(server);
        // Menu item 1 is 关于翻卡片抽签, in the order AppStart.menu lists.
        AppStart.menu(main, 1);
        return AppStart.next(main, AboutThisSoftwareActivity.class);
    }

    private static String title(Activity page) {
        // The title text sits in the CommonTitleView's tv_title child.
        return ((TextView) ((CommonTitleView) page.findViewById(R.id.titleView)).findViewById(R.id.tv_title)).getText().toString();
    }

    private static String toastAfter(Runnable action) {
        // Without the reset, a toast from an earlier step would satisfy the wait at once and be
        // returned instead.
        ShadowToast.reset();
        action.run();
        AppStart.waitFor(() -> ShadowToast.getTextOfLatestToast() != null);
        return ShadowToast.getTextOfLatestToast();
    }

    private static boolean updatePromptShows(String message) {
        Dialog dialog = ShadowDialog.getLatestDialog();
        // No dialog, a hidden dialog, or a dialog without dialog_content all count as no prompt;
        // the text must match exactly.
        TextView content = dialog == null ? null : dialog.findViewById(R.id.dialog_content);
        return dialog != null && dialog.isShowing() && content != null && message.equals(content.getText().toString());
    }

    private static boolean permissionAsked(Activity activity) {
        // peek leaves the request queued, so checking does not use it up for a later
        // getNextStartedActivityForResult.
        ShadowActivity.IntentForResult next = shadowOf(activity).peekNextStartedActivityForResult();
        return next != null && Settings.ACTION_MANAGE_UNKNOWN_APP_SOURCES.equals(next.intent.getAction());
    }

    private static Uri image(Activity activity, String name) {
        // The content URI serves only as a key for the shadow resolver, which returns a 20×20 JPEG
        // at quality 90 for it.
        Uri uri = Uri.parse("content://gallery.example/images/" + name);
        ByteArrayOutputStream jpg = new ByteArrayOutputStream();
        Bitmap.createBitmap(20, 20, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.JPEG, 90, jpg);
        shadowOf(activity.getContentResolver()).registerInputStream(uri, new ByteArrayInputStream(jpg.toByteArray()));
        return uri;
    }

    private static EditText firstEditText(View view) {
        // Searches depth-first in child order and returns the first EditText found, or null when
        // the tree has none.
        if (view instanceof EditText) {
            return (EditText) view;
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                EditText found = firstEditText(((ViewGroup) view).getChildAt(i));
                if (found != null) {
                    return found;
                }
            }
        }
        return null;
    }

    @Test
    public void aboutPageShowsTheVersionAndANewVersionBadge() throws Exception {
        try (TestServer server = new TestServer()) {
            AboutThisSoftwareActivity about = about(server.url());
            assertEquals("V1.2.0", ((TextView) about.findViewById(R.id.versionTv)).getText().toString());
            // The badge is read by reflection and waited for, since the server's answer arrives
            // later.
            AppStart.waitFor(() -> AppStart.field(about, "updateBadge") != null);
            TextView badge = (TextView) AppStart.field(about, "updateBadge");
            assertEquals("新版本", badge.getText().toString());
            assertEquals(View.VISIBLE, badge.getVisibility());
        }
    }

    @Test
    public void checkUpdateDownloadsTheApkForTheInstallerOrSaysWhy() throws Exception {
        try (TestServer server = new TestServer()) {
            String message = "1.2.1 版本：修复了已知问题，翻卡更流畅。";
            main = AppStart.mainScreen(server.url());
            // Starting the app against the served config shows the update prompt on the main
            // screen with no tap.
            AppStart.waitFor(() -> updatePromptShows(message));
            ShadowDialog.getLatestDialog().findViewById(R.id.dialog_confirm).performClick();
            // Confirming on the main screen starts an activity for result; cancelling it must show
            // a toast and must neither ask again nor start DownloadService.
            Intent declined = shadowOf(main).getNextStartedActivityForResult().intent;
            assertEquals("未获得安装权限，无法安装新版本", toastAfter(() -> shadowOf(main).receiveResult(declined, Activity.RESULT_CANCELED, null)));
            assertFalse(permissionAsked(main));
            assertNull(shadowOf(main).getNextStartedService());
            AppStart.menu(main, 1);
            AboutThisSoftwareActivity about = AppStart.next(main, AboutThisSoftwareActivity.class);

            about.findViewById(R.id.update_layout).performClick();
            // Requiring an owner other than main keeps the main screen's earlier prompt from
            // passing for the about page's one.
            AppStart.waitFor(() -> updatePromptShows(message) && ShadowDialog.getLatestDialog().getOwnerActivity() != main);
            ShadowDialog.getLatestDialog().findViewById(R.id.dialog_confirm).performClick();
            Intent permission = shadowOf(about).getNextStartedActivityForResult().intent;
            assertEquals(Settings.ACTION_MANAGE_UNKNOWN_APP_SOURCES, permission.getAction());
            assertEquals("未获得安装权限，无法安装新版本", toastAfter(() -> shadowOf(about).receiveResult(permission, Activity.RESULT_CANCELED, null)));
            assertFalse(permissionAsked(about));
            // A second try after the refusal asks for the install permission again.
            about.findViewById(R.id.update_layout).performClick();
            AppStart.waitFor(() -> updatePromptShows(message) && ShadowDialog.getLatestDialog().getOwnerActivity() != main);
            ShadowDialog.getLatestDialog().findViewById(R.id.dialog_confirm).performClick();
            assertTrue(permissionAsked(about));
            // Granting the permission first and then returning RESULT_OK lets the page find that
            // it may install, so it starts DownloadService.
            shadowOf(about.getPackageManager()).setCanRequestPackageInstalls(true);
            shadowOf(about).receiveResult(permission, Activity.RESULT_OK, null);
            Intent start = shadowOf(about).getNextStartedService();
            // DownloadService passes this address through ServerUrls.resolve before connecting,
            // and the download below succeeds against the local server.
            assertEquals("https://pay.example/flipcarddraw/app/download/flipcarddraw.apk", start.getStringExtra("apkUrl"));

            // Robolectric records started services without running them, so the test builds the
            // service and calls onStartCommand itself with start id 1.
            DownloadService service = Robolectric.buildService(DownloadService.class, start).create().get();
            service.onStartCommand(start, 0, 1);
            Intent[] install = new Intent[1];
            // The install intent appears only after the worker thread ends and its post runs on
            // the main looper, which waitFor idles; the one-slot array carries the intent out of
            // the lambda.
            AppStart.waitFor(() -> {
                install[0] = shadowOf(service).getNextStartedActivity();
                return install[0] != null && Intent.ACTION_VIEW.equals(install[0].getAction());
            });
            assertEquals("application/vnd.android.package-archive", install[0].getType());
            assertEquals("cn.alrotor.flipcarddraw.fileprovider", install[0].getData().getAuthority());
            File apk = new File(service.getExternalFilesDir(android.os.Environment.DIRECTORY_DOWNLOADS), "flipcarddraw.apk");
            // The saved file must equal the served APK byte for byte.
            assertArrayEquals(Files.readAllBytes(Paths.get("stubs/server/download/flipcarddraw.apk")), Files.readAllBytes(apk.toPath()));

            // With the served newVersionCode set to 120, the check reports the installed V1.2.0 as
            // current.
            server.versionCode(120);
            assertEquals("当前已是最新版本：V1.2.0", toastAfter(() -> about.findViewById(R.id.update_layout).performClick()));
            server.close();
            // Once the server is closed, the same tap reports it unreachable.
            assertEquals("无法访问服务器，请稍后重试", toastAfter(() -> about.findViewById(R.id.update_layout).performClick()));
        }
    }

    @Test
    public void shareDownloadPageAndRate() throws Exception {
        try (TestServer server = new TestServer()) {
            AboutThisSoftwareActivity about = about(server.url());
            about.findViewById(R.id.share_layout).performClick();
            // The page starts a chooser whose EXTRA_INTENT holds the text share.
            AppStart.waitFor(() -> shadowOf(about).peekNextStartedActivity() != null);
            Intent chooser = shadowOf(about).getNextStartedActivity();
            Intent share = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
            assertTrue(share.getStringExtra(Intent.EXTRA_TEXT).startsWith("推荐一个随机抽签的小工具"));

            about.findViewById(R.id.download_layout).performClick();
            AppStart.waitFor(() -> shadowOf(about).peekNextStartedActivity() != null);
            assertEquals("https://pay.example/flipcarddraw/download.html", shadowOf(about).getNextStartedActivity().getDataString());

            // checkActivities(true) makes startActivity fail for intents that no known activity
            // handles, so the market tap takes its not-installed path.
            shadowOf(RuntimeEnvironment.getApplication()).checkActivities(true);
            about.findViewById(R.id.market_layout).performClick();
            ShadowLooper.idleMainLooper();
            assertEquals("您没有安装应用市场", ShadowToast.getTextOfLatestToast());
        }
    }

    @Test
    public void helpAgreementPolicyAndAboutUsPages() {
        AboutThisSoftwareActivity about = about(AppStart.NO_SERVER);
        // Each tap starts one page; next checks its class before the titles are compared.
        about.findViewById(R.id.help_layout).performClick();
        assertEquals("使用帮助", title(AppStart.next(about, HelpActivity.class)));
        about.findViewById(R.id.decTv).performClick();
        assertEquals("用户协议", title(AppStart.next(about, ProtocolActivity.class)));
        about.findViewById(R.id.policyTv).performClick();
        assertEquals("隐私政策", title(AppStart.next(about, PolicyActivity.class)));

        about.findViewById(R.id.about_layout).performClick();
        AboutUsActivity us = AppStart.next(about, AboutUsActivity.class);
        // The copied text and the toast carry the same number.
        us.findViewById(R.id.wechatIv).performClick();
        ShadowLooper.idleMainLooper();
        ClipboardManager cm = (ClipboardManager) us.getSystemService(Context.CLIPBOARD_SERVICE);
        assertEquals("00000000000", cm.getPrimaryClip().getItemAt(0).getText().toString());
        assertEquals("手机号码(00000000000)已复制到剪贴板，到微信中添加好友", ShadowToast.getTextOfLatestToast());
        // This is the toast ExternalAppUtils.launch shows when no launch intent is found for the
        // package.
        us.findViewById(R.id.wechatInfo).performClick();
        ShadowLooper.idleMainLooper();
        assertEquals("您没有安装微信", ShadowToast.getTextOfLatestToast());
    }

    @Test
    @GraphicsMode(GraphicsMode.Mode.NATIVE) // the image tiles decode their files, as on a device
    public void feedbackSendsTextAndUpToFourImagesToTheServer() throws Exception {
        try (TestServer server = new TestServer()) {
            main = AppStart.mainScreen(server.url());
            AppStart.menu(main, 2);
            ProblemsFeedbackActivity feedback = AppStart.next(main, ProblemsFeedbackActivity.class);
            RecyclerView images = feedback.findViewById(R.id.rv_images);
            // An empty text is refused before anything is sent.
            assertEquals("请输入反馈内容", toastAfter(() -> feedback.findViewById(R.id.tv_submit).performClick()));

            for (int i = 0; i < 4; i++) {
                // Each tap on slot i opens the content picker, and the result hands back the image
                // registered as p0 to p3.
                AppStart.row(images, i).performClick();
                Intent pick = shadowOf(feedback).getNextStartedActivityForResult().intent;
                assertEquals(Intent.ACTION_GET_CONTENT, pick.getAction());
                shadowOf(feedback).receiveResult(pick, Activity.RESULT_OK, new Intent().setData(image(feedback, "p" + i)));
            }
            assertEquals(4, images.getAdapter().getItemCount());
            // After row 0 is deleted the count stays at 4 and row 3 hides its delete button, so
            // the fourth row no longer holds a deletable image.
            AppStart.row(images, 0).findViewById(R.id.item_feedback_image_iv_delete).performClick();
            assertEquals(4, images.getAdapter().getItemCount());
            assertEquals(View.GONE, AppStart.row(images, 3).findViewById(R.id.item_feedback_image_iv_delete).getVisibility());

            ((EditText) feedback.findViewById(R.id.et_feedback)).setText("希望增加分组功能");
            assertEquals("反馈提交成功，感谢您的反馈", toastAfter(() -> feedback.findViewById(R.id.tv_submit).performClick()));
            // The server keeps the text and a file named feedback-1-3.jpg, but none named
            // feedback-1-4.jpg.
            assertTrue(server.receivedText("feedback").contains("希望增加分组功能"));
            assertTrue(Files.exists(server.received.resolve("feedback-1-3.jpg")));
            assertFalse(Files.exists(server.received.resolve("feedback-1-4.jpg")));
        }
    }

    @Test
    public void debugInfoOpensAfterTenTapsAndTheTimePassword() {
        AboutThisSoftwareActivity about = about(AppStart.NO_SERVER);
        // Ten taps on the hidden trigger bring up the password prompt.
        for (int i = 0; i < 10; i++) {
            about.findViewById(R.id.secretTrigger).performClick();
        }
        androidx.appcompat.app.AlertDialog prompt = (androidx.appcompat.app.AlertDialog) ShadowDialog.getLatestDialog();
        // The prompt's input field is found by searching its window's views.
        firstEditText(prompt.getWindow().getDecorView()).setText("000000000000");
        prompt.getButton(Dialog.BUTTON_POSITIVE).performClick();
        ShadowLooper.idleMainLooper();
        // With this entry nothing starts, unlike the getTimestampPassword value below, which opens
        // DebugInfoActivity.
        assertNull(shadowOf(about).getNextStartedActivity());

        // The main screen kept in the field by about opens a fresh about page for the second try.
        AppStart.menu(main, 1);
        AboutThisSoftwareActivity again = AppStart.next(main, AboutThisSoftwareActivity.class);
        for (int i = 0; i < 10; i++) {
            again.findViewById(R.id.secretTrigger).performClick();
        }
        prompt = (androidx.appcompat.app.AlertDialog) ShadowDialog.getLatestDialog();
        firstEditText(prompt.getWindow().getDecorView()).setText(again.getTimestampPassword());
        prompt.getButton(Dialog.BUTTON_POSITIVE).performClick();
        ShadowLooper.idleMainLooper();
        DebugInfoActivity debug = AppStart.next(again, DebugInfoActivity.class);
        String facts = ((TextView) debug.findViewById(R.id.tv_content)).getText().toString();
        // The debug page lists the version name and the device information.
        assertTrue(facts, facts.contains("版本名称：1.2.0") && facts.contains("设备信息："));
    }

    @Test
    public void anUncaughtExceptionIsReportedToTheServerThenPassedOn() throws Exception {
        try (TestServer server = new TestServer()) {
            AppStart.mainScreen(server.url());
            CountDownLatch passedOn = new CountDownLatch(1);
            // This handler plays the one installed before the app; its latch shows that the
            // exception reached it.
            Thread.setDefaultUncaughtExceptionHandler((t, e) -> passedOn.countDown());
            // The process starts again: the app installs its handler in front of the one found.
            RuntimeEnvironment.getApplication().onCreate();
            // Calling the default handler directly runs the app's handler without ending the test
            // thread.
            Thread.getDefaultUncaughtExceptionHandler().uncaughtException(Thread.currentThread(), new IllegalStateException("翻卡崩溃测试"));
            // Allows up to 10 seconds for the exception to reach the earlier handler; the report
            // must be on the server by then.
            assertTrue(passedOn.await(10, TimeUnit.SECONDS));
            String report = server.receivedText("crash");
            assertTrue(report, report.contains("翻卡崩溃测试") && report.contains("BuildConfig.VERSION_NAME: 1.2.0"));
        }
    }
}
