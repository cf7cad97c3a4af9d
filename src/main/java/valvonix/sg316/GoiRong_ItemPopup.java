/*
 * Shows an item either as a compact box with the item's title, extra text lines and up to three
 * action buttons, or, when `fallback` is set, by handing painting, updating, touch regions and
 * events to the wrapped info box. The constructor looks through the info box's buttons for a
 * primary action. If it finds one, it sizes and places the compact box and builds its buttons and
 * hit areas; if not, it sets `fallback`. The static fields `lastItem`, `lastShownTime` and `now`
 * are shared by every popup. Choosing an equal item again within 1000 ms marks the new popup
 * `dismissed`, clears the parent's `popupMenu` and fires the action right away; the next `paint`
 * then closes it. `update` also moves the shared task helper, based on the game screen's
 * `mouseX`/`mouseY`, the parent screen type and the item id.
 */
package valvonix.sg316;

import com.tgame.model.Caption;

import java.util.Vector;

/**
 * Popup for an item slot. It shows a compact box with the item name and up to
 * three action buttons, or the full info box when the item has no primary
 * action or its details are requested. Choosing the same item again within a
 * second runs its primary action directly.
 */
public final class GoiRong_ItemPopup extends GoiRong_PopupMenu {

    /** The info box shown by this popup. */
    public GoiRong_ItemInfo content;

    /** Requested position of the popup. */
    private int posX;
    private int posY;

    /** Size of the compact box. */
    private int width = 157;
    private int height = 50;

    /** When true the full info box is shown instead of the compact box. */
    public boolean fallback;

    /** Buttons of the compact box: close, primary action, details and an optional extra action. */
    private GoiRong_Button[] labels = new GoiRong_Button[5];

    /** Hit areas built from the buttons. */
    private GoiRong_ScrollView[] hotspots = new GoiRong_ScrollView[3];

    /* ---------- Shared history of the last shown popup ---------- */

    /** Item shown by the last popup. */
    private static Item lastItem;

    /** Time at which the last popup was shown. */
    private static long lastShownTime;

    /** Time at which this popup was created. */
    private static long now;

    /** Set when the constructor already ran the primary action; the popup closes on its first paint. */
    private boolean dismissed;

    /* ------------------------------------------------------------------ */
    /*  Constructor                                                         */
    /* ------------------------------------------------------------------ */

    /**
     * Build the popup. Looks up the primary action of the item, lays out the
     * compact box or switches to the full info box, and runs the primary
     * action right away when the same item was shown less than a second ago.
     */
    public GoiRong_ItemPopup(final int x, final int y, final GoiRong_ItemInfo content) {
        this.content = content;
        this.content.host = this;

        // `setSize` sets the inherited size to the info box's size, while the private
        // `width`/`height` fields hold the compact box size separately. `setTaskHelperPosition`
        // reads the inherited ones through `super`, and the same split applies to `posX`.
        setSize(content.w, content.h);
        this.parent = content.screen;
        this.posX = x;
        this.posY = y;

        // find the first button that counts as the item's primary action
        int index;
        int length;
        for (index = 0, length = content.buttons.length;
             index < length
                     && !content.buttons[index].text.equals(Caption.useAction)
                     && (!content.buttons[index].text.equals(Caption.equipAction)
                     || (content.buttons.length <= 2 && !(content.screen instanceof GoiRong_ShopScreen)))
                     && (!content.buttons[index].text.equals(Caption.takeOffAction)
                     || (content.buttons.length <= 2 && !(content.screen instanceof GoiRong_ShopScreen)));
             ++index) {
        }
        // `index == length` means the loop found nothing, which sends the constructor into the
        // fallback branch.
        final GoiRong_Button primaryAction = (index < length) ? content.buttons[index] : null;

        // `now` is static, so each new popup overwrites it. The 100 ms paint delay of any open
        // popup is counted from the latest construction.
        now = System.currentTimeMillis();
        final Item item = content.item;
        if (primaryAction != null) {
            // These height increments match the line count `paint` computes: 15 px for an expiry
            // other than -1, 18 px (plus 20 px width) for a non-gear item with `strData`, and 16
            // px per displayed option.
            if (item.expiry != -1L) {
                this.height += 15;
            }
            if (!item.isGear() && item.strData.length() > 0) {
                this.width += 20;
                this.height += 18;
            }
            final GameScreen gameScreen = GameScreen.getInstance();
            ItemOption[] itemOption;
            // Options only count on the inventory, character and chest screens, the same test
            // `paint` uses, so the reserved height and the drawn lines stay in step.
            if (((gameScreen.currentScreen instanceof GoiRong_InventoryScreen) || (gameScreen.currentScreen instanceof GoiRong_CharacterScreen) || (gameScreen.currentScreen instanceof GoiRong_ChestScreen))
                    && (itemOption = item.getOptions()) != null) {
                for (int i = 0; i < itemOption.length; ++i) {
                    if (itemOption[i].isDisplayed()) {
                        this.height += 16;
                    }
                }
            }
            // The box widens to the title text plus 32 px when that is larger. Example: a title
            // 140 px wide gives width 172 in place of 157.
            if (this.width < mFont.getWidth(mFont.titleFont, item.getItemTemplate().name + " (+" + item.level + ")") + 32) {
                this.width = mFont.getWidth(mFont.titleFont, item.getItemTemplate().name + " (+" + item.level + ")") + 32;
            }
            // Moves left in 32 px steps until the right edge fits. Example: posX 300, width 157,
            // parent width 400 gives 457, then 425, then 236+157=393, which fits.
            while (this.posX + this.width > this.parent.width) {
                this.posX -= 32;
            }
            // Only the bottom edge is clamped, with an 8 px margin; the top is not.
            if (this.posY + this.height + 8 > DataCenter.gI().height) {
                this.posY = DataCenter.gI().height - this.height - 8;
            }
            // Slot 0 is the top-right close button; its action id 100 is what `handleEvent` treats
            // as close. Slot 4 is never filled here.
            this.labels[0] = new GoiRong_Button(this.width - 17, 3, 0, 0, "", this.parent, 100, 52);
            // The primary button sits 27 px above the bottom, so it follows any height added
            // above. Its action id is the info box button's, which `handleEvent` forwards on.
            this.labels[1] = new GoiRong_Button(8, this.height - 27, 50, 0, primaryAction.text, this.parent, primaryAction.actionId, 15);
            // Action id 101 makes `handleEvent` switch to the full info box.
            this.labels[2] = new GoiRong_Button(58, this.height - 27, 50, 0, Caption.detailAction, this.parent, 101, 15);
            // The third action prefers the info box's detail button and then its equip button. If
            // neither exists, slot 3 stays null.
            final GoiRong_Button detailButton = content.getDetailButton();
            if (detailButton != null) {
                this.labels[3] = new GoiRong_Button(108, this.height - 27, 50, 0, detailButton.text, this.parent, detailButton.actionId, 15);
            } else {
                final GoiRong_Button equipButton = content.getEquipButton();
                if (equipButton != null) {
                    this.labels[3] = new GoiRong_Button(108, this.height - 27, 50, 0, equipButton.text, this.parent, equipButton.actionId, 15);
                }
            }
            // Starts at 1 so the close button keeps the size given at construction.
            for (int i = 1; i < this.labels.length; ++i) {
                if (this.labels[i] != null) {
                    this.labels[i].setSize(45, 20);
                }
            }
            this.hotspots = createButtonLayouts(this.labels);
            // A second choice of an equal item within 1000 ms fires the primary action
            // immediately. While `fallback` is still false, `handleEvent` takes the default
            // branch, which closes this popup and passes the event to the info box. The early
            // return skips recording this time, so the 1000 ms window keeps counting from the last
            // popup actually shown.
            if (item.equals(lastItem) && now - lastShownTime < 1000L) {
                this.dismissed = true;
                this.parent.popupMenu = null;
                this.handleEvent(this.hotspots[2].createRegion(this.labels[1].actionId, this), 0, 0);
                return;
            }
            GoiRong_ItemPopup.lastItem = item;
            GoiRong_ItemPopup.lastShownTime = now;
        } else {
            // With no primary action, every later call delegates to the info box.
            this.fallback = true;
            if (item.equals(GoiRong_ItemPopup.lastItem) && GoiRong_ItemPopup.now - GoiRong_ItemPopup.lastShownTime < 1000L) {
                this.dismissed = true;
                this.parent.popupMenu = null;
                // The fast repeat uses the info box's own primary button and first button area.
                // Because `fallback` is already true, `handleEvent` forwards straight to the info
                // box without closing.
                final GoiRong_Button primaryButton = content.getPrimaryButton();
                if (primaryButton != null) {
                    this.handleEvent(content.buttonAreas[0].createRegion(primaryButton.actionId, this), 0, 0);
                }
                return;
            }
        }
        // Records this showing for the repeat check of the next popup.
        GoiRong_ItemPopup.lastItem = item;
        GoiRong_ItemPopup.lastShownTime = GoiRong_ItemPopup.now;
    }

    /* ------------------------------------------------------------------ */
    /*  Drawing                                                             */
    /* ------------------------------------------------------------------ */

    /**
     * Draw the popup, or close it when the constructor already ran the
     * primary action. Nothing is drawn during the first 100 ms. The compact
     * box draws its frame, the item name (through the info box), the extra
     * text lines and the buttons.
     */
    @Override
    public final void paint(final Graphics g) {
        // A popup whose action already ran in the constructor is removed on its first paint.
        // `popupMenu` is cleared again in case it was set after construction.
        if (this.dismissed) {
            this.close();
            this.parent.popupMenu = null;
            return;
        }
        // Nothing is drawn for 100 ms after the most recent popup was constructed.
        if (System.currentTimeMillis() - GoiRong_ItemPopup.now < 100L) {
            return;
        }
        // The translation is captured before drawing so `paintButtons` can work from the popup
        // origin.
        final int translateX = g.translateX;
        final int translateY = g.translateY;
        if (this.fallback) {
            this.content.paint(g);
            return;
        }
        // The frame uses the compact box size held in this class's own fields, not the inherited
        // size.
        drawFrame(g, 0, 0,
                GoiRong_ItemPopup.this.width, GoiRong_ItemPopup.this.height,
                61, 22, 23, 1, 1);

        this.content.drawItemName(g, 8, 10);
        final Item item = content.item;
        // The line count follows the same rules as the constructor's height growth, so the text
        // fills the reserved space.
        int lineCount = 0;
        if (!item.isGear() && item.strData.length() > 0) {
            ++lineCount;
        }
        if (item.expiry != -1L) {
            ++lineCount;
        }
        final GameScreen gameScreen = GameScreen.getInstance();
        boolean hasDisplayedOption = false;
        ItemOption[] itemOption;
        if (((gameScreen.currentScreen instanceof GoiRong_InventoryScreen) || (gameScreen.currentScreen instanceof GoiRong_CharacterScreen) || (gameScreen.currentScreen instanceof GoiRong_ChestScreen))
                && (itemOption = item.getOptions()) != null) {
            for (int i = 0; i < itemOption.length; ++i) {
                if (itemOption[i].isDisplayed()) {
                    ++lineCount;
                    hasDisplayedOption = true;
                }
            }
        }
        if (lineCount > 0) {
            this.content.drawTextLines(g, lineCount, hasDisplayedOption);
        }
        paintButtons(g, this.labels, translateX, translateY);
    }

    /**
     * Per-frame state. Follows the info box or the requested position, then,
     * while this popup is the active one, points the task helper at the
     * button the current task step expects.
     */
    @Override
    public final void update() {
        // In fallback mode the popup tracks the info box position; otherwise it uses the requested
        // position after clamping.
        if (GoiRong_ItemPopup.this.fallback) {
            GoiRong_ItemPopup.this.setPosition(GoiRong_ItemPopup.this.content.x, GoiRong_ItemPopup.this.content.y);
            GoiRong_ItemPopup.this.content.update();
        } else {
            GoiRong_ItemPopup.this.setPosition(GoiRong_ItemPopup.this.posX, GoiRong_ItemPopup.this.posY);
            updateButtons(GoiRong_ItemPopup.this.labels, GoiRong_ItemPopup.this.hotspots);
        }
        DataCenter.gI();
        // Only the popup currently set as the parent's `popupMenu` moves the helper.
        if (!DataCenter.isLocked() && GoiRong_ItemPopup.this.parent.popupMenu.equals(this)) {
            final DataTemplateStep currentStep = GameScreen.getInstance().getCurrentStep();
            // The anchor is the parent's position plus the inherited popup position, shifted right
            // by half the cursor width.
            final int helperX = GoiRong_ItemPopup.this.parent.posX + super.posX + AppListener.gI().getCursorWidth() / 2;
            final int helperY = GoiRong_ItemPopup.this.parent.posY + super.posY;
            // Cases test `mouseX` with `mouseY` and the item id. A value not listed leaves the
            // task helper untouched.
            switch (GameScreen.getInstance().mouseX) {
                case 0: {
                    if ((GameScreen.getInstance().mouseY == 0 && GoiRong_ItemPopup.this.content.item.id == 168)
                            || (GameScreen.getInstance().mouseY == 2 && GoiRong_ItemPopup.this.content.item.id == 724)) {
                        this.setTaskHelperPosition(helperX, helperY);
                    }
                    break;
                }
                case 1: {
                    // On the upgrade screen, this matches id 824, ids 771 to 790 inclusive, or any
                    // task material.
                    if (GoiRong_ItemPopup.this.parent instanceof GoiRong_UpgradeScreen && (GameScreen.getInstance().mouseY == 1 || GameScreen.getInstance().mouseY == 2) && (GoiRong_ItemPopup.this.content.item.id == 824 || (GoiRong_ItemPopup.this.content.item.id >= 771 && GoiRong_ItemPopup.this.content.item.id <= 790) || GoiRong_ItemPopup.this.content.item.isTaskMaterial())) {
                        this.setTaskHelperPosition(helperX, helperY);
                    }
                    break;
                }
                case 2: {
                    if (GoiRong_ItemPopup.this.parent instanceof GoiRong_NpcScreen && GameScreen.getInstance().mouseY == 1 && GoiRong_ItemPopup.this.content.item.id == 194) {
                        this.setTaskHelperPosition(helperX, helperY);
                    }
                    break;
                }
                case 3: {
                    if (GoiRong_ItemPopup.this.parent instanceof GoiRong_NpcScreen && GameScreen.getInstance().mouseY == 1 && GoiRong_ItemPopup.this.content.item.id == 379) {
                        this.setTaskHelperPosition(helperX, helperY);
                    }
                    break;
                }
                case 5: {
                    // On the inventory, a gear item moves the helper 12 px lower per option.
                    // Example: 3 options give helperY + 36. Other items get 8 px higher.
                    if (GameScreen.getInstance().mouseY >= 9 && GameScreen.getInstance().mouseY <= 12) {
                        if (GoiRong_ItemPopup.this.parent instanceof GoiRong_InventoryScreen) {
                            if (GoiRong_ItemPopup.this.content.item.isGear()) {
                                if (GoiRong_ItemPopup.this.content.item.getOptions() != null) {
                                    this.setTaskHelperPosition(helperX, helperY + GoiRong_ItemPopup.this.content.item.getOptions().length * 12);
                                } else {
                                    this.setTaskHelperPosition(helperX, helperY);
                                }
                            } else {
                                this.setTaskHelperPosition(helperX, helperY - 8);
                            }
                            DataCenter.gI().taskHelper.show = true;
                        } else if (GoiRong_ItemPopup.this.parent instanceof GoiRong_CharacterScreen && GameScreen.getInstance().getCurrentStep().id == 63) {
                            if (GoiRong_ItemPopup.this.content.item.isGear()) {
                                final ItemOption[] options = GoiRong_ItemPopup.this.content.item.getOptions();
                                this.setTaskHelperPosition(helperX, helperY + (options != null ? options.length * 12 : 0));
                            } else {
                                this.setTaskHelperPosition(helperX, helperY - 8);
                            }
                        }
                    }
                    break;
                }
                case 6: {
                    // This requires the player to be on the map and zone of the current step. The
                    // helper is placed 35 px left and 12 px up of the anchor.
                    if (GameScreen.getInstance().mouseY >= 0 && GoiRong_ItemPopup.this.content.item.id == 380 && currentStep != null && GoiRong_Player.getInstance().mapId == currentStep.mapId && GoiRong_Player.getInstance().zoneId == currentStep.zoneId) {
                        DataCenter.gI().taskHelper.setXY(helperX - 35, helperY - 12);
                        DataCenter.gI().taskHelper.show = true;
                    }
                    break;
                }
                case 8: {
                    if (GameScreen.getInstance().mouseY >= 0 && GoiRong_ItemPopup.this.content.item.id == 381 && currentStep != null && GoiRong_Player.getInstance().mapId == currentStep.mapId && GoiRong_Player.getInstance().zoneId == currentStep.zoneId) {
                        DataCenter.gI().taskHelper.setXY(helperX - 35, helperY - 12);
                        DataCenter.gI().taskHelper.show = true;
                    }
                    else{
                        // The `else` branch checks the player's task item only when the id-381
                        // condition failed.
                        final Item taskItem = GoiRong_Player.getInstance().getTaskItem();
                        if (GameScreen.getInstance().mouseY == 7 && taskItem != null && GoiRong_ItemPopup.this.content.item.id == taskItem.id) {
                            DataCenter.gI().taskHelper.setXY(helperX - 35, helperY - 12);
                            DataCenter.gI().taskHelper.show = true;
                        }
                    }
                    break;
                }
                case 9: {
                    // On the last tab, the offset for types 1 and 21 depends on tradability and
                    // lock: tradable and locked gives -70, tradable and unlocked gives -105,
                    // untradable and unlocked gives -70, untradable and locked gives -35. A
                    // `lastHitTime` equal to the item id gives -35. On the last tab, other types
                    // keep the previous helper position but are still shown.
                    if (GameScreen.getInstance().mouseY == 10 && GoiRong_ItemPopup.this.parent instanceof GoiRong_TabPanel) {
                        if (((GoiRong_TabPanel) GoiRong_ItemPopup.this.parent).tabs.index == ((GoiRong_TabPanel) GoiRong_ItemPopup.this.parent).getTabCount()) {
                            if (GoiRong_ItemPopup.this.content.item.getItemTemplate().type == 1 || GoiRong_ItemPopup.this.content.item.getItemTemplate().type == 21) {
                                if (GameScreen.getInstance().lastHitTime != GoiRong_ItemPopup.this.content.item.id) {
                                    if (GoiRong_ItemPopup.this.content.item.isTradable()) {
                                        if (GoiRong_ItemPopup.this.content.item.lock) {
                                            DataCenter.gI().taskHelper.setXY(helperX - 70, helperY - 12);
                                        } else {
                                            DataCenter.gI().taskHelper.setXY(helperX - 35 * 3, helperY - 12);
                                        }
                                    } else if (!GoiRong_ItemPopup.this.content.item.lock) {
                                        DataCenter.gI().taskHelper.setXY(helperX - 70, helperY - 12);
                                    } else {
                                        DataCenter.gI().taskHelper.setXY(helperX - 35, helperY - 12);
                                    }
                                } else {
                                    DataCenter.gI().taskHelper.setXY(helperX - 35, helperY - 12);
                                }
                            }
                        } else {
                            DataCenter.gI().taskHelper.setXY(helperX - 35, helperY - 12);
                        }
                        DataCenter.gI().taskHelper.show = true;
                    }
                    break;
                }
                case 10: {
                    if (GameScreen.getInstance().mouseY == 5 && GoiRong_ItemPopup.this.parent instanceof GoiRong_NpcScreen) {
                        DataCenter.gI().taskHelper.setXY(helperX - 70, helperY - 12);
                        DataCenter.gI().taskHelper.show = true;
                        break;
                    }
                    break;
                }
            }
        }
    }

    /**
     * Places the task helper next to the popup. Item types 32, 35 and 36 get
     * a lower anchor; in fallback mode it points at the popup's bottom-right
     * corner.
     */
    private void setTaskHelperPosition(final int helperX, final int helperY) {
        // In fallback mode the inherited size is the info box's, so the helper points 35 px left
        // and 12 px up of its bottom-right corner.
        if (this.fallback) {
            int cornerX = this.parent.posX + super.posX + super.width;
            int cornerY = this.parent.posY + super.posY + super.height;
            DataCenter.gI().taskHelper.setXY(cornerX - 35, cornerY - 12);
            DataCenter.gI().taskHelper.show = true;
        } else {
            // In compact mode the helper goes 28 px right of the anchor, and 35 px or, for
            // template types 32, 35 and 36, 65 px below it.
            if (this.content.item.getItemTemplate().type != 35 && this.content.item.getItemTemplate().type != 36 && this.content.item.getItemTemplate().type != 32) {
                DataCenter.gI().taskHelper.setXY(helperX + 28, helperY + 35);
            } else {
                DataCenter.gI().taskHelper.setXY(helperX + 28, helperY + 65);
            }
            DataCenter.gI().taskHelper.show = true;
        }
    }

    /**
     * Build the touch regions: one per existing button plus one for the whole
     * box (1011). In fallback mode the info box's regions are used.
     */
    @Override
    public final Vector createEvents() {
        Vector<Object> regions = new Vector<Object>();
        if (this.fallback) {
            return this.content.buildChildren();
        }
        // The loop runs over the hotspot count, and `labels` is indexed by the same `i`. Buttons
        // beyond that count get no region, and null buttons are skipped.
        for (int i = 0; i < this.hotspots.length; ++i) {
            if (this.labels[i] != null) {
                regions.addElement(this.hotspots[i].createRegion(this.labels[i].actionId, this));
            }
        }
        // The full-box region is added last. `handleEvent` returns on 1011, so a touch resolved to
        // it does nothing.
        regions.addElement(new GoiRong_TouchRegion(1011, 0, 0, this.width, this.height, (GoiRong_ScrollView) null, this));
        return regions;
    }

    /**
     * Dispatch a region event. Compact box: 100 closes, 101 switches to the
     * full info box, 1011 is ignored; any other action closes the popup and
     * is passed to the info box. In fallback mode every event goes to the
     * info box.
     */
    @Override
    public final void handleEvent(final GoiRong_TouchRegion region, final int touchX, final int touchY) {
        // In fallback mode, ids 100 and 101 also go to the info box.
        if (GoiRong_ItemPopup.this.fallback) {
            GoiRong_ItemPopup.this.content.handleEvent(region, touchX, touchY);
        } else {
            switch (region.type) {
                case 100: {
                    this.close();
                    return;
                }
                case 101: {
                    // Setting `fallback` without closing switches paint, update, regions and
                    // events to the info box from the next call.
                    GoiRong_ItemPopup.this.fallback = true;
                    return;
                }
                case 1011: {
                    return;
                }
                default: {
                    // The popup is removed before the action runs in the info box.
                    this.close();
                    GoiRong_ItemPopup.this.content.handleEvent(region, touchX, touchY);
                }
            }
        }
    }

    /** Remove this popup from its screen. */
    public void close() {
        // This only removes the widget; the parent's `popupMenu` is cleared elsewhere, by `paint`
        // or the constructor.
        parent.removeWidget(this);
    }
}
