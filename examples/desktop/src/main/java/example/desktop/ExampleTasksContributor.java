/*
 * Supplies a notes panel with help id Notes for the contributed task, and filters the editor's
 * related tasks.
 */
package example.desktop;

import com.pelmevel.yfc.rcp.IYRCRelatedTasksExtensionContributor;
import com.pelmevel.yfc.rcp.YRCEditorInput;
import com.pelmevel.yfc.rcp.YRCRelatedTask;

import org.eclipse.swt.widgets.Composite;

/**
 * Draws the example editor's extension task and never offers the task that the editor shows.
 */
public class ExampleTasksContributor implements IYRCRelatedTasksExtensionContributor {

	public Composite createPartControl(Composite parent, YRCEditorInput input, YRCRelatedTask task) {
		return new ExamplePanel(parent, "example.form.notes", "Notes", "Notes (from the contributor)");
	}

	public boolean acceptTask(YRCEditorInput input, YRCRelatedTask task) {
		// Hides only the task whose id equals the input's task name, so the current task is not
		// offered again; every other task passes.
		return !task.getId().equals(input.getTaskName());
	}

	public boolean canExecuteNewTask(YRCEditorInput input, YRCRelatedTask task) {
		return true;
	}
}
