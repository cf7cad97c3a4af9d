/*
 * A dialog with one text box of up to 30 characters and a send button. Pressing the button sends
 * message -110 with the box text as a UTF string. Send errors are ignored and the dialog stays
 * open.
 */
package valvonix.sg316;

import com.tgame.model.Caption;

public final class GoiRong_TextInputDialog extends UIScreen {

    private TextBox inputBox;
    private int labelX;
    private int labelY;

    public GoiRong_TextInputDialog( MainScreen screen ) {
        this.screen = screen;
        this.show( 210, 120 );
        this.inputBox = this.addTextBox( 88, 44,
                100, "", this, 0 );
        this.inputBox.maxLength = ( byte ) 30;
        // The box starts empty, so an untouched send writes an empty string.
        this.inputBox.setString("");
        // The button is placed 35 pixels left of the horizontal centre and 28 pixels above the
        // bottom edge. Its id 1001 is the type matched in `handleEvent`.
        this.addButton( this.width / 2 - 35,
                this.height - 28, Caption.sendLabel, this,
                1001, 15 );
    }

    @Override
    public final void handleResult(int id, Object result) {
    }

    @Override
    public final void handleCommandFrom(int id, Object obj, mScreen sender) {
    }

    @Override
    public final void handleEvent( GoiRong_TouchRegion hb, int x, int y ) {
        super.handleEvent( hb, x, y );
        switch( hb.type ) {
            case 1001:
                try {
                    Message msg = Message.create( ( byte ) -110 );
                    // The current text is read at the moment of sending, with no length or
                    // emptiness check here.
                    msg.writeUTF( this.inputBox.getString());
                    msg.sendMessage();
                } catch ( Exception e ) {
                }
                break;
        }
    }

    @Override
    public final void paint( Graphics g ) {
        paintFrame( g, this.posX, this.posY, this.width, this.height,
            Caption.inputTitle, ( byte ) 2, false );
        // `labelY` is set here on every paint. The prompt is drawn at labelY + 20 = 55, near the
        // box's y of 44.
        this.labelX = 68;
        this.labelY = 35;
        mFont.drawString( mFont.normalFont, g, Caption.inputPrompt, 15,
            this.labelY + 20, 0, -1 );
    }

    @Override
    public final void update() {
    }
}
