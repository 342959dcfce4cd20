package thread;

import java.util.concurrent.ExecutorService;
import java.util.concurrent.SynchronousQueue;
import java.util.concurrent.ThreadPoolExecutor;
import java.util.concurrent.TimeUnit;

/**
 * Shared pool: cpuCount core threads, up to 2*cpuCount+1 in total (for example 4 CPUs gives 4 and
 * 9), extra threads idle out after 20 s.
 */
public class AsyncExecutor {
    private static ExecutorService executor;

    static {
        int cpuCount = Runtime.getRuntime().availableProcessors();
        // SynchronousQueue holds no tasks, so once every thread is busy a new task runs on the
        // calling thread instead of being queued.
        executor = new ThreadPoolExecutor(cpuCount, 2 * cpuCount + 1,
                20, TimeUnit.SECONDS, new SynchronousQueue<Runnable>(), new ThreadPoolExecutor.CallerRunsPolicy());
    }

    public static void execute(Runnable runnable) {
        try {
            executor.execute(runnable);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

}
