/*
 * Runs the login screen with the system property sg316.phone set, which brings up the phone
 * layout. Each test starts from login through TestApp.backToLogin. The @After method clears the
 * property, logs out and resets DataCenter.autoLoginRetries so that retries started in one test do
 * not leak into the next. The tests tap buttons by id, then check the requests the loopback server
 * receives (-76 login, -121, -114) or the alert left on top.
 */
package valvonix.sg316;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import java.io.File;
import java.lang.reflect.Field;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;

import com.tgame.model.Caption;

import valvonix.sg316.support.LoopbackTest;
import valvonix.sg316.support.TestApp;

/**
 * The phone login screen, shown through the setting sg316.phone that stands in for a phone: login
 * by phone, the auto-reconnect, clearing the local data and the coded form.
 */
public class PhoneLoginTest extends LoopbackTest {

    /**
     * The number that request -76 carries as its first string.
     */
    private static final String PHONE = "0912345678";

    private LoginPhoneScreen phone;

    @Before
    public void open() {
        // The property is set before backToLogin so the screen it shows is a LoginPhoneScreen,
        // which the cast on the next line requires.
        System.setProperty("sg316.phone", PHONE);
        TestApp.backToLogin();
        phone = TestApp.onRender(() -> (LoginPhoneScreen) DataCenter.gI().currentScreen);
    }

    @After
    public void restore() {
        System.clearProperty("sg316.phone");
        TestApp.onRender(() -> {
            AppListener.logout();
            DataCenter.autoLoginRetries = 0;
        });
    }

    @Test
    public void phoneLoginSendsTheNumberAndOpensCharacterSelect() throws Exception {
        // Button 1001 sends -76 with the number, then ver1 and ver2 as ints.
        TestApp.tap(TestApp.button(phone, 1001));
        Message m = server.expect(-76).message();
        assertEquals(PHONE, m.readUTF());
        assertEquals(DataCenter.gI().ver1, m.readInt());
        assertEquals(DataCenter.gI().ver2, m.readInt());
        // A character list answer of three characters moves the client to SelectCharScreen.
        server.sendAndWait(-76, LoginTest.charList(3, "Tel"));
        assertTrue(TestApp.onRender(() -> DataCenter.gI().currentScreen instanceof SelectCharScreen));
    }

    @Test
    public void aConnectionLostOnTheLoginScreenLogsInAgainAfterFifteenSeconds() throws Exception {
        TestApp.tap(TestApp.button(phone, 1001));
        server.expect(-76);
        // Dropping the client after the login request starts one automatic retry; once the counter
        // reaches 1, a frame later the number is sent again.
        server.dropClient();
        TestApp.await("the retry", () -> DataCenter.autoLoginRetries == 1);
        TestApp.frames(1);
        assertEquals(PHONE, server.expect(-76).message().readUTF());
        // the next try waits another 15 s
        TestApp.frames(5);
        // Five frames pass with no further request for 300 ms.
        assertNull(server.poll(300));
    }

    @Test
    public void logoutStopsTheRetriesAndLogInStartsThemAgain() throws Exception {
        // startTime is private and is reached by reflection; it is set to now before the drop and
        // to 0 afterwards so that a retry would be due at once.
        Field start = LoginPhoneScreen.class.getDeclaredField("startTime");
        start.setAccessible(true);
        TestApp.tap(TestApp.button(phone, 1001));
        server.expect(-76);
        TestApp.onRender(() -> {
            start.setLong(phone, System.currentTimeMillis());
            return null;
        });
        server.dropClient();
        TestApp.await("the retry", () -> DataCenter.autoLoginRetries == 1);
        // Command 1008 and then button 2003 on the alert above log out; afterwards no retry is
        // sent even though startTime 0 makes one due.
        TestApp.onRender(() -> phone.handleCommandFrom(1008, null, null));
        TestApp.tap(TestApp.button(TestApp.top(), 2003));
        // the try would be due now
        TestApp.onRender(() -> {
            start.setLong(phone, 0);
            return null;
        });
        TestApp.frames(5);
        assertNull(server.poll(300));
        // After the property is set again, the login tap sends exactly one -76 and nothing more
        // within 300 ms.
        System.setProperty("sg316.phone", PHONE);
        TestApp.tap(TestApp.button(phone, 1001));
        assertEquals(PHONE, server.expect(-76).message().readUTF());
        assertNull(server.poll(300));
    }

    @Test
    public void aConnectionLostWithNoPhoneStoredIsNotRetried() throws Exception {
        // Button 1009 sends -121 rather than the phone login; with no phone stored, a drop ends in
        // the connectionLost alert and the retry counter stays 0.
        TestApp.tap(TestApp.button(phone, 1009));
        server.expect(-121);
        server.dropClient();
        TestApp.await("the alert", () -> TestApp.top() instanceof AlertScreen
                && Caption.connectionLost.equals(((AlertScreen) TestApp.top()).text));
        assertEquals(0, DataCenter.autoLoginRetries);
    }

    @Test
    public void anUnreachableServerIsAnAlertNotAWait() throws Exception {
        // With the server closed before the tap, the noConnectionText alert is on top as soon as
        // the tap returns, with no await.
        server.close();
        TestApp.tap(TestApp.button(phone, 1001));
        assertEquals(Caption.noConnectionText, ((AlertScreen) TestApp.top()).text);
    }

    @Test
    public void clearDataAsksFirstThenDeletesTheLocalRecords() throws Exception {
        // A record written first shows that the confirm step deletes nothing until 2001 is tapped;
        // after that Binary.path under TestApp.home holds no files.
        Binary.writeUTF("arr_server", "127.0.0.1:1");
        TestApp.tap(TestApp.button(phone, 1011));
        AlertScreen confirm = (AlertScreen) TestApp.top();
        assertEquals(Caption.confirmClearData, confirm.text);
        assertNotNull(Binary.readUTF("arr_server"));
        TestApp.tap(TestApp.button(confirm, 2001));
        assertEquals(0, new File(TestApp.home, Binary.path).listFiles(File::isFile).length);
        assertFalse(TestApp.top() instanceof AlertScreen);
    }

    @Test
    public void submitFormSendsTheChosenServersIdWithCodeAndName() throws Exception {
        // Button 1012 opens the submit form; request -114 carries the first server's id from
        // arrayServer, the code and the name.
        TestApp.tap(TestApp.button(phone, 1012));
        mScreen2 form = TestApp.top();
        assertTrue(form instanceof GoiRong_SubmitForm);
        TextBox[] boxes = TestApp.boxes(form);
        LoginTest.fill(boxes[0], "ABC123");
        LoginTest.fill(boxes[1], "Gus");
        TestApp.tap(TestApp.button(form, 1002));
        Message m = server.expect(-114).message();
        assertEquals(DataCenter.gI().arrayServer[0].server[0].id, m.readShort());
        assertEquals("ABC123", m.readUTF());
        assertEquals("Gus", m.readUTF());

        Writer w = new Writer();
        w.writeByte(0);
        w.writeUTF("Form 0 was sent for Gus.");
        // The answer is byte 0 and a text, which is shown as an alert.
        server.sendAndWait(-114, w);
        assertEquals("Form 0 was sent for Gus.", ((AlertScreen) TestApp.top()).text);
    }

    @Test
    public void theFormsServerListClosesBackToTheFormAsTyped() throws Exception {
        TestApp.tap(TestApp.button(phone, 1012));
        mScreen2 form = TestApp.top();
        TextBox code = TestApp.boxes(form)[0];
        LoginTest.fill(code, "ABC123");
        // A click 20 px inside the right edge at y 145 opens the server list, and its -7 button
        // returns to the same form with the typed code kept.
        TestApp.click(form.posX + form.width - 20, form.posY + 145);
        mScreen2 list = TestApp.top();
        assertTrue(list instanceof GoiRong_ListScreen);
        TestApp.tap(TestApp.button(list, -7));
        TestApp.await("the form", () -> TestApp.top() == form);
        assertEquals("ABC123", code.getString());
    }
}
