/*
 * A two-choice dialog opened by server message -58. It offers a radio group of two options plus
 * one check box. The incoming state byte preselects the choice, and on OK the choice is sent back
 * as a single byte under the same message code. Cancel just closes the dialog. The painted cost
 * line uses `amount`, or a fixed 10000 when `amount` is not positive.
 */
package valvonix.sg316;

import com.tgame.model.Caption;

import java.util.Vector;

public final class GoiRong_OptionDialog extends UIScreen {

    private GoiRong_EntryList optionGroup;
    private GoiRong_CheckBox checkBox;
    /**
     * Set by `open` right after construction. A value of zero or less makes `paint` show the
     * default-cost caption with 10000.
     */
    public int amount;
    // the window's title-bar area (UIScreen.background), made by createEvents
    private GoiRong_ScreenDragPanel activeWidget;

    public GoiRong_OptionDialog( MainScreen screen, int state ) {
        this.direction = 2;
        this.screen = screen;
        this.setDialogSize( 200, 140 );
        // Shifts the dialog 20 pixels down from where `setDialogSize` placed it.
        this.setPosition( this.posX, this.posY + 20 );
        // The state encodes option + 2 * checked. For example, state 3 selects option 1 with the
        // box checked, and state 2 selects option 0 with the box checked.
        byte defaultOption = ( byte ) ( state == 1 || state == 3 ? 1 : 0 );
        this.optionGroup = new GoiRong_EntryList( 1000, defaultOption );
        this.addOptionWidget( 20, 25, Caption.optionOne, this, this.optionGroup );
        this.addOptionWidget( 20, 45, Caption.optionTwo, this, this.optionGroup );
        this.checkBox = this.addCheckBox(
            20, 65, Caption.extraOption, this, 1005 );
        // States 2 and 3 check the box, while 0 and 1 leave it clear.
        this.checkBox.checked = ( state > 1 );
        // Only the left OK and right Cancel buttons remain as ways out.
        this.removeCloseButton();
        this.addLeftButton( Caption.okLabel, 1006 );
        this.addRightButton( Caption.cancelLabel, 1007 );
    }

    /**
     * Server message -58 [B state][I cost]: the choice is asked on the current screen, with state
     * preselecting it as option + 2 * checked.
     */
    public static void open( Message msg ) throws java.io.IOException {
        MainScreen current = DataCenter.gI().currentScreen;
        // The byte must be read before the int, because that is their order in the message.
        GoiRong_OptionDialog dialog = new GoiRong_OptionDialog( current, msg.readByte() );
        dialog.amount = msg.readInt();
        current.setScreen( dialog );
    }

    @Override
    public final void handleCommand( int id, Object obj ) {
    }

    @Override
    public final void handleResult(int id, Object result) {
    }

    @Override
    public final void handleCommandFrom(int id, Object obj, mScreen sender) {
    }

    @Override
    public final void paint( Graphics g ) {
        this.paintBackground( g );
        mFont.drawStringz( mFont.normalFont, g, Caption.optionHeading,
            20, 12,
            0, -1, -16777216 );
        // The cost line is drawn at y 92, under the check box at 65.
        if( this.amount > 0 ) {
            mFont.drawStringz( mFont.normalFont, g, Utils.replaceAll(
                                      Caption.costFormat,
                                      Utils.formatNumber(
                                          this.amount ) ), 20, 92,
                0, -6488, -16777216 );
        } else {
            mFont.drawStringz( mFont.normalFont, g, Utils.replaceAll(
                                      Caption.defaultCostFormat,
                                      Utils.formatNumber(
                                          10000 ) ), 20, 92,
                0, -6488, -16777216 );
        }
    }

    @Override
    public final void update() {
    }

    @Override
    public final Vector createEvents() {
        // Before the base regions are rebuilt, the panel recorded on the previous call has its
        // width set to 0. The current background is then recorded for the next call.
        if( this.activeWidget != null )
            this.activeWidget.width = 0;
        Vector result = super.createEvents();
        this.activeWidget = this.background;
        result.addElement( new GoiRong_TouchRegion( 0, 0, 0, this.width, this.height, this.activeWidget,
            this ) );
        return result;
    }

    @Override
    public final void handleEvent( GoiRong_TouchRegion hb, int x, int y ) {
        super.handleEvent( hb, x, y );
        switch( hb.type ) {
            case 1007:
                this.close();
                return;
            case 1006:
                // The sent byte is the group's `extra` plus 2 when checked. For example, option 1
                // with the box checked sends 3, which matches the state encoding used on open.
                try {
                    // the check box adds 2 to the selected option
                    int opCode = this.optionGroup.extra;
                    if( this.checkBox.checked ) {
                        opCode += 2;
                    }
                    Message msg = Message.create( ( byte ) -58 );
                    msg.writeByte( opCode );
                    msg.sendMessage();
                } catch ( Exception e ) {
                }
                // The dialog closes whether or not the send succeeded.
                this.close();
                return;
        }
    }
}
