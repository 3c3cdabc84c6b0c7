/*
 * Creates each job contributed to com.pelmevel.yfc.rcp.YRCJobs, schedules it at once and keeps it
 * in a static list so that cancelJobs can reach it. A job with a non-void interval attribute gets
 * a listener that reschedules it that many milliseconds after each run ends. cancelJobs sets a
 * shared flag before cancelling, so a listener that fires afterwards stops rescheduling.
 */
package com.pelmevel.yfc.rcp.internal;

import com.pelmevel.yfc.rcp.YRCPlatformUI;

import java.util.ArrayList;
import java.util.List;

import org.eclipse.core.runtime.IConfigurationElement;
import org.eclipse.core.runtime.Platform;
import org.eclipse.core.runtime.jobs.IJobChangeEvent;
import org.eclipse.core.runtime.jobs.Job;
import org.eclipse.core.runtime.jobs.JobChangeAdapter;

/**
 * Schedules the jobs that plug-ins contribute through com.pelmevel.yfc.rcp.YRCJobs; a job with an
 * interval (milliseconds) runs again after each run until the jobs are cancelled.
 */
public class YRCJobScheduler {

	private static List<Job> jobs = new ArrayList<Job>();

	/**
	 * Read by every reschedule listener; nothing in this class sets it back to false.
	 */
	private static boolean cancelled;

	private static boolean postWindowOpened;

	public static void scheduleJobs() throws Exception {
		for (IConfigurationElement element : Platform.getExtensionRegistry().getConfigurationElementsFor("com.pelmevel.yfc.rcp.YRCJobs")) {
			// Any failure to create or cast a job propagates out of scheduleJobs and skips the
			// jobs after it.
			Job job = (Job) element.createExecutableExtension("class");
			String interval = element.getAttribute("interval");
			if (!YRCPlatformUI.isVoid(interval)) {
				job.addJobChangeListener(new JobChangeAdapter() {
					public void done(IJobChangeEvent event) {
						if (!cancelled) {
							job.schedule(Long.parseLong(interval));
						}
					}
				});
			}
			jobs.add(job);
			job.schedule();
		}
	}

	public static void setIsPostWindowOpened(boolean opened) {
		postWindowOpened = opened;
	}

	public static void cancelJobs() {
		cancelled = true;
		for (Job job : jobs) {
			job.cancel();
		}
	}
}
