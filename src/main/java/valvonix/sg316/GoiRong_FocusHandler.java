package valvonix.sg316;

/**
 * What a widget's focusHandler is: the group that stacks its widgets and paints them (the HUD's
 * widget groups). mScreen2.focusWidget raises a grouped widget through it.
 */
public interface GoiRong_FocusHandler {
    void bringToFront(GoiRong_Widget widget);

    GoiRong_Widget topWidget();
}
