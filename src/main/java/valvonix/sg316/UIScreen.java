package valvonix.sg316;

import com.tgame.model.Caption;

import java.util.Vector;

/**
 * Kelas dasar untuk semua layar antarmuka pengguna (UI).
 * Mengelola efek slide, tombol tutup, dan navigasi dasar.
 */
public abstract class UIScreen extends mScreen2 {

    // Bilah atas jendela, dibuat saat pertama kali dibutuhkan
    public GoiRong_ScreenDragPanel background;

    // Jika true, area bawah jendela juga ikut didaftarkan sebagai area sentuh
    public boolean hasHeader = true;

    // Status apakah jendela sedang ditutup (untuk animasi)
    public boolean closing;

    // Tombol tutup (silang)
    protected GoiRong_Button closeButton;

    // Array tombol-tombol bawah (dua set, masing-masing lima tombol)
    private GoiRong_Button buttons[];

    // Referensi ke layar utama aplikasi
    public MainScreen screen;

    // Menentukan set tombol bawah mana yang ditampilkan
    private static boolean flipped;

    // Waktu terakhir tombol diklik (untuk debounce)
    private long lastToggleTime;

    // Tombol arah untuk berganti set tombol bawah (hanya di layar pendek)
    private GoiRong_Button prevButton;
    private GoiRong_Button nextButton;

    /**
     * Konstruktor: menetapkan jenis lapisan layar.
     */
    public UIScreen() {
        // This value is the layer key: sortByLayer orders screens by it, lowest first, and
        // removeScreenType removes by it. The loading screen sets 4 so it sorts above this default
        // of 1, and dialogs (2) sort above it too.
        this.direction = 1;
    }

    /**
     * Mengembalikan offset panel.
     * @return offset panel
     */
    public int getPanelOffset() {
        return 29;
    }

    /**
     * Mengembalikan batas bawah area konten jendela.
     * @return tinggi jendela dikurangi area bawah
     */
    public final int clearFinishedTransition() {
        // The strip reserved below the content is 64 pixels with hasHeader and 33 without. For a
        // height of 200 this returns 136 or 167.
        return hasHeader ? height - 64 : height - 33;
    }

    /**
     * Menampilkan jendela pada posisi otomatis di layar utama.
     * @param w lebar jendela
     * @param h tinggi jendela
     */
    public final void show(int w, int h) {
        // Cleared first so that a window reopened while still closing is not removed by the
        // closing check in createEvents.
        closing = false;

        // Untuk jendela pendek, posisikan di tengah
        if (!large && h < 240) {
            setSize(w, h);

            UIScreen activeScreen = null;
            if (screen.currentScreen instanceof UIScreen) {
                activeScreen = (UIScreen) screen.currentScreen;
            }

            if (activeScreen != null && activeScreen.large) {
                setPosition(
                    activeScreen.posX + activeScreen.width / 2 - width / 2,
                    11 + activeScreen.posY + activeScreen.height / 2 - height / 2
                );
            } else {
                setPosition(DataCenter.gI().width / 2 - width / 2, DataCenter.gI().height / 2 - height / 2);
            }
        } else {
            // Here h is ignored, because showAt sets the height itself.
            showAt(w); // Untuk layar besar, gunakan posisi khusus
        }

        // Inisialisasi tombol tutup
        if (closeButton == null) {
            closeButton = createCloseButton();
        }

        // Atur posisi dan frame tombol tutup
        if (direction == 2) {
            closeButton.setFrame(52);
            closeButton.setPosition(w - 17, 3);
        } else if (large) {
            closeButton.setFrame(52);
            closeButton.setPosition(w - 17, 3);
        } else {
            closeButton.setFrame(-26);
            closeButton.setPosition(w - 20, 0);
        }
    }

    /**
     * Menampilkan jendela pada posisi tertentu dengan animasi slide.
     * @param w lebar jendela
     */
    public final void showAt(int w) {
        closing = false;
        int startY = 0;
        int screenHeight;

        // A centred window keeps its size. Only the vertical start for a slide-in is computed.
        if (centered) {
            startY = (DataCenter.gI().height - height) / 2;
        } else {
            screenHeight = DataCenter.gI().height;
            // Every non-centred window shown this way becomes large, which also routes close()
            // through the slide-out path.
            large = true;

            // Untuk layar tinggi, gunakan tampilan lebar
            if (screenHeight >= 270 && !centered) {
                if (mConfig.gI().readByte(29) == 0 && screenHeight > 240) {
                    screenHeight = 240;
                }
                wide = true;
                if (w < 250) {
                    w = 250;
                }
            }

            if (screenHeight > 240 && !centered) {
                screenHeight = 240;
            }
            // After both checks the height never exceeds 240. For example, a 320-high screen gives
            // a 250x240 window when w is below 250.
            setSize(w, screenHeight);
        }

        // Inisialisasi tombol tutup
        if (closeButton == null) {
            closeButton = createCloseButton();
        }

        // Atur posisi dan frame tombol tutup
        if (direction == 2) {
            closeButton.setFrame(52);
            closeButton.setPosition(w - 17, 3);
        } else if (large && !centered) {
            closeButton.setFrame(52);
            closeButton.setPosition(w - 17, 3);
        } else {
            closeButton.setFrame(-26);
            closeButton.setPosition(w - 20, 0);
        }

        // Atur posisi tombol navigasi
        layoutButtons();

        // Terapkan posisi awal berdasarkan konfigurasi
        int configValue = mConfig.gI().readByte(29);
        // Config byte 29 picks the placement: 0 centres, 1 slides in from the left, 2 slides in
        // from the right. Any other value keeps whatever position the window already had.
        if (configValue == 0) {
            // Posisikan di tengah layar
            setPosition(
                DataCenter.gI().width / 2 - width / 2,
                DataCenter.gI().height / 2 - height / 2
            );
        } else if (configValue == 1) {
            // Slide dari kiri
            setPosition(-w, startY);
            // Starts fully off-screen to the left and slides to sideGap. posY is the startY that
            // was just set.
            startSlideBack(0, AppListener.gI().sideGap, posY);
        } else if (configValue == 2) {
            // Slide dari kanan
            setPosition(DataCenter.gI().width - AppListener.gI().sideGap, startY);
            // Starts with only sideGap showing at the right edge. For a 480-wide screen, w of 250
            // and sideGap of 10, it goes from 470 to 220.
            startSlideBack(0, DataCenter.gI().width - w - AppListener.gI().sideGap, posY);
        }
    }

    /**
     * Mengatur posisi tombol navigasi bawah.
     */
    protected final void layoutButtons() {
        // These arrays are matched by index. buttons[i] gets mainIds[i] and iconIndices[i], and
        // buttons[i+5] gets altIds[i] and altIcons[i]. The same ids are the cases in handleEvent.
        int[] mainIds = {5657, 5658, 5659, 5660, 5656};
        int[] altIds = {5651, 5652, 5653, 5654, 5655};

        int[] iconIndices = {674, 675, 676, 677, 673};
        int[] altIcons = {687, 688, 689, 690, 680};

        // Inisialisasi tombol jika belum ada
        if (buttons == null) {
            // Created only once. The arrows exist only if the screen was under 300 high on this
            // first call, and both use id 9999.
            buttons = new GoiRong_Button[10];

            // Tombol arah untuk berganti set tombol (hanya di layar pendek)
            if (DataCenter.gI().height < 300) {
                nextButton = addLabelWidget(0, 0, "", this, 9999, 287);
                prevButton = addLabelWidget(0, 0, "", this, 9999, 287);
                prevButton.transform = -360;
            }
        }

        // Isi tombol navigasi bawah
        for (int i = 0; i < 5; i++) {
            // Both sets are filled in together, so checking buttons[i] also covers buttons[i+5].
            if (buttons[i] == null) {
                buttons[i] = addLabelWidget(0, 0, Caption.navButtonLabels[i], this, mainIds[i], iconIndices[i]);
                buttons[i + 5] = addLabelWidget(0, 0, Caption.navButtonLabels[i + 5], this, altIds[i], altIcons[i]);
            }
        }

        // The five columns start at gap and step by gap, minus 13. For width 300 the gap is 50,
        // giving x values 37, 87, 137, 187 and 237.
        int gap = width / 6 + 0;
        // Takes a third of the space left below the window plus 2. For a 320 screen and a 240
        // window this is 28, and the second row sits another 28 lower.
        int bottomY = (DataCenter.gI().height - height) / 3 + 2;

        // Posisikan tombol berdasarkan ukuran layar
        if (DataCenter.gI().height >= 300) {
            // Dua baris
            for (int i = 0; i < 5; i++) {
                buttons[i].setPosition(gap + i * gap - 13, height - 20 + bottomY);
                buttons[i + 5].setPosition(gap + i * gap - 13, height - 20 + bottomY + bottomY);
            }
        } else {
            // Satu baris, set yang tampil bergantung pada flipped
            int singleRowY = (DataCenter.gI().height - height) / 2 + 3;

            for (int i = 0; i < 5; i++) {
                if (flipped) {
                    // Tampilkan set alternatif
                    buttons[5 + i].setPosition(gap + i * gap - 13, height - 20 + singleRowY);
                    // Hidden sets are moved off-screen instead of removed, so the widgets survive
                    // flipping.
                    buttons[i].setPosition(-100, -100); // Sembunyikan
                } else {
                    // Tampilkan set utama
                    buttons[5 + i].setPosition(-100, -100); // Sembunyikan
                    buttons[i].setPosition(gap + i * gap - 13, height - 20 + singleRowY);
                }
            }
        }

        // Atur status aktif tombol navigasi berdasarkan konfigurasi
        boolean enabled = !wide || mConfig.gI().readByte(29) <= 0;

        if (prevButton != null) {
            prevButton.setPosition(11, !flipped ? buttons[0].posY : buttons[6].posY);
            prevButton.setEnabled(enabled);
        }

        if (nextButton != null) {
            nextButton.setPosition(width - 27, !flipped ? buttons[0].posY : buttons[6].posY);
            nextButton.setEnabled(enabled);
        }

        // Atur status semua tombol bawah
        for (int i = 0; i < buttons.length; i++) {
            buttons[i].setEnabled(enabled);
        }
    }

    /**
     * Menghapus tombol tutup (silang)
     */
    public final void removeCloseButton() {
        // Nulling lets show and showAt create a fresh close button next time.
        removeWidget(closeButton);
        closeButton = null;
    }

    /**
     * Membuat tombol tutup di posisi atas kanan.
     * @return objek tombol tutup
     */
    private GoiRong_Button createCloseButton() {
        // Positions set here are replaced by show or showAt. Id -7 makes handleAction close the
        // window.
        if (direction == 2) {
            return addLabelWidget(width - 17, 3, "", this, -7, 52);
        } else {
            return large ?
                addLabelWidget(width - 5, 5, "", this, -7, 49) :
                addLabelWidget(width - 5, 5, "", this, -7, -26);
        }
    }

    /**
     * Menambah tombol dengan ukuran default.
     * @param label teks tombol
     * @param id ID perintah
     * @return instance tombol
     */
    public final GoiRong_Button addButton(String label, int id) {
        // Centred, 29 pixels above the bottom. For width 200 the x is 63.
        return addLabelWidget(width / 2 - 37, height - 29, label, this, id, 7);
    }

    /**
     * Menambah tombol kiri bawah.
     * @param label teks tombol
     * @param id ID perintah
     * @return instance tombol
     */
    public final GoiRong_Button addLeftButton(String label, int id) {
        // Paired with addRightButton. For width 200 the left button is at 35 and the right at 105.
        return addLabelWidget(width / 2 - 65, height - 29, label, this, id, -8);
    }

    /**
     * Menambah tombol kanan bawah.
     * @param label teks tombol
     * @param id ID perintah
     * @return instance tombol
     */
    public final GoiRong_Button addRightButton(String label, int id) {
        return addLabelWidget(width / 2 + 5, height - 29, label, this, id, -8);
    }

    /**
     * Membuat kolom input teks.
     * @param x posisi X
     * @param y posisi Y
     * @param width lebar
     * @param hint teks petunjuk
     * @param id ID perintah
     * @return instance textbox
     */
    public final TextBox createTextBox(int x, int y, int width, String hint, int id) {
        return addTextBox(x, y, width, hint, this, id);
    }

    /**
     * Membuat label teks.
     * @param x posisi X
     * @param y posisi Y
     * @param text isi teks
     * @param id ID perintah
     * @return label
     */
    public final GoiRong_Button createLabel(int x, int y, String text, int id) {
        return addLabelWidget(x, y, text, this, id, 0);
    }

    /**
     * Dipanggil saat layar dibuka.
     */
    @Override
    public void onEnter() {
        // Bisa di-override oleh subclass
    }

    /**
     * Mengatur ulang status jendela dan menutupnya.
     */
    private void resetFlags() {
        // Because large and centered are cleared first, close() removes the window immediately
        // instead of sliding it out.
        wide = false;
        closing = false;
        centered = false;
        large = false;
        close();
    }

    /**
     * Menangani event sentuhan dan aksi dari tombol.
     * @param event event input
     * @param x koordinat X sentuhan
     * @param y koordinat Y sentuhan
     */
    @Override
    public void handleEvent(GoiRong_TouchRegion event, int x, int y) {
        // Navigation ids are acted on only by wide windows. Every event still reaches the
        // outside-tap check below.
        if (wide) {
            switch (event.type) {
                case 5655:
                    resetFlags();
                    GameScreen.getInstance().openMainScreen();
                    mSound.gI().playClip1();
                    break;

                case 5656:
                    resetFlags();
                    GameScreen.getInstance().openMapScreen();
                    mSound.gI().playClip1();
                    break;

                case 5654:
                    resetFlags();
                    if (GoiRong_Registry.current == null) {
                        GameScreen.getInstance().sendSlotClear(56);
                    } else {
                        GameScreen.getInstance().sendSlotClear(111);
                    }
                    mSound.gI().playClip1();
                    break;

                case 5653:
                    resetFlags();
                    GameScreen.getInstance().setScreen(new GoiRong_AltThirdTabScreen(GameScreen.getInstance()));
                    mSound.gI().playClip1();
                    break;

                case 5652:
                    resetFlags();
                    GameScreen.getInstance().sendSlotClear(88);
                    mSound.gI().playClip1();
                    break;

                case 5651:
                    resetFlags();
                    GameScreen.getInstance().sendSlotClear(86);
                    mSound.gI().playClip1();
                    break;

                case 5657:
                    resetFlags();
                    GoiRong_EquipmentPanel.openInventory(GameScreen.getInstance());
                    mSound.gI().playClip1();
                    break;

                case 5658:
                    resetFlags();
                    GameScreen.getInstance().sendSlotClear(72);
                    mSound.gI().playClip1();
                    break;

                case 5659:
                    resetFlags();
                    GameScreen.getInstance().openFunctionMenu();
                    mSound.gI().playClip1();
                    break;

                case 5660:
                    resetFlags();
                    GameScreen.getInstance().sendSlotClear(54);
                    mSound.gI().playClip1();
                    break;

                case 9999: // Tombol arah (flip)
                    // Flips within 300 ms of the last one are ignored, but the click sound still
                    // plays.
                    if (System.currentTimeMillis() - lastToggleTime >= 300L) {
                        lastToggleTime = System.currentTimeMillis();
                        flipped = !flipped;
                        layoutButtons(); // Refresh posisi tombol
                    }
                    mSound.gI().playClip16();
                    break;
            }
        }

        // Jika klik di luar area, tutup jendela
        if (event.type == -9996 && !closing) {
            // Jangan tutup selama panduan tugas aktif pada langkah tertentu
            if (DataCenter.gI().taskHelper.isShow() &&
                (GameScreen.getInstance().mouseX == 5 && GameScreen.getInstance().mouseY < 9 ||
                (this instanceof GoiRong_GuideScreen && GameScreen.getInstance().mouseX == 3 && GameScreen.getInstance().mouseY == 0))) {
                // The window stays open while the task helper is shown in these cursor states.
                return;
            }

            close(); // close() sudah memanggil callback
        }
    }

    /**
     * Menangani perintah khusus untuk entri daftar.
     * @param cmdId ID perintah
     * @param data data tambahan
     */
    public final void handleCommand2(int cmdId, Object data) {
        switch (cmdId) {
            case 4005:
                GameScreen.getInstance();
                break;

            case 4004:
                // For ids 4001 to 4004, data is the popup's GoiRong_MenuData; its title is the name.
                GoiRong_MenuData player = (GoiRong_MenuData) data;
                GameScreen.getInstance().requestPlayerInfo(player.title);
                break;

            case 4003:
                GoiRong_MenuData cmd = (GoiRong_MenuData) data;
                GameScreen.getInstance().openCommandScreen(cmd.title, this);
                break;

            case 4002:
                GoiRong_MenuData input = (GoiRong_MenuData) data;
                GameScreen.getInstance().showTextInput(input.title);
                break;

            case 4001:
                GoiRong_MenuData friend = (GoiRong_MenuData) data;
                GameScreen.getInstance().sendRemoveFriend(friend.title);
                break;
        }
    }

    /**
     * Membuat daftar event input untuk layar ini.
     * @return vektor event
     */
    @Override
    public Vector createEvents() {
        // Handle animasi penutupan
        if (unusedCounter > 0) {
            // close() sets this to 50. Each event rebuild counts down once, so removal happens
            // after at most 50 rebuilds even if the slide never ends.
            unusedCounter--;
            if (unusedCounter == 0) {
                closing = false;
                screen.removeScreenType(this.direction);
            }
        }

        Vector events = new Vector();

        if (centered) {
            // UI pusat: blokir input di luar jendela
            events.addElement(new GoiRong_TouchRegion(-9996, 0, -DataCenter.gI().height, DataCenter.gI().width, 0, (GoiRong_ScrollView) null, this));
            events.addElement(new GoiRong_TouchRegion(-9996, 0, height, DataCenter.gI().width, height + DataCenter.gI().height, (GoiRong_ScrollView) null, this));
            events.addElement(new GoiRong_TouchRegion(-9996, width, 0, DataCenter.gI().width, DataCenter.gI().height * 2, (GoiRong_ScrollView) null, this));

            // Once the slide effect has finished, removal does not wait for the counter.
            if (closing && slideEffect == null) {
                closing = false;
                screen.removeScreenType(this.direction);
            }

        } else if (!large) {
            // UI kecil (popup)
            if (background == null) {
                background = new GoiRong_ScreenDragPanel((byte) 0, 0, 0, width, 28, 1, 1);
                background.screen = this;
            }

            // Direction 2 windows get no title-bar area.
            if (direction != 2) {
                events.addElement(new GoiRong_TouchRegion(-9999, 0, 0, background.width, background.height, background, this));

                if (hasHeader) { // Tambahkan juga area bawah
                    // Covers the bottom 32 pixels with the same title-bar component.
                    events.addElement(new GoiRong_TouchRegion(-9999, 0, height - 32, background.width, height, background, this));
                }
            }

        } else {
            // UI besar: berdasarkan konfigurasi
            int configMode = mConfig.gI().readByte(29);

            // Sliding modes get an outside area on the side away from their slide edge. Every
            // other value gets the title bar.
            if (configMode != 1 && configMode != 2) {
                if (background == null) {
                    background = new GoiRong_ScreenDragPanel((byte) 0, 0, 0, width, 28, 1, 1);
                    background.screen = this;
                }
                events.addElement(new GoiRong_TouchRegion(-9999, 0, 0, background.width, background.height, background, this));
            } else if (configMode == 1) {
                // Slide dari kiri: area di kanan jendela
                events.addElement(new GoiRong_TouchRegion(-9996, width, 0, DataCenter.gI().width, DataCenter.gI().height, (GoiRong_ScrollView) null, this));
            } else if (configMode == 2) {
                // Slide dari kanan: area di kiri jendela
                events.addElement(new GoiRong_TouchRegion(-9996, -DataCenter.gI().width, 0, 0, DataCenter.gI().height, (GoiRong_ScrollView) null, this));
            }

            if (closing && slideEffect == null) {
                closing = false;
                screen.removeScreenType(this.direction);
            }
        }

        return events;
    }

    /**
     * Memperbarui daftar event (digunakan oleh MainScreen).
     * @param events vektor event yang akan diisi
     */
    public final void sortWidgets(Vector events) {
        // Handle animasi penutupan
        if (unusedCounter > 0) {
            // This mirrors createEvents but appends to the caller's vector. Two differences: small
            // windows get the title area regardless of direction, and large ones get it only for
            // config value 0.
            unusedCounter--;
            if (unusedCounter == 0) {
                closing = false;
                screen.removeScreenType(this.direction);
            }
        }

        if (centered) {
            // UI pusat: blokir input di luar jendela
            events.addElement(new GoiRong_TouchRegion(-9996, 0, -DataCenter.gI().height, DataCenter.gI().width, 0, (GoiRong_ScrollView) null, this));
            events.addElement(new GoiRong_TouchRegion(-9996, 0, height, DataCenter.gI().width, height + DataCenter.gI().height, (GoiRong_ScrollView) null, this));
            events.addElement(new GoiRong_TouchRegion(-9996, width, 0, DataCenter.gI().width, DataCenter.gI().height * 2, (GoiRong_ScrollView) null, this));

            if (closing && slideEffect == null) {
                closing = false;
                screen.removeScreenType(this.direction);
            }

        } else if (!large) {
            // UI kecil
            if (background == null) {
                background = new GoiRong_ScreenDragPanel((byte) 0, 0, 0, width, 28, 1, 1);
                background.screen = this;
            }

            events.addElement(new GoiRong_TouchRegion(-9999, 0, 0, background.width, background.height, background, this));

            if (hasHeader) {
                events.addElement(new GoiRong_TouchRegion(-9999, 0, height - 32, background.width, height, background, this));
            }

        } else {
            // UI besar
            if (mConfig.gI().readByte(29) == 0) {
                if (background == null) {
                    background = new GoiRong_ScreenDragPanel((byte) 0, 0, 0, width, 28, 1, 1);
                    background.screen = this;
                }
                events.addElement(new GoiRong_TouchRegion(-9999, 0, 0, background.width, background.height, background, this));
            }

            if (mConfig.gI().readByte(29) == 1) {
                events.addElement(new GoiRong_TouchRegion(-9996, width, 0, DataCenter.gI().width, DataCenter.gI().height, (GoiRong_ScrollView) null, this));
            } else if (mConfig.gI().readByte(29) == 2) {
                events.addElement(new GoiRong_TouchRegion(-9996, -DataCenter.gI().width, 0, 0, DataCenter.gI().height, (GoiRong_ScrollView) null, this));
            }

            if (closing && slideEffect == null) {
                closing = false;
                screen.removeScreenType(this.direction);
            }
        }
    }

    /**
     * Menangani perintah dari komponen UI, meneruskannya ke parent screen.
     * @param cmdId ID perintah
     * @param data data tambahan
     * @param source sumber komponen
     */
    @Override
    public final void handleEvent(int cmdId, Object data, mScreen source) {
        // Only widget sources are handled, because the default branch needs widget.parent.
        if (!(source instanceof GoiRong_Widget)) {
            return;
        }

        GoiRong_Widget widget = (GoiRong_Widget) source;

        switch (cmdId) {
            case -10: // Keluar aplikasi
                AppListener.gI().exitApp();
                break;

            case -9: // Kembali ke login
                if (DataCenter.gI().currentScreen instanceof LoginPCScreen) {
                    close();
                } else {
                    // The login screen waits 1000 before use. If login is already current, only
                    // this window closes.
                    LoginScreen loginScreen = LoginPCScreen.getInstance();
                    loginScreen.setDelay(1000);
                    DataCenter.gI().currentScreen = loginScreen;
                }
                break;

            case -8: // Diteruskan ke layar utama
            case -6:
            case -5:
            case -4:
            case -3:
            case -1:
                screen.handleEvent(cmdId, data, source);
                break;

            case -11: // Ganti fokus textbox
                focusNextTextBox();
                break;

            case -7: // Tutup jendela
                close();
                break;

            default:
                // With no data, the id is sent to the parent as a synthetic zero-size hit area at
                // (0, 0). With data, it goes to handleCommandFrom.
                if (data == null) {
                    widget.parent.handleEvent(new GoiRong_TouchRegion(cmdId, 0, 0, 0, 0, (GoiRong_ScrollView) null, source), 0, 0);
                } else {
                    widget.parent.handleCommandFrom(cmdId, data, source);
                }
        }
    }

    /**
     * Handler untuk command dari MainScreen (bisa di-override).
     */
    @Override
    public void handleCommand(int cmdId, Object data) {
        // Bisa di-override oleh subclass
    }

    /**
     * Menutup jendela dengan animasi.
     */
    public final void close() {
        // The callback runs before the slide or removal starts, so subclasses still see the window
        // in place.
        onClose(); // Panggil callback penutupan

        // Config 1 slides out to the left and config 2 to the right. Config 0 starts no slide, so
        // removal comes from the checks in createEvents or sortWidgets.
        if (large || centered) {
            // Slide keluar untuk UI besar
            if (mConfig.gI().readByte(29) == 1) {
                startSlideBack(0, -width, posY);
            } else if (mConfig.gI().readByte(29) == 2) {
                startSlideBack(0, DataCenter.gI().width, posY);
            }

            closing = true;
            if (slideEffect != null) {
                slideEffect.closing = true; // Aktifkan animasi penutupan
            }
            // Fallback countdown in event rebuilds, in case the slide effect never clears.
            unusedCounter = 50;
        } else {
            // Small windows have no exit animation.
            screen.removeScreenType(this.direction); // Hapus segera
        }
    }

    /**
     * Menutup jendela segera tanpa animasi.
     */
    public final void closeImmediately() {
        onClose();
        screen.removeScreenType(this.direction);
    }

    /**
     * Callback saat jendela ditutup (bisa di-override).
     */
    public void onClose() {
        // Bisa di-override untuk bersihkan resource
    }

    // set by show/showAt: large windows slide, centred ones keep their size, wide ones show the
    // navigation buttons
    public boolean large;
    public boolean centered;
    public boolean wide;
    // lets the title-bar drag move the window above the top edge
    public boolean allowAboveTop;

    public final int getContentY() {
        return getPanelOffset();
    }

    public final int getContentTop() {
        return getPanelOffset();
    }

    public final int getContentHeight() {
        return clearFinishedTransition();
    }

    /** The window's frame without a title; the drawing origin is then the window's corner. */
    public void paintBackground(Graphics g) {
        paintFrame(g, posX, posY, width, height, null, (byte) 2, hasHeader);
        applyOffset(g, posX, posY);
    }

    /**
     * The background of a list and of the column header strip above it. Leaves the origin at the
     * list's corner, so the headers are drawn at negative y.
     */
    public final void paintListBackground(Graphics g, GoiRong_ScrollView list) {
        this.applyOffset(g, this.posX + list.posX, this.posY + list.posY);
        this.drawFrame(g, 0, -28, list.width, list.height + 30, -1, 0, 4, 1, 1);
    }

    /** A header bar w by h at (x, y): fill across it, the end pieces left and right at its ends. */
    public final void paintHeaderBar(Graphics g, int x, int y, int w, int h, int fill, int left, int right) {
        this.drawFrame(g, x, y, w, h, fill, 0, 4, 0, 1);
        ImageCenter.drawImage(g, left, 0, x, y, 20);
        ImageCenter.drawImage(g, right, 0, x + w, y, 24);
    }

    /** getPanelOffset under the name many panels call it by. */
    public final int getHeaderHeight() {
        return getPanelOffset();
    }

    /** getPanelOffset under the name the fusion panel calls it by. */
    public final int contentTop() {
        return getPanelOffset();
    }

    /** getPanelOffset under the names the inscribe, option-removing and merge panels call it by. */
    public final int getTopOffset() {
        return getPanelOffset();
    }

    public final int getLayer() {
        return getPanelOffset();
    }

    /**
     * A light sweeping across text drawn left-aligned at (x, y), once every couple of seconds (the
     * fee of the money dialogs). type 0 is the only look.
     */
    public final void drawTextEffect(Graphics g, int x, int y, String text, byte type) {
        int w = mFont.getWidth(mFont.defaultFont, text);
        int pos = (int) (Utils.currentTimeMillis() / 25L % (w + 60)) - 6;
        if (pos >= 0 && pos < w) {
            g.setImage(0x80FFFFFF);
            g.drawImage(x + pos, y, Math.min(6, w - pos), 12);
        }
    }

    /** addButton(String, int) under the name the input dialogs call it by. */
    public final GoiRong_Button addCommand(String label, int id) {
        return addButton(label, id);
    }

    /** show(w, h) under the name several dialogs call it by. */
    public final void setDialogSize(int w, int h) {
        show(w, h);
    }

    /** getPanelOffset under the name the party panel calls it by. */
    public final int getTitleHeight() {
        return getPanelOffset();
    }

    /** getContentHeight under the name the party panel calls it by. */
    public final int getHeight() {
        return getContentHeight();
    }
}
