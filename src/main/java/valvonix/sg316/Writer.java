package valvonix.sg316;

import java.io.ByteArrayOutputStream;
import java.io.DataOutputStream;
import java.io.IOException;

/**
 * Utility class untuk menulis data ke stream (baik ke byte array atau file).
 * Mendukung penulisan berbagai tipe data primitif dan string dengan encoding khusus.
 */
public final class Writer {

    // Buffer untuk menyimpan data sementara
    public ByteArrayOutputStream ba = null;

    // Stream keluaran (bisa langsung ke stream luar atau ke buffer)
    DataOutputStream dos = null;

    /**
     * Konstruktor: gunakan stream yang sudah ada.
     */
    public Writer(DataOutputStream externalStream) {
        // With this constructor ba stays null; bytes go straight to the given stream.
        dos = externalStream;
    }

    /**
     * Konstruktor default: buat buffer baru untuk menyimpan data sementara.
     * Cocok untuk membuat data lalu disimpan ke file.
     */
    public Writer() {
        // Bytes collect in ba until saveToFile or close.
        ba = new ByteArrayOutputStream();
        dos = new DataOutputStream(ba);
    }

    /**
     * Menulis nilai boolean.
     */
    public final void writeBoolean(boolean value) throws IOException {
        dos.writeBoolean(value);
    }

    /**
     * Menulis satu byte.
     */
    public final void writeByte(int value) throws IOException {
        dos.writeByte(value);
    }

    /**
     * Menulis nilai short (2 byte).
     */
    public final void writeShort(int value) throws IOException {
        dos.writeShort(value);
    }

    /**
     * Menulis nilai integer (4 byte).
     */
    public final void writeInt(int value) throws IOException {
        dos.writeInt(value);
    }

    /**
     * Menulis nilai long (8 byte).
     */
    public final void writeLong(long value) throws IOException {
        dos.writeLong(value);
    }

    /**
     * Menulis string dengan encoding khusus.
     * String dengan panjang 1 sampai 255 karakter diencode sebagai
     * indeks byte dalam charset lokal.
     * Jika tidak, gunakan encoding standar (writeUTF).
     */
    public final void writeUTF(String text) throws IOException {
        // Kondisi untuk menggunakan encoding lokal:
        // - Panjang maksimal 255 karakter (agar muat dalam 1 byte)
        // - Minimal 1 karakter (tidak boleh kosong)
        if (text.length() <= 0 || text.length() > 255) {
            // Gunakan encoding UTF-8 modifikasi Java
            dos.writeByte(0); // Flag: bukan encoding custom
            // The format is a 0 byte followed by standard writeUTF: a 2-byte length, then modified
            // UTF-8. An empty string becomes the three bytes 0, 0, 0. Text over 65535 encoded
            // bytes makes writeUTF throw. Null text throws at length().
            dos.writeUTF(text);
            return;
        }

        // Gunakan encoding custom dengan charset lokal
        dos.writeByte(text.length()); // Tulis panjang string

        // Tulis setiap karakter sebagai indeks dalam charset
        for (int i = 0; i < text.length(); ++i) {
            // A one-byte length, 1 to 255, is followed by one byte per character giving its index
            // in mFont.str. For example, "abc" becomes 4 bytes. Characters not in the table are
            // written as index 0. writeByte keeps only the low 8 bits, so indexes above 255 do not
            // read back unchanged.
            int charIndex;
            // Cari posisi karakter dalam charset
            if ((charIndex = mFont.str.indexOf(text.charAt(i))) < 0) {
                // Jika tidak ditemukan, default ke indeks 0
                charIndex = 0;
            }
            dos.writeByte(charIndex); // Tulis indeks sebagai byte
        }
    }

    /**
     * Menutup stream dan buffer.
     */
    public final void close() {
        // Closing the DataOutputStream also closes ba. Closing a ByteArrayOutputStream has no
        // effect, so its bytes stay readable afterwards.
        try {
            if (dos != null) {
                dos.close();
            }
            if (ba != null) {
                ba.close();
            }
        } catch (Exception ex) {
            Utils.printlnException(ex);
        }
    }

    /**
     * Menyimpan isi buffer ke file dengan nama tertentu.
     * Setelah itu, stream dan buffer ditutup dan di-null-kan.
     */
    public final void saveToFile(String filename) {
        try {
            // Tulis isi buffer ke file menggunakan Binary utility
            Binary.write(filename, ba.toByteArray());

            // Tutup dan bersihkan resource
            if (dos != null) {
                dos.close();
                dos = null;
            }
            if (ba != null) {
                ba.close();
                ba = null;
            }
        } catch (Exception ex) {
            Utils.printlnException(ex);
        }
    }
}
