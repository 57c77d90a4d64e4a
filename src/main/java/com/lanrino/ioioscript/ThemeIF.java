package com.lanrino.ioioscript;

/**
 * The look of the app's dialogs. Colours are longs so that -1 can mean "not set", which leaves the
 * platform's look; an ARGB colour such as 0xFF303030L is positive as a long.
 */
public class ThemeIF
{
	/** Colour adjustments: hue, saturation, brightness and contrast shifts. */
	public static class ColorVals
	{
		public int m_hue, m_sat, m_bright, m_cont;

		public ColorVals(int hue, int sat, int bright, int cont)
		{
			m_hue = hue; m_sat = sat; m_bright = bright; m_cont = cont;
		}
	}

	public boolean m_dimBehind = true;
	public String m_background = null;
	public String m_backgroundOps = "";
	public long m_dialogColor = -1;
	public float m_dialogCornerRadius = 2;
	public long m_textColor = -1;
	public long m_dialogBtnColor = -1;
	public long m_dialogBtnTxtColor = -1;
	public ColorVals m_adjustColor = null;
	public String m_progressBarOptions = null;
	public float m_titleHeight = 48;
	public String m_titleHeightUnits = "px";
	public float m_titleTextSize = 20;
	public String m_titleTextSizeUnits = "sp";
	public long m_titleColor = -1;
	public long m_titleDividerColor = -1;
	public float m_titleDivHeight = 1;
	public String m_titleDivHeightUnits = "dip";
}
