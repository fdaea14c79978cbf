// Stands in for the support library's AppCompatCheckBox: a CheckBox whose button tint is set through the framework.
package android.support.v7.widget;

import android.content.Context;
import android.content.res.ColorStateList;
import android.util.AttributeSet;
import android.widget.CheckBox;

public class AppCompatCheckBox extends CheckBox {

	public AppCompatCheckBox(Context context) {
		super(context);
	}

	public AppCompatCheckBox(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public void setSupportButtonTintList(ColorStateList tint) {
		setButtonTintList(tint);
	}
}
