package CyroRia;

import static org.junit.Assert.*;

import javax.microedition.lcdui.Image;

import lib.Display;
import lib.MIDlet;

import org.junit.BeforeClass;
import org.junit.Test;

public class MidletInfoTest
{
	@BeforeClass
	public static void device() throws Exception
	{
		HeadlessDevice.setUp();
	}

	private static int pixel(Image img, int x, int y)
	{
		int[] rgb = new int[1];
		img.getRGB(rgb, 0, 1, x, y, 1, 1);
		return rgb[0];
	}

	@Test
	public void parsesLineAndCreatesMidlet()
	{
		MidletInfo mi = MidletInfo.parse(" Hello , /m/red96.png, m.Hello , hello-nowmf");
		assertEquals("Hello", mi.name);
		assertEquals("m.Hello", mi.midletClass);
		// The 96x96 red icon is scaled to 48x48.
		assertEquals(48, mi.icon.getWidth());
		assertEquals(48, mi.icon.getHeight());
		assertEquals(0xFFFF0000, pixel(mi.icon, 47, 47));

		MIDlet midlet = mi.createMIDlet();
		assertEquals(m.Hello.class, midlet.getClass());
		assertEquals("hello-nowmf", MIDlet.nowmf);
		// One-letter package "m": the stack is m.Static.
		assertEquals(m.Static.class, midlet.stack.getClass());
		// A longer prefix looks for a top-level Static, which the tests do not have: no stack.
		assertNull(MidletInfo.parse("Info, /m/red96.png, CyroRia.TestMidlet, x").createMIDlet().stack);
	}

	@Test
	public void errorPaths()
	{
		// A line without commas: substring throws.
		assertThrows(StringIndexOutOfBoundsException.class, () -> MidletInfo.parse("no commas here"));

		// An unknown class is reported through Display and gives no MIDlet.
		MidletInfo ghost = MidletInfo.parse("Ghost, /m/red96.png, m.Ghost, n");
		assertNull(ghost.createMIDlet());
		assertSame(ghost, Display.mc.lastInfo);
		assertTrue(Display.mc.lastError instanceof ClassNotFoundException);

		// A missing icon falls back to the blank default icon /launcher/mid.png.
		Image icon = MidletInfo.parse("NoIcon, /missing.png, m.Hello, n").icon;
		assertEquals(48, icon.getWidth());
		assertEquals(48, icon.getHeight());
		assertEquals(0, pixel(icon, 47, 47) >>> 24);
	}
}
