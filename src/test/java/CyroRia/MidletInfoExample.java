/*
 * Feeds three launcher lines through MidletInfo.parse and createMIDlet and prints what each
 * yields: the parsed name, class and icon size, then either the created MIDlet or the error
 * Display.mc recorded.
 */
package CyroRia;

import lib.Display;
import lib.MIDlet;

// README example: parses launcher lines ("name, icon path, midlet class, nowmf") and creates their MIDlets.
public class MidletInfoExample
{
	public static void main(String[] args) throws Exception
	{
		HeadlessDevice.setUp();
		// The second line names a missing icon and an unknown class, so createMIDlet returns null;
		// the third has no commas, so parse throws and the catch reports it.
		String[] lines = {
				"Hello, /m/red96.png, m.Hello, hello-nowmf",
				"Ghost, /missing.png, m.Ghost, ghost-nowmf",
				"a line without commas" };
		for (String line : lines)
		{
			try
			{
				MidletInfo mi = MidletInfo.parse(line);
				System.out.println("name=" + mi.name + " class=" + mi.midletClass
						+ " icon=" + mi.icon.getWidth() + "x" + mi.icon.getHeight());
				MIDlet midlet = mi.createMIDlet();
				if (midlet == null)
					System.out.println("  not created; Display.mc was told: " + Display.mc.lastError);
				else
					System.out.println("  created " + midlet.getClass().getName() + " nowmf=" + MIDlet.nowmf
							+ " stack=" + (midlet.stack == null? null: midlet.stack.getClass().getName()));
			}
			catch (Exception e)
			{
				System.out.println("bad line \"" + line + "\": " + e);
			}
		}
	}
}
