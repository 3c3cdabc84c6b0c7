package com.pelmevel.yfc.rcp.internal;

import com.pelmevel.yfc.rcp.IYRCRelatedTasksExtensionContributor;
import com.pelmevel.yfc.rcp.YRCDesktopUI;
import com.pelmevel.yfc.rcp.YRCEditorInput;
import com.pelmevel.yfc.rcp.YRCEditorPart;
import com.pelmevel.yfc.rcp.YRCPlatformUI;
import com.pelmevel.yfc.rcp.YRCRelatedTask;
import com.pelmevel.yfc.rcp.YRCRelatedTasksView;
import com.pelmevel.yfc.rcp.YRCXmlEditorInput;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import org.eclipse.core.runtime.IConfigurationElement;
import org.eclipse.core.runtime.Platform;

/**
 * The tasks, their related tasks and the per-editor contributors that plug-ins contribute through
 * com.pelmevel.yfc.rcp.YRCRelatedTasks (elements task, relatedTasks with relatedTask, and
 * extensionContributor).
 */
public class YRCRelatedTasksManager {

	static final String EXTENSION_POINT = "com.pelmevel.yfc.rcp.YRCRelatedTasks";

	static Map<String, YRCRelatedTask> tasks;

	static Map<String, List<String>> relatedTaskIds;

	private static IConfigurationElement[] elements() {
		return Platform.getExtensionRegistry() == null ? new IConfigurationElement[0]
				: Platform.getExtensionRegistry().getConfigurationElementsFor(EXTENSION_POINT);
	}

	private static void load() {
		if (tasks != null) {
			return;
		}
		tasks = new LinkedHashMap<String, YRCRelatedTask>();
		relatedTaskIds = new LinkedHashMap<String, List<String>>();
		for (IConfigurationElement element : elements()) {
			if ("task".equals(element.getName())) {
				tasks.put(element.getAttribute("id"), new YRCRelatedTask(element.getAttribute("id"), element.getAttribute("name"),
						element.getAttribute("permissionId"), Boolean.parseBoolean(element.getAttribute("isExtension")),
						Boolean.parseBoolean(element.getAttribute("filterRequired"))));
			} else if ("relatedTasks".equals(element.getName())) {
				List<String> ids = relatedTaskIds.get(element.getAttribute("taskId"));
				if (ids == null) {
					ids = new ArrayList<String>();
					relatedTaskIds.put(element.getAttribute("taskId"), ids);
				}
				for (IConfigurationElement related : element.getChildren("relatedTask")) {
					ids.add(related.getAttribute("id"));
				}
			}
		}
	}

	public static YRCRelatedTask getTaskForId(String taskId) {
		load();
		return taskId == null ? null : tasks.get(taskId);
	}

	/**
	 * @return the tasks related to the task, in their contributed order
	 */
	public static ArrayList getRelatedTasks(String taskId) {
		load();
		ArrayList<YRCRelatedTask> result = new ArrayList<YRCRelatedTask>();
		for (String id : relatedTaskIds.getOrDefault(taskId, new ArrayList<String>())) {
			if (tasks.containsKey(id) && !result.contains(tasks.get(id))) {
				result.add(tasks.get(id));
			}
		}
		return result;
	}

	/**
	 * @return the tasks related to each task id, each task once, in order
	 */
	public static ArrayList getMergedRelatedTasks(ArrayList taskIds) {
		ArrayList<YRCRelatedTask> result = new ArrayList<YRCRelatedTask>();
		for (Object id : taskIds) {
			for (Object task : getRelatedTasks((String) id)) {
				if (!result.contains(task)) {
					result.add((YRCRelatedTask) task);
				}
			}
		}
		return result;
	}

	/**
	 * @return the tasks whose permission action the user may run, or that need none
	 */
	public static ArrayList filterBasedOnPermissionAndAction(ArrayList relatedTasks) {
		if (relatedTasks == null) {
			return null;
		}
		ArrayList<YRCRelatedTask> result = new ArrayList<YRCRelatedTask>();
		for (Object obj : relatedTasks) {
			YRCRelatedTask task = (YRCRelatedTask) obj;
			if (YRCPlatformUI.isVoid(task.getPermissionId()) || YRCPlatformUI.hasPermissionForAction(task.getPermissionId())) {
				result.add(task);
			}
		}
		return result;
	}

	/**
	 * Shows the tasks in the related tasks view; null empties it.
	 */
	public static void redrawTasksPanel(ArrayList relatedTasks) {
		YRCRelatedTasksView.showTasks(relatedTasks);
	}

	/**
	 * Runs the task in the current editor, on the same data, with an input of the same kind (editors
	 * cast it to YRCXmlEditorInput).
	 */
	public static void executeTask(YRCRelatedTask task) {
		if (YRCDesktopUI.getCurrentPart() instanceof YRCEditorPart) {
			YRCEditorPart editor = (YRCEditorPart) YRCDesktopUI.getCurrentPart();
			YRCEditorInput input = (YRCEditorInput) editor.getEditorInput();
			YRCPlatformUI.openEditor(editor.getEditorSite().getId(), input instanceof YRCXmlEditorInput
					? new YRCXmlEditorInput(((YRCXmlEditorInput) input).getXml(), task.getId()) : new YRCEditorInput(input.getData(), task.getId()));
		}
	}

	/**
	 * @return the contributor for the editor, or null
	 */
	public static IYRCRelatedTasksExtensionContributor getExtensionTasksContributor(String editorId) {
		for (IConfigurationElement element : elements()) {
			if ("extensionContributor".equals(element.getName()) && editorId.equals(element.getAttribute("editorId"))) {
				try {
					return (IYRCRelatedTasksExtensionContributor) element.createExecutableExtension("class");
				} catch (Exception e) {
					YRCPlatformUI.trace(e);
				}
			}
		}
		return null;
	}
}
