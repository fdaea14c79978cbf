// Stands in for the support library's CardView: a frame drawn as a rounded card in its background colour.
package android.support.v7.widget;

import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.GradientDrawable;
import android.util.AttributeSet;
import android.widget.FrameLayout;

public class CardView extends FrameLayout {

	private final GradientDrawable mBackground = new GradientDrawable();

	public CardView(Context context) {
		this(context, null);
	}

	public CardView(Context context, AttributeSet attrs) {
		// Ignores card XML attributes and draws no shadow, unlike CardView.
		super(context, attrs);
		mBackground.setCornerRadius(2 * getResources().getDisplayMetrics().density);
		mBackground.setColor(Color.WHITE);
		setBackground(mBackground);
	}

	public void setCardBackgroundColor(int color) {
		mBackground.setColor(color);
	}
}
