package lib;

// Base of the MIDlets that the J2ME launcher (CyroRia.MidletInfo) creates by class name.
public abstract class MIDlet
{
	// The nowmf field of the line of the MIDlet being created; set before its constructor runs.
	public static String nowmf;
	// The MIDlet's Static class, or null when it has none.
	public Stack stack;

	public MIDlet()
	{
	}
}
