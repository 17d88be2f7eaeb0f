package com.seltavik.cg;

import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.app.Service;
import android.app.job.JobInfo;
import android.app.job.JobScheduler;
import android.content.Context;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Looper;

import androidx.core.app.JobIntentService;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;

import java.lang.reflect.Field;
import java.lang.reflect.Method;
import java.util.HashSet;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.ThreadPoolExecutor;

/**
 * Plays the part of the Android host that Robolectric leaves out: it runs the jobs that the app
 * enqueues (JobIntentService work) and lets the main looper and the background tasks finish.
 */
public class TestHost {

	/** Idles the main looper while background work finishes; returns the next started activity. */
	public static Intent settle(Application app, int rounds) throws Exception {
		for (int i = 0; i < rounds; i++) {
			shadowOf(Looper.getMainLooper()).idle();
			runJobs(app);
			Intent started = shadowOf(app).getNextStartedActivity();
			if (started != null) {
				return started;
			}
			Thread.sleep(50);
		}
		return null;
	}

	/**
	 * Drops the jobs that an earlier test left pending and lets its background tasks end, so that
	 * they don't reach this test's files while the splash writes them.
	 */
	public static void forgetJobs() throws Exception {
		for (JobScheduler scheduler : schedulers(RuntimeEnvironment.getApplication())) {
			scheduler.cancelAll();
		}
		ThreadPoolExecutor pool = (ThreadPoolExecutor) AsyncTask.THREAD_POOL_EXECUTOR;
		for (int i = 0; i < 100 && pool.getActiveCount() > 0; i++) {
			Thread.sleep(50);
		}
	}

	/** Runs each pending job's JobIntentService once, as the host's job scheduler would. */
	public static void runJobs(Application app) throws Exception {
		for (JobScheduler scheduler : schedulers(app)) {
			for (JobInfo job : scheduler.getAllPendingJobs()) {
				scheduler.cancel(job.getId());
				run(app, job);
			}
		}
	}

	private static Set<JobScheduler> schedulers(Application app) throws Exception {
		// JobIntentService keeps the scheduler of the first app it saw; an earlier test's one is
		// looked at too, and forgotten.
		Set<JobScheduler> schedulers = new HashSet<>();
		schedulers.add((JobScheduler) app.getSystemService(Context.JOB_SCHEDULER_SERVICE));
		Field field = JobIntentService.class.getDeclaredField("sClassWorkEnqueuer");
		field.setAccessible(true);
		Map<?, ?> enqueuers = (Map<?, ?>) field.get(null);
		synchronized (enqueuers) {
			for (Object enqueuer : enqueuers.values()) {
				for (Field f : enqueuer.getClass().getDeclaredFields()) {
					if (f.getType() == JobScheduler.class) {
						f.setAccessible(true);
						schedulers.add((JobScheduler) f.get(enqueuer));
					}
				}
			}
			enqueuers.clear();
		}
		return schedulers;
	}

	private static void run(Application app, JobInfo job) throws Exception {
		Class<? extends Service> type = Class.forName(job.getService().getClassName()).asSubclass(Service.class);
		Service service = Robolectric.buildService(type).create().get();
		if (service instanceof JobIntentService) {
			Method work = JobIntentService.class.getDeclaredMethod("onHandleWork", Intent.class);
			work.setAccessible(true);
			// The host runs the work on a background thread, as JobIntentService does.
			Exception[] failure = new Exception[1];
			Thread thread = new Thread(() -> {
				try {
					work.invoke(service, new Intent(app, type));
				} catch (Exception e) {
					failure[0] = e;
				}
			});
			thread.start();
			thread.join();
			if (failure[0] != null) {
				throw failure[0];
			}
		}
	}
}
