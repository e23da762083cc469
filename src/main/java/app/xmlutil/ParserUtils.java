/*
 * Static helpers for parsing and layout: one appends a parser's position description and a message
 * after whatever the builder already holds, one seeds a builder, one rescales an offset.
 */
package app.xmlutil;

import org.xmlpull.v1.XmlPullParser;

public class ParserUtils {
	public static String appendPosition( XmlPullParser parser, StringBuilder sb, String message )
	{
		sb.append( parser.getPositionDescription() );
		sb.append( message );
		return sb.toString();
	}
	public static StringBuilder newStringBuilder( String str )
	{
		return new StringBuilder().append( str );
	}
	public static int scale( int dimension, int frameLimit, int finalFrame, int startFrame )
	{
		// Multiplies before dividing, so (10 - 4) * 3 / 2 gives 9 rather than 6; a startFrame of 0
		// throws ArithmeticException.
		return (dimension - frameLimit) * finalFrame / startFrame;
	}
}
