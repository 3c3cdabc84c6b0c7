package com.pelmevel.yfc.rcp.internal;

import com.pelmevel.yfc.rcp.YRCPlatformUI;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;

import org.eclipse.jface.layout.GridDataFactory;
import org.eclipse.jface.layout.GridLayoutFactory;
import org.eclipse.swt.SWT;
import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.layout.GridLayout;
import org.eclipse.swt.widgets.Layout;

/**
 * YRCFieldExtension class to read an extension point attribute related to field and all it's
 * properties.
 */

public class YRCFieldExtension {
  /**
   * Holds the settings read from one field entry of a form extension. Nothing here checks the
   * values; the parser that fills it is responsible for them.
   */
  String name;

  String type;

  /**
   * Starts empty rather than null, so a field with no default gives callers "" to work with.
   */
  String defaultValue = "";

  String attachTo;

  String attachType;

  String wizardPageId;

  boolean validationRequired;

  boolean existingField;

  boolean enabled;

  boolean visible;
  
  boolean movable;

  boolean filterRequired;

  boolean sortRequired;

  boolean dbLocalized;

  boolean isAdvanced;

  Layout layout = null;

  GridData layoutData = null;

  HashMap dataAttributesMap = new HashMap();

  private YRCFormExtension form;

  private Object bindingObject;

  private String externalPnlClass;

  private String cstmCtrlID;

  private List styleList;

  
  public static final String WIZ_PAGE_ID = "wizardPageId";

  public static final String ATTR_IS_ADVANCED = "isAdvanced";

  /**
   * @return isAdvanced
   */
  public boolean isAdvanced() {
    return isAdvanced;
  }

  /**
   * @param isAdvanced
   */
  public void setAdvanced(boolean isAdvanced) {
    this.isAdvanced = isAdvanced;
  }

  public boolean isEnabled() {
    return enabled;
  }

  public void setEnabled(boolean enabled) {
    this.enabled = enabled;
  }

  /**
   * Method to get the name of the extension
   *
   * @return name of the field extension.
   */

  public String getName() {
    return name;
  }

  /**
   * Method to set the name of the field extension from extension point
   *
   * @param name
   *            Name of the field extension.
   */

  public void setName(String name) {
    this.name = name;
  }

  /**
   * Method to get the type of the field extension
   *
   * @return type of the extension.
   */

  public String getType() {
    return type;
  }

  /**
   * Method to get the default value given for the field extension
   *
   * @return default value of the extension.
   */

  public String getDefaultValue() {
    return defaultValue;
  }

  /**
   * Method to set the default value for the field extension from extension point
   *
   * @param defaultValue Default value of the field extension.
   */

  public void setDefaultValue(String defaultValue) {
    this.defaultValue = defaultValue;
  }

  /**
   * Method to set the type of the field extension from extension point
   *
   * @param type Type of the field extension.
   */

  public void setType(String type) {
    this.type = type;
  }

  /**
   * Method to get the visibility of the field extension from extension point
   *
   * @return visibility for the extension.
   */

  public boolean isVisible() {
    return visible;
  }

  public boolean isMovable() {
    return movable;
  }

  public void setMovable(boolean movable) {
    this.movable = movable;
  }

  /**
   * Method to set the visibility for the field extension from extension point
   *
   * @param visible
   *            Visibility of the field extension.
   */

  public void setVisible(boolean visible) {
    this.visible = visible;
  }

  /**
   * Method to get the information on where the field extension should be attached.
   *
   * @return ID of the field to which the extension needs to be attached.
   */

  public String getAttachTo() {
    return attachTo;
  }

  /**
   * Method to set the information on where the field extension should be attached from the
   * extension point.
   *
   * @param attachTo
   *            ID of the field on which the extension needs to be attached.
   */

  public void setAttachTo(String attachTo) {
    this.attachTo = attachTo;
  }

  /**
   * Method to get the validation flag for the field extension.
   *
   * @return validation flag for the field extension.
   */

  public boolean isValidationRequired() {
    return validationRequired;
  }

  /**
   * Method to set the validation flag for the field extension from extension point.
   *
   * @param validationRequired
   *            validation flag for the field extension.
   */

  public void setValidationRequired(boolean validationRequired) {
    this.validationRequired = validationRequired;
  }

  /**
   * Method to get the flag for the field extension to be existing in the form.
   *
   * @return flag for the field extension to be existing in the form.
   */

  public boolean isExistingField() {
    return existingField;
  }

  /**
   * Method to set the flag for the field extension to be existing in the form from the extension
   * point.
   *
   * @param existingField
   *            flag for the field extension to be existing in the form.
   */

  public void setExistingField(boolean existingField) {
    this.existingField = existingField;
  }

  /**
   * The given GridData is stored as passed. Callers get copies of it from getLayoutData.
   */
  public void setLayoutData(GridData gridData) {
    layoutData = gridData;
  }

  /**
   * Returns a fresh copy on each call, so every control gets its own GridData and a change to one
   * control's copy never reaches the stored one. Returns null when nothing was set.
   */
  public GridData getLayoutData() {
    if (layoutData != null)
      return GridDataFactory.copyData(layoutData);
    return layoutData;
  }

  /**
   * Only a GridLayout is copied. Any other Layout is returned as the same shared instance on every
   * call.
   */
  public Layout getLayout() {
    if (layout != null && layout instanceof GridLayout)
      return GridLayoutFactory.copyLayout((GridLayout) layout);
    return layout;
  }

  /**
   * Method to get the data attributes map to be set to the widget.
   *
   * @return Map containing attributes to be set to the widget.
   */

  public HashMap getDataAttributesMap() {
    // Returns the stored map itself, so changes made by the caller also change this field's
    // attributes.
    return dataAttributesMap;
  }

  /**
   * Method to set the data attributes map from the extension.
   *
   */

  public void setDataAttributesMap(HashMap setDataMap) {
    this.dataAttributesMap = setDataMap;
  }

  /**
   * Method to set the form extension for the field extension.
   *
   * @param formExtention
   *            form extension for the field extension.
   */

  public void setForm(YRCFormExtension formExtention) {
    this.form = formExtention;
  }

  /**
   * Method to get the form extension this field extension belongs to.
   *
   * @return form extension.
   */

  public YRCFormExtension getForm() {
    return form;
  }

  /**
   * Method to set the layout for the field extension from the extension point.
   *
   * @param layout
   *            for the field extension.
   */

  public void setLayout(Layout layout) {
    this.layout = layout;
  }

  public boolean isFilterRequired() {
    return this.filterRequired;
  }

  public void setFilterRequired(boolean required) {
    this.filterRequired = required;
  }

  public boolean isSortRequired() {
    return this.sortRequired;
  }

  public void setSortRequired(boolean required) {
    this.sortRequired = required;
  }

  public String getAttachType() {
    return attachType;
  }

  /**
   * Method to set how the field extension is attached to the field given by attachTo.
   *
   * @param type
   *            attach type for the field extension.
   */

  public void setAttachType(String type) {
    attachType = type;

  }

  public void setBindingObject(Object bindingObject) {
    this.bindingObject = bindingObject;
  }

  Object getBindingObject() {
    return bindingObject;
  }

  /**
   * Method to check if the field extension value is db localized.
   *
   * @return whether the value of the control needs to be db localized
   */

  public boolean isDbLocalized() {
    // A non-empty "yrc:dblocalized" data attribute overrides the flag set through setDbLocalized.
    // Its value must be a String. Boolean.valueOf treats "true" in any case as true and everything
    // else as false, so "yes" gives false.
    HashMap dataAttributes = getDataAttributesMap();
    if (dataAttributes != null && !YRCPlatformUI.isVoid(dataAttributes.get("yrc:dblocalized"))) {
      return Boolean.valueOf((String) dataAttributes.get("yrc:dblocalized"));
    } else {
      return dbLocalized;
    }
  }

  /**
   * @param isDbLocalized
   *            Indicates whether this element is db localized.
   */

  public void setDbLocalized(boolean isDbLocalized) {
    dbLocalized = isDbLocalized;
  }


  /**
   * Returns the page id in which this field should be added
   *
   * @return wizard page id in which this field should be added
   */
  public String getWizardPageId() {
    return wizardPageId;
  }

  /**
   * Sets the page id in which this field should be added
   *
   * @param wizardPageId
   *            page id in which this field should be added
   */
  public void setWizardPageId(String wizardPageId) {
    this.wizardPageId = wizardPageId;
  }

  @Override
  public String toString() {
    // Example: "qty attached after : txtItem" for name "qty", attachType "after" and attachTo
    // "txtItem".
    return name + " attached " + attachType + " : " + attachTo;
  }

  public void setExternalPnlClass(String pnlClass) {
    externalPnlClass = pnlClass;
  }

  public String getExternalPnlClass() {
    return externalPnlClass;
  }

  public void setCstmCtrlId(String cstmCtrlID) {
    this.cstmCtrlID = cstmCtrlID;
  }

  public String getCstmCtrlID() {
    return cstmCtrlID;
  }

  public List getStyleList() {
    return styleList;
  }

  /**
   * Returns -1 when no styles were given, so callers can tell "no style" apart from 0. Names not
   * listed below are skipped, so a list holding only unknown names gives 0. Example: ["BORDER",
   * "MULTI"] gives SWT.BORDER | SWT.MULTI.
   */
  public int getStyleInt() {
    if (styleList == null || styleList.size() == 0)
      return -1;
    int style = 0;
    Iterator iterator = styleList.iterator();
    while (iterator.hasNext()) {
      Object stylrObj = iterator.next();
      if (YRCPlatformUI.equals(stylrObj, "BORDER")) {
        style |= SWT.BORDER;
      } else if (YRCPlatformUI.equals(stylrObj, "CENTER")) {
        style |= SWT.CENTER;
      } else if (YRCPlatformUI.equals(stylrObj, "LEFT")) {
        style |= SWT.LEFT;
      } else if (YRCPlatformUI.equals(stylrObj, "WRAP")) {
        style |= SWT.WRAP;
      } else if (YRCPlatformUI.equals(stylrObj, "READ_ONLY")) {
        style |= SWT.READ_ONLY;
      } else if (YRCPlatformUI.equals(stylrObj, "RIGHT")) {
        style |= SWT.RIGHT;
      } else if (YRCPlatformUI.equals(stylrObj, "MULTI")) {
        style |= SWT.MULTI;
      }
    }
    return style;
  }

  /**
   * setType must be called first, because the StyledText default depends on type. For a StyledText
   * in a styled-text panel, a null or empty list becomes ["BORDER"]. An empty list passed in is
   * filled in place, and the list is stored by reference.
   */
  public void setStyleList(List styles, boolean styledTextPnl) {
    if (styledTextPnl && YRCPlatformUI.equals(type, "StyledText")) {
      if (styles == null) {
        styles = new ArrayList();
      }
      if (styles.size() == 0) {
        styles.add("BORDER");
      }
    }
    styleList = styles;
  }

}
