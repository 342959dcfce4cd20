/*
 * Drives the paid-feature purchase through the app's own screens, from the main screen to
 * PaymentMethodActivity2, and checks what the server receives and what PaymentStore records. The
 * first test uses TestServer, where the purchase ends in a failure toast. The second serves the
 * two payment endpoints from the JDK's HttpServer and shadows the Alipay SDK's PayTask so that
 * payV2 returns a fixed result. Both read outcomes from toasts and started activities, waiting
 * through AppStart.waitFor because network answers arrive on other threads.
 */
package cn.alrotor.app.alipay.activity;

import android.view.View;
import android.widget.TextView;

import androidx.fragment.app.DialogFragment;

import com.alipay.sdk.app.PayTask;
import com.sun.net.httpserver.HttpServer;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowToast;

import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.util.HashMap;
import java.util.Map;
import java.util.concurrent.TimeUnit;

import app.util.PaymentStore;

import cn.alrotor.flipcarddraw.AppStart;
import cn.alrotor.flipcarddraw.R;
import cn.alrotor.flipcarddraw.TestServer;
import cn.alrotor.flipcarddraw.activity.MainActivity;
import cn.alrotor.flipcarddraw.activity.RosterListActivity;
import cn.alrotor.flipcarddraw.database.DatabaseHelper;
import cn.alrotor.flipcarddraw.entity.Roster;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class PaymentMethodActivity2Test {

    /** Test code only: the billing SDK reports the order paid. */
    @Implements(PayTask.class)
    public static class PaidPayTask {
        /**
         * Robolectric swaps this in for PayTask.payV2 only when the signature matches; the
         * returned map holds just resultStatus.
         */
        @Implementation
        public Map<String, String> payV2(String orderInfo, boolean showPayLoading) {
            Map<String, String> result = new HashMap<>();
            result.put("resultStatus", "9000");
            return result;
        }
    }

    /** The payment page as the app opens it: a fifth roster while unpaid, then 立即支付. */
    private static PaymentMethodActivity2 paymentPage(String server) {
        // mainScreen empties the database first; the loop then adds rosters 名单3 and 名单4 before the
        // store icon is tapped.
        MainActivity main = AppStart.mainScreen(server);
        for (int i = 3; i <= 4; i++) {
            Roster roster = new Roster();
            roster.setTitle("名单" + i);
            DatabaseHelper.getInstance().insertRoster(roster);
        }
        main.findViewById(R.id.iv_store).performClick();
        RosterListActivity list = AppStart.next(main, RosterListActivity.class);
        list.findViewById(R.id.tv_submit).performClick();
        // The prompt fragment shows up only after the looper runs, so the lookup waits for its
        // CustomDialogFragment tag before confirming.
        AppStart.waitFor(() -> list.getSupportFragmentManager().findFragmentByTag("CustomDialogFragment") != null);
        DialogFragment prompt = (DialogFragment) list.getSupportFragmentManager().findFragmentByTag("CustomDialogFragment");
        prompt.getView().findViewById(R.id.dialog_confirm).performClick();
        return AppStart.next(list, PaymentMethodActivity2.class);
    }

    private static String toastAfterConfirm(PaymentMethodActivity2 page) {
        // Clearing earlier toasts keeps a leftover toast from ending the wait before the confirm
        // tap produces its own.
        ShadowToast.reset();
        page.findViewById(R.id.tv_confirm_payment).performClick();
        AppStart.waitFor(() -> ShadowToast.getTextOfLatestToast() != null);
        return ShadowToast.getTextOfLatestToast();
    }

    @Test
    public void anUnpaidPurchaseFailsAndRecordsNothing() throws Exception {
        try (TestServer server = new TestServer()) {
            PaymentMethodActivity2 page = paymentPage(server.url());
            assertEquals("翻卡片抽签-收费功能*1年使用期限", ((TextView) page.findViewById(R.id.tv_pay_subject)).getText().toString());
            assertEquals("¥ 10.00", ((TextView) page.findViewById(R.id.tv_pay_amount_show)).getText().toString());

            assertEquals("支付失败", toastAfterConfirm(page));
            String order = server.receivedText("order");
            // The order text the server saved must carry the subject and amount shown on the page;
            // the message argument prints that text on failure.
            assertTrue(order, order.contains("subject: 翻卡片抽签-收费功能*1年使用期限") && order.contains("totalAmount: 10.00"));
            // Past the 1 s status poll: polling was stopped, so nothing gets recorded later.
            ShadowLooper.idleMainLooper(2, TimeUnit.SECONDS);
            assertEquals(PaymentStore.PaymentStatus.NEVER_PAID, new PaymentStore(page).getPaymentStatus());

            // Closing the server inside the try makes the next confirm fail to connect;
            // try-with-resources then calls close a second time.
            server.close();
            assertEquals("无法访问服务器，请稍后重试", toastAfterConfirm(page));
            page.findViewById(R.id.iv_back).performClick();
            assertTrue(page.isFinishing());
        }
    }

    /**
     * instrumentedPackages makes Robolectric instrument the com.alipay.sdk classes, which
     * PaidPayTask's shadow needs to take effect.
     */
    @Test
    @Config(shadows = PaidPayTask.class, instrumentedPackages = "com.alipay.sdk")
    public void aConfirmedPaymentOpensTheSuccessPage() throws Exception {
        // Port 0 lets the system pick a free port, which getAddress reads back when the server
        // address is built.
        HttpServer server = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
        server.createContext("/flipcarddraw/app/alipay/getOrderInfo", ex -> answer(ex, "{\"errCode\":\"200\",\"data\":\"order\"}"));
        // Each context answers every request with a fixed body, whatever the method or query.
        server.createContext("/flipcarddraw/app/alipay/checkAlipay", ex -> answer(ex, "3"));
        server.start();
        try {
            PaymentMethodActivity2 page = paymentPage("http://127.0.0.1:" + server.getAddress().getPort());
            page.findViewById(R.id.tv_confirm_payment).performClick();
            // The page finishes once the payment is settled; only then is PaySuccessedActivity
            // expected as its next started activity.
            AppStart.waitFor(() -> page.isFinishing());
            AppStart.next(page, PaySuccessedActivity.class);
            PaymentStore store = new PaymentStore(RuntimeEnvironment.getApplication());
            assertEquals(PaymentStore.PaymentStatus.VALID, store.getPaymentStatus());
        } finally {
            // stop(0) closes at once without waiting for open exchanges, and it runs even when an
            // assertion failed.
            server.stop(0);
        }
    }

    private static void answer(com.sun.net.httpserver.HttpExchange ex, String body) throws java.io.IOException {
        ex.getRequestBody().readAllBytes();
        byte[] bytes = body.getBytes(StandardCharsets.UTF_8);
        // The declared length matches the body; with HttpServer a length of 0 would mean a chunked
        // body and -1 no body.
        ex.sendResponseHeaders(200, bytes.length);
        try (OutputStream out = ex.getResponseBody()) {
            out.write(bytes);
        }
    }
}
