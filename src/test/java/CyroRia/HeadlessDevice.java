package CyroRia;

import java.io.InputStream;

import org.microemu.DisplayComponent;
import org.microemu.EmulatorContext;
import org.microemu.MIDletBridge;
import org.microemu.app.ui.noui.NoUiDisplayComponent;
import org.microemu.device.DeviceDisplay;
import org.microemu.device.DeviceFactory;
import org.microemu.device.FontManager;
import org.microemu.device.InputMethod;
import org.microemu.device.impl.DeviceImpl;
import org.microemu.device.j2se.J2SEDevice;
import org.microemu.device.j2se.J2SEDeviceDisplay;
import org.microemu.device.j2se.J2SEFontManager;
import org.microemu.device.j2se.J2SEInputMethod;

// Sets up MicroEmulator's default J2SE device without a window, so that javax.microedition.lcdui.Image
// works; call it before MidletInfo is first used.
public class HeadlessDevice
{
	public static synchronized void setUp() throws Exception
	{
		if (DeviceFactory.getDevice() != null)
			return;
		System.setProperty("java.awt.headless", "true");
		EmulatorContext context = new EmulatorContext()
		{
			DisplayComponent displayComponent = new NoUiDisplayComponent();
			DeviceDisplay deviceDisplay = new J2SEDeviceDisplay(this);
			FontManager fontManager = new J2SEFontManager();
			InputMethod inputMethod;

			public DisplayComponent getDisplayComponent() { return displayComponent; }
			public DeviceDisplay getDeviceDisplay() { return deviceDisplay; }
			public FontManager getDeviceFontManager() { return fontManager; }

			// Made on first use only: its key threads would keep the program running.
			public InputMethod getDeviceInputMethod()
			{
				if (inputMethod == null)
					inputMethod = new J2SEInputMethod();
				return inputMethod;
			}

			public InputStream getResourceAsStream(String name) { return HeadlessDevice.class.getResourceAsStream(name); }
			public boolean platformRequest(String url) { return false; }
		};
		DeviceFactory.setDevice(DeviceImpl.create(context, HeadlessDevice.class.getClassLoader(),
				DeviceImpl.DEFAULT_LOCATION, J2SEDevice.class));
		// Image.createImage(path) reads resources through the current MIDlet's class: this empty one
		// stands for the launcher.
		MIDletBridge.setCurrentMIDlet(new javax.microedition.midlet.MIDlet()
		{
			protected void startApp() {}
			protected void pauseApp() {}
			protected void destroyApp(boolean unconditional) {}
		});
	}
}
