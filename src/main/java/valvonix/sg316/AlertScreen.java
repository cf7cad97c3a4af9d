/*
 * Shows a framed notice popup over a MainScreen, with word-wrapped text, an optional image and a
 * close button. The constructor sizes the popup to the text. Type 3 turns the text into a
 * countdown that update rewrites each frame and closes once it runs out. The type, the image and
 * the button states decide how paint lays out the lines. handleEvent maps event types to actions
 * such as sending messages, logging in, disconnecting, starting downloads or an update, and
 * opening a group tab; types 2000 to 3000 go to nextScreen2.
 */
package valvonix.sg316;

import com.badlogic.gdx.Gdx;
import com.tgame.model.Caption;

import java.util.Vector;

public class AlertScreen extends UIScreen
{
	 public String title = Caption.notice;
    public String text;
    /**
     * Epoch second at which the type 3 countdown started, set in the constructor.
     */
    public int startSeconds;
    /**
     * Countdown length in seconds, inserted into the text through Utils.replaceAll. It is still 0
     * when the constructor first splits the text.
     */
    public int countdownSeconds;
    public mScreen nextScreen2;
    public Image image;
    public byte messageId;
    public String[] lines;
    private byte type;

     public AlertScreen(String text, MainScreen screen, int type)
    {
    	screen.closePopup(screen.popupMenu);
    	if (screen.currentScreen != null)
    	{
    		screen.currentScreen.closePopup(screen.currentScreen.popupMenu);
    	}
    	
    	this.direction = 4;
        this.screen = screen;
        
        this.type =(byte) type;
        this.text = text;
        
        // The popup starts 205 wide and 140 high, and text wraps at this.width - 30.
        int width = 205;
        show(width, 140);
        
        if( type == 3) {
        
        this.startSeconds = (int) (Utils.currentTimeMillis() / 1000);
        this.lines = mFont.splitLines(mFont.defaultFont, Utils.replaceAll(text, "" + this.countdownSeconds), this.width - 30);
        }else{
            this.lines = mFont.splitLines(mFont.defaultFont, text, this.width - 30);  
        }
        
        // Ten or more wrapped lines widen the popup to 240 and re-wrap the text. This can lower
        // the line count before the height check below.
        if (this.lines.length >= 10)
        {
        	width = 240;
            show(width, 140);
            if( type == 3){
                this.startSeconds = (int) (Utils.currentTimeMillis() / 1000);
                this.lines = mFont.splitLines(mFont.defaultFont, Utils.replaceAll(text, "" + this.countdownSeconds), this.width - 30);
            }else{
                this.lines = mFont.splitLines(mFont.defaultFont, text, this.width - 30);
            }
        }
        
        if (this.lines.length >= 7)
        {
            // Height is 20 pixels per line plus one more line, so 8 lines give 180.
            show(width, 20*(this.lines.length+1));
        }
        addButton(Caption.close, -7);
    }

    public final void update()
    {
    	  if (this.type ==3){
    	long current = Utils.currentTimeMillis() / 1000;
        // Seconds left are countdownSeconds minus the seconds elapsed since startSeconds. Example:
        // a 10-second countdown started at 100 shows 0 at 110 and closes at 112, when distance is
        // -2. The shown value never drops below 0.
        int distance = (int) (this.countdownSeconds - (current - this.startSeconds));
        
        if (distance < -1)
        {
        	close();
        }
               
        if (distance < 0)
        	distance = 0;
        
        // The text is rebuilt on every update with the clamped value and wrapped at this.width -
        // 20.
        this.lines = mFont.splitLines(mFont.defaultFont, Utils.replaceAll(text, "" + distance), this.width - 20);
    	  }
    }

    public void paint(Graphics g)
    {
    	paintFrame(g, posX, posY, width, height, title, (byte) 2, true);
		applyOffset(g, this.posX + 4, this.posY + getPanelOffset());
        
		// Becomes false when any GoiRong_Button in widgets is disabled; the loop stops at the
		// first one found.
		boolean isButtonEnable = true;
		
		for (int i = 0; i < widgets.size(); i++)
		{
			if (widgets.get(i) instanceof GoiRong_Button)
			{
				if (!((GoiRong_Button)widgets.get(i)).enabled)
				{
					isButtonEnable = false;
					break;
				}
			}
		}
		
    	if (this.image == null)
        {
    		// Type 1, the updating caption, or a single line while every button is enabled gets
    		// plain centred text. Type 2 gets bordered text left-aligned at x 15. Anything else
    		// gets bordered centred text.
    		if (this.type == 1 || this.text.equals(Caption.updating) || (isButtonEnable && this.lines.length == 1))
	        {
    			for (int i = 0; i < this.lines.length; i++)
	        	{
    				 // Each line's y is half of clearFinishedTransition() minus 4, plus 12 per
    				 // line index, minus 6 per line in total. Example: 2 lines sit at -10 and 2
    				 // relative to that half value.
    				 mFont.drawString(mFont.defaultFont, g, this.lines[i],(width-8)/ 2, (clearFinishedTransition()/2) - 4  + i*12 - lines.length*6, 2, -2560,2,1,2,0);
    					
    			}    			
    			return;
    		}
    		else if (this.type == 2) {
            for (int i = 0; i < this.lines.length; i++)
	        {
    			mFont.drawBorderedString(mFont.defaultFont, g, this.lines[i], 15, (clearFinishedTransition()/2) - 4 + i * 12 - lines.length*6, 0, 0xffffffff, 0xff000000);			
    			
			}
            	return;
            }
            for (int i = 0; i < this.lines.length; i++)
	        	{
	    			mFont.drawBorderedString(mFont.defaultFont, g, this.lines[i], (width-8)/ 2, (clearFinishedTransition()/2) - 4  + i*12 - lines.length*6, 2, 0xffffffff, 0xff000000);
	    			
	    		}
    		return;
    	}
    	
    	// With an image, the image is centred at y 23, and the lines move 25 pixels down and
    	// left-align at x 10.
    	g. drawImagez (image, 0, 0, image.width, image.height, 0, (width / 2), 23, 3);
        for (int i = 0; i < this.lines.length; i++)
        {
        	mFont.drawBorderedString(mFont.defaultFont, g, this.lines[i],  10, (clearFinishedTransition() / 2) + 25 + i * 12 - lines.length*6, 0, 0xffffffff, 0xff000000);
        }
    }
    
    public void handleEvent(GoiRong_TouchRegion event, int x, int y)
    {
		// Types 2000 to 3000 close the popup and go to nextScreen2, which must be set for them.
		if (event.type >= 2000 && event.type <= 3000)
		{
			close();
			
			nextScreen2.handleEvent(event, x, y);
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
					// Message id -126 opens an external URI and exits the app instead of sending a
					// message.
					if (messageId == -126)
					{
						Gdx.net.openURI("https://app.example/download");
						AppListener.gI().exitApp();
					}
					else
					{
						Message.newSubMessage(messageId).sendMessage();
					}	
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
					 // Sub-message -122 is sent first. If sending throws, the login step is
					 // skipped and the error is only logged.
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
					if(screen instanceof LoginPCScreen){
						((LoginPCScreen)screen).doLogin();
						
					}else if(screen instanceof LoginPhoneScreen){
						((LoginPhoneScreen)screen).connectToServer();
						
					}
					close();
					
					
					
					break;
					
					case 10008:
						
					{
						close();
						if (Session.gI().isConnected())
						{
						
							DataCenter.gI().disconnectRequested = true;
							Session.gI().clean();
						
						}
							
						break;
					}

					case 10009:
						
						{
							close();
							// Starts the image download thread after the popup closes.
							ImageManager.startThreadDownloadImageDep();
						
							
							break;
						}
			case 10010:
				
			{
				close();
				// Resets the stored resource version to 0.
				DataCenter.resourceVersion=0;
	
				break;
			}
			
			
			case 10011:
				{
					 close();
	               // Opens a new GoiRongTabScreen on the game screen with tab 3 selected and
	               // requests its groups. lastTab is set before selectPanelTab runs.
	               GoiRongTabScreen ssf = new GoiRongTabScreen(GameScreen.getInstance());
	               GameScreen.getInstance().setScreen(ssf);            
	               GoiRongTabScreen.lastTab = 3;
	               ssf.selectPanelTab(3);
	               ssf.requestGroups();
							
				   
					
					
					break;
				}
				case 20000:
				{
					
				// Shows an alert with the updating caption and clears its widgets so it has no
				// buttons. It then flags the update to start and sets countOutSession to 50.
				screen.showAlert(Caption.updating).widgets.clear();
				CheckVersionScreen.startUpdate=true;
				AppListener.gI().countOutSession = 50;
				
					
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
	 * Public lookup used by sendCommand: returns the first TextBox in widgets, or null when there
	 * is none.
	 */
	public final TextBox findTextBox()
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
			TextBox textbox = findTextBox();
			
			if (textbox != null)
			{
				phoneNumber = textbox.getString();
				// Cleared after reading, so the same text isn't sent twice.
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
	
}
