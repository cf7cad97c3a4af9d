/*
 * Runs a two-tab reward panel. Tab 0 is a 22-cell ring whose highlight steps around and slows
 * stage by stage until it stops on a target given to startRound. Tab 1 is a 20-cell roll ring with
 * a centre slot. update runs every frame: it animates the active ring, copies the server state
 * held on GameScreen's avatarStyle into the result fields and button states, and refreshes the
 * radio selection. Taps arrive in handleEvent through the regions createEvents builds and send
 * messages 72 or 74 from tab 0 and sub-message -35 from tab 1. readRollItems and readRoll take the
 * answers back in, and paint only draws what update and those readers left in the shared fields.
 */
package valvonix.sg316;

import com.tgame.model.Caption;

import java.util.Vector;

// Gacha
public final class GoiRong_LuckyWheel extends GoiRong_TabPanel {

    /**
     * Pixel size of one cell: a cell's box starts at the origin plus column (or row) times this,
     * so column 6 starts at originX + 192.
     */
    private int cellSize = 32;
    /**
     * Spin phase, from 0 to 7. It is also the number of extra updates between highlight steps,
     * because a step fires only once stepTimer exceeds it: stage 0 steps every update, stage 7
     * every eighth.
     */
    private int stage = 0;
    /**
     * Ring index of the highlighted cell, or -1 for none. While spinning it wraps from the last
     * cell back to 0.
     */
    private int highlightIndex = -1;
    /**
     * Drops by one per highlight step, never below 0; startRound sets it back to 4.
     */
    private int chances = 4;

    /**
     * Clockwise border of a 7-wide, 6-high grid starting at the top-left: 7 top, 5 right, 6 bottom
     * and 4 left cells, 22 in all. Index i pairs with items[i] and with touch id 3000 + i.
     */
    private GoiRong_WheelCell[] ringCells = {
            /* TOP ROW */
            new GoiRong_WheelCell(this, 0, 0), new GoiRong_WheelCell(this, 1, 0),
            new GoiRong_WheelCell(this, 2, 0), new GoiRong_WheelCell(this, 3, 0),
            new GoiRong_WheelCell(this, 4, 0), new GoiRong_WheelCell(this, 5, 0),
            new GoiRong_WheelCell(this, 6, 0),
            /* RIGHT COLUMN */
            new GoiRong_WheelCell(this, 6, 1), new GoiRong_WheelCell(this, 6, 2),
            new GoiRong_WheelCell(this, 6, 3), new GoiRong_WheelCell(this, 6, 4),
            new GoiRong_WheelCell(this, 6, 5),
            /* BOTTOM ROW */
            new GoiRong_WheelCell(this, 5, 5), new GoiRong_WheelCell(this, 4, 5),
            new GoiRong_WheelCell(this, 3, 5), new GoiRong_WheelCell(this, 2, 5),
            new GoiRong_WheelCell(this, 1, 5), new GoiRong_WheelCell(this, 0, 5),
            /* LEFT COLUMN */
            new GoiRong_WheelCell(this, 0, 4), new GoiRong_WheelCell(this, 0, 3),
            new GoiRong_WheelCell(this, 0, 2), new GoiRong_WheelCell(this, 0, 1), };
    /**
     * Prize drawn in each ringCells entry, in the same order; the constructor fills it.
     */
    private Item[] items = new Item[22];

    /**
     * Pixel origin of the visible grid. paint resets it for tab 0, and drawRollView moves originX
     * to centre the roll ring.
     */
    private int originX;
    private int originY;

    /**
     * stepTimer counts updates since the last step, and stepCount counts steps in the current
     * stage. targetIndex is the ring index the spin must end on.
     */
    private int stepTimer = 0;
    private int stepCount = 0;
    private int targetIndex = 10;
    private boolean spinning = false;

    /**
     * finished turns on once the stage passes 5. From then on the spin stops the first time the
     * highlight sits on targetIndex, and won is set.
     */
    private boolean won, finished;
    private GoiRong_Button actionButton;
    private GoiRong_Button confirmButton;
    private GoiRong_Button cancelButton;
    /**
     * One radio per bet size. betGroup.extra holds the chosen index, 0 to 3; update shows it as
     * the only selected radio, and action 1001 sends it.
     */
    public GoiRong_RadioButton[] betButtons = new GoiRong_RadioButton[4];
    public GoiRong_EntryList betGroup;
    /**
     * Reward row and type for the result text, copied from avatarStyle. -1 shows nothing; -2 in
     * both marks a round whose result cleared and shows the lost text.
     */
    public int selectedSlot = -1;
    public int selectedType = -1;
    /**
     * Counts updates since the spin ended. The result is read only after this reaches 3, and
     * spinning holds it at 0.
     */
    public int resultDelay;
    /**
     * Ring index of the last tapped tab-0 cell, drawn with a frame; -1 when none.
     */
    public int hoverCell;
    public GoiRong_Player playerData;

    private int[] iconIds = {
/* 00 */ 1486,
/* 01 */ 1487,
/* 02 */ 1488,
/* 03 */ 1489,
/* 04 */ 1490,
/* 05 */ 1491,
/* 06 */ 1492,
/* 07 */ 1493, };

    /**
     * highlightEffect hangs on the highlighted item, and its layer is used as the alpha for
     * spinEffect, which is drawn centred on the same cell.
     */
    private GoiRong_Effect highlightEffect = new GoiRong_Effect(366, 0, 0, -1);
    private GoiRong_Effect spinEffect = new GoiRong_Effect(365, 0, 0, -1);

    public int counter;
    /**
     * Roll tab's ring as the last -21 answer delivered it, replaced by a rotated copy while
     * rolling. selectedItem is what the centre slot shows.
     */
    public Item[] rollItems;
    public Item selectedItem;
    private GoiRong_SlotGrid rollGrid;
    public GoiRong_Button rollButton;
    /**
     * Rolls left as the server reports them. At 0 the roll button asks the server at once and
     * skips the local animation.
     */
    public int rollsLeft = 10;

    /**
     * Clockwise border of a 6-by-6 grid from the top-left: 6 top, 5 right, 5 bottom and 4 left
     * cells, 20 in all, with touch ids 4000 + i.
     */
    private GoiRong_WheelCell[] rollCells = {
            /* TOP ROW */
            new GoiRong_WheelCell(this, 0, 0), new GoiRong_WheelCell(this, 1, 0),
            new GoiRong_WheelCell(this, 2, 0), new GoiRong_WheelCell(this, 3, 0),
            new GoiRong_WheelCell(this, 4, 0), new GoiRong_WheelCell(this, 5, 0),
            /* RIGHT COLUMN */
            new GoiRong_WheelCell(this, 5, 1), new GoiRong_WheelCell(this, 5, 2),
            new GoiRong_WheelCell(this, 5, 3), new GoiRong_WheelCell(this, 5, 4),
            new GoiRong_WheelCell(this, 5, 5),
            /* BOTTOM ROW */
            new GoiRong_WheelCell(this, 4, 5), new GoiRong_WheelCell(this, 3, 5),
            new GoiRong_WheelCell(this, 2, 5), new GoiRong_WheelCell(this, 1, 5),
            new GoiRong_WheelCell(this, 0, 5),
            /* LEFT COLUMN */
            new GoiRong_WheelCell(this, 0, 4), new GoiRong_WheelCell(this, 0, 3),
            new GoiRong_WheelCell(this, 0, 2), new GoiRong_WheelCell(this, 0, 1), };
    /**
     * Index of the tapped roll cell, drawn selected; -1 for none. The centre slot is drawn
     * selected only when this is -2 and no roll runs.
     */
    private int selectedIndex = -1;
    /**
     * rolling means the roll animation runs. waiting means its -35 request is not yet sent.
     * stopped forces both off and empties the centre on every update.
     */
    public boolean rolling;
    public boolean waiting;
    public boolean stopped;

    /**
     * Sizes the panel, places the buttons from the content area's bottom-right, and seeds the ring
     * prizes. The ids 1001, 1002, 1003 and 100 are the types handleEvent switches on.
     */
    public GoiRong_LuckyWheel(MainScreen backScreen) {
        super(backScreen, Caption.luckyWheelTitle);
        // the second tab is the roll ring, not a bag
        tabs.data.lines[1] = Caption.rollTabTitle;
        show(350, 230);
        hasHeader = false;
        originX = 11;
        originY = getContentTop() + 9;
        // Confirm covers width-108 to width-60 and cancel width-57 to width-9 (both 48 wide),
        // leaving 3 px between them. Both sit 29 px above the content bottom.
        confirmButton = createButton(4 + (width - 8) - 108, getContentTop() + getContentHeight() - 29,
                Caption.luckyWheelTexts[4], this, 1002, 15);
        confirmButton.setSize(48, 20);
        addButton(confirmButton, 0);
        hoverCell = -1;

        cancelButton = createButton(4 + (width - 8) - 57, getContentTop() + getContentHeight() - 29,
                Caption.luckyWheelTexts[5], this, 1003, 15);
        cancelButton.setSize(48, 20);
        addButton(cancelButton, 0);

        actionButton = createButton(4 + (width - 8) - 88, getContentTop() + getContentHeight() - 55,
                Caption.luckyWheelTexts[2], this, 1001, -8);
        addButton(actionButton, 0);
        betGroup = new GoiRong_EntryList(0);
        // The radios stack to the right of the 7-cell ring, at originX + 224 + 16, in 18 px steps
        // from originY + 56.
        betButtons[0] = createRadioButton(originX + 7 * cellSize + 16, originY + 56,
                "2 " + Caption.luckyWheelTexts[3], this, betGroup);
        betButtons[1] = createRadioButton(originX + 7 * cellSize + 16, originY + 74,
                "10 " + Caption.luckyWheelTexts[3], this, betGroup);
        betButtons[2] = createRadioButton(originX + 7 * cellSize + 16, originY + 92,
                "50 " + Caption.luckyWheelTexts[3], this, betGroup);
        betButtons[3] = createRadioButton(originX + 7 * cellSize + 16, originY + 110,
                "100 " + Caption.luckyWheelTexts[3], this, betGroup);
        addButton(betButtons[0], 0);
        addButton(betButtons[1], 0);
        addButton(betButtons[2], 0);
        addButton(betButtons[3], 0);
        betButtons[0].setDisabled(false);
        betButtons[1].setDisabled(false);
        betButtons[2].setDisabled(false);
        betButtons[3].setDisabled(false);
        // These are only starting states; update sets every control again each frame from
        // avatarStyle.
        actionButton.setDisabled(false);
        confirmButton.setDisabled(true);
        cancelButton.setDisabled(true);
        // A panel opened while a result or pending reward exists puts the highlight back on the
        // stored position instead of none.
        if (GameScreen.getInstance().avatarStyle.resultSlot >= 0 || GameScreen.getInstance().avatarStyle.rewardPending) {
            won = true;
            highlightIndex = GameScreen.getInstance().avatarStyle.position;
        }

        playerData = GoiRong_Player.getInstance();
        // Template ids in ringCells order; several repeat, e.g. 670 at indexes 0, 9 and 18.
        items[0] = new Item(670);
        items[1] = new Item(678);
        items[2] = new Item(676);
        items[3] = new Item(682);
        items[4] = new Item(671);
        items[5] = new Item(676);
        items[6] = new Item(675);
        items[7] = new Item(673);
        items[8] = new Item(679);
        items[9] = new Item(670);

        items[10] = new Item(677);
        items[11] = new Item(673);
        items[12] = new Item(681);
        items[13] = new Item(679);
        items[14] = new Item(177);
        items[15] = new Item(674);
        items[16] = new Item(679);
        items[17] = new Item(672);
        items[18] = new Item(670);
        items[19] = new Item(676);
        items[20] = new Item(673);
        items[21] = new Item(680);
        // rollGrid supplies the posX, posY and height used to place the roll button and the text
        // lines under the roll ring.
        rollGrid = new GoiRong_SlotGrid((byte) 1, 6, getContentTop() + 2, 192, 192, 32, 6, 6);
        // Centred 60 px button whose top sits 87 px above rollGrid's bottom (height - 32 - 55).
        rollButton = createButton(width / 2 - 30, rollGrid.posY + rollGrid.height - 32 - 55,
                Caption.rollButtonText, this, 100, 15);
        rollButton.setSize(60, rollButton.height);
        addButton(rollButton, 1);
        // Reopens whichever tab onTabChanged last stored in minPending.
        selectPanelTab(GameScreen.getInstance().minPending);
    }

    @Override
    public final void onTabChanged(int mode) {
        // Stores the tab so the next panel opens on it. Entering tab 1 requests the roll ring with
        // sub-message -21, which readRollItems parses; a failed send is only logged.
        super.onTabChanged(mode);
        hoverCell = -1;
        GameScreen.getInstance().minPending = mode;
        counter = 0;
        if (mode == 1) {
            try {
                Message s = Message.createSubMessage((byte) -21);
                s.sendMessage();
            } catch (final Exception e) {
                Utils.printlnException(e);
            }
        }
    }

    /**
     * Turns the full-set state into activeTiles: 1 lights tile 0, 2 lights tile 1, 3 lights both,
     * and any other value lights neither.
     */
    private void buildGrid() {
        GameScreen.getInstance();
        int fullSetNum = GameScreen.getFullSetState();
        // Tiles are cleared before being set, so a state that drops lights nothing it no longer
        // earns.
        for (int i = 0; i < activeTiles.length - 1; i++)
            activeTiles[i] = false;
        if (fullSetNum == 1 || fullSetNum == 3)
            activeTiles[0] = true;
        if (fullSetNum == 2 || fullSetNum == 3)
            activeTiles[1] = true;
    }

    @Override
    public final void update() {
        super.update();
        if (GameScreen.getInstance().mouseX == 5 && GameScreen.getInstance().mouseY == 5)
            close();
        // stopped wins over the roll animation on every frame.
        if (stopped) {
            rolling = false;
            waiting = false;
            selectedItem = null;
        } else {
            if (rolling) {
                // waiting is cleared before the send, so the request goes out once; later frames
                // skip it until readRoll ends the roll.
                if (waiting && Utils.currentTimeMillis() > rollEndTime) {
                    waiting = false;
                    sendRollRequest();
                }
            }
            if (rolling || selectedItem != null) {
                // On every other tick the ring rotates right by one, e.g. [A, B, C] becomes [C, A,
                // B], through a fresh array. The centre then shows a random ring item.
                if (rolling && DataCenter.gI().tick1 % 2 == 0) {
                    Vector varr = new Vector();
                    for (int i = 0; i < rollItems.length; ++i)
                        varr.add(rollItems[i]);
                    Item item = ((Item) varr.lastElement());
                    varr.remove(item);
                    varr.insertElementAt(item, 0);
                    Item[] aarr = new Item[rollItems.length];
                    for (int i = 0; i < rollItems.length; ++i)
                        aarr[i] = ((Item) varr.get(i));
                    rollItems = aarr;
                    selectedItem = rollItems[Utils.nextInt(rollItems.length)];
                }
            }
        }
        // Runs every frame, so the tile lights follow the full-set state without any event.
        buildGrid();
        // Clearing every radio first leaves exactly the betGroup.extra radio selected.
        for (int i = 0; i < betButtons.length; ++i)
            betButtons[i].selected = (false);
        betButtons[betGroup.extra].selected = (true);
        if (spinning) {
            resultDelay = 0;
            // Starting a new spin hides the lost text from the previous round.
            if (selectedSlot == -2) {
                selectedType = -1;
                selectedSlot = -1;
            }
            // This check comes before stepping, so once the highlight reaches the target it stays
            // there.
            if (finished && highlightIndex == targetIndex) {
                won = true;
                spinning = false;
            }

            // kiem tra co tiep tuc quay khong
            stepTimer++;
            if (stepTimer > stage) {
                stepTimer = 0;
                /* highlight in turn... */
                stepCount++;
                // Steps needed per stage: in stages 0–1 a fresh random 30–45 is drawn on each
                // check, stages 2–3 need 5, stage 4 needs 3, and stage 5 and later need 2.
                // Reaching stage 6 pins it at 7 and sets finished, so after that the highlight
                // moves one cell every eighth update until it lands on targetIndex.
                if (stepCount >= (stage < 2 ? Utils.nextInt(30, 45) : stage < 4 ? 5 : stage < 5 ? 3 : 2)) {
                    stepCount = 0;
                    stage++;
                    if (stage >= 6) {
                        stage = 7;
                        finished = true;
                    }
                }
                highlightIndex++;
                if (highlightIndex >= ringCells.length) {
                    highlightIndex = 0;
                }
                chances--;
                if (chances < 0) {
                    chances = 0;
                }
            }
        } else {
            // Waits three updates after the spin ends before reading the result.
            if (resultDelay < 3)
                resultDelay++;
            else {
                // A server result of 0 or more is copied in. If it clears while a result was
                // showing, both fields become -2 so paint shows the lost text.
                if (GameScreen.getInstance().avatarStyle != null && GameScreen.getInstance().avatarStyle.resultSlot >= 0) {
                    selectedSlot = GameScreen.getInstance().avatarStyle.resultSlot;
                    selectedType = GameScreen.getInstance().avatarStyle.resultType;
                } else if (selectedSlot >= 0) {
                    selectedType = -2;
                    selectedSlot = -2;
                }
            }
            // Control states by server state. A pending reward leaves only the action button
            // enabled. resultSlot 6 or more enables confirm and cancel only. No result (below 0)
            // enables start and the bets. 0 to 5 enables action, confirm and cancel and locks the
            // bets.
            if (GameScreen.getInstance().avatarStyle.rewardPending) {
                actionButton.text = (Caption.actionTextPending);
                actionButton.setDisabled(false);
                confirmButton.setDisabled(true);
                cancelButton.setDisabled(true);
                betButtons[0].setDisabled(true);
                betButtons[1].setDisabled(true);
                betButtons[2].setDisabled(true);
                betButtons[3].setDisabled(true);
            } else {
                if (GameScreen.getInstance().avatarStyle.resultSlot >= 6) {
                    actionButton.text = (Caption.actionTextChoose);
                    actionButton.setDisabled(true);
                    confirmButton.setDisabled(false);
                    cancelButton.setDisabled(false);
                    betButtons[0].setDisabled(true);
                    betButtons[1].setDisabled(true);
                    betButtons[2].setDisabled(true);
                    betButtons[3].setDisabled(true);
                } else {
                    if (GameScreen.getInstance().avatarStyle.resultSlot < 0) {
                        actionButton.text = (Caption.actionTextStart);
                        actionButton.setDisabled(false);
                        confirmButton.setDisabled(true);
                        cancelButton.setDisabled(true);
                        betButtons[0].setDisabled(false);
                        betButtons[1].setDisabled(false);
                        betButtons[2].setDisabled(false);
                        betButtons[3].setDisabled(false);
                    } else {
                        actionButton.text = (Caption.actionTextWaiting);
                        actionButton.setDisabled(false);
                        confirmButton.setDisabled(false);
                        cancelButton.setDisabled(false);
                        betButtons[0].setDisabled(true);
                        betButtons[1].setDisabled(true);
                        betButtons[2].setDisabled(true);
                        betButtons[3].setDisabled(true);
                    }
                }
            }
        }
    }

    /**
     * Sends sub-message -35, answered through readRoll, and clears selectedIndex so no roll cell
     * stays drawn selected.
     */
    private void sendRollRequest() {
        try {
            selectedIndex = -1;
            Message s = Message.createSubMessage((byte) -35);
            s.sendMessage();
        } catch (final Exception e) {
            Utils.printlnException(e);
        }
    }

    @Override
    public final void handleCommandFrom(int confirmID, Object info, mScreen screen) {
    }

    @Override
    public final void handleResult(int type, Object data) {
    }

    /**
     * Disables all seven controls. During a spin update leaves controls alone, so they stay off
     * until the spin ends.
     */
    private void enableControls(boolean b) {
        actionButton.setDisabled(true);
        confirmButton.setDisabled(true);
        cancelButton.setDisabled(true);
        betButtons[0].setDisabled(true);
        betButtons[1].setDisabled(true);
        betButtons[2].setDisabled(true);
        betButtons[3].setDisabled(true);
    }

    /**
     * Starts a tab-0 spin that will stop on ring index targetPos. It resets the whole stage
     * machine, so every spin runs the full slowdown from stage 0.
     */
    public final void startRound(int targetPos) {
        GameScreen.getInstance();
        spinning = true;
        finished = false;
        won = false;
        targetIndex = targetPos;
        stepTimer = 0;
        stepCount = 0;
        stage = 0;
        chances = 4;
        enableControls(true);
    }

    @Override
    public final Vector createEvents() {
        // Adds one touch region per cell of the visible tab. Tab 0 gets 32×32 boxes with ids
        // 3000+i. Tab 1 gets 29×29 boxes with ids 4000+i, plus id 1000 over the centre slot where
        // drawRollView draws it.
        Vector c = super.createEvents();
        if (tabs.index == 0) {
            for (int i = 0; i < ringCells.length; ++i) {
                GoiRong_WheelCell ring = ringCells[i];
                c.add(new GoiRong_TouchRegion(3000 + i, originX + ring.column * cellSize,
                        originY + ring.row * cellSize, originX + ring.column * cellSize + cellSize,
                        originY + ring.row * cellSize + cellSize, null, this));
            }
        } else if (tabs.index == 1) {
            for (int i = 0; i < rollCells.length; ++i) {
                GoiRong_WheelCell ring = rollCells[i];
                c.add(new GoiRong_TouchRegion(4000 + i, originX + ring.column * cellSize,
                        originY + ring.row * cellSize, originX + ring.column * cellSize + cellSize - 3,
                        originY + ring.row * cellSize + cellSize - 3, null, this));
            }
            int bx = width / 2 - 14, by = height / 2 - 18;
            c.add(new GoiRong_TouchRegion(1000, bx, by, bx + 28, by + 28, null, this));
        }
        return c;
    }

    @Override
    public final void paint(Graphics g) {
        super.paint(g);
        switch (tabs.index) {
        case 0:
            originX = 11;
            originY = getContentTop() + 9;
            GoiRong_GdxUtils.drawImageRect(g, 61, 0, 53, 61, 130, 130);
            for (int i = 0; i < ringCells.length; ++i) {
                GoiRong_WheelCell ring = ringCells[i];
                // highlightEffect advances only on even ticks, while spinEffect advances every
                // frame the cell is highlighted.
                if (highlightIndex == i) {
                    if (DataCenter.gI().tick1 % 2 == 0) {
                        highlightEffect.advanceOnce();
                        highlightEffect.layer = -71;
                    }
                    spinEffect.advanceOnce();
                    items[i].effect = highlightEffect;
                } else
                    items[i].effect = null;
                drawItemSlot(g, originX + ring.column * cellSize, originY + ring.row * cellSize,
                        items[i], false);
                if (highlightIndex == i) {
                    // The layer set to -71 just above serves here as the alpha for the spin
                    // effect.
                    g.setAlpha(highlightEffect.layer);
                    spinEffect.paintAt(g, originX + ring.column * cellSize - 1 + 16, originY + ring.row * cellSize - 1 + 16);
                    g.resetAlpha();
                }
            }
            // Frames the tapped cell, one pixel up and left of its box.
            if (hoverCell >= 0) {
                GoiRong_WheelCell ring = ringCells[hoverCell];
                ImageCenter.drawImage(g, 40, 0,
                        originX + ring.column * cellSize - 1,
                        originY + ring.row * cellSize - 1, 0);
            }
            // The reward text shows while spinning, when avatarStyle is null, or when no reward is
            // pending; otherwise a blinking pending notice replaces it.
            if (spinning || GameScreen.getInstance().avatarStyle == null || !GameScreen.getInstance().avatarStyle.rewardPending) {
                if (selectedSlot >= 0) {
                    String info = "";
                    // The prefix is added only for slots 0 and 1, and never for type 3.
                    if (selectedSlot < 2 && selectedType != 3)
                        info = Caption.resultPrefix;
                    // Each type reads rewardTable[type][slot] and rewardTable[4][slot] and joins
                    // them with that type's own caption.
                    if (selectedType == 0) info += " " + Utils.formatNumber(DataCenter.gI().rewardTable[selectedType][selectedSlot]) + Caption.firstTypeJoin + Utils.formatNumber(DataCenter.gI().rewardTable[4][selectedSlot]) + Caption.rewardInfoEnd;
                    else if (selectedType == 1) info += " " + Utils.formatNumber(DataCenter.gI().rewardTable[selectedType][selectedSlot]) + Caption.secondTypeJoin + Utils.formatNumber(DataCenter.gI().rewardTable[4][selectedSlot]) + Caption.rewardInfoEnd;
                    else if (selectedType == 2) info += " " + Utils.formatNumber(DataCenter.gI().rewardTable[selectedType][selectedSlot]) + Caption.thirdTypeJoin + Utils.formatNumber(DataCenter.gI().rewardTable[4][selectedSlot]) + Caption.rewardInfoEnd;
                    else if (selectedType == 3) info += " " + Utils.formatNumber(DataCenter.gI().rewardTable[selectedType][selectedSlot]) + Caption.fourthTypeJoin + Utils.formatNumber(DataCenter.gI().rewardTable[4][selectedSlot]) + Caption.rewardInfoEnd;
                    mFont.drawStringz(mFont.normalFont, g, info, originX + 110, originY + 40, 2, -1, -16777216);
                    // The frame moves down 16 px per slot, the same spacing as the pyramid rows
                    // drawn below.
                    drawFrame(g, originX + 35, originY + 45 + selectedSlot * 16, 151, 17, 0, 22, 23, 1, 1);
                } else if (selectedSlot == -2)
                    mFont.drawStringz(mFont.normalFont, g, Caption.resultLostText, originX + 110, originY + 38, 2, -1, -16777216);
            } else {
                // tick1 % 10 from 6 to 9 uses the first colour and 0 to 5 the second, so the
                // notice flickers.
                if (DataCenter.gI().tick1 % 10 > 5)
                    mFont.drawStringz(mFont.normalFont, g, Caption.pendingRewardNotice, originX + 110, originY + 38, 2, -1, -16777216);
                else
                    mFont.drawStringz(mFont.normalFont, g, Caption.pendingRewardNotice, originX + 110, originY + 38, 2, -2560, -16777216);
            }
            // Pyramid: row r draws r icons 15 px apart, centred on originX + 119. For row 3 the
            // offset is 15*3/2 = 22 by integer division, giving x = 97, 112 and 127 past originX.
            // Each row picks its own image id.
            for (int row = 1; row <= 7; ++row) {
                for (int i = 0; i < row; ++i) {
                    short colorId = 420;
                    switch (row) {
                    case 2:
                        colorId = 422;
                        break;
                    case 3:
                        colorId = 424;
                        break;
                    case 4:
                        colorId = 426;
                        break;
                    case 5:
                        colorId = 428;
                        break;
                    case 6:
                        colorId = 430;
                        break;
                    case 7:
                        colorId = 435;
                        break;
                    }
                    ImageCenter.drawImage(g, colorId, 0, originX + 119 + i * 15 - row * 15 / 2, originY + 37 + row * 16, 3);
                }
            }
            mFont.drawStringz(mFont.normalFont, g, Caption.luckyWheelTexts[8], originX + cellSize + 3, originY + cellSize + 5, 0, -1, -16777216);
            mFont.drawStringz(mFont.normalFont, g, Caption.luckyWheelTexts[0], originX + 7 * cellSize + 13, originY + 5, 0, -1, -16777216);
            drawFrame(g, originX + 7 * cellSize + 13 + 2, originY + 35 - 21, 88, 21, -11, 22, 23, 1, 1);
            ImageCenter.drawImage(g, 228, 0, originX + 7 * cellSize + 18, originY + 17, 80);
            // Shows how many of template 176 the player holds, next to its icon.
            mFont.drawStringz(mFont.normalFont, g, Utils.formatNumber(GoiRong_Player.getInstance().getItemCount(176)), originX + 7 * cellSize + 43, originY + 24, 0, -1, -16777216);
            mFont.drawStringz(mFont.normalFont, g, Caption.luckyWheelTexts[1], originX + 7 * cellSize + 13, originY + 44, 0, -1, -16777216);
            break;

        case 1:
            drawRollView(g);
            break;
        }
    }

    private void drawRollView(Graphics g) {
        try {
            // The roll ring is 6 cells of 32 px, 192 wide, so width/2 - 96 centres it. originY
            // keeps the value the constructor and tab 0 set.
            originX = width / 2 - 96;
            GoiRong_GdxUtils.drawImageRect(g, 61, 0, 36, 61, 130, 130);
            for (int i = 0; i < rollCells.length; ++i) {
                GoiRong_WheelCell cell = rollCells[i];
                // Until readRollItems has filled rollItems this throws, and the catch at the end
                // skips the rest of the view for that frame.
                drawItemSlot(g, originX + cell.column * cellSize, originY + cell.row
                        * cellSize, rollItems[i], i == selectedIndex);
            }
            if (rolling || selectedItem != null) {
                drawItemSlot(g, width / 2 - 14, height / 2 - 18,
                        selectedItem, (rolling) ? (false) : (selectedIndex == -2));
                // Once a roll has ended with an item, a frame blinks around the centre slot.
                if (!rolling && DataCenter.gI().tick1 % 10 > 5) {
                    g.setColor(-2560);
                    ImageCenter.drawImage(g, 40, 0, width / 2 - 15, height / 2 - 19, 0);
                    g.cleanColor();
                }
            }
            int gem;
            // The owned count uses the first colour below 50 and the second from 50 up;
            // handleEvent needs at least 40 before it animates a roll.
            if ((gem = GoiRong_Player.getInstance().getItemCount(rewardType)) < 50)
                mFont.drawString(mFont.normalFont, g, "- " + Caption.ownedLabel + " "
                        + Utils.formatNumber(gem) + " "
                        + DataCenter.gI().itemTemplates[rewardType].name, originX + rollGrid.posX
                        + 35, rollGrid.posY + 133, 0, -65536, -10275328);
            else
                mFont.drawString(mFont.normalFont, g, "- " + Caption.ownedLabel + " "
                        + Utils.formatNumber(gem) + " "
                        + DataCenter.gI().itemTemplates[rewardType].name, originX + rollGrid.posX
                        + 35, rollGrid.posY + 133, 0, -6488, -10275328);
            mFont.drawString(mFont.normalFont, g, "- "
                    + Utils.replaceAll(Caption.costNoticeFormat,
                            DataCenter.gI().itemTemplates[rewardType].name), originX + rollGrid.posX
                    + 35, rollGrid.posY + 144, 0, -6488, -10275328);
            // Rolls left, from the last readRollItems or readRoll answer.
            mFont.drawString(mFont.normalFont, g,
                    Utils.replaceAll(Caption.rollsLeftFormat, (int) rollsLeft), originX
                            + rollGrid.posX + 35, rollGrid.posY + 155, 0, -16711681,
                    -10275328);
        } catch (final Exception e) {
        }
    }

    @Override
    public final void handleEvent(GoiRong_TouchRegion button, int px, int py) {
        // Taps, including the base class's handling, are ignored while either animation runs.
        if (spinning || rolling) {
            return;
        }
        super.handleEvent(button, px, py);
        hoverCell = -1;
        // Tab-0 ring tap: frames the cell and opens the item popup beside it.
        if (tabs.index == 0 && button.type >= 3000 && button.type < 4000) {
            hoverCell = button.type - 3000;
            if (hoverCell >= 0) {
                Item item = items[hoverCell];
                popupMenu = createItemPopup(this, button.right, button.top,
                        item);
                mSound.gI().playClick();
            }
        } else if (button.type >= 4000 && button.type < 5000) {
            selectedIndex = button.type - 4000;
            if (!rolling && selectedIndex >= 0) {
                popupMenu = createItemPopup(button, this, rollItems[selectedIndex]);
                mSound.gI().playClick();
            }
        } else {
            switch (tabs.index) {
            case 0:
                switch (button.type) {
                case 1001:
                    try {
                    	// With no pending reward, 72 carries the bet index; with one pending, 74
                    	// is sent without a payload.
                    	if (!GameScreen.getInstance().avatarStyle.rewardPending) {
                    		Message msg = new Message((byte) 72);
                    		msg.writeByte(betGroup.extra);
                    		msg.sendMessage();
                    	} else {
                    		Message msg = new Message((byte) 74);
                    		msg.sendMessage();
                    	}
                    } catch (final Exception e) {
                        Utils.printlnException(e);
                    }
                    break;
                // Confirm and cancel both send 74: confirm with 0, cancel with 1.
                case 1002:
				try {
					Message msg = new Message((byte) 74);
					msg.writeByte(0);
					msg.sendMessage();
				} catch (final Exception e) {
					Utils.printlnException(e);
				}
				break;
                case 1003:
				try {
					Message msg = new Message((byte) 74);
					msg.writeByte(1);
					msg.sendMessage();
				} catch (final Exception e) {
					Utils.printlnException(e);
				}
				break;
                }
                break;

            case 1:
                switch (button.type) {
                case 100:
                    // The roll asks the server at once when no rolls are left or mouseX is below
                    // 15. Otherwise, with a free bag slot and at least 40 of rewardType, it runs a
                    // local 4–8 second animation and update sends the request when rollEndTime
                    // passes. If either condition fails, it asks at once.
                    if (rollsLeft == 0) {
                        sendRollRequest();
                    } else if (GameScreen.getInstance().mouseX < 15) {
                        sendRollRequest();
                    } else {
                        selectedIndex = -1;
                        int index = Utils.nextInt(rollItems.length);
                        if (GoiRong_Player.getInstance().getEmptySlotCount() > 0
                                && GoiRong_Player.getInstance().getItemCount(rewardType) >= 40) {
                            rolling = true;
                            waiting = true;
                            stopped = false;
                            rollEndTime = Utils.currentTimeMillis()
                                    + Utils.nextInt(4000, 8000);
                            rollButton.setDisabled(true);
                        } else {
                            sendRollRequest();
                        }
                    }
                    break;

                case 1000:
                    if (!rolling && selectedItem != null) {
                        popupMenu = createItemPopup(button,
                                this, selectedItem);
                        mSound.gI().playClick();
                    }
                    break;

                case 1206:if (!rolling)
                    close();
                    break;
                }
                break;
            }
        }
    }

    /**
     * Moment after which update sends the pending -35 request.
     */
    private long rollEndTime = 0;

    /**
     * Template id counted and named in the roll tab's cost lines.
     */
    private int rewardType = 160;

    /** The answer to -21: the roll tab's ring, [S n] n x Item, then [I rolls left]. */
    public final void readRollItems(Message msg) throws java.io.IOException {
        // The short count sets the ring size, and the array replaces rollItems, discarding any
        // rotation update made.
        Item[] ring = new Item[msg.readShort()];
        for (int i = 0; i < ring.length; i++) {
            ring[i] = new Item();
            ring[i].read(msg);
        }
        rollItems = ring;
        rollsLeft = msg.readInt();
    }

    /**
     * The answer to -35 on the roll tab: [B status] 0 -> the item won (Item) and [I rolls left];
     * 1 -> [U text], the roll was refused. Either way the ring stops.
     */
    public final void readRoll(Message msg) throws java.io.IOException {
        // The roll stops before the status is read, so a refusal also ends the animation and
        // re-enables the roll button.
        rolling = false;
        waiting = false;
        rollButton.setDisabled(false);
        if (msg.readByte() != 0) {
            selectedItem = null;
            screen.showAlert(msg.readUTF());
            return;
        }
        Item won = new Item();
        won.read(msg);
        // A negative id leaves the centre slot empty.
        selectedItem = won.id >= 0 ? won : null;
        rollsLeft = msg.readInt();
    }

    /** The second tab is the roll ring, not a bag. */
    @Override
    public final int getTabCount() {
        return 0;
    }
}
