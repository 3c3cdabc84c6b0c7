package com.pelmevel.yfc.rcp;

/**
 * A task contributed through the com.pelmevel.yfc.rcp.YRCRelatedTasks extension point.
 */
public class YRCRelatedTask {

	private String id;

	private String name;

	private String permissionId;

	private boolean extension;

	private boolean filterRequired;

	public YRCRelatedTask(String id, String name, String permissionId, boolean extension, boolean filterRequired) {
		this.id = id;
		this.name = name;
		this.permissionId = permissionId;
		this.extension = extension;
		this.filterRequired = filterRequired;
	}

	public String getId() {
		return id;
	}

	public String getName() {
		return name;
	}

	/**
	 * @return the action the user needs permission for, or null
	 */
	public String getPermissionId() {
		return permissionId;
	}

	public boolean isExtension() {
		return extension;
	}

	public boolean isFilterRequired() {
		return filterRequired;
	}
}
