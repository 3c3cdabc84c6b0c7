/*
 * Prints one line and reports OK; the launcher test looks for that line in the application's
 * output to confirm that the job ran.
 */
package example.desktop;

import org.eclipse.core.runtime.IProgressMonitor;
import org.eclipse.core.runtime.IStatus;
import org.eclipse.core.runtime.Status;
import org.eclipse.core.runtime.jobs.Job;

/**
 * A job scheduled by the framework.
 */
public class ExampleJob extends Job {

	public ExampleJob() {
		super("Example job");
	}

	protected IStatus run(IProgressMonitor monitor) {
		System.out.println("Example job ran");
		return Status.OK_STATUS;
	}
}
