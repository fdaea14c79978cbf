/*
 * A horizontal row of dot indicators, one per page, with one dot highlighted. setPageCount
 * rebuilds all dots from the current colors and size. It makes two shared oval drawables, wraps
 * each dot ImageView in a padded FrameLayout and restores the highlight. setCurrentPage moves the
 * highlight by swapping drawables. Color setters only take effect at the next setPageCount,
 * because the drawables are built there.
 */
package com.zalralor.views;

import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.ShapeDrawable;
import android.graphics.drawable.shapes.OvalShape;
import android.graphics.drawable.shapes.Shape;
import android.util.AttributeSet;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;

import com.zalralor.helpers.Utils;

import java.util.ArrayList;
import java.util.List;

public class PageControl extends LinearLayout {

	public static final String TAG = PageControl.class.getName();

	/**
	 * One ImageView per page, indexed by page number; the views actually added are their
	 * FrameLayout wrappers.
	 */
	private List<ImageView> indicators = new ArrayList<>();
	
	private Drawable activeDrawable;
	private Drawable inactiveDrawable;
	
	private int activeColor;
	private int inActiveColor;
	private int pageCount = 0;
	private int currentPage = 0;
	/**
	 * Dot diameter: 7 passed through Utils.pix, used for the drawable bounds, oval shape and view
	 * size.
	 */
	private int indicatorSize = Utils.pix(7);
	
	private Context mContext;
	
	public PageControl(Context context) {
		super(context);
		mContext = context;
		initDeafaultParameters();
	}
	
	public PageControl(Context context, AttributeSet attrs) {
		super(context, attrs);
		mContext = context;
		initDeafaultParameters();
	}
	
	private void initDeafaultParameters(){
		activeColor = Color.WHITE;
		inActiveColor = Color.DKGRAY;
	}
	
	private void initIndicators(){
		// Clearing both the list and the child views keeps repeated setPageCount calls from
		// stacking old dots.
		indicators.clear();
		removeAllViews();
		
		// Every dot shares one of these two drawable instances instead of having its own.
		activeDrawable = new ShapeDrawable();
		inactiveDrawable = new ShapeDrawable();
		
		activeDrawable.setBounds(0,0,indicatorSize,indicatorSize);
		inactiveDrawable.setBounds(0,0,indicatorSize,indicatorSize);
		
		Shape activeShape = new OvalShape();
		activeShape.resize(indicatorSize, indicatorSize);
		Shape inactiveShape = new OvalShape();
		inactiveShape.resize(indicatorSize, indicatorSize);
		
		((ShapeDrawable) activeDrawable).getPaint().setColor(activeColor);
		((ShapeDrawable) inactiveDrawable).getPaint().setColor(inActiveColor);
		
		// Of 255, the active dot is drawn at alpha 175 and inactive dots at 150.
		activeDrawable.setAlpha(175);
		inactiveDrawable.setAlpha(150);
		
		((ShapeDrawable) activeDrawable).setShape(activeShape);
		((ShapeDrawable) inactiveDrawable).setShape(inactiveShape);
	}
	
	public void setActiveColor(int activeColor){
		this.activeColor = activeColor;
	}
	
	public void setInActiveColor(int inActiveColor){
		this.inActiveColor = inActiveColor;
	}

	public void setPageCount(int pageCount) {
		this.pageCount = pageCount;
		initIndicators();
		for (int i = 0; i < pageCount; i++) {
			indicators.add(new ImageView(mContext));
			indicators.get(i).setLayoutParams(new LinearLayout.LayoutParams(indicatorSize, indicatorSize));
			// All dots start inactive; the call after the loop lights the kept page.
			indicators.get(i).setBackground(inactiveDrawable);
			int verticalPadding = Utils.pix(5);
			int horizontalPadding = Utils.pix(7);
			
			FrameLayout fl = new FrameLayout(mContext);
			// 7 horizontal and 5 vertical padding on each side, so neighbouring dots sit 14 apart,
			// before conversion.
			fl.setPadding(horizontalPadding, verticalPadding,horizontalPadding, verticalPadding);
			fl.addView(indicators.get(i));
			
			addView(fl);
		}
		// Keeps the old page: with currentPage 2, a new count of 5 lights dot 2, but a new count
		// of 2 fails the range check and lights no dot.
		setCurrentPage(currentPage);
	}

	public void setCurrentPage(int pCurrentPage) {
		// A page at or above pageCount is ignored and the highlight stays where it was.
		if (pCurrentPage < pageCount) {
			// This guard skips un-highlighting when currentPage points past the rebuilt dot list.
			if (currentPage < indicators.size()) {
				indicators.get(currentPage).setBackground(inactiveDrawable);
			}
			currentPage = pCurrentPage;
			indicators.get(currentPage).setBackground(activeDrawable);
		}
	}
}
