/*
 * A ranking table filled from a server reply. `loadEntries` reads a flag and a list of rows, then
 * rebuilds the scroll view, one small button per row, and one linked panel per row, all sized to
 * the row count. `paint` draws column headers and then each row at a 24-pixel pitch inside the
 * list. `update` animates scrolling and highlights a row's button while its panel reports a hover.
 * `createEvents` makes touch regions `3000 + i` only for rows whose button is fully visible, which
 * lets `handleEvent` open that row's detail dialog. The two bottom buttons open the amount dialog
 * (100) or send message -87 (102).
 */
package valvonix.sg316;

import com.tgame.model.Caption;

import java.util.Vector;

public final class GoiRong_RankingDialog extends UIScreen {

    /**
     * Rows are stored in received order. Index i here matches `rowButtons[i]`, `rowAreas[i]` and
     * touch type `3000 + i`.
     */
    private Vector entries = new Vector();
    private GoiRong_Button primaryButton;
    private GoiRong_Button secondaryButton;
    private GoiRong_Button[] rowButtons;
    private GoiRong_ScrollView[] rowAreas;
    private GoiRong_ScrollView listArea;

    public GoiRong_RankingDialog( MainScreen screen, Message reply ) {
        this.direction = 1;
        this.screen = screen;
        this.hasHeader = false;
        this.showAt(316);
        this.primaryButton = this.addButton( 4 + (this.width - 8) - 137,
                this.getContentY() + this.getContentHeight() - 25, Caption.rankPrimaryButton, this, 100, 15 );
        this.primaryButton.setSize( 64, this.primaryButton.height );
        this.secondaryButton = this.addButton( 4 + (this.width - 8) - 69,
                this.getContentY() + this.getContentHeight() - 25, Caption.rankSecondaryButton, this, 102, 15 );
        this.secondaryButton.setSize( 64, this.secondaryButton.height );
        // Must run after both buttons exist, because `loadEntries` sets their visibility.
        this.loadEntries( reply );
    }

    public final void loadEntries( Message msg ) {
        try {
            this.entries.clear();
            // A true flag shows only the primary (amount) button, and false shows only the
            // secondary (-87) button.
            boolean firstRow = msg.readBoolean();
            this.primaryButton.visible = firstRow;
            this.secondaryButton.visible = !firstRow;
            // The count is a signed byte, so a negative value reads no rows.
            byte count = msg.readByte();
            for( int i = 0; i < count; i++ ) {
                GoiRong_RankEntry row = new GoiRong_RankEntry();
                row.text = msg.reader.readUTF();
                row.startIndex = msg.readInt();
                row.endIndex = msg.readInt();
                row.color = msg.readInt();
                this.entries.add(row);
            }
        } catch ( Exception e ) {
        }
        // A reply that fails partway keeps the rows read so far, and everything below is sized
        // from `entries.size()`. The list is 144 pixels tall with 24-pixel items, so six rows show
        // at once.
        this.listArea = new GoiRong_ScrollView( ( byte ) 1,
                4, this.getContentY() + 34, width - 8, 144, 24, this.entries.size() );
        this.rowButtons = new GoiRong_Button[this.entries.size()];
        this.rowAreas = new GoiRong_ScrollView[this.entries.size()];
        for( int i = 0; i < this.rowButtons.length; i++ ) {
            // Each button sits at x = width - 46 and y = i * 24 in list coordinates, matching the
            // row pitch used in `paint`.
            this.rowButtons[i] = new GoiRong_Button( this.width - 46, i * 24, 0, 0,
                    "", this, 1000, -5 );
            this.rowButtons[i].setSize( 26, 20 );
            // Each panel takes the button's size and is linked to `listArea`. `createEvents` later
            // moves it to the button's on-screen spot.
            this.rowAreas[i] = new GoiRong_LinkedPanel( ( byte ) 1, 0, 0,
                    this.rowButtons[i].width, this.rowButtons[i].height,
                    this.rowButtons[i].height, 1, this.listArea );
        }
    }

    @Override
    public final void handleCommandFrom(int id, Object obj, mScreen sender) {
    }

    @Override
    public final void handleResult(int id, Object result) {
    }

    @Override
    public final void paint( Graphics g ) {
        paintFrame( g, this.posX, this.posY, this.width, this.height,
            Caption.rankTitle, ( byte ) 2, this.hasHeader );
        applyOffset( g, this.posX, this.posY );
        drawFrame( g, 12, 37, this.listArea.width - 16, 21,
            -11, 22, 23, 1, 1 );
        // Header x positions. The row cells below are drawn 5 pixels left of each header (24, 74,
        // 154, 229).
        int col1 = 29, col2 = 79, col3 = 159, col4 = 234, col5 = 286;
        mFont.drawStringz( mFont.boldFont, g, Caption.rankColumn1, col1, this.getContentY() + 17, 2,
            -10831436, -16777216 );
        mFont.drawStringz( mFont.boldFont, g, Caption.rankColumn2, col2, this.getContentY() + 17, 2,
            -10831436, -16777216 );
        mFont.drawStringz( mFont.boldFont, g, Caption.rankColumn3, col3, this.getContentY() + 17, 2,
            -10831436, -16777216 );
        mFont.drawStringz( mFont.boldFont, g, Caption.rankColumn4, col4, this.getContentY() + 17, 2,
            -10831436, -16777216 );
        mFont.drawStringz( mFont.boldFont, g, Caption.actionColumn, col5, this.getContentY() + 17, 2,
            -10831436, -16777216 );
        this.paintObject( g, this.listArea );
        byte lineH = 24;
        for( int i = 0; i < this.entries.size(); i++ ) {
            GoiRong_RankEntry entry = (GoiRong_RankEntry) this.entries.get( i );
            // Row i is drawn at y = 10 + 24 * i, so the third row (i = 2) sits at y 58.
            int rowY = 10 + i * lineH;
            // The rank shown is the row's position in the reply plus one, not a value from the row
            // itself.
            mFont.drawStringBorder( mFont.normalFont, g, "" + (i + 1), 24, rowY, 2, -1, -16777216 );
            mFont.drawStringBorder( mFont.normalFont, g, entry.text, 74, rowY, 2, -1, -16777216 );
            mFont.drawStringBorder( mFont.normalFont, g, Utils.formatNumber( entry.startIndex ),
                154, rowY, 2, -1, -16777216 );
            mFont.drawStringBorder( mFont.normalFont, g, Utils.formatNumber( entry.endIndex ) + Caption.currencySuffix,
                229, rowY, 2, -1, -16777216 );
            // The translation is saved so each button can be painted at its own offset and then
            // restored for the next row.
            int startX = g.translateX, startY = g.translateY;
            if( this.rowButtons == null || this.rowButtons.length <= 0 )
                continue;
            this.applyOffset( g, startX + this.rowButtons[i].posX,
                startY + this.rowButtons[i].posY );
            this.rowButtons[i].paint( g );
            this.applyOffset( g, startX, startY );
        }
        this.resetClip( g );
        this.listArea.paintScrollbarWith( g, this );
    }

    @Override
    public final void update() {
        // `rowAreas` and `rowButtons` come from `loadEntries` with equal lengths, so index i is
        // valid in both.
        this.listArea.animateScroll();
        GoiRong_ScrollView[] areas = this.rowAreas;
        GoiRong_Button[] buttons = this.rowButtons;
        for( int i = 0; i < areas.length; i++ ) {
            if( buttons[i] == null )
                continue;
            areas[i].animateScroll();
            // A hover index other than -1 on a row's panel lights that row's button, and anything
            // else turns it off.
            if( areas[i].hoverIndex != -1 ) {
                buttons[i].highlighted = true;
                continue;
            }
            buttons[i].highlighted = false;
        }
    }

    @Override
    public final Vector createEvents() {
        Vector result = super.createEvents();
        GoiRong_ScrollView parent = this.listArea;
        GoiRong_ScrollView[] areas = this.rowAreas;
        GoiRong_Button[] buttons = this.rowButtons;
        Vector tmp = new Vector();
        // The button's screen position is the list origin plus the button offset, minus the scroll
        // offset. For example, a list at posY 100 scrolled by 30 puts the third row's button (posY
        // 48) at by = 118.
        for( int i = 0; i < buttons.length; i++ ) {
            int bx = parent.posX + buttons[i].posX;
            int by = parent.posY + buttons[i].posY - parent.offset;
            // only rows whose button lies fully inside the visible list get a touch region
            if( Utils.inRect( parent.posX,
                    parent.posY,
                    parent.posX + parent.width,
                    parent.posY + parent.height,
                    bx, by ) &&
                Utils.inRect( parent.posX,
                        parent.posY,
                        parent.posX + parent.width,
                        parent.posY + parent.height,
                        bx + buttons[i].width,
                        by + buttons[i].height ) ) {
                // The panel is moved to the button's on-screen position so the region and the
                // hover test use the same spot.
                areas[i].posX = ( short ) bx;
                areas[i].posY = ( short ) by;
                tmp.addElement(
                    new GoiRong_TouchRegion( 3000 + i, areas[i].posX, areas[i].posY,
                        areas[i].posX + areas[i].width, areas[i].posY + areas[i].height,
                        areas[i], this ) );
            }
        }
        // Row regions come after the base ones, and the list's own region 1003 is added last.
        result.addAll( tmp );
        result.addElement( parent.createRegion( 1003, this ) );
        return result;
    }

    @Override
    public final void handleEvent( GoiRong_TouchRegion hb, int x, int y ) {
        super.handleEvent( hb, x, y );
        // The range 3000..3999 maps back to a row index. For example, type 3002 opens
        // `entries[2]`.
        if( hb.type >= 3000 & hb.type < 4000 ) {
            int idx = hb.type - 3000;
            GoiRong_RankEntry entry = ( GoiRong_RankEntry ) this.entries.get( idx );
            this.screen.setScreen(new GoiRong_RankDetailDialog(this.screen, entry ));
            mSound.getInstance().playClip16();
        } else {
            switch( hb.type ) {
                case 100:
                    // Opens the amount dialog on the owning screen, replacing this dialog.
                    this.screen.setScreen(new GoiRong_AmountDialog(this.screen ));
                    break;
                case 102:
                    try {
                        // Message -87 is sent with no payload, and send errors are ignored.
                        Message msg = Message.create( ( byte ) -87 );
                        msg.sendMessage();
                    } catch ( Exception e ) {
                    }
                    break;
            }
        }
    }
}
