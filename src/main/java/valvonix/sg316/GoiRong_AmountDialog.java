/*
 * A small dialog that shows the player's balance and a numeric text box. Pressing the OK button
 * sends message -95 carrying the box's integer value. If reading the value or sending fails, the
 * invalid-amount caption appears on the current screen and this dialog stays open.
 */
package valvonix.sg316;

import com.tgame.model.Caption;

import java.util.Vector;

public final class GoiRong_AmountDialog extends UIScreen {

    private TextBox amountBox;

    public GoiRong_AmountDialog( MainScreen screen ) {
        this.direction = 2;
        this.screen = screen;
        this.hasHeader = false;
        this.show( 220, 125 );
        // The box holds at most 12 characters, which bounds the number `getValue` has to parse.
        this.amountBox = new TextBox( 85, 40, 100, "", this, 0, 2, 0 );
        this.amountBox.maxLength = ( byte ) 12;
        this.addWidget( this.amountBox );
        // Id 100 is the type that `handleEvent` matches to send the amount.
        this.addButton( Caption.okLabel, 100 );
    }

    @Override
    public final void handleCommandFrom(int id, Object obj, mScreen sender) {
    }

    @Override
    public final void handleResult(int id, Object result) {
    }

    @Override
    public final void paint( Graphics g ) {
        this.paintBackground( g );
        // The balance line combines the prefix caption, the formatted `visibleChars` value of the
        // player singleton and the currency suffix, and is rebuilt on every paint.
        mFont.drawStringz( mFont.normalFont, g, Caption.balancePrefix +
                              Utils.formatNumber(
                                  GoiRong_Player.getInstance().visibleChars ) +
                              Caption.currencySuffix, 30, 28, 0, -1, -16777216 );
        mFont.drawStringz( mFont.normalFont, g, Caption.amountPrompt, 30, 50, 0,
            -1, -16777216 );
    }

    @Override
    public final void update() {
    }

    @Override
    public final Vector createEvents() {
        Vector result = super.createEvents();
        // After the base regions, one region of type 0 covers the whole window and is bound to the
        // background panel.
        result.addElement( new GoiRong_TouchRegion( 0, 0, 0, this.width, this.height, this.background,
            this ) );
        return result;
    }

    @Override
    public final void handleEvent( GoiRong_TouchRegion hb, int x, int y ) {
        super.handleEvent( hb, x, y );
        try {
            switch( hb.type ) {
                case 100:
                    // Any exception from `getValue` or from sending lands in the inner catch and
                    // becomes a visible message. The outer catch swallows anything else silently.
                    try {
                        Message msg = Message.create( ( byte ) -95 );
                        msg.writeInt( this.amountBox.getValue() );
                        msg.sendMessage();
                    } catch ( Exception e ) {
                        DataCenter.gI().currentScreen
                            .showMessage( Caption.invalidAmount, -1 );
                    }
                    break;
            }
        } catch ( Exception e ) {
        }
    }
}
