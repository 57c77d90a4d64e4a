package unnamed;

import android.text.Layout;
import android.util.Log;

import java.util.List;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/** Stand-in for ExoPlayer's WebVTT cue parsing: cue settings and cue text. */
public final class CueUtil
{
	/** One cue setting, name:value, e.g. line:10% or align:start. */
	public static final Pattern CUE_PATTERN = Pattern.compile("(\\S+?):(\\S+)");

	/**
	 * Reads the settings line, position, size (line as a percentage or a line number, the others
	 * as percentages) and align into out. An anchor after a comma (position:10%,line-left) is
	 * dropped; a bad value is skipped.
	 */
	public static void parseSettings( String settings, CueParser out )
	{
		Matcher m = CUE_PATTERN.matcher( settings );
		while( m.find() )
		{
			String value = m.group(2).split(",")[0];
			try
			{
				switch( m.group(1) )
				{
					case "line":
						out.lineType = value.endsWith("%") ? Cue.LINE_TYPE_FRACTION : Cue.LINE_TYPE_NUMBER;
						out.line = value.endsWith("%") ? percent( value ) : Integer.parseInt( value );
						break;
					case "position": out.position = percent( value ); break;
					case "size": out.size = percent( value ); break;
					case "align":
						if( value.equals("start") || value.equals("left") ) out.textAlignment = Layout.Alignment.ALIGN_NORMAL;
						else if( value.equals("end") || value.equals("right") ) out.textAlignment = Layout.Alignment.ALIGN_OPPOSITE;
						else out.textAlignment = Layout.Alignment.ALIGN_CENTER;
						break;
				}
			}
			catch( NumberFormatException e )
			{ Log.w("CueUtil", "Skipping bad cue setting: " + m.group()); }
		}
	}

	private static float percent( String value )
	{
		if( !value.endsWith("%") ) throw new NumberFormatException( value );
		return Float.parseFloat( value.substring( 0, value.length() - 1 ) ) / 100f;
	}

	/** The cue text without its tags (<b>, <c.red>, <v Bob>, ...) and with &amp; &lt; &gt; &nbsp; decoded. */
	public static CharSequence parseText( String id, String markup, List<?> styles )
	{
		return markup.replaceAll("<[^>]*>", "").replace("&lt;", "<").replace("&gt;", ">").replace("&nbsp;", "\u00A0").replace("&amp;", "&");
	}
}
