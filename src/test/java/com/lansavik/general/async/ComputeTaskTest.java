package com.lansavik.general.async;

import android.app.Application;
import android.os.Looper;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotSame;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** A task computes off the main thread and hands its result, or its exception, to onResult on the main thread. */
@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class ComputeTaskTest {

    static class Task extends ComputeTask<String> {
        final RuntimeException failure;
        Thread worker, deliveredOn;
        String result;
        Exception error;
        boolean done;

        Task(RuntimeException failure) {
            this.failure = failure;
        }

        @Override
        protected String compute() {
            worker = Thread.currentThread();
            if (failure != null) throw failure;
            return "42";
        }

        @Override
        protected void onResult(String r, Exception e) {
            deliveredOn = Thread.currentThread();
            result = r;
            error = e;
            done = true;
        }
    }

    private Task run(RuntimeException failure) throws Exception {
        Task task = new Task(failure);
        task.execute();
        for (int i = 0; i < 500 && !task.done; i++) {
            Thread.sleep(10);
            shadowOf(Looper.getMainLooper()).idle();
        }
        assertTrue(task.done);
        assertNotSame(Looper.getMainLooper().getThread(), task.worker);
        assertSame(Looper.getMainLooper().getThread(), task.deliveredOn);
        assertEquals(BackgroundTask.Status.FINISHED, task.getStatus());
        return task;
    }

    @Test
    public void resultAndErrorReachOnResult() throws Exception {
        Task ok = run(null);
        assertEquals("42", ok.result);
        assertNull(ok.error);

        IllegalStateException boom = new IllegalStateException("boom");
        Task failed = run(boom);
        assertNull(failed.result);
        assertSame(boom, failed.error);
    }
}
