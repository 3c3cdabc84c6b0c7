package com.pelmevel.yfc.rcp;

import com.pelmevel.yfc.rcp.internal.YRCInternalUtils;
import com.pelmevel.yfc.rcp.internal.YRCRelatedTasksManager;

import java.util.ArrayList;

import org.eclipse.core.runtime.CoreException;
import org.eclipse.core.runtime.IConfigurationElement;
import org.eclipse.core.runtime.IExtensionRegistry;
import org.eclipse.core.runtime.IProgressMonitor;
import org.eclipse.core.runtime.Platform;
import org.eclipse.jface.util.SafeRunnable;
import org.eclipse.jface.viewers.ISelection;
import org.eclipse.jface.viewers.ISelectionChangedListener;
import org.eclipse.jface.viewers.ISelectionProvider;
import org.eclipse.jface.viewers.SelectionChangedEvent;
import org.eclipse.jface.viewers.StructuredSelection;
import org.eclipse.swt.custom.StackLayout;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.ui.IEditorInput;
import org.eclipse.ui.IEditorPart;
import org.eclipse.ui.IEditorSite;
import org.eclipse.ui.ISaveablePart2;
import org.eclipse.ui.PartInitException;
import org.eclipse.ui.part.EditorPart;

public abstract class YRCEditorPart extends EditorPart  implements IYRCPanelHolder, ISaveablePart2 {

	private StackLayout layout = null;
	
	private Composite parent = null;
	
	private String currentTask = null;
	
	YRCEditorPart _instance = null;

	private YRCEditorInput editorInput = null; 
		
	private Composite pnlRoot;
	
	protected ISelectionProvider selectionProvider; 
	
	ArrayList selectionListeners = new ArrayList();

	// this is the Contributor extension writer provided using extensibility.  
	private IYRCRelatedTasksExtensionContributor extensionTasksContributor = null;
	
	private YRCRelatedTask currentRelatedTask = null;

	private boolean taskChanged;

	/**
	 * This flag is set to true, when the editor is being closed.
	 * this is useful when we are trying to do something like displaying a prompt only when the editor
	 * is being closed. Pl use it only for that purpose.
	 *  
	 * Note- don't confuse with isDisposed as both have different meanings. 
	 */
	private boolean editorBeingClosed;
	

	private final static String EXTENSION_CUSTOM_EDITOR_TITLE_CONTRIBUTOR_ID = "com.pelmevel.yfc.rcp.YRCCustomEditorTitle";
	
	private String customTitle = null;
	
	/**
	 * Overridable method to save the file. Will be called when the
	 *  "Save" command is invoked. The default implementation does nothing.
	 */
	public void doSave(IProgressMonitor monitor) {
	}

	/*
	 * Overridable method to perform the SAVE AS request. Will be called
	 * when "SaveAs ..." is selected. The default implementation does nothing.
	 */
	public void doSaveAs() {
	}

	/**
	 * Final. Rejects any input that is not a YRCEditorInput, so editorInput and currentTask are
	 * set whenever init succeeds.
	 */
	public final void init(IEditorSite site, IEditorInput input) throws PartInitException {
		
		YRCPlatformUI.trace("Editor init called.");
		setSite(site);
		this.setInput(input);
		
		if(input instanceof YRCEditorInput)	{
			editorInput = (YRCEditorInput)input;
			currentTask = editorInput.getTaskName();
			
			currentRelatedTask = YRCRelatedTasksManager.getTaskForId(currentTask);
		}
		else	{
			throw new PartInitException(YRCPlatformUI.getString("DesktopEditorInputIncorrect"));
		}
		selectionProvider = new ISelectionProvider(){
			public void addSelectionChangedListener(ISelectionChangedListener listener) {
				selectionListeners.add(listener);
			}

			public ISelection getSelection() {
				return new StructuredSelection(_instance);
			}

			public void removeSelectionChangedListener(ISelectionChangedListener listener) {
				selectionListeners.remove(listener);
			}

			public void setSelection(ISelection selection) {
			}
		};
		// Set before the provider is registered with the site, because getSelection wraps
		// _instance.
		_instance = this;
		getSite().setSelectionProvider(selectionProvider);
		
		// search if a Related Task Viewer (implements IYRCRelatedTasksExtensionContributor) has been added
		// for this Editor Contributor ID.
		extensionTasksContributor = getExtensionTasksContributor();
		
		postInit();
		YRCPlatformUI.trace("Editor init completed.");
		
		// Runs after postInit but before any part control exists; createPartControl applies the
		// title, so it must be loaded first.
		loadCustomEditorTitleExtensions(input);
	}

	/**
	 * Check if any YRCCustomEditorTitle has been registered through Extensions
	 * for this editor. If so, extract the custom title provided through this
	 * extension.
	 */
	@SuppressWarnings("unchecked")
	private void loadCustomEditorTitleExtensions(IEditorInput input) {
		// get the ID of the editor which has asked for a custom title
		String editorId = this.getEditorSite().getId();
		
		IYRCCustomEditorTitle customEditorTitle = null;
		String customTitle = null;
		
		IExtensionRegistry er = Platform.getExtensionRegistry();
		IConfigurationElement elements[] = er
		.getConfigurationElementsFor(EXTENSION_CUSTOM_EDITOR_TITLE_CONTRIBUTOR_ID);
		
		if (elements != null) {
			for (int i = 0; i < elements.length; ++i) {
				// Editor ids match case-insensitively. If several elements match, the last
				// non-null title wins; an element that fails to load is traced and skipped.
				if (editorId.equalsIgnoreCase(elements[i].getAttribute("id"))) {
					try {
						customEditorTitle = (IYRCCustomEditorTitle) elements[i].
								createExecutableExtension("ClassToLoad");
						YRCPlatformUI.trace("Created custom editor title contributor: "
								+ customEditorTitle.getClass().getName());
						customTitle = customEditorTitle.getCustomEditorTitle(input);
					} catch (org.eclipse.core.runtime.CoreException ex) {
						// this exception is generated when the extension class is
						// not found.
						YRCPlatformUI.trace("Exception while instantiating the ClassToLoad: "
								+ ex);
					} catch (Exception ex) {
						YRCPlatformUI.trace(ex);
					}
				}
			}
		}
		
		// A null result leaves any earlier custom title in place.
		if(customTitle != null) {
			this.customTitle = customTitle;
		}
	}

	/**
	 * returns the ExtensionTask contributor for this Editor Contributor
	 * on the basis of the ID. if not found, null is returned.
	 */
	private IYRCRelatedTasksExtensionContributor getExtensionTasksContributor() {
		// get the ID of the editor which has asked for this task 
		String editorId = this.getEditorSite().getId();
		
		return YRCRelatedTasksManager.getExtensionTasksContributor(editorId);
	}
	
	/**
	 * This method is called by the framework and will always be called after
	 * <code> init </code> This method will be called after the application has fully
	 * initialized the Editor and can be used in putting all the common one time 
	 * initialization stuff for this part.   
	 */
	public void postInit()	{
	}
	
	/*
	 * The dirty state is taken from the behavior of the root panel. The editor is
	 * never dirty while the workbench window is being forced closed.
	 * 
	 * @see org.eclipse.ui.ISaveablePart#isDirty()
	 */
	public boolean isDirty() {
		// Reports clean during a forced window close, so that close carries no unsaved state.
		if(YRCPlatformUI.isWorkbenchWindowBeingForcedClosed())	{
			return false;
		}
		if(pnlRoot != null && !pnlRoot.isDisposed())	{
			// Assumes a live root panel stores a YRCBaseBehavior under "YRCBehavior".
			YRCBaseBehavior behavior = (YRCBaseBehavior)pnlRoot.getData("YRCBehavior");
			return behavior.isDirty();
		}
		return false;
	}

	/*
	 * To be overridden. DEFAULT is TRUE
	 * 
	 * @see org.eclipse.ui.ISaveablePart#isSaveAsAllowed()
	 */
	public boolean isSaveAsAllowed() {
		return true;
	}
	
	
	/**
	 * Creates the PartControl based on the Task provided.
	 * <br><br>This is not supposed to be overridden.    
	 */
	public final void createPartControl(Composite parent) {
		YRCPlatformUI.trace("Editor createPartControl started.");
		// The layout and parent are captured only on the first call. Later calls from setTaskName
		// pass the stored parent back in, so every task panel is stacked in the same composite.
		if(layout == null)	{
			this.parent = parent;
			layout = new StackLayout();
			parent.setLayout(layout);
		}
		
		pnlRoot = getPanelForTask(parent);
		
		if(customTitle != null) {
			this.setPartName(customTitle);
		}
		
		layout.topControl = pnlRoot;
   	    
	    // for the next call, we need to refresh the whole page
	    parent.layout(true);
		
	    // "OldWizard" holds the panel shown by the previous call. It is disposed only after the
	    // new panel has become the top control, so the parent never shows a disposed panel.
	    Composite oldPanel = (Composite)parent.getData("OldWizard");
	    
	    // get rid of the old wizard if it was not getting disposed
	    if(!YRCPlatformUI.isVoid(oldPanel))	{
	    	if(YRCPlatformUI.isDebugMode())	{
	    		YRCInternalUtils.validateNamespaces(oldPanel);	
	    	}
	    	
    	    oldPanel.dispose();
	    }

	    // A task that yields no panel stops here: no current page, scope, selection or dirty event
	    // is published for it.
	    if(YRCPlatformUI.isVoid(pnlRoot))	{
	    	return;
	    }
	    // Remembered here so that the next redraw (a task change) disposes this panel.
	    parent.setData("OldWizard", pnlRoot);

	    // update the UI variables with the latest values   
	    YRCDesktopUI.setCurrentPage(pnlRoot);
		YRCDesktopUI.setCurrentPart(this);
	    
	    // initialize the scope of this page if it is extending a YRCPanel
	    if (pnlRoot != null && pnlRoot instanceof IYRCComposite)	{
	    	YRCDesktopUI.setPageScope((IYRCComposite)pnlRoot);
	    	pnlRoot.setData("YRCPanelHolder", this);
	    }

	    // Listeners and the dirty state are refreshed for the new panel.
	    fireSelectionChanged(_instance);
	    firePropertyChange(IEditorPart.PROP_DIRTY);
		YRCPlatformUI.trace("Editor createPartControl completed.");
	}
	
	/**
	 * returns the new panel for the task. In case this task is an extension Task,
	 * then based on the current task, a panel from the relevant contributor is returned. 
	 */
	private Composite getPanelForTask(Composite parent)	{
		// find out from the manager if the task is an extension task
		
		YRCRelatedTask task = YRCRelatedTasksManager.getTaskForId(currentTask);
		if(task == null)
		{
			YRCPlatformUI.trace("Task: " + currentTask + " not defined through extension points.");
			return createPartControl(parent, currentTask);
		}
		else // this task is defined through extension points
		{
			if (task.isExtension()) {
				if (extensionTasksContributor == null) {
					Exception ex = new Exception(
							"A related task which has been added through extensibility has been invoked. "
									+ "But a extension task contributor for the "
									+ "editor has not been provided through extension points.");

					YRCPlatformUI.trace(ex);
					return null;
				}
				
				return extensionTasksContributor
						.createPartControl(parent, editorInput, task);
			}
			else {
				return createPartControl(parent, currentTask);
			}
		}
	}

	/**
	 * A null property becomes the editor itself. Each listener runs inside SafeRunnable, so an
	 * exception in one listener does not stop the rest.
	 */
	private void fireSelectionChanged(Object changedProperty) {
		if(changedProperty == null)
			changedProperty = _instance;
		
		final SelectionChangedEvent event = new SelectionChangedEvent(selectionProvider, new StructuredSelection(changedProperty));
		for(int i = 0; i < selectionListeners.size(); i++) {
			final ISelectionChangedListener l = (ISelectionChangedListener) selectionListeners.get(i);
			SafeRunnable.run(new SafeRunnable() {
				public void run() {
					l.selectionChanged(event);
				}
			});
		}
	}

	/**
	 * This method will be called by the Editor Manager when a request for the 
	 * same editor is being made but with a different task. We need to redraw the UI based on the new Task given.    
	 */
	void setTaskName(String taskName)	{
		if(taskName == null && currentTask == null)
			return;

		if(taskName != null)	{
			if(taskName.equals(currentTask))
				return;
		}
		if(currentTask != null)	{
			if(currentTask.equals(taskName))
				return;
		}

		currentTask = taskName;
		currentRelatedTask = YRCRelatedTasksManager.getTaskForId(taskName);
		
		taskChanged = true;
		
		if(taskChanged)	{
			createPartControl(parent);
			taskChanged = false;
		}
	}

	/**
	 *  This function needs to return the Control object having the 
	 *  initialized UI elements.
	 *  
	 * @param parent Alwys a SWT Composite as the container is a composite
	 *
	 * @return returns the root SWT Composite.
	 */
	public abstract Composite createPartControl(Composite parent, String taskName);
	
	/**
	 * Called on every activation, so the current page and part always follow the focused editor.
	 * Known non-extension tasks handle focus in postSetFocus; extension and unknown tasks focus
	 * the root panel.
	 */
	public final void setFocus() {
		// update the UI variables with the latest values   
	    YRCDesktopUI.setCurrentPage(pnlRoot);
	    YRCDesktopUI.setCurrentPart(this);
		
	    // if the task is created by the user , then we let him handle the focus
	    // as we have no idea about the type of UI he will be creating.   
	    if(currentRelatedTask != null && !currentRelatedTask.isExtension())	{
			postSetFocus();
	    }
	    else	{
		    // default implementation for the focus.
		    if(pnlRoot != null && !pnlRoot.isDisposed())	{
		    	pnlRoot.setFocus();
		    }
	    }
	}
	
	/**
	 * This call should be called when the focus has been set on this editor.
	 * 
	 * <p> Note- This needs to be overrideen IF AND ONLY IF the editor is implemented
	 * by the user by creating his own tasks. This is not required in case the editor
	 * is implemented through Eclipse Tasks. It automatically handles the focus. 
	 */
	public void postSetFocus() {
	}
	
	public final void pageChanged()	{
		pageChanged("PROP_ALL");
	}
	
	/**
	 * Fires when an open YRCDialog page is alive; otherwise it fires only while this editor is the
	 * current desktop part.
	 */
	public final void pageChanged(Object changedProperty)	{
		if(YRCDialog.getCurrentPage() != null && !YRCDialog.getCurrentPage().isDisposed())	{
			this.fireSelectionChanged(changedProperty);
		}
		else	{
			/*
			 * If this is the current Desktop Part, then pass the Event to all the listeners  
			 */
			if(this == YRCDesktopUI.getCurrentPart())	{
				fireSelectionChanged(changedProperty);
			}
		}
	}

	/**
	 * YRCPart implements this. This function is called when a child control within the panel
	 * requests for direct updation through a variable 
	 * @param isDirty
	 */
	public void panelModified(boolean isDirty) {
	}

	/*
	 *  We are exposing certain specific interfaces like that of the
	 *  behaviors of the current panel.
	 *  
	 * @param adapter The Interface 
	 * 
	 * @return the respective Interface 
	 * 
	 * @see org.eclipse.ui.IWorkbenchPart#getAdapter(java.lang.Class)
	 */
	public Object getAdapter(Class adapter) 
	{
		// Direct subclasses of YRCEditorPart always get null. Any class other than the two
		// behavior types gets the result of getSuitableAdapter when it is of that class, else null.
		if(adapter != null)
		{
			if(adapter.getSuperclass() == YRCEditorPart.class)
			{
				// There is no YRCBehavior attached at this level  
				return null;
			}
		}
		if(adapter == YRCBehavior.class)
			return getBehavior();
		else if (adapter == YRCExtentionBehavior.class) {
			YRCBaseBehavior behavior = (YRCBaseBehavior) getBehavior();
			if (behavior != null) {
				return behavior.getExtensionBehavior();
			} else {
				return null;
			}
		} else {
			Object obj = getSuitableAdapter();
			return adapter != null && adapter.isInstance(obj) ? obj : null; 
		}
	}
	
	/**
	 * For a wizard, the extension behavior is chosen while its current page is an extension
	 * entity.
	 */
	private Object getSuitableAdapter() {
		if (pnlRoot instanceof YRCWizard) {
			YRCWizard activeWiazrd = ((YRCWizard)pnlRoot);
			if (activeWiazrd.isCurrentPageAnExtensionEntity()) {
				return activeWiazrd.getExtensionBehavior();
			} else {
				return activeWiazrd.getBehavior();
			}
		}else if (pnlRoot instanceof IYRCComposite) {
			return pnlRoot.getData("YRCBehavior");
		}
		return null;
	}
	
	private Object getBehavior() {
		if (pnlRoot instanceof YRCWizard) {
			return ((YRCWizard)pnlRoot).getBehavior();
		}
		else	if (pnlRoot instanceof IYRCComposite) {
			return pnlRoot.getData("YRCBehavior");
		}
		
		return null;
	}

	/**
	 * Requires a root panel that carries a YRCBaseBehavior.
	 */
	public final boolean isEditorBusy() {
		YRCBaseBehavior behavior = (YRCBaseBehavior)pnlRoot.getData("YRCBehavior");
		return behavior.isAPICallInProgress();
	}
	

	public final boolean isEditorVisible() {
		return this.getEditorSite().getPage().isPartVisible(this);
	}

	public final void dispose() {
		// The subclass hook runs before the error message is cleared and the part is disposed.
		preDispose();
		// clear the error message shown for this editor
		YRCPlatformUI.clearErrorMessage();
		
		super.dispose();
	}

	public void preDispose() {
	}
	
	/**
	 * A void list is returned as is, not copied. With a contributor, its acceptTask veto comes
	 * first; surviving extension or unfiltered tasks are kept, and the rest go through acceptTask.
	 * Without one, only non-extension tasks that need filtering are checked. Order is preserved.
	 */
	ArrayList applyFilter(ArrayList relatedTasks) 	{
		
		ArrayList filteredList = new ArrayList();
		YRCRelatedTask task = null;

		if(YRCPlatformUI.isVoid(relatedTasks))	{
			return relatedTasks;
		}
		
		for(int i = 0; i < relatedTasks.size(); i++)	{
			task = (YRCRelatedTask) relatedTasks.get(i);
			
			if(extensionTasksContributor != null)	{
				// get the decision of the writer
				if(!extensionTasksContributor.acceptTask(editorInput, task))	{
					continue;
				}

				if(task.isExtension())	{
					filteredList.add(task);
					continue;
				}
				else if (!task.isFilterRequired())
				{
					filteredList.add(task);
					continue;
				} else if(task.isFilterRequired())	{
					
					// see the regular YRC Filter. 
					if(acceptTask(task))	{					
						filteredList.add(task);
					}
				}
			}
			else if (!task.isExtension() && task.isFilterRequired()) {
				// see the regular YRC Filter. 
				if (acceptTask(task)) {
					filteredList.add(task);
				}
				continue;
			}
			else // no filtering needed for this task
			{
				filteredList.add(task);
			}
		}
		return filteredList;
	}

	protected boolean acceptTask(YRCRelatedTask task) {
		return true;
	}

	/**
	 * No current task allows the new task. Only an extension task with a contributor asks the
	 * contributor; all other cases use the overridable hook.
	 */
	protected final boolean canExecuteNewTask()	{
		// if no task is here i.e if this editors has not been changed then
		// no need to check
		if(currentRelatedTask == null)	{
			return true;
		}

		// if the task is an extension task, then fire the task to the writer's call  
		if(currentRelatedTask.isExtension() && extensionTasksContributor != null)	{
			// Very important ..- Framework will always provide the YRCEditorInput. pl use it.
			return extensionTasksContributor.canExecuteNewTask(editorInput, currentRelatedTask);
		}
		else	{
			return canExecuteNewTask(currentRelatedTask);
		}
	}
	

	/**
	 * This function will be called by the YRC Framework when the user has given the a new task
	 * request.
	 *  
	 * @param currentRelatedTask Currently selected related link task
	 * 
	 * @return true if the new task request should be executed. False if the new 
	 * task request should be denied. Default is TRUE
	 */
	protected boolean canExecuteNewTask(YRCRelatedTask currentRelatedTask)	{
		return true;
	}

	/**
	 * This function will return the current task for this part editor. this function will return
	 * the latest linked task. Usefule in case this editor has been linked to various tasks. 
	 * 
	 * @return the current task
	 */
	public String getCurrentTask() {
		return currentTask;
	}

	/**
	 * Finally this method will be called by the Eclipse Framework when it needs to 
	 * save the editor before closing. Eclipse Framework will call this in most of the 
	 * cases.
	 * 
	 * @return int the value corresponding to the selection made by user. 
	 */
	public final int promptToSaveOnClose()	{
		
		
		// Requires pnlRoot to have been created.
		if(!pnlRoot.isDisposed())	{
			YRCInternalUtils.validateNamespaces(pnlRoot);
		}
		
		// True only while handleClose runs, which is what isEditorBeingClosed reports.
		editorBeingClosed = true;
		int handleClose = handleClose();
		if (handleClose == ISaveablePart2.CANCEL) {
			YRCPlatformUI.trace("Close of " + this.getTitle()
					+ " is cancelled by user");
		}

		editorBeingClosed = false;
		return handleClose;
	}
	
	public int handleClose()	{
		return ISaveablePart2.DEFAULT;
	}

	void updateEditorProperties()	{
		firePropertyChange(IEditorPart.PROP_DIRTY);
	}

	/**
	 * Keeps the field in step with setInput, because getEditorInput returns the field.
	 */
	public void setEditorInput(YRCEditorInput editorInput) {
		setInput(editorInput);
		this.editorInput = editorInput;
	}
	
	public IEditorInput getEditorInput()	{
		return editorInput;
	}

	public String getPreferredViewId() 	{
		return null;
	}
	
	public boolean isEditorBeingClosed() 	{
		return editorBeingClosed;
	}
		
}
