/*
 * Bare View subclass that only provides the three standard constructors, so it can be created from
 * code or XML.
 */
package nl.almelin.eetmeter.views;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;

public class SwitchView extends View {

	public SwitchView(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
	}

	public SwitchView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public SwitchView(Context context) {
		super(context);
	}
}
