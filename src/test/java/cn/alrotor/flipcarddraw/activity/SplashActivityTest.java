/*
 * Covers the splash screen's first-run consent dialog. Agreeing dismisses it and, after the
 * splash's minimum time, starts the main screen with the seeded roster, and later launches skip
 * the dialog. Disagreeing warns once and then finishes, and the dialog's protocol and policy links
 * open their pages. launch builds the launcher intent after setting the server system property.
 */
package cn.alrotor.flipcarddraw.activity;

import android.app.Dialog;
import android.content.Intent;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowToast;

import java.util.concurrent.TimeUnit;

import cn.alrotor.flipcarddraw.R;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class SplashActivityTest {

    private static SplashActivity launch() {
        System.setProperty("flipcarddraw.server", "http://127.0.0.1:9");
        Intent intent = new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER);
        intent.setClassName("cn.alrotor.flipcarddraw", SplashActivity.class.getName());
        // setup runs the activity through create, start and resume, so the consent dialog is
        // already showing when launch returns.
        return Robolectric.buildActivity(SplashActivity.class, intent).setup().get();
    }

    @Test
    public void agreeShowsTheSeededMainScreenAfterTheSplashAndIsAskedOnce() {
        SplashActivity splash = launch();
        Dialog prompt = ShadowDialog.getLatestDialog();
        assertTrue(prompt.isShowing());

        prompt.findViewById(R.id.btn_agree).performClick();
        assertFalse(prompt.isShowing());
        // The splash stays up for its minimum time, counted from the ad request, then opens the main screen.
        ShadowLooper.idleMainLooper(3, TimeUnit.SECONDS);
        Intent next = shadowOf(splash).getNextStartedActivity();
        assertEquals(MainActivity.class.getName(), next.getComponent().getClassName());

        // The main screen is built from the intent the splash started. On first run it shows
        // 我最喜欢的诗人 with 18 cards.
        MainActivity main = Robolectric.buildActivity(MainActivity.class, next).setup().get();
        assertEquals("我最喜欢的诗人", ((TextView) main.findViewById(R.id.tv_right)).getText().toString());
        RecyclerView cards = main.findViewById(R.id.rv);
        assertEquals(18, cards.getAdapter().getItemCount());

        // Consent is remembered: the second launch shows no new dialog, because the latest is
        // still the first one, and it reaches the main screen after the wait.
        SplashActivity second = launch();
        assertSame(prompt, ShadowDialog.getLatestDialog());
        ShadowLooper.idleMainLooper(3, TimeUnit.SECONDS);
        assertEquals(MainActivity.class.getName(), shadowOf(second).getNextStartedActivity().getComponent().getClassName());
    }

    @Test
    public void disagreeWarnsOnceThenLeavesAndTheLinksOpenTheirPages() {
        SplashActivity splash = launch();
        Dialog prompt = ShadowDialog.getLatestDialog();

        prompt.findViewById(R.id.tv_protocol).performClick();
        // Each link starts its own page, and each getNextStartedActivity call consumes one started
        // intent.
        assertEquals(ProtocolActivity.class.getName(), shadowOf(splash).getNextStartedActivity().getComponent().getClassName());
        prompt.findViewById(R.id.tv_policy).performClick();
        assertEquals(PolicyActivity.class.getName(), shadowOf(splash).getNextStartedActivity().getComponent().getClassName());

        // The first refusal only shows a toast and keeps the splash open.
        prompt.findViewById(R.id.btn_disagree).performClick();
        ShadowLooper.idleMainLooper();
        assertEquals("您需要同意后才可以继续使用“翻卡片抽签”提供的服务", ShadowToast.getTextOfLatestToast());
        assertFalse(splash.isFinishing());

        // The second refusal finishes; onDestroy would then end the process, so the test stops here.
        prompt.findViewById(R.id.btn_disagree).performClick();
        assertTrue(splash.isFinishing());
    }
}
