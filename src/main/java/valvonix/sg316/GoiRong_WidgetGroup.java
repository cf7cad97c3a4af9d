/*
 * Groups child widgets into one box and animates the box's width and height toward targets held by
 * two GoiRong_ScrollBar animators (hBar and vBar). insertWidget, addWidgets and removeWidget
 * change the child list and call relayout, which recomputes the box from the children and stores
 * it in fullW/fullH. collapse and expand set lockMode and retarget the animators; update steps
 * them each frame and, once one finishes while the other is idle, calls setShown, which snaps the
 * size and clears lockMode. While an animator moves, paint2 clips drawing to the animated size
 * pinned to a corner chosen by anchor. paint2 also draws overlays chosen by mode, and paints the
 * last child after the clip is restored.
 */
package valvonix.sg316;

import com.tgame.model.Caption;

import java.math.BigDecimal;
import java.util.Vector;

/**
 * Nhóm widget có thể cuộn
 */
public final class GoiRong_WidgetGroup extends ImageManager implements GoiRong_FocusHandler {
    /** Các widget con */
    public Vector items = new Vector();

    /** Các ô kỹ năng */
    public Vector skills;

    /**
     * Visibility flag: setShown writes it, relayout zeroes width/height while it is false, and
     * isExpanded returns it when lockMode is 0.
     */
    private boolean shown;
    /**
     * Set by collapse and expand and cleared by setShown; while set, paint2 still draws the
     * children when width > 0 or posY > 0, even if shown is false.
     */
    private boolean locked;
    /**
     * Only read, by isBusy, where it counts as busy just like a running animation.
     */
    private boolean busy;
    private mScreen2 owner;
    /**
     * Picks the mode-specific drawing in paint2: 1 and 2 track focusActive (2 also draws panel
     * backgrounds), 5 draws skill cooldowns, 6 effect icons, and 4 (with anchor 0) the HUD.
     */
    private byte mode;
    /**
     * Picks which corner or edge the clip rectangle is pinned to in paint2 while animating; value
     * 4 also makes update lay out the right-side button column.
     */
    private byte anchor;
    /** Thanh cuộn ngang */
    private GoiRong_ScrollBar hBar;
    /** Thanh cuộn dọc */
    private GoiRong_ScrollBar vBar;
    /**
     * Translation and clip that drawClipped records before clipping, so paint2 can restore them
     * before painting the top widget.
     */
    private int savedOriginX;
    private int savedOriginY;
    private int clipX;
    private int clipY;
    private int clipW;
    private int clipH;
    /**
     * While both rails are set, update steps them to move the top widget and drags the other
     * children along; both are cleared together once neither animates.
     */
    private GoiRong_ScrollBar railA;
    private GoiRong_ScrollBar railB;
    /**
     * When true, expand is called as soon as the rail motion ends.
     */
    private boolean autoReturn;
    /**
     * Size of the fully shown box; relayout and setSize set it, collapse saves the current size
     * here, and expand and setShown(true) restore it.
     */
    private int fullW;
    private int fullH;
    /**
     * Pending animation target: 0 none, 1 expanding, 2 collapsing; setShown always resets it to 0.
     */
    private byte lockMode;
    public boolean dragging;
    /**
     * Frames to skip the focus panel after a focus entity appears; reset to 5 while nothing is
     * focused.
     */
    private int idleTicks;
    /**
     * Set while the animators run in modes 1 and 2; on clearing it, paint2 also sets DataCenter's
     * currentTask to false.
     */
    private boolean focusActive;

    /**
     * The animators start with targets from the inherited width and height; mode is narrowed to a
     * byte, so values above 127 wrap.
     */
    public GoiRong_WidgetGroup(final mScreen2 owner, byte anchor, int mode) {
    	this.hBar = new GoiRong_ScrollBar(this, (byte) 2, width);
    	this.vBar = new GoiRong_ScrollBar(this, (byte) 3, height);
    	this.idleTicks = 0;
        this.shown = true;
        this.locked = false;
        
        this.owner = owner;
        this.anchor = anchor;
        this.mode = (byte) mode;
    }

    /**
     * anchor is always set to 2 whatever is passed, and mode keeps its default 0, so paint2 draws
     * no mode-specific overlays for groups built this way.
     */
    public GoiRong_WidgetGroup(final mScreen2 owner, byte anchor) {
        this.hBar = new GoiRong_ScrollBar(this, (byte) 2, this.width);
        this.vBar = new GoiRong_ScrollBar(this, (byte) 3, this.height);
        this.idleTicks = 0;
        this.shown = true;
        this.locked = false;
        this.owner = owner;
        this.anchor = 2;
    }

    /**
     * relayout after removal shrinks the box to the remaining children, or to zero size when none
     * remain.
     */
    public final void removeWidget(final GoiRong_Widget widget) {
        widget.focusHandler = this;
        this.items.remove(widget);
        this.relayout();
    }
    
    /**
     * Index 0 is painted first, so an inserted widget lands at the bottom of the paint order; the
     * last element is treated as the top widget.
     */
    public final void insertWidget(final GoiRong_Widget widget) {
        widget.focusHandler = this;
        this.items.insertElementAt(widget, 0);
        this.relayout();
    }

    /**
     * Appends in list order, so the list's last element becomes the new top widget; relayout runs
     * once after all are added rather than per widget.
     */
    public final void addWidgets(Vector list) {
        for (int index = 0; index < list.size(); index++) {
            final GoiRong_Widget widget;
            (widget = (GoiRong_Widget) list.elementAt(index)).focusHandler = this;
            this.items.addElement(widget);
        }
        this.relayout();
    }

    /**
     * Overrides the box that relayout computed until the next relayout; the new size also becomes
     * fullW/fullH, the size later restored by expand or setShown(true).
     */
    public final void setSize(final short newWidth, final short newHeight) {
        this.width = newWidth;
        this.height = newHeight;
        this.hBar.setTarget(newWidth);
        this.vBar.setTarget(newHeight);
        this.fullW = newWidth;
        this.fullH = newHeight;
        // A pending collapse finishes at once: setShown(false) zeroes width and height and clears
        // lockMode; a pending expand likewise snaps to the new size.
        if (lockMode == 2 ) {
            // collapsed
            setShown(false);
        } else {
            if ( lockMode == 1) { // expanded
                setShown(true);
            }
            else {
            // With no pending target, a hidden group keeps the new size in fullW/fullH but aims
            // both animators at 0.
            if (this.shown) {
                this.hBar.setTarget(newWidth);
                this.vBar.setTarget(newHeight);
            }
            else {
                this.hBar.setTarget(0);
                this.vBar.setTarget(0);
            }
        }
        }
    }

    /**
     * Computes the bounding box of all children. Example: widgets at (10,20) size 30x10 and (5,40)
     * size 10x10 give posX 5, posY 20, width max(10+30-5, 5+10-5) = 35, height max(20+10-20,
     * 40+10-20) = 30.
     */
    private void relayout() {
        // Reset first; with no children the group ends at origin 0,0 with zero size.
        this.height = (this.width = (this.posY = (this.posX = 0)));
        
        int index = 0;
        while (index < this.items.size()) {
            final GoiRong_Widget widget;
            // The first child seeds the minimum, so children at negative coordinates still give
            // the right origin.
            if (index == 0) {
                this.posX      = (widget = (GoiRong_Widget) this.items.elementAt(index)).posX;
                this.posY    = widget.posY;
            }
            else {
                if ((widget = (GoiRong_Widget) this.items.elementAt(index)).posX < this.posX) {
                    this.posX    = widget.posX;
                }
                if (widget.posY < this.posY) {
                    this.posY  = widget.posY;
                }
            }
            ++index;
        }
        
        int index2 = 0;
        while (index2 < this.items.size()) {
            final GoiRong_Widget widget2;
            // Width and height are cast to short, so extents beyond the short range wrap.
            if ((widget2 = (GoiRong_Widget) this.items.elementAt(index2)).posX + widget2.width - this.posX > this.width) {
                this.width = (short)(widget2.posX + widget2.width - this.posX);
            }
            if (widget2.posY + widget2.height - this.posY > this.height) {
                this.height = (short)(widget2.posY + widget2.height - this.posY);
            }
            ++index2;
        }
        this.hBar.setTarget(this.width);
        this.vBar.setTarget(this.height);
        this.fullW = this.width;
        this.fullH = this.height;
        // Same pending-target handling as setSize, applied to the freshly computed box.
        if (lockMode == 2 ) {
            // collapsed
            setShown(false);
        } else {
        if ( lockMode == 1) { // expanded
            setShown(true);
        }
        else{
            if (this.shown) {
                this.hBar.setTarget(this.width);
                this.vBar.setTarget(this.height);
            }
            else {
                // A hidden group reports zero size, though fullW/fullH still hold the computed box
                // for a later expand.
                this.height = 0;
                this.width = 0;
                this.hBar.setTarget(this.width);
                this.vBar.setTarget(this.height);
            }
        }
        }
    }

    /**
     * The last element is the top of the paint order; returns null on an empty list.
     */
    public final GoiRong_Widget topWidget() {
        return (this.items.size() > 0) ? ((GoiRong_Widget) this.items.lastElement()) : null;
    }

	/** Đưa widget lên lớp trên cùng */
	public final void bringToFront(GoiRong_Widget widget) {
		// lastElement throws NoSuchElementException on an empty list. The previous top stays on
		// top and widget goes directly below it: for [A,B,C], bringToFront(A) gives [B,C,A] then
		// [B,A,C]; if widget already is last, the order keeps it last.
		Object last = this.items.lastElement();
		this.items.removeElement(widget);
		this.items.addElement(widget);
		if (!widget.equals(last)) {
			this.items.removeElement(last);
			this.items.addElement(last);
		}
	}

	/**
	 * Runs once per frame: step() advances each animator and the result decides when the animation
	 * settles.
	 */
	public final void update() {
		boolean hDone = this.hBar.step();
		boolean vDone = this.vBar.step();
		// When one animator's step() returns true and the other is not animating,
		// setShown(lockMode == 1) snaps to the final size and clears lockMode and locked.
		if (hDone && !this.vBar.isAnimating() || vDone && !this.hBar.isAnimating()) {
			this.setShown(lockMode == 1);
		}
		// Rail motion runs only while the group is neither expanded nor busy; isBusy includes a
		// pending lockMode and any running animator.
		if (this.railA != null && this.railB != null) {
			if (!this.isExpanded() && !this.isBusy()) {
				GoiRong_Widget topWidget;
				// A top widget whose isEventReady(0) returns true is not moved this frame.
				if ((topWidget = this.topWidget()) != null && !topWidget.isEventReady(0)) {
					short oldX = topWidget.posX;
					short oldY = topWidget.posY;
					this.railA.step();
					this.railB.step();
					// The delta is measured from the top widget's own move caused by stepping the
					// rails; applying it to every other child moves the group rigidly, and
					// relayout recomputes the box.
					int dx = topWidget.posX - oldX;
					int dy = topWidget.posY - oldY;

					// Dời các widget còn lại theo widget trên cùng
					for (int i = 0; i < this.items.size(); ++i) {
						final GoiRong_Widget widget;
						if (!(widget = (GoiRong_Widget) this.items.elementAt(i)).equals(topWidget)) {
							widget.setPosition(widget.posX + dx, widget.posY + dy);
						}
					}
					this.relayout();
					// Clearing both rails ends this branch from the next frame on.
					if (!this.railA.isAnimating() && !this.railB.isAnimating()) {
						this.railA = (this.railB = null);
						if (this.autoReturn ) {
							this.expand();
						}
					}
				}
			}
		}
	// For anchor 4, a column of buttons is laid out under the group. If the unscaled height +
	// scale(7) is below 24, tempY becomes scale(24).
	if(anchor == 4){
		int tempY = height + Utils.scale(7);
		if (tempY < 24)
			tempY = Utils.scale(24);
		int startY = tempY;
		// buffIcon and buttonClose take the first slots; each placed item advances tempY by
		// scale(24).
		if(GameScreen.getInstance().buffIcon!=null && GameScreen.getInstance().isReady()){
		GameScreen.getInstance().buffIcon.setPosition(DataCenter.gI().width-Utils.scale(24+AppListener.gI().lastLoginTime/2),  tempY);
		tempY += Utils.scale(24);
		}

		if(GameScreen.getInstance().buttonClose!=null){
			GameScreen.getInstance().buttonClose.setPosition(DataCenter.gI().width-Utils.scale(24+AppListener.gI().lastLoginTime/2), tempY);
			tempY += Utils.scale(24);
			}	
		
		GameScreen.getInstance();
		// y is the bottom limit of the column.
		int y = DataCenter.gI().height - Utils.scale(67 + GameScreen.getInstance().getBottomHeight()+40);
		int x = DataCenter.gI().width-Utils.scale(24+ AppListener.gI().getRightInset());
		// Xếp các nút phụ thành cột, hết chỗ thì sang cột bên trái
		for (int i = 0; i < GameScreen.getInstance().extraButtons.size(); i++)
		{
			// Wraps before crossing y: taking scale(24) as 24, startY 30 and y 100, buttons go at
			// 30 and 54; at tempY 78, 78+24 > 100, so the third restarts at 30 one column to the
			// left.
			if (tempY + Utils.scale(24) > y)
			{
				tempY = startY;
				x -= Utils.scale(24);
			}
			((GoiRong_Button) GameScreen.getInstance().extraButtons.get(i)).setPosition(x, tempY);
			tempY += Utils.scale(24);
		}
	}

	}

	/** Vẽ nhóm widget */
	public final void paint2(final Graphics graphics) {
		// Caller's translation, restored at the end so paint2 leaves the Graphics as it found it.
		final int oldOffsetX = graphics.translateX;
		final int oldOffsetY = graphics.translateY;
		// While animating, the clip has the current animated size pinned inside the full box:
		// anchor 0 top-left, 1 top-right (x shifted by fullW - width), 2 bottom-left, 3
		// bottom-right; 4 and 5 keep the full width and clip only height; 6 and 7 keep the full
		// height. Example: anchor 1, fullW 100, width 40 puts the clip at posX + 60.
		if (this.hBar.isAnimating() || this.vBar.isAnimating()) {
			switch (this.anchor) {
			case 0: {
                this.drawClipped(graphics, this.posX, this.posY, this.width, this.height);
                break;
			}
			case 1: {
				this.drawClipped(graphics, this.posX + this.fullW - this.width, this.posY, this.width, this.height);
				break;
			}
			case 2: {
				this.drawClipped(graphics, this.posX, this.posY + this.fullH - this.height, this.width, this.height);
				break;
			}
			case 3: {
                this.drawClipped(graphics, this.posX + this.fullW - this.width, this.posY + this.fullH - this.height, this.width, this.height);
                break;
			}
			case 4: {
				this.drawClipped(graphics, this.posX - Utils.scale(1), this.posY , this.fullW + Utils.scale(2), this.height);
				break;
			}
			case 5: {
				this.drawClipped(graphics, this.posX , this.posY+this.fullH-this.height, this.fullW, this.height);
                break;
			}
			case 6: {
				this.drawClipped(graphics, this.posX + this.fullW - this.width, this.posY, this.width, this.fullH);
				break;
			}
			case 7: {
				this.drawClipped(graphics, this.posX, this.posY, this.width, this.fullH);
				break;
			}
			}
		}
		// Children are drawn when shown, or mid-transition while locked with width > 0 or posY >
		// 0.
		if ((this.locked && (this.width > 0 || this.posY > 0)) || this.shown) {
			// Background overlays are drawn relative to the group origin plus the current screen
			// offset.
			this.applyOffset(graphics, this.posX + DataCenter.gI().currentScreen.posX, this.posY + DataCenter.gI().currentScreen.posY);
			switch (this.mode) {
                case 2: {
                    if (!this.hBar.isAnimating() && !this.vBar.isAnimating()) {
                        // Idle mode-2 background is drawn only when config byte 19 is positive;
                        // while animating, the taller one appears only once height reaches 18.
                        if (mConfig.gI().readByte(19) > 0) {
                            graphics.setImage(-16777216);
                            graphics.drawImage(Utils.scale(2), Utils.scale(16), GameScreen.getInstance().mainPanel.width + Utils.scale(2  ), Utils.scale(22));
                        }
                        break;
                    }
                    this.focusActive = true;
                    if (this.height >= 18) {
                        graphics.setImage(-16777216);
                        graphics.drawImage(Utils.scale(2), Utils.scale(16), GameScreen.getInstance().mainPanel.width + Utils.scale(2), GameScreen.getInstance().mainPanel.height - Utils.scale(3));
                        break;
                    }
                    break;
                }
			}

			// Stops before the last child: the top widget is painted at the very end, after the
			// clip is restored, so it sits above all overlays and is not cut by the animation
			// clip.
			for (int index = 0; index < this.items.size() - 1; ++index) {
				final GoiRong_Widget widget;
				final Graphics graphics2 = graphics;
                this.applyOffset(graphics2, (widget = (GoiRong_Widget) this.items.elementAt(index)).getOffsetX(), widget.getOffsetY());
                widget.paint(graphics2);
			}
			
			// Translation is reset to the group origin because each child's paint left it at that
			// child's offset.
			this.applyOffset(graphics, this.posX + DataCenter.gI().currentScreen.posX, this.posY + DataCenter.gI().currentScreen.posY);
			switch (this.mode) {
                case 1: {
                    if (!this.hBar.isAnimating() && !this.vBar.isAnimating()) {
                        // focusActive makes currentTask get cleared once, on the first frame after
                        // the animation ends.
                        if (this.focusActive) {
                            this.focusActive = false;
                            DataCenter.gI().currentTask = false;
                        }
                        break;
                    }
                    this.focusActive = true;
                    break;
                }
                case 2: {
                    if (!this.hBar.isAnimating() && !this.vBar.isAnimating()) {
                        if (this.focusActive) {
                            this.focusActive = false;
                            DataCenter.gI().currentTask = false;
                        }
                        break;
                    }
                    this.focusActive = true;
					// Frame threshold: 18 by default, 26 when config flag 15 is on, 36 when that
					// flag is on and zoomLevelGame is 1; the frame is drawn only once the animated
					// height reaches it.
					byte len = (byte) 18;
					if (mConfig.gI().readBoolean(15)) {
						if (DataCenter.gI().zoomLevelGame == 1) {
							len = (byte) 36;
						}
						else {
						len = (byte) 26;
						}
					}
					if (this.height >= len) {
						drawFrame(graphics, 0, Utils.scale(-3), GameScreen.getInstance().mainPanel.width + Utils.scale(5), this.height + Utils.scale(3), 0, 3, 4, 1, 1);
                        break;
					}
                    break;
                }
					case 5: {
						final Graphics g = graphics;
						final GoiRong_WidgetGroup group = this;
						
						
						graphics.reset();
						Vector slots = skills;
						if (slots != null)
						{
							Skill sk = null;
							for (int index = 0; index < slots.size(); ++index)
							{
								GoiRong_Widget widget = (GoiRong_Widget) slots.elementAt(index);
								int size = widget.width;
								
									group.applyOffset(g, widget.getOffsetX(), widget.getOffsetY());
									// Overlays are drawn only for slots with a matching skill list
									// index whose widget is disabled.
									if (index < GameScreen.getInstance().skillList.size() && !widget.enabled)
									{
										// Tìm kỹ năng ứng với ô phím tắt
										for (Object entry : GameScreen.getInstance().skillList)
										{
											Skill skill = (Skill) entry;
											// The matching skill is the one whose isSkillTemplate
											// equals the slot's key code; sk keeps its previous
											// value when no entry matches.
											if (skill.isSkillTemplate == GameScreen.getInstance().keyCodes[index]  )
											
											{
												sk = skill;
												break;
											}
										}
										// ratioTime is the overlay height in pixels: remaining
										// time divided by time per pixel. Example: size 20,
										// coolDown 10000, 4000 ms left gives 500 ms per pixel and
										// 8 pixels.
										float remaining = (int) (sk.time - Utils.currentTimeMillis());
										float ratioTime = sk.coolDown / size;
										// When nothing remains or the per-pixel time is 0,
										// ratioTime becomes size + 1, which fails the ratioTime <=
										// size test below, so no overlay is drawn.
										ratioTime = remaining <= 0.0f || ratioTime == 0.0f ? size + 1 : remaining / ratioTime;
										// Template 30 gets no overlay but still gets the countdown
										// text.
										if(sk.isSkillTemplate != 30){
										if (ratioTime <= size && ratioTime > 0.0f ){
										if(mConfig.gI().readBoolean(15) )
											ImageCenter.drawImageScaled(g, 102, 0, 0, size, size * DataCenter.gI().zoomLevelGame, (int) ratioTime * DataCenter.gI().zoomLevelGame, 0, size - (int) ratioTime, size, (int) ratioTime, 36);
										else
											ImageCenter.drawImageScaled(g, 101, 0, 0, size, size * DataCenter.gI().zoomLevelGame, (int) ratioTime * DataCenter.gI().zoomLevelGame, 0, size - (int) ratioTime, size, (int) ratioTime, 36);
										}
										// Above 10 seconds, whole seconds are shown; otherwise two
										// decimals with ROUND_HALF_UP (4), so 3456 ms shows as
										// 3.46.
										if (sk.getRemainingTime() > 0.0f)
										{
											if (sk.getRemainingTime() / 1000.0f > 10.0f)
											{
												mFont.drawStringz(mFont.normal, g, Utils.formatNumber((long) sk.getRemainingTime() / 1000L), widget.width / 2, widget.height/ 2, 2, -1, -16777216);
											}
											else
											{
												mFont.drawStringz(mFont.normal, g, String.valueOf(new BigDecimal(Float.toString(sk.getRemainingTime() / 1000.0f)).setScale(2, 4)), widget.width / 2, widget.height / 2, 2, -1, -16777216);
											}
										}
								}
							}
						}
						}
						// Restores the group origin after the per-slot translations.
						group.applyOffset(g, group.posX + DataCenter.gI().currentScreen.posX, group.posY+ DataCenter.gI().currentScreen.posY);
					}
                	break;
			case 6: {
				drawEffectIcons(graphics);
				break;
			}
			}
		}
		// Runs after the children, whether or not they were drawn: mode 2 clears focusActive and
		// currentTask on every frame, and mode 4 with anchor 0 draws the HUD.
		switch (this.mode) {
		case 2: {
			if (this.focusActive) {
				this.focusActive = false;
				DataCenter.gI().currentTask = false;
			}
			break;
		}
		case 4: {
			if (this.anchor == 0) {
				this.applyOffset(graphics, 0, 0);
				drawHudInfo(graphics);
				final Graphics graphics4 = graphics;
				final GoiRong_WidgetGroup group = this;
			focusPanel:
				{
					try {
						// The panel is skipped for 5 frames after focus appears: idleTicks goes 5,
						// 4, 3, 2, 1, 0 with each of those paints breaking out, and drawing starts
						// once it is 0.
						if (GameScreen.getInstance().focusEntity == null) {
							group.idleTicks = 5;
						}
						else if (group.idleTicks > 0) {
							--group.idleTicks;
							break focusPanel;
						}
						int barExtra = 0;
						int frameOffset = 0;
						// With config flag 15, zoom 3 shrinks the frame scale by 1 and zoom 4
						// widens the narrow bar by 1 pixel.
						if (mConfig.gI().readBoolean(15)) {
							if (DataCenter.gI().zoomLevelGame == 3) {
								frameOffset = 1;
							}
							else if (DataCenter.gI().zoomLevelGame == 4) {
								barExtra = 1;
							}
						}
						if (GameScreen.getInstance().focusEntity != null) {
							final int frameInset = Utils.scale(21);
							// The panel's left edge is measured from the right screen edge.
							final int left = DataCenter.gI().width - Utils.scale(186) - frameInset;
							if (GameScreen.getInstance().focusEntity instanceof GoiRong_Player) {
								final GoiRong_Player player;
								player = (GoiRong_Player) GameScreen.getInstance().focusEntity;
								
								GoiRong_Sprites.drawScaled(graphics4, 28, 0, left + frameInset, 0, Utils.scale(100 - frameOffset));
								
							
								// Bar widths scale the player's HP and MP to a 47-unit bar.
								GoiRong_Sprites.drawSized(graphics4, 30, 0, left + Utils.scale(47 - 2), 0 + Utils.scale(4), Utils.scale(player.getHpWidth(47)), Utils.scale(8));
								GoiRong_Sprites.drawSized(graphics4, 31, 0, left + Utils.scale(47 - 2), 0 + Utils.scale(16), Utils.scale(player.getMpWidth(47)), Utils.scale(8));

								GoiRong_Sprites.drawSized(graphics4, 32, 0, left + Utils.scale(34), 0 + Utils.scale(4), Utils.scale(3) + barExtra, Utils.scale(18));
								// tick1 / 12 % 3 cycles three consecutive sprites, changing every
								// 12 ticks; tick1 30 picks 62 + 2.
								if (GameScreen.getInstance().canAttackPlayer(player)) {
									GoiRong_Sprites.drawScaled(graphics4, 62 + DataCenter.gI().tick1 / 12 % 3, 0, left + Utils.scale(24 + AppListener.gI().lastLoginTime/2), 0 + Utils.scale(6), Utils.scale(100));
								}

								mFont.drawStringz(mFont.normal, graphics4, GameScreen.getInstance().focusEntity.hpStr(), left + Utils.scale(69), 0 + Utils.scale(8), 2, -6488, -10275328);
								mFont.drawStringz(mFont.normal, graphics4, GameScreen.getInstance().focusEntity.name(), left + Utils.scale(69), 0 + Utils.scale(20), 2, -6488, -10275328);
								GoiRong_Sprites.drawScaled(graphics4, player.getAvatar(), 0, left + Utils.scale(96), 0 + Utils.scale(4), Utils.scale(100));
							}
							else if (GameScreen.getInstance().focusEntity instanceof Npc) {
								final Npc npc;
								// Hidden NPCs get no panel at all.
								if (!(npc = (Npc) GameScreen.getInstance().focusEntity).isHidden()) {
									GoiRong_Sprites.drawScaled(graphics4, 28, 0, left + frameInset, 0, Utils.scale(100 - frameOffset));
									GoiRong_Sprites.drawSized(graphics4, 30, 0, left + Utils.scale(47 - 2), 0 + Utils.scale(4), Utils.scale(47), Utils.scale(8));
									GoiRong_Sprites.drawSized(graphics4, 31, 0, left + Utils.scale(47 - 2), 0 + Utils.scale(16), Utils.scale(47), Utils.scale(8));
									GoiRong_Sprites.drawSized(graphics4, 32, 0, left + Utils.scale(34), 0 + Utils.scale(4), Utils.scale(3) + barExtra, Utils.scale(18));
									mFont.drawStringz(mFont.normal, graphics4, GameScreen.getInstance().focusEntity.hpStr(), left + Utils.scale(69), 0 + Utils.scale(8), 2, -6488, -10275328);
									mFont.drawString(Graphics.getFont(80), graphics4, GameScreen.getInstance().focusEntity.name(), left + Utils.scale(69), 0 + Utils.scale(20), 2, -6488, -10275328);
									if (!DataCenter.shouldSkipIcons()) {
										final GoiRong_Node icon = npc.getHeadFrame();
										if (icon != null) {
											// A 20x20 source window is cut from the head image
											// using offsets from its image info and drawn at 20
											// times the zoom level, plus one level with flag 15.
											final GoiRong_ImageInfo imageInfo = (GoiRong_ImageInfo) DataCenter.gI().uiButton1.get(icon.left);
											int iconScale = DataCenter.gI().zoomLevelGame;
											if (mConfig.gI().readBoolean(15)) {
												++iconScale;
											}
											ImageCenter.drawImageScaled(graphics4, icon.left, 0, left + Utils.scale(96), 0 + Utils.scale(4), 20 * iconScale, 20 * iconScale, imageInfo.maxY / 2 - 10 - icon.right, imageInfo.layer - icon.bottom - 20, 20, 20, 0);
										}
									}
								}
							}
							else if (GameScreen.getInstance().focusEntity instanceof Mob) {
								final Mob mob;
								if (!(mob = (Mob) GameScreen.getInstance().focusEntity).isInvisible()) {
									GoiRong_Sprites.drawScaled(graphics4, 28, 0, left + frameInset, 0, Utils.scale(100 - frameOffset));
									GoiRong_Sprites.drawSized(graphics4, 30, 0, left + Utils.scale(47 - 2), 0 + Utils.scale(4), Utils.scale(mob.hpWidth(47)), Utils.scale(8));
									GoiRong_Sprites.drawSized(graphics4, 31, 0, left + Utils.scale(47 - 2), 0 + Utils.scale(16), Utils.scale(47), Utils.scale(8));
									GoiRong_Sprites.drawSized(graphics4, 32, 0, left + Utils.scale(34), 0 + Utils.scale(4), Utils.scale(3) + barExtra, Utils.scale(18));
								// Visible on alternate 12-tick periods, making the mark blink for
								// boss mobs.
								if (DataCenter.gI().tick1 / 12 % 2 == 0 && mob.levelBoss > 0)
								{
									GoiRong_Sprites.drawScaled(graphics4, 45, 0, left+ Utils.scale(21), 0 + Utils.scale(12), Utils.scale(100));
								}
									mFont.drawStringz(mFont.normal, graphics4, GameScreen.getInstance().focusEntity.hpStr(), left + Utils.scale(69), 0 + Utils.scale(8), 2, -6488, -10275328);
									mFont.drawString(Graphics.getFont(80), graphics4, GameScreen.getInstance().focusEntity.name(), left + Utils.scale(69), 0 + Utils.scale(20), 2, -6488, -10275328);
									if (!DataCenter.shouldSkipIcons()) {
										final GoiRong_Node icon = mob.getIconFrame();
										if (icon != null) {
											final GoiRong_ImageInfo imageInfo = (GoiRong_ImageInfo) DataCenter.gI().uiButton1.get(icon.left);
											int iconScale = DataCenter.gI().zoomLevelGame;
											if (mConfig.gI().readBoolean(15)) {
												++iconScale;
											}
											// Đổi màu biểu tượng theo cấp boss
											if(mob.levelBoss == 11){
												graphics4.setTint(180.0F);
											} else if (mob.levelBoss == 2) {
											graphics4.setTint(150.0F);
										} else if (mob.levelBoss == 1){
										graphics4.setTint(120.0F);
									}	else if( mob.levelBoss == 10)
									{
									graphics4.setTint(90.0F);
								}	else if( mob.levelBoss == 9)
								{
								graphics4.setTint(60.0F);
							}		
											ImageCenter.drawImageScaled(graphics4, icon.left, 0, left + Utils.scale(96), 0 + Utils.scale(4), 20 * iconScale, 20 * iconScale, imageInfo.maxY / 2 - 10 - icon.right, imageInfo.layer - icon.bottom - 20, 20, 20, 0);
											if(mob.levelBoss == 11 || mob.levelBoss == 2 || mob.levelBoss == 1 || mob.levelBoss == 10 || mob.levelBoss == 9)
											graphics4.clearTint();
										}
									}
								}
							}
						}
					}
					catch (Exception ex) {
						// Clearing the tint here keeps an exception thrown mid-icon from leaving
						// later drawing tinted.
						graphics4.clearTint();
						Utils.printlnException(ex);
					}
				}
				// Text column starts just right of the left inset.
				final int textX = 5 + AppListener.gI().getLeftInset();
				if (GameScreen.getInstance().isReady() && GameScreen.getInstance().frameCount != 0) {
					if (GameScreen.getInstance().showElapsed) {
						mFont.drawStringz(mFont.hud, graphics, Caption.elapsedTimeLabel + Utils.formatTime((int) ((Utils.currentTimeMillis() - GameScreen.getInstance().lastEventTime) / 1000L)), textX, 63, 0, -1, -16777216);
					}
					else {
						// frameCount is used as a duration in milliseconds: frameCount 60000 with
						// 15000 ms elapsed leaves 45 seconds.
						final int secondsLeft = (int) ((GameScreen.getInstance().frameCount - (Utils.currentTimeMillis() - GameScreen.getInstance().lastEventTime)) / 1000L);
						// Map types 19 and 20 use a per-stage format for levelExtra 2 to 6, else
						// the countdown label; unlike the last branch, these branches draw even
						// when secondsLeft is negative.
						if (GameScreen.getInstance().getCurrentMap().type == 19 || GameScreen.getInstance().getCurrentMap().type == 20) {
							if (GameScreen.getInstance().levelExtra >= 2 && GameScreen.getInstance().levelExtra <= 6) {
								if (GameScreen.getInstance().levelExtra == 2) {
									mFont.drawStringz(mFont.hud, graphics, Utils.replaceAll(Caption.stageTimeFormat2, Utils.formatSeconds(secondsLeft)), textX, 63, 0, -1, -16777216);
								}
								else if (GameScreen.getInstance().levelExtra == 3) {
									mFont.drawStringz(mFont.hud, graphics, Utils.replaceAll(Caption.stageTimeFormat3, Utils.formatSeconds(secondsLeft)), textX, 63, 0, -1, -16777216);
								}
								else if (GameScreen.getInstance().levelExtra == 4) {
									mFont.drawStringz(mFont.hud, graphics, Utils.replaceAll(Caption.stageTimeFormat4, Utils.formatSeconds(secondsLeft)), textX, 63, 0, -1, -16777216);
								}
								else if (GameScreen.getInstance().levelExtra == 5) {
									mFont.drawStringz(mFont.hud, graphics, Utils.replaceAll(Caption.stageTimeFormat5, Utils.formatSeconds(secondsLeft)), textX, 63, 0, -1, -16777216);
								}
								else if (GameScreen.getInstance().levelExtra == 6) {
									mFont.drawStringz(mFont.hud, graphics, Utils.replaceAll(Caption.stageTimeFormat6, Utils.formatSeconds(secondsLeft)), textX, 63, 0, -1, -16777216);
								}
							}
							else {
								mFont.drawStringz(mFont.hud, graphics, Caption.countdownLabel + Utils.formatSeconds(secondsLeft), textX, 63, 0, -1, -16777216);
							}
						}
						else if (GameScreen.getInstance().getCurrentMap().type == 8) {
							// Map type 8 shows the countdown label only with levelExtra <= 0 on
							// map 9, otherwise the time-left label.
							if (GameScreen.getInstance().levelExtra <= 0 && GameScreen.getInstance().mapId == 9) {
								mFont.drawStringz(mFont.hud, graphics, Caption.countdownLabel + Utils.formatSeconds(secondsLeft), textX, 63, 0, -1, -16777216);
							}
							else {
								mFont.drawStringz(mFont.hud, graphics, Caption.timeLeftLabel + Utils.formatSeconds(secondsLeft), textX, 63, 0, -1, -16777216);
							}
						}
						else if (GameScreen.getInstance().getCurrentMap().type == 6 || GameScreen.getInstance().getCurrentMap().type == 10) {
							mFont.drawStringz(mFont.hud, graphics, Caption.countdownLabel + Utils.formatSeconds(secondsLeft), textX, 63, 0, -1, -16777216);
						}
						else if (secondsLeft > 0) {
							mFont.drawStringz(mFont.hud, graphics, Caption.timeLeftLabel + Utils.formatSeconds(secondsLeft), textX, 63, 0, -1, -16777216);
						}
						if (GameScreen.getInstance().getCurrentMap().type == 21 && GameScreen.getInstance().currentMapName != null) {
							mFont.drawTaggedString(mFont.hud, graphics, "c#item" + GameScreen.getInstance().currentMapName, Utils.scale(101 + AppListener.gI().lastLoginTime / 2) + 3, 21, 0, -2560, -16777216);
						}
					}
					// The second text line at y 73 shows countD for map types 10, 16, 17, 4 and 8,
					// and countB for type 6.
					if (GameScreen.getInstance().getCurrentMap().type == 10 || GameScreen.getInstance().getCurrentMap().type == 16) {
						mFont.drawStringz(mFont.hud, graphics, Caption.pointsLabel + Utils.formatNumber(GameScreen.getInstance().countD), textX, 63 + 10, 0, -1, -16777216);
					}
					if (GameScreen.getInstance().getCurrentMap().type == 17 || GameScreen.getInstance().getCurrentMap().type == 4 || GameScreen.getInstance().getCurrentMap().type == 8) {
						mFont.drawStringz(mFont.hud, graphics, Caption.counterLabel + Utils.formatNumber(GameScreen.getInstance().countD), textX, 63 + 10, 0, -1, -16777216);
					}
					else if (GameScreen.getInstance().getCurrentMap().type == 6) {
						mFont.drawStringz(mFont.hud, graphics, Caption.counterLabel + Utils.formatNumber(GameScreen.getInstance().countB), textX, 63 + 10, 0, -1, -16777216);
					}
				}
				
				// The event banner needs charClass > 0 and a current event; tick1 % 16 >= 10
				// switches its color for 6 of every 16 ticks, making it flash.
				if (GameScreen.getInstance().getCurrentMap().type != 21) {
					final GoiRong_TimedEvent event = GoiRong_EventList.getCurrent();
					if (GoiRong_Player.getMyPlayer().charClass > 0 && event != null) {
						String text = event.name + Caption.timeSeparator + Utils.formatTime(Utils.remainingSeconds(event.type));
						if (DataCenter.gI().tick1 % 16 >= 10) {
							mFont.drawStringz(mFont.hud, graphics, text, textX, 53, 0, -2560, -16777216);
						}
						else {
							mFont.drawStringz(mFont.hud, graphics, text, textX, 53, 0, -1, -16777216);
						}
					}
					
				}
				
				// The frame is 57 tall when caption button 3 is enabled, else 73; each of the four
				// caption buttons is painted at its own offset.
				if (this.shown) {
					if (GameScreen.getInstance().captionButtons[3].enabled) {
						GameScreen.getInstance().drawFrame(graphics,  GameScreen.getInstance().captionButtons[0].posX-Utils.scale(5), GameScreen.getInstance().captionButtons[0].posY-Utils.scale(5), Utils.scale(67) , Utils.scale(57) , -11, 22, 23, 1, 1);
					}else{
						GameScreen.getInstance().drawFrame(graphics, GameScreen.getInstance().captionButtons[0].posX-Utils.scale(5), GameScreen.getInstance().captionButtons[0].posY-Utils.scale(5), Utils.scale(67) , Utils.scale(73) , -11, 22, 23, 1, 1);
					}
					
					this.applyOffset(graphics, GameScreen.getInstance().captionButtons[0].getOffsetX(), GameScreen.getInstance().captionButtons[0].getOffsetY());
					GameScreen.getInstance().captionButtons[0].paint(graphics);
					this.applyOffset(graphics, GameScreen.getInstance().captionButtons[1].getOffsetX(), GameScreen.getInstance().captionButtons[1].getOffsetY());
					GameScreen.getInstance().captionButtons[1].paint(graphics);
					this.applyOffset(graphics, GameScreen.getInstance().captionButtons[2].getOffsetX(), GameScreen.getInstance().captionButtons[2].getOffsetY());
					GameScreen.getInstance().captionButtons[2].paint(graphics);
					this.applyOffset(graphics, GameScreen.getInstance().captionButtons[3].getOffsetX(),GameScreen.getInstance().captionButtons[3].getOffsetY());
					GameScreen.getInstance().captionButtons[3].paint(graphics);

				}
			}
			break;
		}
		default: {
			break;
		}
		}
		// Restores the translation and clip that drawClipped recorded, so the top widget is drawn
		// unclipped.
		if (this.hBar.isAnimating() || this.vBar.isAnimating()) {
			this.applyOffset(graphics, this.savedOriginX, this.savedOriginY);
			graphics.setClip(this.clipX, this.clipY, this.clipW, this.clipH);
		}
		final GoiRong_Widget topWidget;
		if ((topWidget = this.topWidget()) != null) {
			this.applyOffset(graphics, topWidget.getOffsetX(), topWidget.getOffsetY());
			topWidget.paint(graphics);
		}
		// Returns the Graphics to the caller's translation.
		this.applyOffset(graphics, oldOffsetX, oldOffsetY);
	}

	/**
	 * A pending target takes precedence over shown: during a collapse this is false even while the
	 * group is still visible.
	 */
	public final boolean isExpanded() {
		if (this.lockMode > 0) {
			return this.lockMode == 1;
		}
		return this.shown;
	}

	public final boolean isBusy() {
		return this.hBar.isAnimating() || this.vBar.isAnimating() || this.lockMode > 0 || this.busy;
	}

	/**
	 * If an animation is already running, the group snaps closed immediately, and setShown clears
	 * locked again. Otherwise the current size is saved as fullW/fullH and both animators head to
	 * 0; update finishes with setShown(false).
	 */
	public final void collapse() {
		this.locked = true;
		if (this.hBar.isAnimating() || this.vBar.isAnimating()) {
			this.setShown(false);
			this.height = 0;
			this.width = 0;
			this.hBar.setTarget(this.width);
			this.vBar.setTarget(this.height);
		} else {
			this.fullW = this.width;
			this.fullH = this.height;
			// collapsed
			this.lockMode = 2;
			this.hBar.setTarget(0);
			this.vBar.setTarget(0);
		}
	}

	/**
	 * Mirrors collapse: snaps open to fullW/fullH if already animating, otherwise targets
	 * fullW/fullH with lockMode 1, and update finishes with setShown(true).
	 */
	public final void expand() {
		this.locked = true;
		if (this.hBar.isAnimating() || this.vBar.isAnimating()) {
			this.setShown(true);
			this.width = this.fullW;
			this.height = this.fullH;
			this.hBar.setTarget(this.fullW);
			this.vBar.setTarget(this.fullH);
		} else {
			// expanded
			this.lockMode = 1;
			this.hBar.setTarget(this.fullW);
			this.vBar.setTarget(this.fullH);
		}
	}

	/**
	 * Immediate change with no animation: any pending target and locked are dropped and the
	 * animators retargeted to the final size.
	 */
	public final void setShown(final boolean showing) {
		this.shown = showing;
		this.lockMode = 0;
		this.locked = false;
		if (!showing) {
			this.height = 0;
			this.width = 0;
			this.hBar.setTarget(this.width);
			this.vBar.setTarget(this.height);
		} else {
			this.width = this.fullW;
			this.height = this.fullH;
			this.hBar.setTarget(this.width);
			this.vBar.setTarget(this.height);
		}
	}

	/** Lưu vùng cắt hiện tại rồi cắt theo kích thước nhóm */
	private void drawClipped(final Graphics graphics, final int left, final int top, final int width, final int height) {
		// Recorded state is restored by paint2 after the mode overlays; calling this twice before
		// that restore would overwrite it.
		this.savedOriginX = graphics.translateX;
		this.savedOriginY = graphics.translateY;
		this.clipX = graphics.getClipX();
		this.clipY = graphics.getClipY();
		this.clipW = graphics.clipWidth;
		this.clipH = graphics.clipHeight;
		int w = width;
		int h = height;
		// The clip size is clamped to the existing clip's size before translating, so the new clip
		// is never larger than the old one.
		if (w > this.clipW) {
			w = this.clipW;
		}
		if (h > this.clipH) {
			h = this.clipH;
		}
		this.applyOffset(graphics, left, top);
		graphics.setClip(0, 0, w, h);
	}
	/**
	 * Vẽ HUD thông tin nhân vật trên màn hình chính
	 */
	private static void drawHudInfo(Graphics g) {
		// Any exception while drawing the HUD is logged and the rest of the HUD is skipped for
		// that frame.
		try {
			if (mConfig.gI().readBoolean(15)) {
				mFont.drawString(mFont.large, g, GameScreen.getInstance().getCurrentMap().name, DataCenter.gI().width - 70, 10, 2, -6488, -10275328);
			}
			else
			{
			mFont.drawString(mFont.normal, g, GameScreen.getInstance().getCurrentMap().name, DataCenter.gI().width - 50, 7, 2, -6488, -10275328);
			}
			// Subtracts each level threshold until exp is below the next one: thresholds [100,
			// 200, 300] and exp 250 stop at level 1 with 150 left.
			long requiredExp = GoiRong_Player.getMyPlayer().exp;
			int level;
			for (level = 0; level < DataCenter.gI().expLevels.length; ++level) {
				if(requiredExp < DataCenter.gI().expLevels[level]){
					break;
				}else{
					requiredExp-= DataCenter.gI().expLevels[level];
				}
			}
			DataCenter.gI();
			final int barX = Utils.scale(24 + AppListener.gI().lastLoginTime/2);
			final int barY = Utils.scale(4);
			final int barWidth = Utils.scale(47);
			final int barHeight = Utils.scale(8);
			int value;
			// Each bar is drawn only when its computed width is positive.
			if ((value = GoiRong_Player.getMyPlayer().getHpWidth(barWidth)) > 0) {
				GoiRong_Sprites.drawSized(g, 30, 0, barX, barY, value, barHeight);
			}
			if ((value = GoiRong_Player.getMyPlayer().getMpWidth(barWidth)) > 0) {
				GoiRong_Sprites.drawSized(g, 31, 0, barX, barY + Utils.scale(12), value, barHeight);
			}
			byte offsetX = 0;
			byte barExtra = 0;
			if (mConfig.gI().readBoolean(15)) {
				if (DataCenter.gI().zoomLevelGame == 2) {
					offsetX = 1;
				}
				else if (DataCenter.gI().zoomLevelGame == 4) {
					barExtra = 1;
				}
			}
			GoiRong_Player.getMyPlayer();
			if ((value = GoiRong_Player.getExpBarHeight(Utils.scale(18))) > 0) {
				// The exp bar grows upward from the bottom: taking scale(18) as 18, a value of 6
				// draws from barY + 12.
				GoiRong_Sprites.drawSized(g, 32, 0, Utils.scale(13 + AppListener.gI().lastLoginTime/2) + offsetX, barY + (Utils.scale(18) - value), Utils.scale(3) + barExtra , value);
			}
			mFont.drawStringz(mFont.normal, g, Utils.formatNumber(GoiRong_Player.getMyPlayer().hp), barX + barWidth / 2, barY + Utils.scale(4), 2, -6488, -10275328);
			mFont.drawStringz(mFont.normal, g, Utils.formatNumber(GoiRong_Player.getMyPlayer().mp), barX + barWidth / 2, barY + Utils.scale(16), 2, -6488, -10275328);
			GameScreen.getInstance();
			// Blinks on alternate 12-tick periods while an alert is shown.
			if (GameScreen.isAlertShown() && DataCenter.gI().tick1 / 12 % 2 == 0) {
				GoiRong_Sprites.drawScaled(g, 45, 0, Utils.scale(AppListener.gI().getLeftInset() / 2), Utils.scale(12), Utils.scale(100));
			}
            // A positive tickSpeed puts a notice in the center of the screen.
            if (Session.tickSpeed > 0) {
				mFont.drawString(mFont.large, g, Caption.tickSpeedNotice, DataCenter.gI().width / 2, DataCenter.gI().height / 2, 2, -16711681, -10275328);
			}
		}
		catch (Exception ex) {
			Utils.printlnException(ex);
		}
	}
	
	/**
	 * vẽ biểu tượng hiệu ứng
	 */
	private static void drawEffectIcons(Graphics g) {
		// Icons are stacked downward from y 122 in 18-pixel steps; template 131 is skipped without
		// taking a slot.
		int y = 122;
			for (int index = 0; index < GoiRong_Player.getMyPlayer().effects.size(); ++index) {
                final Effect effect;
                if ((effect = (Effect) GoiRong_Player.getMyPlayer().effects.elementAt(index)).templateId != 131) {
                    final EffectTemplate template = effect.getTemplate();
                    final GoiRong_Player player = GoiRong_Player.getMyPlayer();
                    // Hiệu ứng 87..92 lấy biểu tượng lệch theo uiBar1 của nhân vật
                    effect.drawIcon(g, y, 1, template.id >= 87 && template.id <= 92 ? (int) (short) (template.idIcon + template.id - 87 + (player.charClass - 1) * 6) : (int) template.idIcon, false);
                    // Records where the icon was drawn, for later use by the effect.
                    effect.setIconPosition(y, 1);
                    y += 18;
                }
									
			}
		GameScreen.getInstance();
		GameScreen.getInstance();
	}
}
