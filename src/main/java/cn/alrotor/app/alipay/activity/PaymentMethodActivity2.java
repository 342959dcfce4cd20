/*
 * Sells a one-year paid feature through the Alipay SDK. A click on the confirm view posts an order
 * to the server, hands the returned order string to PayTask on a worker thread, and meanwhile
 * polls the server once a second for the order's status. The SDK result comes back on the main
 * looper through resultHandler: a 9000 status sets awaitingConfirmation and starts a fresh check.
 * A check reporting status 2 or 3 records the payment through PaymentStore and, only while
 * awaitingConfirmation is set, opens PaySuccessedActivity and finishes this screen. Observer
 * callbacks and both handlers run on the main thread, so shared state changes only there; the
 * io-thread request bodies only read outTradeNo.
 */
package cn.alrotor.app.alipay.activity;

import android.annotation.SuppressLint;
import android.content.Intent;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.text.TextUtils;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import cn.alrotor.app.alipay.R;
import cn.alrotor.app.alipay.base.BaseActivity;
import cn.alrotor.app.alipay.bean.ApiResult;
import cn.alrotor.app.alipay.bean.PayResult;

import com.alipay.sdk.app.PayTask;
import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;

import app.util.DeviceInfo;
import app.util.IoUtils;
import app.util.PaymentStore;
import app.util.ToastUtil;

import exception.NetworkException;

import network.NetworkUtils;

import io.reactivex.Observable;
import io.reactivex.ObservableEmitter;
import io.reactivex.ObservableOnSubscribe;
import io.reactivex.Observer;

import io.reactivex.disposables.Disposable;

import io.reactivex.android.schedulers.AndroidSchedulers;

import io.reactivex.schedulers.Schedulers;

import java.io.BufferedReader;
import java.io.DataOutputStream;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.net.ConnectException;
import java.net.HttpURLConnection;
import java.net.SocketTimeoutException;
import java.net.URL;
import java.net.URLEncoder;
import java.net.UnknownHostException;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;

public class PaymentMethodActivity2 extends BaseActivity implements View.OnClickListener {

    /**
     * Subscriptions of order-creation requests; they are disposed only in onDestroy, so a response
     * arriving after the screen is destroyed is dropped.
     */
    private final List<Disposable> orderDisposables = new ArrayList<>();
    /**
     * Subscriptions of status checks, emptied by disposePollingTasks whenever polling is cancelled
     * or rescheduled.
     */
    private final List<Disposable> pollingDisposables = new ArrayList<>();
    /**
     * recordPayment is called on every check that reports status 2 or 3.
     */
    private final PaymentStore paymentBridge = new PaymentStore(this);
    /**
     * Holds the delayed check posted by schedulePolling; removing its callbacks cancels a check
     * that has not started yet.
     */
    private final Handler pollHandler = new Handler(Looper.getMainLooper());
    /**
     * Receives the SDK result map as a what == 1 message on the main looper, so UI changes and
     * awaitingConfirmation updates stay on the main thread.
     */
    @SuppressLint("HandlerLeak") private final Handler resultHandler =
            new Handler(Looper.getMainLooper()) {

                @Override
                public void handleMessage(Message msg) {
                    if (msg.what == 1) {
                        // PayResult wraps the map returned by payV2; its resultStatus picks
                        // between the success, cancel and failure branches below.
                        PayResult result = new PayResult((Map<String, String>) msg.obj);
                        result.getResult();
                        String resultStatus = result.getResultStatus();

                        // 判断resultStatus 为9000则代表支付成功
                        if (TextUtils.equals(resultStatus, "9000")) {
                            log("PaymentMethodActivity", "alipay.payV2 支付成功 resultStatus:" + resultStatus);
                            // Set before the check so that, when the server reports status 2 or 3,
                            // onNext opens PaySuccessedActivity; failed checks are also retried
                            // only while this flag is true.
                            awaitingConfirmation = true;
                            checkAlipayStatus();
                        } else if (TextUtils.equals(resultStatus, "6001")) {
                            // Cancel only logs, with no toast; polling stays stopped because
                            // payWithAlipay cancelled it before this message was sent.
                            log("PaymentMethodActivity", "alipay.payV2 取消支付 resultStatus:" + resultStatus);
                        } else {
                            log("PaymentMethodActivity", "alipay.payV2 支付失败 resultStatus:" + resultStatus);
                            ToastUtil.showShortToast("支付失败");
                        }
                    }
                }
            };
    /**
     * Generated per click in onClick and sent in the order request and in every status check;
     * checks read it when their request runs, so a newer click changes which order is polled.
     */
    private String outTradeNo;
    /**
     * True from a 9000 SDK result until the first check that reports status 2 or 3; it guards both
     * navigation and retry on error.
     */
    private boolean awaitingConfirmation;
    private TextView subjectView;
    private TextView payAmountView;
    private ImageView backImage;
    private TextView confirmPaymentView;

    // logging is disabled
    private static void log(String tag, String msg) {
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Stops queued and running checks so no callback can reschedule after destruction.
        cancelPolling();
        // Drops an SDK result not yet handled, so a late 9000 cannot start polling or open the
        // success screen.
        resultHandler.removeCallbacksAndMessages(null);

        for (Disposable task : orderDisposables) {
            if (task == null || task.isDisposed()) {
                continue;
            }
            task.dispose();
        }
        orderDisposables.clear();
    }

    @Override
    public int getLayoutId() {
        return R.layout.activity_payment_method;
    }

    @Override
    public void initData() {
        // App name plus a fixed suffix, with all whitespace removed by replaceAll; for example an
        // app name "My App" becomes "MyApp" followed by the suffix. onClick rebuilds the same
        // string for the order, so both must change together.
        String subject = getResources().getString(R.string.app_main_name) + "-收费功能"
                + "*" + "1" + "年使用期限";

        subjectView.setText(subject.replaceAll("\\s*", ""));
        // The order request sends the same "10.00" as totalAmount, so the shown price and the
        // charged price must be edited together.
        payAmountView.setText("¥ " + "10.00");
    }

    @Override
    public void bindListeners() {
        confirmPaymentView.setOnClickListener(this);
        backImage.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                goBack();
            }
        });
    }

    @Override
    public void findViews() {
        backImage = findViewById(R.id.iv_back);
        confirmPaymentView = findViewById(R.id.tv_confirm_payment);
        payAmountView = findViewById(R.id.tv_pay_amount_show);
        subjectView = findViewById(R.id.tv_pay_subject);
    }


    /**
     * Disposes running checks and removes the queued one; disposal runs on both sides of the
     * removal, leaving pollingDisposables empty and pollHandler with no pending check.
     */
    private void cancelPolling() {
        log("PaymentMethodActivity", "cancelPollingQuery");

        disposePollingTasks();
        pollHandler.removeCallbacksAndMessages(null);
        disposePollingTasks();
    }

    private void disposePollingTasks() {
        for (Disposable task : pollingDisposables) {
            if (task == null || task.isDisposed()) {
                continue;
            }
            task.dispose();
        }
        // Cleared after disposal so the list only holds subscriptions of checks started since the
        // last cancel.
        pollingDisposables.clear();
    }

    private void checkAlipayStatus() {
        log("PaymentMethodActivity", "checkAlipay");

        Observable.create(new ObservableOnSubscribe<Byte>() {
            @Override
            public void subscribe(ObservableEmitter<Byte> emitter) throws Exception {
                HttpURLConnection connection = null;
                InputStream inputStream = null;
                InputStreamReader inputStreamReader = null;
                BufferedReader infoStream = null;
                try {
                    URL url = new URL(app.util.ServerUrls.resolve("https://pay.example/flipcarddraw/app/alipay/checkAlipay"));
                    connection = (HttpURLConnection) url.openConnection();
                    connection.setRequestMethod("POST");
                    connection.setConnectTimeout(30000);
                    connection.setReadTimeout(30000);
                    connection.setDoOutput(true);
                    connection.setDoInput(true);
                    connection.setRequestProperty("Content-Type", "application/x-www-form-urlencoded");
                    connection.setRequestProperty("Charset", "UTF-8");
                    connection.connect();

                    DataOutputStream dos = new DataOutputStream(connection.getOutputStream());

                    // outTradeNo is read here on the io thread; a null value makes
                    // URLEncoder.encode throw, and the exception reaches onError through the catch
                    // below.
                    String content = "outTradeNo=" + URLEncoder.encode(outTradeNo, "utf-8");

                    dos.writeBytes(content);
                    dos.flush();
                    dos.close();

                    if (HttpURLConnection.HTTP_OK == connection.getResponseCode()) {
                        inputStream = connection.getInputStream();
                        inputStreamReader = new InputStreamReader(inputStream);
                        infoStream = new BufferedReader(inputStreamReader);
                        StringBuilder sb = new StringBuilder();
                        String line;
                        while ((line = infoStream.readLine()) != null) {
                            sb.append(line);
                        }
                        // The whole body, joined without line breaks, is parsed as a single JSON
                        // number into a Byte status.
                        Byte bean = new Gson().fromJson(sb.toString(), Byte.class);
                        emitter.onNext(bean);
                    } else {
                        // A non-200 response becomes a NetworkException and is handled in onError
                        // like any thrown exception.
                        emitter.onError(new NetworkException("网络错误，网络连接失败，请稍后重试"));
                    }
                } catch (Exception e) {
                    emitter.onError(e);
                } finally {
                    // Closes the connection and readers whether the request succeeded or failed.
                    IoUtils.closeAll(connection, inputStream, inputStreamReader, infoStream);
                }
            }
        }).subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new Observer<Byte>() {
                    @Override
                    public void onSubscribe(Disposable d) {
                        // Tracked so cancelPolling can dispose this check.
                        pollingDisposables.add(d);
                    }

                    @Override
                    public void onNext(Byte t) {
                        // Only 2 or 3 end polling; any other value schedules another check one
                        // second later.
                        final boolean finish = t != null && (t == 3 || t == 2);

                        if (finish) {
                            cancelPolling();
                            log("PaymentMethodActivity", "checkAlipay 支付成功");
                            // Runs on each finished check, including one that finishes before the
                            // SDK returns, while awaitingConfirmation is still false.
                            paymentBridge.recordPayment();
                            if (awaitingConfirmation) {
                                // Cleared before navigating so the success screen opens only once.
                                awaitingConfirmation = false;
                                startActivity(new Intent(PaymentMethodActivity2.this, PaySuccessedActivity.class));
                                finish();
                            }
                        } else {
                            schedulePolling();
                        }
                    }

                    @Override
                    public void onError(Throwable e) {
                        // Failed checks are retried only after a 9000 result; before that, one
                        // error ends polling until the SDK returns.
                        if (awaitingConfirmation) {
                            schedulePolling();
                        }
                    }

                    @Override
                    public void onComplete() {
                        //ignored
                    }
                });
    }

    /**
     * payV2 is called on a new thread rather than the main thread, and its result map is posted
     * back through resultHandler.
     */
    private void payWithAlipay(final String orderInfo) {
        Runnable payRunnable = new Runnable() {

            @Override
            public void run() {
                PayTask alipay = new PayTask(PaymentMethodActivity2.this);
                Map<String, String> result = alipay.payV2(orderInfo, true);

                // Polling started in onClick is stopped once the SDK returns, on the main thread
                // that tracks the checks. Only a 9000 result starts checking again, with
                // awaitingConfirmation set.
                runOnUiThread(PaymentMethodActivity2.this::cancelPolling);

                // Sent after the cancelPolling runnable was queued on the same main looper, so
                // polling is already stopped when a 9000 result starts a new check.
                Message msg = new Message();
                msg.what = 1;
                msg.obj = result;
                resultHandler.sendMessage(msg);

            }
        };

        Thread payThread = new Thread(payRunnable);
        payThread.start();
    }

    /**
     * Cancels current checks before queuing one check 1000 ms later, so repeated calls leave a
     * single pending check; each check that does not finish calls this again, giving a one-second
     * loop.
     */
    private void schedulePolling() {
        log("PaymentMethodActivity", "pollingQuery");

        cancelPolling();
        pollHandler.postDelayed(this::checkAlipayStatus, 1000);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.tv_confirm_payment:
                // Hidden again in both onNext and onError of the order request.
                showLoading();

                // Stops polling for any previous order before outTradeNo is replaced.
                cancelPolling();

                // Must match the subject shown by initData; it is sent as both body and subject.
                final String subject = (getResources().getString(R.string.app_main_name) + "-收费功能"
                        + "*" + "1" + "年使用期限").replaceAll("\\s*", "");

                outTradeNo = DeviceInfo.generateRequestId();

                Observable.create(new ObservableOnSubscribe<ApiResult<String>>() {
                    @Override
                    public void subscribe(ObservableEmitter<ApiResult<String>> emitter) throws Exception {
                        HttpURLConnection connection = null;
                        InputStream inputStream = null;
                        InputStreamReader inputStreamReader = null;
                        BufferedReader infoStream = null;
                        try {
                            URL url = new URL(app.util.ServerUrls.resolve("https://pay.example/flipcarddraw/app/alipay/getOrderInfo"));
                            connection = (HttpURLConnection) url.openConnection();
                            connection.setRequestMethod("POST");
                            connection.setConnectTimeout(30000);
                            connection.setReadTimeout(30000);
                            connection.setDoOutput(true);
                            connection.setDoInput(true);
                            connection.setRequestProperty("Content-Type", "application/x-www-form-urlencoded");
                            connection.setRequestProperty("Charset", "UTF-8");
                            connection.connect();

                            DataOutputStream dos = new DataOutputStream(connection.getOutputStream());

                            // Form-encoded body: body and subject carry the same text, followed by
                            // outTradeNo and totalAmount, each value URL-encoded as UTF-8.
                            String content = "body=" + URLEncoder.encode(subject, "utf-8")
                                    + "&subject=" + URLEncoder.encode(subject, "utf-8");
                            content += ("&outTradeNo=" + URLEncoder.encode(outTradeNo, "utf-8"));
                            content += ("&totalAmount=" + URLEncoder.encode("10.00", "utf-8"));

                            dos.writeBytes(content);
                            dos.flush();
                            dos.close();

                            if (HttpURLConnection.HTTP_OK == connection.getResponseCode()) {
                                inputStream = connection.getInputStream();
                                inputStreamReader = new InputStreamReader(inputStream);
                                infoStream = new BufferedReader(inputStreamReader);
                                StringBuilder sb = new StringBuilder();
                                String line;
                                while ((line = infoStream.readLine()) != null) {
                                    sb.append(line);
                                }
                                // The TypeToken keeps the String type argument of ApiResult so
                                // Gson reads data as a string.
                                ApiResult<String> bean = new Gson().fromJson(
                                        sb.toString(),
                                        new TypeToken<ApiResult<String>>() {
                                        }.getType());
                                emitter.onNext(bean);
                            } else {
                                emitter.onError(new NetworkException("网络错误，网络连接失败，请稍后重试"));
                            }
                        } catch (Exception e) {
                            emitter.onError(e);
                        } finally {
                            IoUtils.closeAll(connection, inputStream, inputStreamReader, infoStream);
                        }
                    }
                }).subscribeOn(Schedulers.io())
                        .observeOn(AndroidSchedulers.mainThread())
                        .subscribe(new Observer<ApiResult<String>>() {
                            @Override
                            public void onSubscribe(Disposable d) {
                                // Disposed in onDestroy.
                                orderDisposables.add(d);
                            }

                            @Override
                            public void onComplete() {
                                //ignored
                            }

                            @Override
                            public void onNext(ApiResult<String> t) {

                                hideLoading();

                                // errCode "200" marks a created order whose data is the order
                                // string for the SDK; a null result or any other code only shows a
                                // toast.
                                if (t != null && "200".equals(t.getErrCode())) {

                                    payWithAlipay(t.getData());
                                    // Polling starts right away, one second later, before the SDK
                                    // returns; these checks run with awaitingConfirmation false,
                                    // so an error stops them and a finished status records the
                                    // payment without navigating.
                                    schedulePolling();

                                } else {
                                    ToastUtil.showShortToast("订单创建失败，请联系管理员！");
                                }
                            }

                            @Override
                            public void onError(Throwable e) {
                                hideLoading();

                                // Device connectivity is checked first, so offline shows the
                                // connectivity toast whatever exception arrived; otherwise the
                                // exception type picks the message, and unmatched types get the
                                // generic one.
                                if (!NetworkUtils.isNetworkAvailable(getApplicationContext())) {
                                    ToastUtil.showShortToast("网络连接不可用，请检查网络连接");
                                } else if (e instanceof ConnectException) {
                                    ToastUtil.showShortToast("无法访问服务器，请稍后重试");
                                } else if (e instanceof SocketTimeoutException) {
                                    ToastUtil.showShortToast("网络连接超时，请稍后重试");
                                } else if (e instanceof UnknownHostException) {
                                    ToastUtil.showShortToast("未找到主机，请稍后重试");
                                } else if (e instanceof NetworkException) {
                                    ToastUtil.showShortToast("网络错误，网络连接失败，请稍后重试");
                                } else {
                                    ToastUtil.showShortToast("系统异常，请稍后重试");
                                }
                            }
                        });

                break;
        }
    }
}
