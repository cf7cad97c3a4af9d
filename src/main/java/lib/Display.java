package lib;

import CyroRia.MidletInfo;

// The J2ME launcher's display (CyroRia.MidletInfo reports to it): shows the errors of MIDlets
// that could not start.
public class Display
{
	public static Display mc = new Display();

	public Throwable lastError;
	public MidletInfo lastInfo;

	// Prints the error with the MIDlet's name and keeps it; the launcher goes on.
	public void showError(Throwable e, MidletInfo mi)
	{
		lastError = e;
		lastInfo = mi;
		System.err.println("Cannot start " + (mi == null? "MIDlet": mi.name) + ": " + e);
	}
}
