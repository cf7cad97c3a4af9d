/*
 * Represents a map NPC whose size, frames, name and stats come from a template in
 * DataCenter.gI().cooldown chosen by templateId. Templates 49 to 52 are timed: their template is
 * re-chosen on every lookup from elapsed minutes and the party leader id. The constructor sizes
 * the NPC and randomises its click state and animation start, and updatePosition snaps it to the
 * ground and records baseY. update advances animation, the status 9 rise and tutorial effects each
 * tick. paint2 draws the body and paint draws the labels and highlight above it. Status 6 stops
 * both drawing and most updating.
 */
package valvonix.sg316;

import com.tgame.model.Caption;

import java.util.Vector;

public final class Npc extends Entity {

	public short templateId;
	public byte frame;
	/**
	 * Rebuilt from scratch each tick for templates 38, 36, 23 and 60; finished effects are removed
	 * in update.
	 */
	public Vector effects;
	public GoiRong_ChatBubble bubble;
	/**
	 * Ground-snapped Y that update restores once a status 9 rise ends.
	 */
	public short baseY;
	/**
	 * The idle and active effects are single instances re-added each tick rather than recreated.
	 */
	private GoiRong_Effect idleEffect;
	private GoiRong_Effect activeEffect;

	public Npc(byte state, int templateId, int posX, int posY) {
		effects = new Vector();
		idleEffect = new GoiRong_Effect(112, 0, 0, -1);
		activeEffect = new GoiRong_Effect(113, 0, 0, -1);

		try {
			status = state;
			this.templateId = (short)templateId;
			setPosition(posX, posY);
			setSize(getTemplate().width, getTemplate().height);
			// clickLocked is randomly 2 or 3; update later sets showHud true only for 2.
			if (Utils.nextInt(2) == 0)
				clickLocked = 3;
			else
			clickLocked = 2;
			// Starts the animation at a random index of frame row 0.
			if (!isTimed())
				frameTick = (short)Utils.nextInt(getTemplate().frameIndexes[0].length);
			else
			frameTick = (short)Utils.nextInt(getTemplate().frameIndexes[0].length);
		} catch (Exception e) {
			return;
		}
	}

	/**
	 * Timed NPCs pick a template by countdown level and party leader id; all others use
	 * cooldown[templateId]. Because the result can change between calls, the timed branch also
	 * resizes the NPC on every lookup.
	 */
	public final NpcTemplate getTemplate() {

		NpcTemplate this0;
		if (isTimed()) {
			GameScreen.getInstance();
			if (getCountdownLevel() == 0) {
				short theIndex = templateId;
				if (GameScreen.getInstance().partyLeaderId > 15)
					theIndex = 52;
				else if (GameScreen.getInstance().partyLeaderId > 10)
					theIndex = 51;
				else if (GameScreen.getInstance().partyLeaderId > 5)
					theIndex = 50;

				// At level 0 the index is templateId unless the leader id exceeds 5, 10 or 15,
				// which select 50, 51 or 52.
				this0 = DataCenter.gI().cooldown[theIndex];
			} else {
				short theIndex = 106;
				if (GameScreen.getInstance().partyLeaderId > 15)
					theIndex = 151;
				else if (GameScreen.getInstance().partyLeaderId > 10)
					theIndex = 131;
				else if (GameScreen.getInstance().partyLeaderId > 5)
					theIndex = 116;

				// Levels 1 and up count from a base picked by leader id: with leader id 7 and
				// level 3 the index is 116 + 3 - 1 = 118.
				this0 = DataCenter.gI().cooldown[theIndex + getCountdownLevel() - 1];
			}
			setSize(this0.width, this0.height);
		} else
		this0 = DataCenter.gI().cooldown[templateId];
		return this0;
	}

	public final void updatePosition() {

		if (status != 6) {
			// Except when hidden, posY moves onto the ground point that findGround returns, if
			// any.
			MyXY ground = GoiRong_Player.findGround(posX, posY);
			if (ground != null)
				posY = ground.posY;
		}
		// Template 48 is lifted 3 pixels and given a fixed 40 by 22 size instead of its template
		// size.
		if (templateId == 48) {
			setPosition(posX, posY - 3);
			setSize(40, 22);
		} else
		setPosition(posX, posY);
		baseY = posY;
	}

	@Override
	public final int getLeft() {

		// Horizontally centred with integer division: width 41 gives left posX - 20 and right posX
		// + 20.
		return posX - width / 2;
	}

	@Override
	public final int getRight() {

		return posX + width / 2;
	}

	@Override
	public final int getTop() {

		if (templateId == 48)
			return posY - height - 26;
		// On map 87, special NPCs below Y 330 report a top fixed at 330 regardless of height.
		if (isSpecial() && GameScreen.getInstance().mapId == 87 && posY > 330)
			return 330;
		else
		return posY - height;
	}

	@Override
	public final int getBottom() {

		if (templateId == 48) {
			return posY - 26;
		}
		// The matching bottom clamp for special NPCs on map 87 is 380.
		if (isSpecial() && GameScreen.getInstance().mapId == 87 && posY > 380) {
			return 380;
		}
		return posY;
	}

	public final boolean isTimed() {

		return templateId >= 49 && templateId <= 52;
	}

	public final void update() {
        try {
            if(status == 9)
            {
                // Status 9 lifts the NPC 30 pixels per tick until it passes -5000, then resets it
                // to status 0 at baseY.
                posY -= 30;
                if(posY < -5000)
                {
                    status = 0;
                    posY = baseY;
                }
            }
            // Non-positive HP or experience is reset to 100 on the shared template before the
            // status 6 return, so hidden NPCs also get these defaults.
            if(getTemplate().numOfHP <= 0)
            {
                getTemplate().numOfHP = 100;
            }
            if(getTemplate().numOfExp <= 0)
            {
                getTemplate().numOfExp = 100;
            }
            if(status == 6)
            {
                return;
            }
            // The bubble is dropped once isExpired reports true for an anchor just above the head.
            if(bubble != null && bubble.isExpired(getAnchorX(), posY - height + 2))
            {
                bubble = null;
            }
            frameTick++;
            // frameTick wraps within the row for the current status; frame stores the frame index
            // read from that row.
            if(frameTick >= getTemplate().frameIndexes[status].length)
            {
                frameTick = 0;
            }
            frame = (byte)getTemplate().frameIndexes[status][frameTick];
            // For tutorial NPCs in a level window, a completed slot shows the active effect and a
            // null slot shows the idle one. A slot that exists but is incomplete shows nothing.
            if(templateId == 38)
            {
                effects.clear();
                if(GoiRong_Player.getInstance().getLevel() >= 20 && GoiRong_Player.getInstance().getLevel() < 30)
                {
                    if(GameScreen.getInstance().buttonB != null && GameScreen.getInstance().buttonB.isCompleted())
                    {
                        effects.add(activeEffect);
                    } else
                    if(GameScreen.getInstance().buttonB == null)
                    {
                        effects.add(idleEffect);
                    }
                }
            } else
            if(templateId == 36)
            {
                effects.clear();
                if(GoiRong_Player.getInstance().getLevel() >= 30 && GoiRong_Player.getInstance().getLevel() < 40)
                {
                    if(GameScreen.getInstance().bootSlot != null && GameScreen.getInstance().bootSlot.isCompleted())
                    {
                        effects.add(activeEffect);
                    } else
                    if(GameScreen.getInstance().bootSlot == null)
                    {
                        effects.add(idleEffect);
                    }
                }
            } else
            if(templateId == 23)
            {
                effects.clear();
                if(GoiRong_Player.getInstance().getLevel() >= 10)
                {
                    if(GameScreen.getInstance().amuletSlot != null && GameScreen.getInstance().amuletSlot.isCompleted())
                    {
                        effects.add(activeEffect);
                    } else
                    if(GameScreen.getInstance().amuletSlot == null)
                    {
                        effects.add(idleEffect);
                    }
                }
            } else
            if(templateId == 60)
            {
                effects.clear();
                // Maps charClass 1 to 4 to skill ids 8, 3, 15 and 21; other classes look up id 0.
                byte ui_bar1 = 0;
                switch(GoiRong_Player.getInstance().charClass)
                {
                default:
                    break;

                case 1:
                    ui_bar1 = 8;
                    break;

                case 2:
                    ui_bar1 = 3;
                    break;

                case 3:
                    ui_bar1 = 15;
                    break;

                case 4:
                    ui_bar1 = 21;
                    break;
                }
                Skill skillinfo = GameScreen.getInstance().findSkillById(ui_bar1);
                if(skillinfo != null && skillinfo.levelNeed >= 5 && skillinfo.levelNeed < 70)
                {
                    if(GameScreen.getInstance().buttonD != null && GameScreen.getInstance().buttonD.isCompleted())
                    {
                        effects.add(activeEffect);
                    } else
                    if(GameScreen.getInstance().buttonD == null)
                    {
                        effects.add(idleEffect);
                    }
                }
            }
            // Iterates backwards so removing a finished effect does not shift entries not yet
            // visited.
            for(int i = effects.size() - 1; i >= 0; i--)
            {
                GoiRong_Effect effect = (GoiRong_Effect)effects.elementAt(i);
                effect.attachTo(this);
                if(effect.isFinished())
                {
                    effects.removeElement(effect);
                }
            }

            // Templates 0 to 2 return here and keep showHud unchanged.
            if(templateId <= 2)
            {
                return;
            }
            if(clickLocked != 2)
            {
                showHud = false;
                return;
            } else
            {
                showHud = true;
                return;
            }
        }
        catch(Exception exception)
        {
            return;
        }
    }

    @Override
    public final void paint2(Graphics graphics)
    {
        try{

	    // Hidden NPCs, or any NPC while painting is disabled, draw nothing.
	    if(status == 6) return;
	    if(Utils.isPaintDisabled()) return;
	    int i = posY;
	    if(templateId == 48)
	    {
	        // Template 48 draws one fixed image and a label with the cell height 38 pixels above,
	        // skipping the frame parts.
	        ImageCenter.drawImage(graphics, 5, 0, posX, i, 33);
			mFont.drawStringz(mFont.outlineFont, graphics, Caption.infoLabel +" "+ GameScreen.getInstance().cellHeight, posX, i-38, 2, -6488, -10275328);
	        return;
	    } else
	    if (isTimed()) {
			// Timed NPCs draw their icon and body 3 pixels higher.
			i -= 3;

			short iconId = getTemplate().idIconChar;
			short scale = getTemplate().sizeIcon;
			GoiRong_Sprites.drawScaled(graphics, iconId, 0, posX, i, scale, Graphics.getDrawMode(), 3);

		}
	    GoiRong_NodeGroup frame = getTemplate().frames[this.frame];
	    // Large NPCs force showHud false here, which also changes the field. drawingParts is set
	    // on graphics only while the parts loop runs.
	    if(isLarge()){ showHud = false; } graphics.drawingParts = true;
	    // showHud selects whether each part's horizontal offset is subtracted from or added to
	    // posX.
	    for(int k = 0; k < frame.points.length; k++)
	        if(showHud)
	            ImageCenter.drawImage(graphics, frame.points[k].left, frame.points[k].getValue(showHud), posX - frame.points[k].right, i + frame.points[k].bottom, 33);
	        else
	        	ImageCenter.drawImage(graphics, frame.points[k].left, frame.points[k].getValue(showHud), posX + frame.points[k].right, i + frame.points[k].bottom, 33);

        graphics.drawingParts = false;

        }
        catch(Exception exception)
        {
            return;
        }
	}

	public final GoiRong_Node getHeadFrame() {
    try{
		// Uses the first point of the frame that starts status row 4; any exception, such as a
		// missing row, yields null.
		return getTemplate().frames[getTemplate().frameIndexes[4][0]].points[0];
    } catch(Exception e) {
    }
	return null;
	}

	@Override
	public final String hpStr() {
		return Utils.formatNumber(getTemplate().numOfHP);
	}

	@Override
	public final String name() {
		return getTemplate().name;
	}

	@Override
	public final void paint(Graphics g) {
	// Labels are skipped for template 48, while a map loads, and for status 4 or 6.
	if (templateId != 48 && !GameScreen.getInstance().isLoadingMap) {
        if (status != 4 && status  != 6){
	    // Each label line moves y up 10 pixels from just above the head.
	    int y = posY - height + 2;
		if (templateId >= 2) {
			if (!DataCenter.hideNames) {
				if(isSpecial()) {
					y -= 10;
					mFont.drawString(g, getTemplate().name, posX, y, 2, -2560);
				} else
				if (isTimed()) {
					// Timed NPCs show the name with leader id + 1, then a current/max progress
					// line, then a countdown. partySize is read as the start time in seconds.
					String str = getTemplate().name+ Caption.levelLabel+ (GameScreen.getInstance().partyLeaderId + 1);
					y -= 10;
					mFont.drawString(g, str, posX, y, 2, (equals(GameScreen.getInstance().focusEntity) ?  -6488 : -1));
					int max = 5 + GameScreen.getInstance().partyLeaderId;
					int current = getCountdownLevel();
					str = Caption.progressLabel + current + "/" + max;
					y -= 10;
					mFont.drawString(g, str, posX, y, 2, -2560);
					// Remaining seconds to max minutes. With leader id 2, max is 7, so 420 seconds
					// total; after 100 seconds it shows 320. It is hidden once current reaches
					// max.
					int countdown = max * 60
					- (Utils.currentSeconds() - GameScreen
					.getInstance()
					.partySize);
					if (countdown < 0)
						countdown = 0;
					if (current < max) {
						str = Utils.formatTime(countdown);
						y -= 10;
						mFont.drawString(g, str, posX, y, 2, -16711681);
					}
				} else {
					y -= 10;
					mFont.drawString(g, getTemplate().name, posX, y, 2, (equals(GameScreen.getInstance().focusEntity) ?  -6488 : -1));
				}
			}
			if (getTemplate().detail != null
			&& getTemplate().detail.length() > 0) {
				y -= 10;
				mFont.drawString(g, getTemplate().detail, posX, y, 2, -7812062);
			}
		}
		if ((GameScreen.getInstance().focusEntity != null && GameScreen.getInstance().focusEntity
		.equals(this))
		|| isSpecial()) {

			// The highlight marker sits 10 pixels above the last label line for the focused NPC or
			// any special NPC.
			GameScreen.getInstance().highlightColor.setPosition(posX, y -= 10);
			GameScreen.getInstance().highlightColor.paint2(g);
		}
		if (bubble != null)
			bubble.paint(g);
	    }
	    }
	}

	@Override
	public final int getTier() {
		// The default tier is 3. Template 48 and timed NPCs get 4, special NPCs 6, and template 47
		// gets 4. MyXY's entity comparators put higher tiers first.
		int tier = 3;
		if (templateId == 48 || isTimed())
			tier = 4;
		else if (isQuest())
			tier = 6;
		else if (isBoss())
			tier = 4;
		return tier;
	}

	public final boolean isBoss() {
		return templateId == 47;
	}

	public final boolean isQuest() {
		return templateId == 48 || isSpecial();
	}

	private boolean isSpecial() {
		return templateId == 40 || templateId == 42
		|| templateId == 43 || templateId == 44
		|| templateId == 45 || templateId == 46;
	}

	public final boolean isLarge() {
		return (isTimed() || templateId == 47 || templateId == 48 || isSpecial());
	}

	// minutes elapsed since the timer start, capped at the current maximum
	private static int getCountdownLevel() {
		// Example: leader id 0 gives max 5; after 130 seconds the level is 2, and after 400
		// seconds it is capped at 5.
		int max = 5 + GameScreen.getInstance().partyLeaderId;
		int countdown = (Utils.currentSeconds() - GameScreen.getInstance().partySize) / 60;
		if (countdown > max)
			countdown = max;
		return countdown;
	}

	/** Hidden NPCs (status 6) are neither drawn nor shown as a target. */
	public final boolean isHidden() {
		return status == 6;
	}
}
