/*
 * Runs the character screen, which has two modes. In list mode it shows the account's characters,
 * read by readCharList, and one of them can be entered. In create mode it browses character
 * classes with skill previews and a name box, and submitName sends the new name. The selectingMode
 * flag picks the mode, and displayList points either at teamList or at allCharList. update() swaps
 * that reference, slides the buttons and advances the counters countdown, animFrame and
 * pendingAction on every fifth tick. paint() reads those counters to choose what to draw. When
 * pendingAction reaches 15 during the enter animation, update() calls requestSelectChar.
 */
package valvonix.sg316;

import com.badlogic.gdx.Application;
import com.badlogic.gdx.Gdx;
import com.tgame.model.Caption;

import java.io.IOException;
import java.util.Vector;

/**
 * Holds two lists of character slots: teamList, filled from server messages, and allCharList,
 * built from the class captions. displayList is only a reference to whichever list the current
 * mode shows.
 */
final public class SelectCharScreen extends MainScreen {

    public static String textSearch = "";
    private TextBox searchBox;

    public SelectCharScreen() {
        // Sized from the DataCenter design dimensions, which also position every widget below.
        setSize(DataCenter.gI().width, DataCenter.gI().height);
        // The back button is anchored at the bottom left. Its command id 4000 reaches
        // handleCommandFrom, which calls goBack. The text starts empty because update() writes the
        // label on every tick.
        backButton = addLabelWidget(5, DataCenter.gI().height - 23, "", this, 4000, 15);
        backButton.setSize(58, 20);

        // Mirrors the back button at the right edge. Command id 2008 either creates a character,
        // starts the game or opens create mode, depending on the mode and the team size. update()
        // later slides it to its target.
        confirmButton = addLabelWidget(DataCenter.gI().width - backButton.width - 5, backButton.posY, "", this, 2008, -8);
        confirmButton.setSize(backButton.width, backButton.height);

        // Centred: 28 is roughly half the 58 px button width. Command 2009 goes straight to
        // confirmSelection.
        cancelButton = addLabelWidget(DataCenter.gI().width / 2 - 28, backButton.posY, Caption.startGame, this, 2009, -8);
        cancelButton.setSize(backButton.width, backButton.height);

        // The name entry field. update() shows it only in create mode, and submitName reads it.
        searchBox = addTextBox(DataCenter.gI().width / 2 - 60, height - 46, 122, Caption.charNameHint, this, 0);
        this.searchBox.maxLength = 12;

        // The arrow base positions are stored so that update() can jitter each arrow around its
        // own position.
        prevArrowX = DataCenter.gI().width / 2 - 85;
        prevButton = addLabelWidget(prevArrowX, DataCenter.gI().height - 110, "", this, 2005, -91);
        // The previous arrow differs from the next arrow only by this transform value and its
        // command id.
        prevButton.transform = -360;

        nextArrowX = DataCenter.gI().width / 2 + 62;
        nextButton = addLabelWidget(nextArrowX, DataCenter.gI().height - 110, "", this, 2006, -91);

        // Builds one slot per class caption. charClass is 1-based (i + 1), while typeIndex is
        // 0-based and is the value submitName sends. For example, caption 0 gets charClass 1 and
        // typeIndex 0.
        allCharList.clear();
        for (int i = 0; i < getCharNames().length; i++) {

            GoiRong_CharSlot sc = new GoiRong_CharSlot(this);
            sc.character = new GoiRong_Player();
            sc.character.charClass = (byte) (i + 1);
            sc.character.name = getCharNames()[i];
            sc.character.typeIndex = (byte) i;
            // These hp, maxHp and status values match what readCharList sets on server characters.
            sc.character.hp = 1;
            sc.character.maxHp = 1;
            sc.character.status = 0;
            allCharList.add(sc);
        }

        // GameScreen is sized from the canvas rather than from the DataCenter dimensions used for
        // this screen.
        GameScreen.getInstance().setSize(AppListener.gI().canvas.getWidth(), AppListener.gI().canvas.getHeight());
        GameScreen.getInstance().initView();

        // Records on CheckVersionScreen that the character screen has been opened.
        CheckVersionScreen.charScreenOpened = true;

        AppListener.gI();
        // previewPanel serves only as a rectangle. In create mode, the description, price, skill
        // icons and the matching touch regions in createEvents are all laid out relative to it.
        previewPanel = new ImageManager();
        previewPanel.setSize(110, 58);
        // Clamped so the panel never starts above y = 10. For example, a height of 200 gives -8,
        // which becomes 10; the clamp applies whenever the height is below 236.
        int y = DataCenter.gI().height / 2 - 108;
        if (y < 10) {
            y = 10;
        }
        // Centred horizontally, then shifted 14 px to the right.
        previewPanel.setPosition(DataCenter.gI().width / 2 - previewPanel.width / 2 + 7 * 2, y);

        decorations = new Vector();
        // Four orbits share one centre, 70 px above the bottom. Their type values 1 to 4 select
        // which image paint() draws for each.
        decorations.addElement(new GoiRong_Orbit(this, DataCenter.gI().width / 2, DataCenter.gI().height - 10 - 60, 1));
        decorations.addElement(new GoiRong_Orbit(this, DataCenter.gI().width / 2, DataCenter.gI().height - 10 - 60, 2));
        decorations.addElement(new GoiRong_Orbit(this, DataCenter.gI().width / 2, DataCenter.gI().height - 10 - 60, 3));
        decorations.addElement(new GoiRong_Orbit(this, DataCenter.gI().width / 2, DataCenter.gI().height - 10 - 60, 4));
        // advance the decorations so they do not all start at the same spot
        for (int i = 0; i < decorations.size(); i++) {
            for (int j = 0; j < 20; j++) {
                ((GoiRong_Orbit) decorations.get(i)).advance();
            }
        }
    }

    /**
     * The message starts with a signed count byte. Each entry then holds an int, passed to the
     * GoiRong_Player constructor, followed by whatever GoiRong_Player.read consumes. A count byte
     * above 127 reads as negative, so the loop is skipped and no focus happens.
     */
    public final void readCharList(Message msg) throws IOException {
        byte num = msg.reader.dis.readByte();

        teamList.clear();
        // displayList may be the same Vector as teamList or allCharList, so clearing it clears
        // that list too. readCreatedChar swaps in a fresh Vector before calling here for that
        // reason.
        displayList.clear();
        // A read failure ends the loop silently and keeps the slots already read. listIndex is
        // still reset afterwards.
        try {
            for (int i = 0; i < num; i++) {
                GoiRong_CharSlot sc = new GoiRong_CharSlot(this);
                sc.character = new GoiRong_Player(msg.reader.dis.readInt());
                sc.character.read(msg);
                sc.character.posY = 0;
                sc.character.hp = 1;
                sc.character.maxHp = 1;
                sc.character.status = 0;
                displayList.add(sc);
                teamList.add(sc);
            }
        } catch (Exception e) {
        }
        this.listIndex = 0;

        // With at least one character, focusIndex starts the intro countdown on slot 0, and the
        // list-mode music starts because selectingMode is passed in.
        if (num > 0) {
            focusIndex(listIndex);

            mSound.gI().playMusic(selectingMode);

        }
    }

    @Override
    public final void onEnter() {

    }

    @Override
    public final void onBackPressed() {
        // The hardware back key behaves exactly like the on-screen back button.
        goBack();
    }

    /**
     * In create mode this only drops the flag, and the next update() restores the list layout and
     * sets displayList back to teamList. In list mode it raises the logout alert with its widgets
     * cleared and arms the 50-frame countdown that paint() turns into outLogin.
     */
    private void goBack() {
        if (selectingMode) {
            selectingMode = false;
            mSound.gI().stopLoop();
            mSound.gI().playSwitch();
            GoiRong_SkillPreview.hintEffect = null;

        } else {
            showAlert(Caption.logoutAlert).widgets.clear();
            CheckVersionScreen.backFromCharScreen = true;
            AppListener.gI().countOutSession = 50;
            mSound.gI().stopLoop();
        }
    }

    @Override
    public final void paint(Graphics g) {

        // Counts paint calls after a logout from goBack. On the 50th frame it logs out and skips
        // the rest of the frame.
        if (AppListener.gI().countOutSession > 0) {
            AppListener.gI().countOutSession--;
            if (AppListener.gI().countOutSession == 0) {
                DataCenter.gI().outLogin();
                return;
            }
        }

        try {
            // The background is drawn twice, side by side and offset by scrollX, so it scrolls
            // left and wraps. For example, with width 480 and scrollX 100, the copies start at
            // -100 and 380. A missing image makes img.width throw, and the catch skips the
            // background.
            Image img = (Image) AppListener.hashImage.get(1);

            g.drawImagez(img, 0, 0, img.width, img.height, 0, 0 - scrollX, 0, DataCenter.gI().width * DataCenter.gI().zoomLevelGame,
                    DataCenter.gI().height * DataCenter.gI().zoomLevelGame, 0);
            g.drawImagez(img, 0, 0, img.width, img.height, 0, DataCenter.gI().width - scrollX, 0, DataCenter.gI().width * DataCenter.gI().zoomLevelGame,
                    DataCenter.gI().height * DataCenter.gI().zoomLevelGame, 0);
        } catch (Exception e) {
        }

        // Background particles are drawn before the ground image and the character so they stay
        // behind both.
        for (int i = 0; i < floatingEffects.size(); i++) {
            ((GoiRong_Effect) floatingEffects.get(i)).paint2(g);
        }
        for (int i = 0; i < flyingEffects.size(); i++) {
            ((GoiRong_FlyEffect) flyingEffects.get(i)).paint2(g);
        }

        // Image 2 is drawn at a quarter of its zoom-scaled size, centred 32 px below the bottom
        // edge. Simple mode tints it, and iOS draws image 9 in its place.
        Image img = (Image) AppListener.hashImage.get(2);
        if (img != null) {
            if (DataCenter.isSimpleMode()) {
                g.setTint(-150.0F);
                g.drawImagez(img, 0, 0, img.width, img.height, 0, DataCenter.gI().width / 2, DataCenter.gI().height + 8 * 4, img.width * DataCenter.gI().zoomLevelGame / 4, img.height * DataCenter.gI().zoomLevelGame / 4, 33);
                g.clearTint();
            } else {
                if (Gdx.app.getType() != Application.ApplicationType.iOS) {
                    g.drawImagez(img, 0, 0, img.width, img.height, 0, DataCenter.gI().width / 2, DataCenter.gI().height + 8 * 4, img.width * DataCenter.gI().zoomLevelGame / 4, img.height * DataCenter.gI().zoomLevelGame / 4, 33);
                } else {
                    img = (Image) AppListener.hashImage.get(9);
                    if (img != null) {
                        g.drawImagez(img, 0, 0, img.width, img.height, 0, DataCenter.gI().width / 2, DataCenter.gI().height + 8 * 4, img.width * DataCenter.gI().zoomLevelGame / 4, img.height * DataCenter.gI().zoomLevelGame / 4, 33);

                    }
                }
            }
        }

        // Each orbit draws the image chosen by its type at a quarter of its size, scaled by zoom,
        // at the orbit's current position.
        for (int i = 0; i < decorations.size(); i++) {

            GoiRong_Orbit deco = (GoiRong_Orbit) decorations.get(i);
            Image img2 = null;
            int w = 0;
            int h = 0;
            switch (deco.type) {
                case 1:
                    img2 = (Image) AppListener.hashImage.get(3);
                    w = img2.width / 4;
                    h = img2.height / 4;
                    break;
                case 2:
                    img2 = (Image) AppListener.hashImage.get(4);
                    w = img2.width / 4;
                    h = img2.height / 4;
                    break;
                case 3:
                    img2 = (Image) AppListener.hashImage.get(5);
                    w = img2.width / 4;
                    h = img2.height / 4;
                    break;
                case 4:
                    img2 = (Image) AppListener.hashImage.get(6);
                    w = img2.width / 4;
                    h = img2.height / 4;
                    break;
                default:
                    break;
            }
            g.drawImagez(img2, 0, 0, img2.width, img2.height, 0, (int) deco.posX, (int) deco.posY, w * DataCenter.gI().zoomLevelGame, h * DataCenter.gI().zoomLevelGame, 33);
        }

        this.stageEffect.paint2(g);

        // Only an index inside the shown list is drawn, so an empty list paints just the
        // background.
        if (currentIndex >= 0 && currentIndex < displayList.size()) {
            int paintX = DataCenter.gI().width / 2;
            // Matches the posY that update() pins on every character, so the name and effects line
            // up with the feet.
            int paintY = DataCenter.gI().height - 61;
            GoiRong_CharSlot cur = (GoiRong_CharSlot) displayList.get(currentIndex);

            cur.character.setPosition(paintX, paintY);
            stageEffect.setPosition(paintX, paintY - 30);

            // levelEffects has five entries, so charClass is read here as an index from 0 to 4.
            this.levelEffects[cur.character.charClass].setPosition(paintX - 1, paintY);

            // A skill preview from applySkill replaces the character entirely. Without one, the
            // first frame only marks the slot ready and paints the character, returning before the
            // name and panels are drawn.
            if (cur.equipment != null) {
                cur.equipment.setPosition(paintX, paintY);
                cur.equipment.paint(g);
            } else if (!cur.ready) {
                cur.ready = true;
                cur.character.paint2(g);
                return;
            } else {

                // With pendingAction at -50 after a request, or from 6 to 11 during the enter
                // animation, the stage effect plays instead of the character. From -1 to 5 the
                // character is painted. At 12 or more, neither is painted. Simple mode always
                // paints the character.
                if (!DataCenter.isSimpleMode() && (pendingAction < -1 || pendingAction >= 6)) {
                    if (pendingAction < 12) {
                        if (!stageEffect.isFinished()) {
                            stageEffect.advanceOnce();
                            stageEffect.paint2(g);
                        }
                    }
                } else {
                    cur.character.paint2(g);
                }
                // The body effect copied in update() shows only while animFrame is between 21 and
                // 89.
                if (cur.bodyInfo != null && !cur.bodyInfo.isFinished()) {

                    if (animFrame > 20 && animFrame < animLimit) {
                        cur.bodyInfo.paint2(g);
                    }
                }
                // The class effect shows while countdown runs from 29 down to 5, after the first
                // five steps of the 34-step intro that focusIndex starts.
                if (countdown >= 5 && countdown <= countdownLimit) {
                    if (!DataCenter.isSimpleMode()) {
                        this.levelEffects[cur.character.charClass].paint2(g);
                    }
                }

            }
            // In list mode the name is drawn 66 px above the feet, and a positive power is drawn
            // 76 px above them.
            if (selectingMode == false) {
                mFont.drawStringz(mFont.normalFont, g, cur.character.name, paintX, cur.character.posY - 66, 2, -1, -16777216);
                if (cur.character.power > 0) {

                    // count the shown value up while the power animation plays
                    if (cur.character.frame == 53) {
                        // While update() holds frame 53 during the intro, each paint adds
                        // power/30, so the shown value reaches the real power in about 30 frames.
                        // For example, a power of 900 rises by 30 per frame. Arrow presses reset
                        // time to 0.
                        cur.time = cur.time + (long) (cur.character.power / 30);
                        if (cur.time > cur.character.power) {
                            cur.time = cur.character.power;
                        }
                    }

                    mFont.drawStringz(mFont.normalFont, g, Caption.powerLabel + " " + GoiRong_Player.formatPower(cur.time), paintX, cur.character.posY - 76, 2, -2560, -16777216);
                }
            } else { // Select skill
                ImageCenter.paintIcon(g, 54, 0, previewPanel.posX - 38, previewPanel.posY - 1, 0);
                int x = previewPanel.posX + 5;
                int y = previewPanel.posY + 8;
                for (int i = 0; i < descriptionLines.length; i++) {

                    // Description lines are drawn 10 px apart, and the price line follows directly
                    // after the last one.
                    mFont.drawString(mFont.smallFont, g, descriptionLines[i], x, y + i * 10, 0, -4391166, 0);

                }
                if (!DataCenter.isSimpleMode()) {
                    // The price is steady before animFrame 90 and after 150. In between it blinks,
                    // shown for 8 of every 16 ticks.
                    if (animFrame < animLimit || animFrame > animLimit + 60 || DataCenter.gI().tick1 % 16 < 8) {
                        mFont.drawString(mFont.smallFont, g, Caption.priceLabel + " " + Utils.formatNumber(price), x, y + 1 + (descriptionLines.length) * 10, 0, -4391166, 0);
                    }
                }
                if (skills != null) {
                    if (!DataCenter.isSimpleMode()) {
                        // Icon opacity rises with animFrame against animLimit. For example,
                        // animFrame 45 gives 50%.
                        int alpha = (int) ((animFrame / (float) animLimit) * 100f);

                        g.setAlphaPercent(alpha);

                        // Three slots sit 32 px apart at the panel's y + 53, the same geometry
                        // createEvents uses for its touch regions. The slot whose index equals
                        // cur.level is highlighted.
                        for (int i = 0; i < skills.length; i++) {
                            x = previewPanel.posX + i * 32 + 1;
                            y = previewPanel.posY + 53;

                            paintItemSlot(g, x, y, null, cur.level == i);

                            ImageCenter.paintIcon(g, skills[i].getIconId(cur.character), 0, x + 2, y + 2, 0);
                        }
                        // Resets colorA to 1 after the faded icons so that later drawing is fully
                        // opaque.
                        g.colorA = 1f;
                    }
                }
            }
        }
        if (ImageManager.downloading) {
            mFont.drawString(mFont.normalFont, g, Caption.downloadingText, DataCenter.gI().width / 2, DataCenter.gI().height - Utils.scale(52), 2, -2560, 2, 1);
        }

        // The sound system is stepped once per painted frame.
        mSound.gI().update(-1);

    }

    /**
     * Switches displayList to allCharList and makes index both the page and the painted slot. The
     * class caption is wrapped to the panel width plus 10 to form the description. The skill set
     * is loaded only in create mode, and handleCommandFrom sets selectingMode before calling here.
     */
    private void showCharAt(int index) {
        animFrame = 0;
        this.pageIndex = index;
        this.currentIndex = index;
        displayList = allCharList;

        this.descriptionLines = mFont.splitText(mFont.normalFont, getCharNames()[index], previewPanel.width + 10);
        GoiRong_CharSlot cur;

        if (displayList != null && displayList.size() > 0 && selectingMode) {
            cur = (GoiRong_CharSlot) displayList.elementAt(index);
            if (cur != null && cur.character != null) {
                // Each class from 1 to 4 copies three fixed entries from allSkills. Any other
                // class keeps the skills already in the array.
                switch (cur.character.charClass) {
                    case 1:
                        skills[0] = DataCenter.gI().allSkills[699].copy();
                        skills[1] = DataCenter.gI().allSkills[713].copy();
                        skills[2] = DataCenter.gI().allSkills[743].copy();
                        break;

                    case 2:
                        skills[0] = DataCenter.gI().allSkills[755].copy();
                        skills[1] = DataCenter.gI().allSkills[771].copy();
                        skills[2] = DataCenter.gI().allSkills[777].copy();
                        break;
                    case 3:
                        skills[0] = DataCenter.gI().allSkills[811].copy();
                        skills[1] = DataCenter.gI().allSkills[823].copy();
                        skills[2] = DataCenter.gI().allSkills[844].copy();
                        break;

                    case 4:
                        skills[0] = DataCenter.gI().allSkills[867].copy();
                        skills[1] = DataCenter.gI().allSkills[879].copy();
                        skills[2] = DataCenter.gI().allSkills[911].copy();

                        break;
                }
                // Previews the middle skill, which also restarts the price roll and animFrame.
                applySkill(1, cur);
            }
        }
    }

    /**
     * Starts the intro: countdown 34 is stepped down every fifth tick. Above 29 update() shows
     * frame 52, from 6 to 29 frame 53, and from 1 to 5 it stops the looping sound.
     */
    private void focusIndex(int index) {
        this.countdown = countdownLimit + 5;
        this.currentIndex = index;
        this.listIndex = index;
    }

    @Override
    public final void handleCommandFrom(int pointerId, Object p, mScreen caller) {
        // Input is ignored once the enter animation has started. The -50 value after a request
        // does not block it.
        if (this.pendingAction >= 0) {

            return;
        }

        switch (pointerId) {

            // Both modes wrap around. For example, with three entries, stepping back from 0 lands
            // on 2. Create mode pages through classes, while list mode moves the focus and
            // restarts the intro.
            case 2005: // previous character
                mSound.gI().playClick();
                animFrame = 0;
                price = 0;
                if (this.selectingMode) {

                    pageIndex--;
                    if (pageIndex < 0) {
                        pageIndex = displayList.size() - 1;
                    }
                    showCharAt(pageIndex);

                } else {
                    listIndex--;
                    if (listIndex < 0) {
                        listIndex = displayList.size() - 1;
                    }
                    focusIndex(listIndex);
                }
                ((GoiRong_CharSlot) displayList.get(currentIndex)).character.moveState = 3;
                ((GoiRong_CharSlot) displayList.get(currentIndex)).time = 0;
                mSound.gI().playMusic(this.selectingMode);
                break;
            case 2006: // next character
                mSound.gI().playClick();

                animFrame = 0;
                price = 0;
                if (this.selectingMode) {
                    pageIndex++;
                    if (pageIndex >= displayList.size()) {
                        pageIndex = 0;
                    }
                    showCharAt(pageIndex);

                } else {
                    listIndex++;
                    if (listIndex >= displayList.size()) {
                        listIndex = 0;
                    }
                    focusIndex(listIndex);
                }
                ((GoiRong_CharSlot) displayList.get(currentIndex)).character.moveState = 2;
                ((GoiRong_CharSlot) displayList.get(currentIndex)).time = 0;
                mSound.gI().playMusic(this.selectingMode);
                break;

            // The centred button, labelled as starting the game, enters with the focused character
            // directly.
            case 2009: {
                this.confirmSelection();
            }
            break;
            // Create mode sends the typed name. In list mode, three or more characters means this
            // button starts the game; otherwise it opens create mode on a random class, clearing
            // the intro and enter states.
            case 2008: {
                if (this.selectingMode) {
                    submitName();
                } else {

                    if (teamList.size() >= 3) {
                        this.confirmSelection();
                    } else {
                        animFrame = 0;
                        price = 0;
                        countdown = -1;
                        pendingAction = -1;
                        selectingMode = true;

                        int scIndex = Utils.nextInt(allCharList.size());
                        showCharAt(scIndex);

                        mSound.gI().playMusic(selectingMode);
                        mSound.gI().playSwitch();
                    }

                }

            }
            break;

            case 4000: {
                goBack();
            }
            break;

        }
    }

    @Override
    public final void handleResult(int pointerId, Object p) {
    }

    @Override
    public final void onPointerDragged(int x, int y) {
        try {
            super.onPointerDragged(x, y);
            // a sideways drag turns the shown character
            if (dragging && !selectingMode) {
                // A touchStartX of 0 means no anchor has been set, so the first drag event records
                // x. Later events that are more than 10 px away set the turn direction, and this
                // repeats while the drag lasts.
                if (touchStartX == 0) {
                    touchStartX = x;
                } else {
                    GoiRong_CharSlot cur;
                    // The catch also absorbs an empty list, where displayList.get(currentIndex)
                    // throws.
                    if (Utils.positiveNumber(x - touchStartX) > 10 && (cur = (GoiRong_CharSlot) displayList.get(currentIndex)) != null) {
                        cur.character.moveState = (byte) (touchStartX < x ? 2 : 3);
                    }
                }
            }
        } catch (Exception e) {
        }
    }

    @Override
    public final void onPointerPressed(int x, int y) {
        super.onPointerPressed(x, y);
        try {
            GoiRong_CharSlot cur = (GoiRong_CharSlot) displayList.get(currentIndex);
            if (cur == null || cur.character == null) {
                dragging = false;
                return;
            }
            // Dragging is enabled only when the press lands inside the rectangle built from the
            // character's bounds, so drags elsewhere do not turn it.
            dragging = Utils.inRect(cur.character.getBoundX(), cur.character.getBoundY(), cur.character.getBoundWidth(), cur.character.posY, x, y);
        } catch (Exception e) {
        }
    }

    @Override
    public final void onPointerReleased(int x, int y) {
        super.onPointerReleased(x, y);
        // Clears the anchor so the next drag records a new start.
        touchStartX = 0;
    }

    @Override
    public final void update() {

        try {
            long current = Utils.currentTimeMillis();
            // auto select the current character once every 5 seconds
            if (DataCenter.autoSelectState > 0) {
                if (current - this.lastRefreshTime > 5000) {
                    lastRefreshTime = current;
                    if (GoiRong_Player.getInstance().name.length() == 0 && displayList.size() > 0) {
                        DataCenter.autoSelectState = 2;
                        requestSelectChar(0);
                    } else {
                        for (int i = 0; i < this.displayList.size(); i++) {
                            GoiRong_CharSlot cur = (GoiRong_CharSlot) displayList.get(i);
                            if (cur.character.name.toLowerCase().equals(GoiRong_Player.getInstance().name.toLowerCase())) {
                                DataCenter.autoSelectState = 2;
                                requestSelectChar(i);
                                break;
                            }
                        }
                    }
                }
            }

        } catch (Exception e) {
        }
        // Keeps scrollX between 0 and width - 1 for the wrapped background in paint().
        scrollX++;
        if (scrollX == DataCenter.gI().width) {
            scrollX = 0;
        }
        for (int i = 0; i < decorations.size(); i++) {
            ((GoiRong_Orbit) decorations.get(i)).advance();

        }
        // On every ninth tick, with odd 1 in 2, one of three effect ids appears at a random spot.
        // On every tenth tick, with odd 1 in 3, a flyer starts right of the screen and heads to a
        // point at or left of x = 0.
        if (DataCenter.gI().tick1 % 9 == 0) {
            if (Utils.nextInt(2) == 0) {

                floatingEffects.add(new GoiRong_Effect(Utils.nextInt(new int[]{
                    502,
                    505,
                    506
                }), Utils.nextInt(DataCenter.gI().width), Utils.nextInt(DataCenter.gI().height)));
            }
        }
        if (DataCenter.gI().tick1 % 10 == 0) {
            if (Utils.nextInt(3) == 0) {

                flyingEffects.add(new GoiRong_FlyEffect(78, DataCenter.gI().width + Utils.nextInt(DataCenter.gI().width), Utils.nextInt(height),
                        new GoiRong_Point(-Utils.nextInt(DataCenter.gI().width), Utils.nextInt(height)), -1, -1, false, flyingEffects, new Vector()));

            }
        }
        // Iterates backwards so that removing a finished effect does not skip the next one.
        // Floating effects also drift 1 px left per tick.
        for (int i = floatingEffects.size() - 1; i >= 0; i--) {
            GoiRong_Effect hiEff = (GoiRong_Effect) floatingEffects.get(i);
            hiEff.advanceOnce();
            hiEff.posX--;
            if (hiEff.isFinished()) {
                floatingEffects.remove(hiEff);
            }
        }
        for (int i = flyingEffects.size() - 1; i >= 0; i--) {
            GoiRong_FlyEffect fly = (GoiRong_FlyEffect) flyingEffects.get(i);
            fly.tick();
            if (fly.isFinished()) {
                flyingEffects.remove(fly);
            }
        }

        searchBox.setHidden(!selectingMode);

        if (selectingMode) {

            cancelButton.setHidden(true);

            backButton.text = Caption.backLabel;
            confirmButton.text = Caption.createLabel;

            // The buttons slide 50 px per tick toward their target and snap once they are within
            // 50 px. For example, with width 480, confirm moves from 417 to 367, 317 and 267, then
            // snaps to 242, sitting beside back around the centre.
            if (Utils.positiveNumber((this.width / 2 + 2) - confirmButton.posX) < 50) {
                confirmButton.posX = (short) (this.width / 2 + 2);
            } else {
                if (confirmButton.posX < this.width / 2 + 2) {
                    confirmButton.posX += 50;
                } else if (confirmButton.posX > this.width / 2 + 2) {
                    confirmButton.posX -= 50;
                }
            }

            if (Utils.positiveNumber((this.width / 2 - backButton.width - 2) - backButton.posX) < 50) {
                backButton.posX = (short) ((this.width / 2 - backButton.width - 2));
            } else {

                if (backButton.posX < this.width / 2 - backButton.width - 2) {
                    backButton.posX += 50;
                } else if (backButton.posX > this.width / 2 - backButton.width - 2) {
                    backButton.posX -= 50;
                }
            }

        } else {
            // With three or more characters, the confirm button starts the game and the centre
            // button hides. Otherwise confirm offers a new character, and the centre button shows
            // only when the list has entries.
            backButton.text = Caption.exitLabel;

            if (teamList.size() >= 3) {
                confirmButton.text = Caption.startGame;
                cancelButton.setHidden(true);

            } else {
                confirmButton.text = Caption.newCharLabel;
                cancelButton.setHidden(displayList.isEmpty() == true);
            }

            // Offsets the left-edge target by half the side inset reported by AppListener.
            int backpos = 5 + AppListener.gI().sideInset / 2;

            if (Utils.positiveNumber(this.width - backButton.width - backpos - confirmButton.posX - AppListener.gI().sideInset / 2) < 50) {
                confirmButton.posX = (short) (this.width - backButton.width - backpos);
            } else {

                if (confirmButton.posX < this.width - backButton.width - backpos - AppListener.gI().sideInset / 2) {
                    confirmButton.posX += 50;
                } else if (confirmButton.posX > this.width - backButton.width - backpos - AppListener.gI().sideInset / 2) {
                    confirmButton.posX -= 50;
                }

            }

            if (Utils.positiveNumber((backpos - backButton.posX)) < 50) {
                backButton.posX = (short) backpos;
            } else {
                if (backButton.posX < backpos) {
                    backButton.posX += 50;
                } else if (backButton.posX > backpos) {
                    backButton.posX -= 50;
                }
            }

            // Returning to list mode always restores the focused team index and the team list,
            // undoing showCharAt.
            this.currentIndex = listIndex;
            this.displayList = teamList;
        }

        // The arrows jitter outward by 0 to 2 px, changing every three ticks. For example, tick1 =
        // 7 gives an offset of 2.
        nextButton.setPosition(nextArrowX + DataCenter.gI().tick1 / 3 % 3, nextButton.posY);
        prevButton.setPosition(prevArrowX - DataCenter.gI().tick1 / 3 % 3, prevButton.posY);

        // The arrows are hidden when there is nothing to cycle to.
        if (displayList.size() > 1) {
            nextButton.setHidden(false);
            prevButton.setHidden(false);
        } else {

            nextButton.setHidden(true);
            prevButton.setHidden(true);
        }

        // Each class effect advances once per tick plus once more on even ticks, about 1.5 steps
        // per tick.
        for (int i = 0; i < this.levelEffects.length; i++) {
            this.levelEffects[i].advanceOnce();

            if (DataCenter.gI().tick1 % 2 == 0) {
                this.levelEffects[i].advanceOnce();
            }
        }
        for (int i = 0; i < displayList.size(); i++) {
            GoiRong_CharSlot cur = (GoiRong_CharSlot) displayList.get(i);
            if (cur.equipment != null) {
                try {
                    // Only the slot its owner currently shows has its skill preview updated. The
                    // catch absorbs an out-of-range index.
                    if (cur.equals(((GoiRong_CharSlot) cur.owner.displayList.get(cur.owner.currentIndex)))) {
                        cur.equipment.update();
                    }
                } catch (Exception e) {
                }
            }
            if (cur.character != null) {

                if (cur.bodyInfo == null) {
                    if (!DataCenter.isSimpleMode()) {
                        // A class effect copy is made lazily, once per slot, except in simple
                        // mode.
                        cur.bodyInfo = this.levelEffects[cur.character.charClass].copy();
                        cur.bodyInfo.setPosition(cur.character.posX - 1, cur.character.posY);
                    }
                }
                cur.character.updateFrame();

                cur.character.posY = (short) (DataCenter.gI().height - 61);
                // This runs inside the slot loop, so it advances once per slot every fifth tick.
                // The -50 set by requestSelectChar climbs until it reaches -1 and then stops.
                if (DataCenter.gI().tick1 % 5 == 0 && cur.owner.animFrame < Integer.MAX_VALUE && (cur.owner.pendingAction >= 0 || cur.owner.pendingAction < -1)) {
                    cur.owner.pendingAction++;
                }
                // After confirmSelection sets 0, the character holds frame 57 and the request is
                // sent when the count reaches 15. Simple mode sends it at once. requestSelectChar
                // sets -50, which takes the slot out of this branch.
                if (cur.owner.pendingAction >= 0) {
                    // entering the game: play the animation, then send the selection
                    if (!DataCenter.isSimpleMode()) {
                        cur.character.frame = 57;
                        if (cur.owner.pendingAction == 15) {
                            cur.owner.requestSelectChar(cur.owner.listIndex);
                        }
                    } else {
                        cur.owner.requestSelectChar(cur.owner.listIndex);
                    }
                } else if (cur.owner.countdown >= 0 && !DataCenter.isSimpleMode()) {
                    if (DataCenter.gI().tick1 % 5 == 0) {
                        cur.owner.countdown--;
                    }
                    if (cur.owner.countdown > countdownLimit) {
                        cur.character.frame = 52;
                    } else if (cur.owner.countdown > 5) {
                        cur.character.frame = 53;
                    } else if (cur.owner.countdown > 0) {
                        mSound.gI().stopLoop();
                    }
                } else if (cur.owner.selectingMode) {
                    if (cur.owner.animFrame >= 0) {
                        if (!DataCenter.isSimpleMode()) {
                            if (cur.owner.animFrame < 5) {
                                cur.character.frame = (short) (DataCenter.gI().tick1 / 5 % 6);
                            } else if (cur.owner.animFrame < 10) {
                                cur.character.frame = 52;
                            } else if (cur.owner.animFrame < animLimit) {
                                cur.owner.price += Utils.nextInt(0, 200000000);
                                cur.character.frame = 41;
                            } else {
                                cur.character.frame = (short) (6 + DataCenter.gI().tick1 / 5 % 6);
                                mSound.gI().stopLoop();
                            }
                        } else if (cur.owner.animFrame < animLimit) {
                            cur.owner.price += Utils.nextInt(0, 200000000);
                        }

                        // The Integer.MAX_VALUE check keeps the counter from overflowing.
                        if (DataCenter.gI().tick1 % 5 == 0 && cur.owner.animFrame < Integer.MAX_VALUE) {
                            cur.owner.animFrame++;
                        }
                    }

                } else {
                    // In list mode with no intro or enter animation running, the price roll is
                    // reset for the next visit to create mode.
                    cur.owner.price = 0;
                    cur.owner.animFrame = 0;
                }

                // The part list is rebuilt on every tick from the character's current state.
                cur.character.parts.clear();
                cur.character.parts.addAll(cur.character.getPartList());

            }
            if (cur.bodyInfo != null) {
                cur.bodyInfo.advanceOnce();
            }
        }

    }

    @Override
    public final void clearFinishedTransition() {
    }

    @Override
    public final void handleEvent(GoiRong_TouchRegion button, int actionType, int buttonId) {
        // Touches are ignored during the enter animation and while the intro countdown is still
        // above 0.
        if (pendingAction >= 0 || this.countdown > 0) {
            return;
        }

        // Regions 4000 to 4002 come from createEvents and preview the matching skill, but not
        // while the previewed player is still casting.
        if (selectingMode && button.type >= 4000 && button.type < 4003) {
            if (!DataCenter.isSimpleMode()) {
                GoiRong_CharSlot cur;
                cur = (GoiRong_CharSlot) displayList.elementAt(currentIndex);
                if (cur != null && cur.character != null) {
                    if (cur.equipment.player.skillCast == null) {
                        applySkill(button.type - 4000, cur);
                    }
                }
            }
        } else if (animFrame <= 0) {
            // Region 3001 is the character itself. Tapping it enters the game only once animFrame
            // is not positive.
            switch (button.type) {
                case 3001:
                    confirmSelection();
                    break;
            }
        }
    }

    @Override
    public final Vector createEvents() {
        Vector res = new Vector();
        if (selectingMode == false) {
            if (currentIndex >= 0 && currentIndex < displayList.size()) {
                GoiRong_CharSlot cur = (GoiRong_CharSlot) displayList.get(currentIndex);
                // In list mode, a 40 px wide, 60 px tall region is placed centred over the
                // character and ending at its feet.
                res.addElement(new GoiRong_TouchRegion(3001, cur.character.posX - 20, cur.character.posY - 60, cur.character.posX + 20, cur.character.posY, null, this, cur));
            }
        } else {
            if (this.previewPanel != null) {
                if (!DataCenter.isSimpleMode()) {
                    for (int i = 0; i < skills.length; i++) {
                        int x = previewPanel.posX + i * 32 + 1;
                        int y = previewPanel.posY + 53;

                        // Regions 4000 + i use the same 32 px spacing as the icons in paint(),
                        // each 30 px square.
                        res.addElement(new GoiRong_TouchRegion(4000 + i, x, y, x + (30), y + (30), null, this));
                    }
                }
            }
        }
        return res;

    }

    public final void submitName() {
        Message m = null;
        try {
            // Trims the name and collapses runs of spaces. For example, "  Ann   Lee " becomes
            // "Ann  Lee" after one pass and "Ann Lee" after the next.
            String name = searchBox.getString().trim();
            while (name.contains("  ")) {
                name = name.replaceAll("  ", " ");
            }

            searchBox.setString(name);

            m = Message.create((byte) -128);
            // Sends the typeIndex of the class being shown, followed by the name, then shows the
            // wait screen. Send errors are only logged, and the message is always closed.
            m.writeByte(((GoiRong_CharSlot) displayList.get(currentIndex)).character.typeIndex);
            m.writeUTF(name);
            m.sendMessage();
            showWaitScreen();

        } catch (Exception ex) {
            Utils.printlnException(ex);
        } finally {
            if (m != null) {
                m.close();
            }
        }
    }

    public final void requestSelectChar(int index) {
        // Set before sending so that paint() hides the character behind the stage effect while
        // update() counts back up to -1.
        this.pendingAction = -50;
        Message m = null;
        while (true) {
            try {

                // The calling thread polls every 100 ms until the data load is done, and the call
                // does not return before then.
                if (!DataCenter.loadDone()) {
                    Thread.sleep(100);
                    continue;
                }
                // The flag is cleared before the download thread starts, so a later request does
                // not start it again.
                if (DataCenter.gI().needImageDownload) {
                    DataCenter.gI().needImageDownload = false;
                    ImageManager.startThreadDownloadImageDep();

                }
                m = Message.createDirect((byte) -127);
                m.writeByte(index);
                m.sendMessage();
                this.showWaitScreen();
                break;

            } catch (Exception ex) {
                Utils.printlnException(ex);
                // Any failure, including an interrupted sleep, ends the loop after one attempt.
                break;
            } finally {
                if (m != null) {
                    m.close();
                }
            }
        }

    }

    private void confirmSelection() {
        // pendingAction 0 starts the enter animation that update() counts toward 15, at which
        // point the request for listIndex is sent.
        this.pendingChar = (GoiRong_CharSlot) teamList.get(this.listIndex);
        this.pendingAction = 0;
        mSound.gI().playClick();
        mSound.gI().playConfirm();
    }

    private void applySkill(int index, GoiRong_CharSlot sc) {
        // Only the middle skill, which showCharAt picks by default, restarts the price roll.
        if (index == 1) {
            animFrame = 0;
            price = 0;
        }
        sc.level = index;
        // The highlighted slot follows sc.level. The skill is copied again, so the preview never
        // shares the entry held in skills.
        sc.equipment = new GoiRong_SkillPreview(-posX, -posY, width, height, this, skills[index].copy(), sc.character);
        sc.equipment.setPosition(sc.character.posX, sc.character.posY);
    }

    /*-----------------------------------------VARIABLES-----------------------------------------*/

    private static String[] getCharNames() {
        // Simple mode uses a separate caption set, and its length decides how many classes
        // allCharList holds.
        return DataCenter.isSimpleMode() ? Caption.simpleCharNames : Caption.charNames;
    }

    /**
     * Background particles, created and retired in update() and drawn in paint().
     */
    private Vector flyingEffects = new Vector();
    private Vector floatingEffects = new Vector();
    /**
     * Ranges from 0 to width - 1 and is the background offset.
     */
    private int scrollX;
    /**
     * listIndex is the focused position in teamList and survives mode switches. pageIndex is the
     * browsed class in allCharList. currentIndex indexes displayList for painting and input.
     */
    private int listIndex;
    private int pageIndex;
    private int currentIndex;

    /**
     * teamList holds the server characters, allCharList the classes, displayList the currently
     * shown list, and decorations the four orbits.
     */
    private Vector teamList = new Vector();
    private Vector allCharList = new Vector();
    private Vector displayList = new Vector();
    private Vector decorations = new Vector();

    /**
     * current screen mode
     */
    private boolean selectingMode;

    /* time of the last auto select check */
    private long lastRefreshTime;

    /**
     * Their labels and positions are rewritten on every update() tick.
     */
    private GoiRong_Button confirmButton, backButton, cancelButton,
            nextButton, prevButton;
    /**
     * The base x positions the arrows jitter around.
     */
    private int prevArrowX, nextArrowX;
    /**
     * The rolling number shown in create mode. It is reset by navigation and list mode.
     */
    private long price;
    private ImageManager previewPanel;
    /**
     * The class caption wrapped to the preview panel width.
     */
    private String[] descriptionLines = null;
    private GoiRong_CharSlot pendingChar;
    /**
     * -1: idle
     * -50: select request sent
     * others: counts up while the enter game animation plays
     */
    private int pendingAction = -1;
    /**
     * Starts at -1 so the create-mode animation stays idle until a handler or showCharAt sets it
     * to 0.
     */
    private int animFrame = -1;
    /**
     * -1 means no intro is running. focusIndex sets it to 34.
     */
    private int countdown = -1;
    private GoiRong_Effect stageEffect = new GoiRong_Effect(460, 0, 0, 1);
    /**
     * Indexed by charClass, so five entries cover the values 0 to 4.
     */
    private GoiRong_Effect[] levelEffects = {
        new GoiRong_Effect(533, 0, 0, -1),
        new GoiRong_Effect(533, 0, 0, -1),
        new GoiRong_Effect(538, 0, 0, -1),
        new GoiRong_Effect(531, 0, 0, -1),
        new GoiRong_Effect(532, 0, 0, -1),};
    /**
     * Holds 0 when no drag anchor is set.
     */
    private int touchStartX = 0;
    /**
     * True only when the last press landed on the shown character.
     */
    private boolean dragging;

    /**
     * end of animation after number of frames
     */
    private static byte countdownLimit = 29;
    /**
     * The animFrame value where the price roll ends and the 60-step blink window begins. At 5
     * ticks per step, that is about 450 ticks.
     */
    private static byte animLimit = 90;

    /**
     * Three preview skills per class, filled by showCharAt.
     */
    private Skill[] skills = new Skill[3];

    /**
     * Reply to create-character: leaves create mode and focuses the new character, which the
     * server lists last.
     */
    public final void readCreatedChar(Message msg) throws IOException {
        // goBack here also stops the looping sound and clears the skill hint.
        if (selectingMode) {
            goBack();
        }
        // readCharList refills displayList too: a new list, not the classes create mode browsed
        displayList = new Vector();
        readCharList(msg);
        if (teamList.size() > 0) {
            // Focusing the last slot starts the intro animation on the newly created character.
            focusIndex(teamList.size() - 1);
        }
    }

}
