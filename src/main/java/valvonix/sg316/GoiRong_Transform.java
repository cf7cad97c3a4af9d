package valvonix.sg316;

/** The form a transformed character takes. */
public final class GoiRong_Transform {
    public int formId;

    public GoiRong_Transform(int formId) {
        this.formId = formId;
    }
}
