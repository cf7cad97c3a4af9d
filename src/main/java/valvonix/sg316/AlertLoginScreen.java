/*
 * Shows a fixed-size notice popup over a MainScreen, with one button whose action id comes from
 * the caller. handleEvent maps event types to actions: closing, sending a sub-message or a text
 * command, re-running login or connection, or disconnecting the session. Types 2000 to 3000 are
 * handed to oldScreen. After setTimeAlert, update counts down on the button label; for action id
 * 2112 it closes and forwards the button's event to oldScreen when time runs out, so oldScreen
 * must be set by then.
 */
package valvonix.sg316;

import com.tgame.model.Caption;

import java.util.Vector;

public final class AlertLoginScreen extends UIScreen
{
	 public String title = Caption.notice;
	 private String[] lines;
	 public mScreen oldScreen;
	 public byte messageId;
	 private GoiRong_Button button;
	/**
	 * Absolute deadline in milliseconds. It stays 0 until setTimeAlert is called, and while it is
	 * 0, update does nothing.
	 */
	private long timeoutAt;
	private byte state;

	public AlertLoginScreen(String[] lines, MainScreen screen, int type, int slect)
	{
		// Open popup menus on the main screen and on its current screen are closed first, so they
		// don't sit over the alert.
		screen.closePopup(screen.popupMenu);
		if (screen.currentScreen != null)
		{
			screen.currentScreen.closePopup(screen.currentScreen.popupMenu);
		}
		
		
		this.direction = 4;
		this.screen = screen;
		this.lines = lines;
		this.state = 0;
		
		show(200,140);
		button = addButton(Caption.close,slect);
		removeCloseButton();
	}

	public final void setTimeAlert()
	{
		// Sets the deadline 3.5 seconds from now; update turns the time left into whole seconds on
		// the button.
		this.timeoutAt = System.currentTimeMillis() + 3500;
	}
	
	public final void setTextBtn(String t)
	{
		button.text = t ;
	}
	
	public final void paint(Graphics g)
	{
		 g.setImage (0xFF555555);
        g. drawImage (2, 19, this.width-3, this.height-29);

        // The second area is inset 4 pixels from the first on the left and top.
        g.setImage (0xFF633600);
        g. drawImagez (6, 23, this.width-12, this.height-38);
		applyOffset(g, this.posX + 4, this.posY + getPanelOffset());
		
			
			
			for (int i = 0; i < this.lines.length; i++)
			{
			
				 // Lines are 12 pixels apart, and the block is centred around half of
				 // clearFinishedTransition(). With 3 lines, the offsets are -18, -6 and 6.
				 mFont.drawString(g, this.lines[i],width/2, (clearFinishedTransition()/2) + i*12 - lines.length*6, 2, 0xffffffff);
				
				
			}
		

	}
	
	public final void handleEvent(GoiRong_TouchRegion event, int x, int y)
	{
		super.handleEvent(event, x, y);
		
		// Checked before the switch: these events close the alert and are handled by oldScreen
		// instead.
		if (event.type >= 2000 && event.type <= 3000)
		{
			close();
			
			oldScreen.handleEvent(event, x, y);
			return;
		}
		
		switch (event.type)
		{
			
			case 10000:
			{
				
					close();

	
				break;
			}
			case 10001:
				
			{
				close();
					
				break;
			}
			
			case 10002:
				
			{
				
				
				
	
				try
				{							
					// Sends a sub-message of type messageId, which the caller must set. A failure
					// is only logged, and the alert still closes.
					Message.newSubMessage(messageId).sendMessage();			
				}
				catch (Exception e)
				{
					Utils.printlnException(e);
				}
				close();

				
				break;
			}
			
			case 10003:
			{
				
				close();
				
				if (screen.currentScreen instanceof GoiRongConfirmScreen)
				{
					
					((GoiRongConfirmScreen)screen.currentScreen).handleEvent(event, x, y);
				}
				break;
			}
			case 10004:
				
			{
				// Sends the first TextBox's text as command -128; 10005 does the same with -127.
				sendCommand((byte) -128);
				break;
			}
			case 10005:
				sendCommand((byte) -127);
				break;
				
				   case 10006:
					
					try{
					 // Sends sub-message -122, then starts login if the data center's current
					 // screen is a LoginPCScreen. An exception skips the remaining step, but the
					 // alert still closes.
					 Message byt= Message.newSubMessage((byte) -122);
						byt.sendMessage();

				
						
				if (DataCenter.gI().currentScreen instanceof LoginPCScreen)
				{
					
					((LoginPCScreen)DataCenter.gI().currentScreen).doLogin();
				}
					}
					catch(Exception e){
						Utils.printlnException(e);
					}
					close();

				
			
			break;
				case 10007:
					// The retry depends on the owning screen's type; any other screen type just
					// closes the alert.
					if(screen instanceof LoginPCScreen){
						((LoginPCScreen)screen).doLogin();
						
					}else if(screen instanceof LoginPhoneScreen){
						((LoginPhoneScreen)screen).connectToServer();
						
					}
					close();
					
					
					
					break;
					
					case 10008:
						
						{	close();
							// Only a connected session gets disconnectRequested set and is
							// cleaned.
							if (Session.gI().isConnected())
							{
							
								DataCenter.gI().disconnectRequested = true;
								Session.gI().clean();
							
							}
								
							break;
						}
				
			default:
			{
				super.handleEvent(event, x, y);
				break;
			}
		}
	}
	

	
	
	public final Vector createEvents()
	{
		return super.createEvents();
	}

	public final void handleResult(int clientID, Object res)
	{
		
	}

	public final void handleCommandFrom(int commandType, Object data, mScreen from)
	{
		
	}
	
	
	/**
	 * Returns the first TextBox in widgets, or null when there is none.
	 */
	private TextBox createCloseButton()
	{
		TextBox textbox = null;
		
		for (int i = 0; i < widgets.size(); i++)
		{
			if (widgets.get(i) instanceof TextBox)
			{
				textbox = (TextBox)widgets.get(i);
				break;
			}
		}
		
		return textbox;
	}
	private void sendCommand(byte type)
	{
		try
		{
			String phoneNumber = "";
			TextBox textbox = createCloseButton();
			
			if (textbox != null)
			{
				phoneNumber = textbox.getString();
				// The field is cleared once read, so repeating the command sends an empty string.
				textbox.setString("");
			}			
			
			Message msg = Message.newMessage(type);
			msg.writeUTF(phoneNumber);
			msg.sendMessage();
		}
		catch (Exception e)
		{
			Utils.printlnException(e);
		}
	}
	
	
	public final void update()
	{
		if (timeoutAt > 0 )
		{
			try
			{
				// Example: 2100 ms left shows "(2)". Once the remainder is negative, rest is
				// clamped to 0 and the label shows "(0)".
				int rest = (int)(timeoutAt - System.currentTimeMillis());
				
				if (rest < 0)
				{
					rest = 0;
					
					// Only action id 2112 acts on expiry, by forwarding the button's first event
					// to oldScreen. Other buttons keep showing "(0)".
					if (button.actionId == 2112)
					{
						close();	
						oldScreen.handleEvent((GoiRong_TouchRegion) button.createEvents().get(0) , posX, posY);
						return;
					}
				}	
					button.text =Caption.reconnect + " (" + (rest / 1000) + ")";
					
				
			
			}
			catch (Exception e)
			{
				
			}
		}
	}
}
