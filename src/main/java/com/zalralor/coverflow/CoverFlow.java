package com.zalralor.coverflow;

import android.content.Context;
import android.graphics.Camera;
import android.graphics.Matrix;
import android.util.AttributeSet;
import android.view.View;
import android.view.animation.Transformation;
import android.widget.Gallery;

/**
 * A gallery showing its covers in perspective: the centred cover faces the viewer, and the others
 * turn away and recede the farther they are from the centre.
 */
public class CoverFlow extends Gallery {

	private static final int MAX_ROTATION = 60;
	private static final int MAX_ZOOM = -120;

	private final Camera camera = new Camera();

	public CoverFlow( Context context ) {
		super( context );
		init();
	}

	public CoverFlow( Context context, AttributeSet attrs ) {
		super( context, attrs );
		init();
	}

	public CoverFlow( Context context, AttributeSet attrs, int defStyle ) {
		super( context, attrs, defStyle );
		init();
	}

	private void init() {
		// Without this Gallery never calls getChildStaticTransformation.
		setStaticTransformationsEnabled( true );
	}

	@Override
	protected boolean getChildStaticTransformation( View child, Transformation t ) {
		t.clear();
		t.setTransformationType( Transformation.TYPE_MATRIX );
		int centre = getWidth() / 2;
		int childCentre = child.getLeft() + child.getWidth() / 2;
		// The offset is the child's distance from the middle in child widths, clamped to -1..1; a
		// child 200 wide centred 100 px left of the middle gets 0.5, so it turns 30 degrees and is
		// pushed back 60. A zero-width child, not yet laid out, gets 0.
		float offset = child.getWidth() == 0 ? 0 : Math.max( -1f, Math.min( 1f, (float) ( centre - childCentre ) / child.getWidth() ) );
		transform( child, t, offset );
		return true;
	}//method: get child static transformation

	private void transform( View child, Transformation t, float offset ) {
		Matrix matrix = t.getMatrix();
		int halfWidth = child.getWidth() / 2;
		int halfHeight = child.getHeight() / 2;
		camera.save();
		// MAX_ZOOM is negative, so this positive z pushes the cover away from the viewer.
		camera.translate( 0f, 0f, Math.abs( offset ) * -MAX_ZOOM );
		camera.rotateY( offset * MAX_ROTATION );
		camera.getMatrix( matrix );
		// Moves the child's centre to the origin before the camera matrix and back after it, so
		// the cover turns about its centre and not its top-left corner.
		matrix.preTranslate( -halfWidth, -halfHeight );
		matrix.postTranslate( halfWidth, halfHeight );
		camera.restore();
	}//method: transform

}//class: CoverFlow
