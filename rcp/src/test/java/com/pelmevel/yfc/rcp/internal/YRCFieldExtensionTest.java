/*
 * Tests YRCFieldExtension's rules: how style names become SWT style bits, with a BORDER default
 * that applies only to StyledText fields, how the yrc:dblocalized data attribute overrides the
 * flag, which layouts come back as copies, and what toString prints.
 */
package com.pelmevel.yfc.rcp.internal;

import static org.junit.jupiter.api.Assertions.*;

import java.util.*;

import org.eclipse.swt.SWT;
import org.eclipse.swt.layout.*;
import org.junit.jupiter.api.Test;

/** The field extension's rules. */
class YRCFieldExtensionTest {
	/**
	 * JUnit Jupiter makes a new instance of the test class for each test method, so each test
	 * starts with a fresh extension.
	 */
	YRCFieldExtension f = new YRCFieldExtension();

	@Test
	void styleBitsAndTheStyledTextDefault() {
		// Until a style list is set, the style bits read -1.
		assertEquals(-1, f.getStyleInt());
		f.setStyleList(new ArrayList<>(List.of("BORDER", "MULTI", "BOLD")), false);
		// Names are mapped to SWT constants and OR-ed together, and names that have no mapping,
		// such as BOLD, add nothing.
		assertEquals(SWT.BORDER | SWT.MULTI, f.getStyleInt());
		f.setStyleList(List.of("BOLD"), false);
		// A list in which no name maps gives 0, not -1.
		assertEquals(0, f.getStyleInt());
		f.setStyleList(null, true); // not a StyledText
		assertEquals(-1, f.getStyleInt());
		f.setType("StyledText");
		// On a StyledText field, a false flag leaves a null list null.
		f.setStyleList(null, false); // not in a styled-text panel
		assertNull(f.getStyleList());
		List<String> empty = new ArrayList<>();
		// With the flag true, the list passed in is kept by identity and gets BORDER added to it.
		f.setStyleList(empty, true);
		assertSame(empty, f.getStyleList());
		assertEquals(List.of("BORDER"), empty);
		f.setStyleList(null, true);
		assertEquals(SWT.BORDER, f.getStyleInt());
	}

	@Test
	void dbLocalizedAttributeOverridesTheFlag() {
		f.setDbLocalized(true);
		// A blank attribute leaves the flag as set, but any other value decides on its own: "yes"
		// gives false even though the flag is true, and "TRUE" gives true, so case is ignored.
		f.getDataAttributesMap().put("yrc:dblocalized", " ");
		assertTrue(f.isDbLocalized());
		f.getDataAttributesMap().put("yrc:dblocalized", "yes");
		assertFalse(f.isDbLocalized());
		f.setDbLocalized(false);
		f.getDataAttributesMap().put("yrc:dblocalized", "TRUE");
		assertTrue(f.isDbLocalized());
	}

	@Test
	void layoutsAreCopiedAndToStringNamesTheAttachment() {
		assertNull(f.getLayoutData());
		GridData data = new GridData(SWT.FILL, SWT.TOP, true, false);
		f.setLayoutData(data);
		// Each call returns a new copy, so changing widthHint on one copy leaves the stored data
		// at SWT.DEFAULT.
		GridData copy = f.getLayoutData();
		assertNotSame(data, copy);
		assertTrue(copy.grabExcessHorizontalSpace && copy.horizontalAlignment == SWT.FILL);
		copy.widthHint = 99;
		assertEquals(SWT.DEFAULT, f.getLayoutData().widthHint);
		f.setLayout(new GridLayout(3, true));
		GridLayout grid = (GridLayout) f.getLayout();
		// GridLayout is copied on each get, while the FillLayout below comes back as the same
		// instance.
		assertNotSame(grid, f.getLayout());
		assertTrue(grid.numColumns == 3 && grid.makeColumnsEqualWidth);
		FillLayout fill = new FillLayout();
		f.setLayout(fill);
		assertSame(fill, f.getLayout());
		f.setName("qty");
		f.setAttachType("after");
		f.setAttachTo("txtItem");
		// The format is the name, then "attached", the attach type, " : " and the attach target.
		assertEquals("qty attached after : txtItem", f.toString());
	}
}
