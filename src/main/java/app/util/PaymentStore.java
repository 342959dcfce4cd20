/*
 * Keeps the payment time and its matching key in an encrypted MMKV store and turns them into a
 * three-way status. recordPayment writes both; getPaymentStatus re-derives the key from the stored
 * time and the current device ID, so a missing, altered or foreign key reads as never paid.
 */
package app.util;

import android.content.Context;

import com.tencent.mmkv.MMKV;

import org.apache.commons.lang3.StringUtils;

public class PaymentStore {
    private static final String PAYMENT_TIME_KEY = "payment_time";
    private static final String PAYMENT_KEY = "payment_key";
    private static final String PRIVATE_KEY = "YOUR_MMKV_KEY";
    private static final String MMKV_ID = "payment_prefs";

    private final MMKV storage;

    public enum PaymentStatus {
        // 从未付款
        NEVER_PAID,
        // 付过但是过期了
        EXPIRED,
        // 在一年有效期内
        VALID
    }

    public PaymentStore(Context context) {
        // The third argument is the MMKV encryption key; the store is opened for single-process
        // use.
        storage = MMKV.mmkvWithID(MMKV_ID,
                MMKV.SINGLE_PROCESS_MODE,
                PRIVATE_KEY);
    }

    /**
     * 获取用户付款状态
     *
     * @return PaymentStatus 枚举值
     */
    public PaymentStatus getPaymentStatus() {
        // 1. 检查是否有付款记录
        long paymentTime = storage.decodeLong(PAYMENT_TIME_KEY, -1);
        // The -1 default means a missing entry, like any non-positive time, counts as never paid.
        if (paymentTime <= 0) {
            return PaymentStatus.NEVER_PAID; // 没付过款
        }

        // 2. 获取存储的付款密钥
        String paymentKey = storage.decodeString(PAYMENT_KEY, null);
        if (StringUtils.isBlank(paymentKey)) {
            return PaymentStatus.NEVER_PAID; // 没找到密钥
        }

        // 3. 验证密钥是否有效
        if (!PaymentKeyUtil.verifyPaymentKey(paymentTime, paymentKey)) {
            return PaymentStatus.NEVER_PAID; // 密钥验证失败
        }

        // 4. 检查付款是否在有效期内
        long currentTime = System.currentTimeMillis();
        long timeDiff = currentTime - paymentTime;

        // 处理系统时间被修改的情况
        if (timeDiff < 0) {
            // A clock set earlier than the payment time gives a negative difference, treated as
            // never paid rather than valid.
            return PaymentStatus.NEVER_PAID;
        }

        // 一年约等于 365 * 24 * 60 * 60 * 1000 毫秒
        long oneYearInMillis = 365L * 24 * 60 * 60 * 1000;
        // Inclusive bound: exactly 365 days after payment is still VALID, 366 days gives EXPIRED;
        // leap days are not accounted for.
        if (timeDiff <= oneYearInMillis) {
            return PaymentStatus.VALID; // 在有效期内
        } else {
            return PaymentStatus.EXPIRED; // 已过期
        }
    }

    /**
     * 获取付款时间
     *
     * @return 付款时间戳，-1表示未付款
     */
    public long getPaymentTime() {
        return storage.decodeLong(PAYMENT_TIME_KEY, -1);
    }

    /**
     * 付款成功时调用
     */
    public void recordPayment() {
        long time = System.currentTimeMillis();
        // 存储付款
        storage.encode(PAYMENT_TIME_KEY, time);
        // Key and stored time come from the same millisecond value, which verification relies on.
        String paymentKey = PaymentKeyUtil.createPaymentKey(time);
        // 存储密钥
        storage.encode(PAYMENT_KEY, paymentKey);
    }
}
