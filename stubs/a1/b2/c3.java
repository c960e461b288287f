// Stand-in for the project's own string-hiding helper, which is not part of this source.
// It decodes nothing and holds no texts: every hidden string reads as the empty string.
package a1.b2;

public class c3
{
	public static String d4( int id )
	{
		return "";
	}
}
