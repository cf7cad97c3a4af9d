package valvonix.sg316;

import com.tgame.model.Caption;

import java.util.Vector;

/**
 * Layar loading dengan animasi putar (spinner) yang muncul setelah 2.5 detik.
 * Memberi tahu layar utama setelah 15 detik jika masih loading.
 */
public final class WaitLoadingScreen extends UIScreen {

    // Counter untuk animasi
    public int tick;
    
    // Sudut rotasi spinner (dalam derajat)
    public int angle;

    // Pesan bersama (statis)
    public static Message sharedMessage;

    // Waktu mulai loading (dalam milidetik)
    public long startTime;

    // Efek spinner
    private GoiRong_Effect spinner;

    // Apakah rotasi sedang berbalik arah?
    private boolean reversing;

    /**
     * Konstruktor: dipanggil saat ingin menampilkan loading screen.
     * @param mainScreen layar utama untuk manajemen layar
     */
    public WaitLoadingScreen(MainScreen mainScreen) {
        // Hapus popup menu dari layar utama dan layar saat ini
        mainScreen.removeWidget(mainScreen.popupMenu);
        // Popup menus are removed from both screens so that none remains above the loading
        // overlay.
        if (mainScreen.currentScreen != null) {
            mainScreen.currentScreen.removeWidget(mainScreen.currentScreen.popupMenu);
        }

        // Layer 4 sorts after the default layer 3 in sortByLayer.
        direction = 4;
        screen = mainScreen;

        // Atur ukuran dan posisi kecil di bagian bawah layar
        show(200, 20);
        // Keeps the x from show but pins the bar 30 pixels above the bottom of the screen.
        setPosition(posX, DataCenter.gI().height - 30);

        // Hapus tombol tutup karena ini modal loading
        removeCloseButton();

        // Reset counter dan waktu mulai
        tick = 0;
        // One start time drives both the 2500 ms display delay and the 15000 ms timeout.
        startTime = Utils.currentTime();

        // Inisialisasi spinner di tengah layar
        spinner = new GoiRong_Effect(19, DataCenter.gI().width / 2, DataCenter.gI().height / 2, -1);
    }

    /**
     * Override: abaikan input dari widget lain (loading modal tidak bisa diinteraksi).
     */
    @Override
    public final void handleCommandFrom(int commandId, Object data, mScreen fromScreen) {
        // Tidak menangani apapun
    }

    /**
     * Override: abaikan hasil dari layar lain.
     */
    @Override
    public final void handleResult(int commandId, Object data) {
        // Tidak menangani apapun
    }

    /**
     * Menggambar spinner dan pesan loading.
     * Hanya ditampilkan setelah 2.5 detik.
     */
    @Override
    public final void paint(Graphics g) {
        // Tampilkan indikator loading hanya setelah 2.5 detik
        if (Utils.currentTime() - startTime > 2500L) {
            // Animasi rotasi spinner (maju-mundur)
            if (!reversing) {
                // Both equality checks are hit exactly. From 0, steps of 8 reach 360 after 45
                // frames. Steps of 16 then reach 40 after 20 frames, and steps of 8 reach 360
                // again after 40 frames.
                angle += 8;
                if (angle == 360) {
                    reversing = true;
                }
            } else {
                angle -= 16;
                if (angle == 40) {
                    reversing = false;
                }
            }

            // Reset graphics dan atur transparansi
            g.reset();
            // The 70 alpha used for the overlay is restored by setting colorA to 1.0 at the end.
            g.setAlpha(70);

            // Gambar latar belakang transparan (overlay)
            g.setImage(0);
            g.drawImage(0, 0, DataCenter.gI().width, DataCenter.gI().height);

            // Gambar spinner menggunakan ImageCenter
            g.useCamera = true;
            ImageCenter.drawSprite(
                g,
                459,                                      // ID sprite spinner
                angle,                                    // Sudut rotasi
                DataCenter.gI().width / 2,                // Posisi X (tengah)
                DataCenter.gI().height / 2,               // Posisi Y (tengah)
                3
            );
            g.useCamera = false;

            // Gambar teks loading di tengah layar
            mFont.drawString(
                mFont.defaultFont,
                g,
                Caption.waitText,
                DataCenter.gI().width / 2,                // Posisi X
                DataCenter.gI().height / 2,               // Posisi Y
                2,
                -48128,                                   // Warna
                2,
                1,
                2,
                1
            );

            // Pastikan alpha dikembalikan ke normal
            g.colorA = 1.0F;
        }
    }

    /**
     * Update logika: cek apakah sudah terlalu lama loading.
     * Jika lebih dari 15 detik, beri tahu layar utama.
     */
    @Override
    public final void update() {
        // Called on every update once 15 s have passed, not just once.
        if (Utils.currentTime() - startTime > 15000L) {
            screen.onWaitTimeout();
        }
    }

    /**
     * Override: tidak membuat event input.
     */
    @Override
    public final Vector createEvents() {
        // Returning no hit areas means taps pass through, and the closing countdown in the base
        // createEvents never runs for this screen.
        return new Vector();
    }
}
