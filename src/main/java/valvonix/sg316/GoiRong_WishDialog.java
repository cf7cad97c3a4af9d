/*
 * A wish screen driven by `GoiRong_WishAnimation`, whose frame is advanced in `update` and drawn
 * in `paint`. The first time the animation reports `canRelease`, `update` builds a full-width
 * bottom bar with one button per option, a text panel above it and a slide-in. Tapping one of the
 * first five buttons records its index, slides the bar back out and marks the animation released.
 * Once the animation is finished, `update` sends the chosen index under message 10, 5 or 4, picked
 * from the active skills and map entities, and closes the screen.
 */
package valvonix.sg316;

import java.util.Vector;

public final class GoiRong_WishDialog extends UIScreen {

    private String[] textLines;
    private String text;
    private Vector lines;
    private int panelHeight;
    private boolean started;
    /**
     * Stays -1 until a button is tapped, and is sent unchanged if the animation finishes without a
     * choice.
     */
    private int selectedIndex = -1;
    public GoiRong_WishAnimation animation;
    private GoiRong_FramePanel panel;
    private GoiRong_Button[] lineLabels;

    public GoiRong_WishDialog( MainScreen screen, String[] lines, String text ) {
        this.screen = screen;
        this.textLines = lines;
        this.text = text;
        this.refreshEvents();
        this.animation = new GoiRong_WishAnimation();
        mSound s = mSound.getInstance();
        // Sound 68 plays on open only when sound is not muted.
        if( !s.muted )
            s.playSoundVolume( s.sounds[68], 1.0F );
    }

    @Override
    public final void handleCommandFrom(int id, Object obj, mScreen sender) {
    }

    @Override
    public final void handleResult(int id, Object result) {
    }

    @Override
    public final void paint( Graphics g ) {
        this.animation.paint2( g );
        // Same condition as the one-time setup in `update`, which creates `panel` and `lines`.
        if( this.animation.canRelease() ) {
            this.applyOffset( g, this.posX, this.posY );
            this.panel.drawFrame( g );
            for( int i = 0; i < this.lines.size(); i++ ) {
                String ln = ( String ) this.lines.get( i );
                // Each text line is centred in the panel, 12 pixels apart, starting 18 pixels
                // below the panel top.
                mFont.drawStringz( mFont.normalFont, g, ln,
                    this.panel.posX + this.panel.width / 2,
                    this.panel.posY + i * 12 + 18, 2, -2560, -10275328 );
            }
        }
    }

    @Override
    public final void update() {
        this.animation.nextFrame();
        // build the option buttons and text panel once the animation allows it
        if( this.animation.canRelease() && !this.started ) {
            // The `started` flag keeps this setup to a single run, even though `canRelease` stays
            // true on later frames.
            this.started = true;
            int screenW = DataCenter.gI().width;
            int bottomH = Utils.scale( 48 );
            int btnSize = 70;
            this.show( screenW, bottomH );
            // The bar is screen-wide and a scaled 48 pixels tall. It slides to y = screen height -
            // bar height, sitting on the bottom edge.
            this.startSlideTransition( 3, this.posX, DataCenter.gI().height - this.height, 10 );
            this.lineLabels = new GoiRong_Button[this.textLines.length];
            int i;
            for( i = 0; i < this.textLines.length; i++ ) {
                String s = "";
                // Each option is wrapped at 60 pixels and rejoined with newlines into one
                // multi-line button label.
                String[] parts = mFont.splitLines( mFont.normalFont,
                    this.textLines[i], 60 );
                for( int j = 0; j < parts.length; j++ ) {
                    s = s + parts[j];
                    if( j < parts.length - 1 )
                        s = s + "\n";
                }
                // Buttons get ids `100 + i`, but `handleEvent` reacts only to 100..104, so only
                // the first five options can be chosen.
                this.lineLabels[i] = this.addButton( 0, 11, s, this,
                    100 + i, -36 );
            }
            int totalW = btnSize * this.lineLabels.length;
            // Buttons are spaced 70 pixels apart and centred. For example, three options on a
            // 480-wide screen give totalW 210 and startX 135, placing the buttons at 135, 205 and
            // 275.
            int startX = screenW / 2 - totalW / 2;
            for( i = 0; i < this.lineLabels.length; i++ )
                this.lineLabels[i].setPosition(
                    startX + btnSize * i, this.height / 2 - Utils.scale( 13 ) );
            int marginX = 20;
            int boxW = this.width - marginX * 2;
            int textX = marginX;
            this.lines = mFont.splitToVector( mFont.normalFont, this.text, boxW );
            byte lineH = 12;
            // Height is (lines + 1) * 12 + 6, with a floor of 40. Two lines give 42, while one
            // line gives 30, which is raised to 40.
            this.panelHeight = ( this.lines.size() + 1 ) * lineH + 6;
            if( this.panelHeight < 40 )
                this.panelHeight = 40;
            // The panel sits above the bar, overlapping its top by 5 pixels.
            int targetY = -this.panelHeight + 5;
            // The panel is capped at 400 wide and then centred on the screen, while `lines` keeps
            // the wrapping computed at the uncapped width.
            if( boxW > 400 ) {
                boxW = 400;
                textX = screenW / 2 - boxW / 2;
            }
            this.panel = new GoiRong_FramePanel();
            this.panel.setSize( boxW, this.panelHeight );
            this.panel.setPosition( textX, targetY );
            this.refreshEvents();
        }
        if( this.animation.isFinished() ) {
            try {
                Message msg;
                // The first active skill with template 449 or 450 sets 1 or 2. A matching map
                // entity (591 or 592) found afterwards overrides it. A result of 2 sends code 10,
                // 1 sends code 5, and no match sends code 4.
                int powerState = 0;
                int i;
                for( i = 0; i < GameScreen.getInstance().activeSkills.size();
                    i++ ) {
                    GoiRong_Effect bf = ( GoiRong_Effect ) GameScreen.getInstance()
                        .activeSkills.get( i );
                    if( bf.templateId == 449 ) {
                        powerState = 1;
                        break;
                    } else if( bf.templateId == 450 ) {
                        powerState = 2;
                        break;
                    }
                }
                for( i = 0; i < GameScreen.getInstance().mapEntities.size();
                    i++ ) {
                    GoiRong_Particle bm = ( GoiRong_Particle ) GameScreen.getInstance()
                        .mapEntities.get( i );
                    if( bm.templateId == 591 ) {
                        powerState = 1;
                        break;
                    } else if( bm.templateId == 592 ) {
                        powerState = 2;
                        break;
                    }
                }
                if( powerState == 2 ) {
                    msg = Message.create( ( byte ) 10 );
                } else if( powerState == 1 ) {
                    msg = Message.create( ( byte ) 5 );
                } else {
                    msg = Message.create( ( byte ) 4 );
                }
                msg.writeByte( this.selectedIndex );
                msg.sendMessage();
                // The close happens only after a successful send. If anything throws, the screen
                // stays open and the next frame tries again, since `isFinished` remains true.
                this.close();
            } catch ( Exception e ) {
            }
        }
    }

    @Override
    public final void onClose() {
        super.onClose();
    }

    @Override
    public final Vector createEvents() {
        // The returned event list is always empty.
        Vector v = new Vector();
        DataCenter.gI().taskHelper.isShow();
        return v;
    }

    @Override
    public final void handleEvent( GoiRong_TouchRegion hb, int x, int y ) {
        super.handleEvent( hb, x, y );
        // Taps are ignored while a slide effect is running, which prevents a second pick
        // mid-transition.
        if( this.slideEffect != null )
            return;
        if( hb.type >= 100 && hb.type < 100 + 5 ) {
            this.selectedIndex = hb.type - 100;
            int screenH = DataCenter.gI().height;
            int btnH = 20;
            // The bar slides to screen height + 20 + panelHeight + 5, far enough that the panel
            // riding above it also leaves the screen.
            this.startSlideBack( 3, this.posX, screenH + btnH
                                + this.panelHeight + 5 );
            // Setting `released` lets the animation move toward the finished state that triggers
            // the send in `update`.
            this.animation.released = true;
            mSound s = mSound.getInstance();
            if( !s.muted )
                s.playSoundVolume( s.sounds[69], 1.0F );
        }
    }
}
