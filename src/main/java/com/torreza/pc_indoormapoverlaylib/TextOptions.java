/*
 * Holds label styling: font size, text color, typeface, background color, padding, a priority
 * value and a zoom range. All fields are public and mutable after construction. The constructor
 * copies its arguments one to one, in a different order from the field declarations.
 */
package com.torreza.pc_indoormapoverlaylib;

import android.graphics.Typeface;

/**
 * User-defined text style.
 */
public class TextOptions
{
	public float m_fontSize, m_minZoomLevel, m_maxZoomLevel;
	public int m_textColor, m_priority, m_backgroundColor, m_paddingHorizontal, m_paddingVertical;
	public Typeface m_typeface;
	public TextOptions(float fontSize, int textColor, int priority, float minZoomLevel, float maxZoomLevel, int backgroundColor, int paddingHorizontal, int paddingVertical, Typeface typeface)
	{
		m_fontSize = fontSize;
		m_textColor = textColor;
		m_priority = priority;
		m_minZoomLevel = minZoomLevel;
		m_maxZoomLevel = maxZoomLevel;
		m_backgroundColor = backgroundColor;
		m_paddingHorizontal = paddingHorizontal;
		m_paddingVertical = paddingVertical;
		m_typeface = typeface;
	}
}
