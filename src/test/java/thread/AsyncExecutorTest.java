/*
 * Fills AsyncExecutor with 2 × cores + 1 tasks that block on a latch, submits one more, then opens
 * the latch and checks that the extra task runs within ten seconds.
 */
package thread;

import org.junit.Test;

import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;

import static org.junit.Assert.assertTrue;

public class AsyncExecutorTest {

    @Test
    public void aTaskSubmittedWhileEveryThreadIsBusyStillRuns() throws Exception {
        int maxThreads = 2 * Runtime.getRuntime().availableProcessors() + 1;
        CountDownLatch busy = new CountDownLatch(maxThreads);
        CountDownLatch release = new CountDownLatch(1);
        for (int i = 0; i < maxThreads; i++) {
            AsyncExecutor.execute(() -> {
                busy.countDown();
                try {
                    release.await();
                } catch (InterruptedException ignored) {
                }
            });
        }
        // This passes only if every blocking task has started, so all of them are running at once.
        assertTrue(busy.await(10, TimeUnit.SECONDS));
        CountDownLatch ran = new CountDownLatch(1);
        AsyncExecutor.execute(ran::countDown);
        release.countDown();
        assertTrue(ran.await(10, TimeUnit.SECONDS));
    }
}
