/*
 * Tests PaymentStore against the MMKV storage it reads. Before each test, setUp resets the
 * payment_prefs instance to time -1 and an empty key. The tests then write time and key directly
 * to model tampering, expiry and a payment dated in the future. A key from
 * PaymentKeyUtil.createPaymentKey is tied to its time, so changing either side must count as never
 * paid.
 */
package app.util;

import com.tencent.mmkv.MMKV;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

@RunWith(RobolectricTestRunner.class)
public class PaymentStoreTest {

    private PaymentStore store;
    private MMKV storage;

    @Before
    public void setUp() {
        MMKV.initialize(RuntimeEnvironment.getApplication());
        storage = MMKV.mmkvWithID("payment_prefs", MMKV.SINGLE_PROCESS_MODE, "YOUR_MMKV_KEY");
        storage.encode("payment_time", -1L);
        storage.encode("payment_key", "");
        store = new PaymentStore(RuntimeEnvironment.getApplication());
    }

    @Test
    public void neverPaidUntilAPaymentIsRecordedWhichIsValid() {
        assertEquals(PaymentStore.PaymentStatus.NEVER_PAID, store.getPaymentStatus());
        store.recordPayment();
        assertEquals(PaymentStore.PaymentStatus.VALID, store.getPaymentStatus());
        // The recorded payment is persisted as a file under the files directory's mmkv folder.
        assertTrue(new java.io.File(RuntimeEnvironment.getApplication().getFilesDir(), "mmkv/payment_prefs").isFile());
    }

    @Test
    public void aTamperedKeyOrTimeCountsAsNeverPaid() {
        store.recordPayment();
        String key = storage.decodeString("payment_key", null);
        char[] chars = key.toCharArray();
        // Swaps '0' for '1' and any other first character for '0', so the key always differs.
        chars[0] = chars[0] == '0' ? '1' : '0';
        storage.encode("payment_key", new String(chars));
        assertEquals(PaymentStore.PaymentStatus.NEVER_PAID, store.getPaymentStatus());

        storage.encode("payment_key", key);
        // With the real key back in place, moving only the time back by 1000 ms breaks the
        // pairing.
        storage.encode("payment_time", storage.decodeLong("payment_time", 0) - 1000);
        assertEquals(PaymentStore.PaymentStatus.NEVER_PAID, store.getPaymentStatus());
        assertFalse(PaymentKeyUtil.verifyPaymentKey(123L, key));
    }

    @Test
    public void aPaymentExpiresAfterOneYear() {
        // 364L keeps the product in long arithmetic: 31,449,600,000 ms would overflow an int.
        long paid = System.currentTimeMillis() - 364L * 24 * 3600 * 1000;
        storage.encode("payment_time", paid);
        storage.encode("payment_key", PaymentKeyUtil.createPaymentKey(paid));
        assertEquals(PaymentStore.PaymentStatus.VALID, store.getPaymentStatus());
        // Two more days back put the payment 366 days ago, past the one-year limit.
        paid -= 2L * 24 * 3600 * 1000;
        storage.encode("payment_time", paid);
        storage.encode("payment_key", PaymentKeyUtil.createPaymentKey(paid));
        assertEquals(PaymentStore.PaymentStatus.EXPIRED, store.getPaymentStatus());
    }

    @Test
    public void aPaymentDatedAfterTheClockCountsAsNeverPaid() {
        long future = System.currentTimeMillis() + 24L * 3600 * 1000;
        storage.encode("payment_time", future);
        storage.encode("payment_key", PaymentKeyUtil.createPaymentKey(future));
        assertEquals(PaymentStore.PaymentStatus.NEVER_PAID, store.getPaymentStatus());
    }
}
