package valvonix.sg316;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import java.lang.reflect.Field;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;

import com.tgame.model.Caption;

import valvonix.sg316.support.LoopbackTest;
import valvonix.sg316.support.TestApp;

/**
 * P2 jobs 3, 8 and 9 on the phone login screen. The headless run is a desktop, so the test takes
 * the phone's path itself: LoginPhoneScreen becomes the current screen as getLoginScreen() makes
 * it on a phone, and AppListener answers with the phone number a phone platform gives.
 */
public class PhoneLoginTest extends LoopbackTest {

    private static final String PHONE = "0912345678";

    private AppListener desktop;
    private LoginPhoneScreen phone;

    @Before
    public void open() {
        desktop = AppListener.gI();
        TestApp.onRender(() -> {
            AppListener platform = new AppListener() {
                @Override
                public String getPhone() {
                    return PHONE;
                }
            };
            platform.canvas = desktop.canvas;
            phone = LoginPhoneScreen.getInstance();
            phone.removeAllScreens();
            DataCenter.gI().currentScreen = phone;
        });
    }

    @After
    public void restore() {
        TestApp.onRender(() -> {
            try {
                Field f = AppListener.class.getDeclaredField("instance");
                f.setAccessible(true);
                f.set(null, desktop);
            } catch (Exception e) {
                throw new RuntimeException(e);
            }
            DataCenter.autoLoginRetries = 0;
        });
    }

    @Test
    public void phoneLoginSendsTheNumberAndOpensCharacterSelect() throws Exception {
        TestApp.tap(TestApp.button(phone, 1001));
        Message m = server.expect(-76).message();
        assertEquals(PHONE, m.readUTF());
        assertEquals(DataCenter.gI().ver1, m.readInt());
        assertEquals(DataCenter.gI().ver2, m.readInt());
        server.sendAndWait(-76, LoginTest.charList(3, "Tel"));
        assertTrue(TestApp.onRender(() -> DataCenter.gI().currentScreen instanceof SelectCharScreen));
    }

    @Test
    public void autoLoginRetriesLogInAgainOnceTheirFifteenSecondsArePast() throws Exception {
        TestApp.onRender(() -> DataCenter.autoLoginRetries = 1);
        TestApp.frames(1);
        assertEquals(PHONE, server.expect(-76).message().readUTF());
        // the next try waits another 15 s
        TestApp.frames(5);
        assertNull(server.poll(300));
    }

    @Test
    public void anUnreachableServerIsAnAlertNotAWait() throws Exception {
        server.close();
        TestApp.onRender(() -> DataCenter.gI().currentScreen = phone);
        TestApp.tap(TestApp.button(phone, 1001));
        assertEquals(Caption.noConnectionText, ((AlertScreen) TestApp.top()).text);
    }

    @Test
    public void clearDataAsksFirstThenDeletesTheLocalRecords() throws Exception {
        Binary.writeUTF("arr_server", "127.0.0.1:1");
        TestApp.tap(TestApp.button(phone, 1011));
        AlertScreen confirm = (AlertScreen) TestApp.top();
        assertEquals(Caption.confirmClearData, confirm.text);
        assertNotNull(Binary.readUTF("arr_server"));
        TestApp.tap(TestApp.button(confirm, 2001));
        assertNull(Binary.readUTF("arr_server"));
        assertFalse(TestApp.top() instanceof AlertScreen);
    }

    @Test
    public void submitFormSendsTheChosenServersIdWithCodeAndName() throws Exception {
        TestApp.onRender(() -> phone.handleCommandFrom(1012, null, phone));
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
        server.sendAndWait(-114, w);
        assertEquals("Form 0 was sent for Gus.", ((AlertScreen) TestApp.top()).text);
    }
}
