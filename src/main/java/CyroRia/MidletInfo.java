/*
 * Describes one launchable entry read from a comma-separated line. parse splits the line into
 * name, icon path, class name and nowmf value, and scales the icon to iconWidth x iconHeight.
 * createMIDlet later builds the class by reflection. An icon that can't be loaded falls back to a
 * shared default, and drawGreenMark returns a marked copy of an image without changing the source.
 */
package CyroRia;

import javax.microedition.lcdui.Image;

import lib.Display;
import lib.MIDlet;
import lib.Stack;

public class MidletInfo
{
	public String name;
	public String midletClass;
	public Image icon;
	private String nowmfName;
	private static Image defaultIcon;
	private String stackClass;
	protected static int iconWidth = 48;
	protected static int iconHeight = 48;
	
	public void destroy(MIDlet m){}
	
	static
	{
		try
		{
			defaultIcon = Image.createImage("/launcher/mid.png");
		}
		catch (Throwable e)
		{
			// If the resource is missing or fails to decode, a blank 20x20 image is used, so parse
			// always has a fallback.
			defaultIcon = Image.createImage(20, 20);
		}
	}

	// Parses "name, icon path, midlet class, nowmf"
	public static MidletInfo parse(String s)
	{
		MidletInfo mi = new MidletInfo();
		
		// Each field is cut between successive commas and trimmed. A line with fewer than three
		// commas makes indexOf return -1, and substring then throws
		// StringIndexOutOfBoundsException. Example: "Game, /g.png, game.Main, x" gives name
		// "Game", path "/g.png", class "game.Main" and nowmf "x".
		int index1 = s.indexOf(',');
		mi.name = s.substring(0, index1++).trim();
		
		int index2 = s.indexOf(',', index1);
		String imgPath = s.substring(index1, index2++).trim();
		Image m;
		try
		{
			m = Image.createImage(imgPath);	
		}
		catch (Exception e)
		{
			m = defaultIcon;
		}
		scaleIconTo(m, mi);

		index1 = s.indexOf(',', index2);
		mi.midletClass = s.substring(index2, index1++).trim();
		
		index2 = mi.midletClass.indexOf(".");		
		String stackClassName;
		if (index2 != -1)
			stackClassName = mi.midletClass.substring(0, index2);
		else
			stackClassName = mi.midletClass;
		
		// The text before the first dot picks the stack class. "game.Main" gives "game", which is
		// longer than one character, so the result is "Static". A one-character prefix such as "a"
		// gives "a.Static".
		mi.stackClass = stackClassName.length() > 1? "Static": stackClassName + ".Static";
		
		mi.nowmfName = s.substring(index1).trim();
		
		return mi;
	}

	public MIDlet createMIDlet()
	{
		// Set in the static MIDlet.nowmf before reflection runs, so it is already in place while
		// the new MIDlet is constructed.
		MIDlet.nowmf = nowmfName;
		MIDlet midlet;
		try
		{
			Stack stack;
			try
			{
				stack = (Stack)Class.forName(stackClass).newInstance();		
			}
			catch (Throwable e)
			{
				// A stack class that can't be loaded or built is tolerated, and the MIDlet just
				// gets a null stack.
				stack = null;
			}
			
			Class clazz = Class.forName(midletClass);		
			midlet = (MIDlet)clazz.newInstance();
			
			midlet.stack = stack;
			
		}
		catch (Throwable e)
		{
			// Any failure to load or construct the MIDlet class is reported through
			// Display.mc.showError and yields null, so callers must check the result.
			midlet = null;
			Display.mc.showError(e, this);
		}
	
		return midlet;
	}

	// Nearest-neighbour scaling of the icon to iconWidth x iconHeight
	private static void scaleIconTo(Image src, MidletInfo mi)
	{
		int dw = iconWidth;
		int dh = iconHeight;
		int sw = src.getWidth();
		int sh = src.getHeight();
		
		if ((dw == sw && dh == sh) || (dw <= 1 || dh <= 1))
		{
			mi.icon = src;
		}
		else
		{
			int[] rgb0 = new int[sw * sh];
			int[] rgb1;
			
			src.getRGB(rgb0, 0, sw, 0, 0, sw, sh);
			
			// Uses two nearest-neighbour passes: rows are resampled to dw2 columns first, then
			// columns to dh rows. Example: a 96x96 source scaled to 48x48 gives scaleX = scaleY =
			// 2, so output pixel (x, y) comes from source pixel (2x, 2y).
			float scaleY = (float)sh / dh;
			float scaleX;
			if (dw == 0)
			{
				scaleX = scaleY;
			}
			else
			{
				scaleX = (float)sw / dw;		
			}
			int dw2 = (int)(dw == 0? sw / scaleX: dw); 
			
			rgb1 = new int[sh * dw2];
			for (int y = 0; y < sh; y++)
			{
				for (int x = 0; x < dw2; x++)
				{
					int xs = (int)(scaleX * x); 
					rgb1[y * dw2 + x] = rgb0[y * sw + xs ];
				}
			}
			
			rgb0 = new int[dw2 * dh];
			
			for (int x = 0; x < dw2; x++)
			{
				for (int y = 0; y < dh; y++)
				{
					int ys = (int)(scaleY * y);
					rgb0[x + y * dw2] = rgb1[x + ys * dw2];
				}
			}
			
			mi.icon = Image.createRGBImage(rgb0, dw2, dh, true);					
		}
	}

	// Draws a green arrow mark in the bottom-right corner of a copy of the image
	public static Image drawGreenMark(Image src)
	{
		int sw = src.getWidth();
		int sh = src.getHeight();
		int[] rgb = new int[sw * sh];
		src.getRGB(rgb, 0, sw, 0, 0, sw, sh);		
		
		// Draws a right-pointing triangle in the bottom-right third. Every row starts at sw - gw,
		// and row widths grow by 2 and then shrink by 2. Example: sh = 48 gives gh = 16, widths 1
		// to 13 over 7 rows, then 15 down to 1 over 8 rows, starting at y = 32.
		int gw = sw / 3;
		int gh = sh / 3;		
		int d = 1;
		int y = sh - gh;
		while (d < gh - 2)
		{
			for (int x = sw - gw; x < sw + d - gw; x++)
			{
				rgb[y * sw + x] =  0xFF00FF00;
			}
			
			d += 2;
			y += 1;
		}
	
		while (d > 0)
		{
			for (int x = sw - gw; x < sw + d - gw; x++)
			{
				rgb[y * sw + x] =  0xFF00FF00;
			}
			
			d -= 2;
			y += 1;
		}
		
		return Image.createRGBImage(rgb, sw, sh, true);
	}

	protected void rescaleIcon()
	{
		// Rescales the current icon so it matches the present iconWidth and iconHeight.
		scaleIconTo(icon, this);
	}
}
