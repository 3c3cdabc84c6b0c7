package example.desktop;

import com.pelmevel.yfc.rcp.YRCPlatformUI;
import com.pelmevel.yfc.rcp.YRCXmlEditorInput;

import org.eclipse.jface.action.IAction;
import org.eclipse.jface.viewers.ISelection;
import org.eclipse.ui.IWorkbenchWindow;
import org.eclipse.ui.IWorkbenchWindowActionDelegate;

/**
 * Opens a task of the order through the editor manager: the web app task for
 * example.desktop.OpenWebAppAction, the details task otherwise.
 */
public class ExampleOpenTaskAction implements IWorkbenchWindowActionDelegate {

	public void run(IAction action) {
		String task = "example.desktop.OpenWebAppAction".equals(action.getId()) ? "example.task.webapp" : "example.task.details";
		YRCPlatformUI.openEditor("example.desktop.editor", new YRCXmlEditorInput(ExampleApplication.ORDER, task));
	}

	public void init(IWorkbenchWindow window) {
	}

	public void selectionChanged(IAction action, ISelection selection) {
	}

	public void dispose() {
	}
}
