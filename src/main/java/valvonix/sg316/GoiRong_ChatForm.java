package valvonix.sg316;

import com.tgame.model.Caption;

import java.util.Vector;

/**
 * The chat window of the game screen (bottom bar 513): the latest lines of the selected tab and
 * an input box whose text GameScreen.sendChatInput sends. One instance.
 */
public final class GoiRong_ChatForm extends GoiRong_TitledWindow {
    private static GoiRong_ChatForm instance;
    private static final int SEND = 1;
    private static final int MAX_LINES = 30;

    public int selectedTab;
    public TextBox input;
    public String target = "";
    private Vector history = new Vector();

    public static GoiRong_ChatForm getInstance() {
        if (instance == null) {
            instance = new GoiRong_ChatForm(GameScreen.getInstance());
        }
        return instance;
    }

    private GoiRong_ChatForm(MainScreen screen) {
        super(screen, Caption.chatLabel, 260, 200);
        input = addTextBox(6, height - 30, width - 70, Caption.chatText, this, SEND);
        input.maxLength = 100;
        addLabelWidget(width - 58, height - 32, Caption.chatSendLabel, this, SEND, 7);
    }

    /** Empties the input and the addressee. */
    public void reset() {
        input.setString("");
        target = "";
    }

    /** The next line sent goes to this player. */
    public void setTarget(String name) {
        target = name;
        input.setString(name + ": ");
    }

    public void addLine(String line) {
        history.add(line);
        while (history.size() > MAX_LINES) {
            history.remove(0);
        }
    }

    public void update() {
        int shown = Math.max(1, (height - 70) / 14);
        int from = Math.max(0, history.size() - shown);
        lines = new String[history.size() - from];
        for (int i = from; i < history.size(); i++) {
            lines[i - from] = (String) history.get(i);
        }
    }

    public void handleEvent(GoiRong_TouchRegion event, int x, int y) {
        if (event.type == SEND) {
            GameScreen.getInstance().sendChatInput(input);
            return;
        }
        super.handleEvent(event, x, y);
    }
}
