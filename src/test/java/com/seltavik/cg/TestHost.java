package com.seltavik.cg;

import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.app.Service;
import android.app.job.JobInfo;
import android.app.job.JobScheduler;
import android.content.Context;
import android.content.Intent;
import android.os.Looper;

import androidx.core.app.JobIntentService;

import org.robolectric.Robolectric;

import java.lang.reflect.Method;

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

	/** Runs each pending job's JobIntentService once, as the host's job scheduler would. */
	public static void runJobs(Application app) throws Exception {
		JobScheduler scheduler = (JobScheduler) app.getSystemService(Context.JOB_SCHEDULER_SERVICE);
		for (JobInfo job : scheduler.getAllPendingJobs()) {
			scheduler.cancel(job.getId());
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
}
