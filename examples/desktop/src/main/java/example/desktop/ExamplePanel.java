/*
 * Lays out a label and a bordered text field in two columns and attaches a behavior whose dirty
 * flag is turned on by any edit. The form and help ids are returned exactly as passed in, so the
 * help id may be null.
 */
package example.desktop;

import com.pelmevel.yfc.rcp.IYRCComposite;
import com.pelmevel.yfc.rcp.YRCBehavior;

import org.eclipse.swt.SWT;
import org.eclipse.swt.events.ModifyEvent;
import org.eclipse.swt.events.ModifyListener;
import org.eclipse.swt.layout.GridLayout;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Label;
import org.eclipse.swt.widgets.Text;

/**
 * A panel of one task: a label and a field; typing in the field makes the panel dirty.
 */
public class ExamplePanel extends Composite implements IYRCComposite {

	private String formId;

	private String helpId;

	public ExamplePanel(Composite parent, String formId, String helpId, String text) {
		super(parent, SWT.NONE);
		this.formId = formId;
		this.helpId = helpId;
		setLayout(new GridLayout(2, false));
		new Label(this, SWT.NONE).setText(text);
		final YRCBehavior behavior = new YRCBehavior(this);
		// Any change of the text, including one made through setText, marks the panel dirty.
		new Text(this, SWT.BORDER).addModifyListener(new ModifyListener() {
			public void modifyText(ModifyEvent e) {
				behavior.setDirty(true);
			}
		});
	}

	public String getFormId() {
		return formId;
	}

	public String getHelpId() {
		return helpId;
	}
}
