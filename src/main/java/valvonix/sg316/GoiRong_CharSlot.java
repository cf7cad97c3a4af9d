package valvonix.sg316;

final class GoiRong_CharSlot {
	private GoiRong_CharSlot(SelectCharScreen selectCharScreen) {
		this.owner = selectCharScreen;
	}

	/**
	 * The access argument is ignored. This constructor only delegates to the private one.
	 */
	GoiRong_CharSlot(SelectCharScreen selectCharScreen, GoiRong_Access access) {
		this(selectCharScreen);
	}

	public boolean ready;
	public GoiRong_Equipment equipment;
	public long time;
	public int level;
	GoiRong_HeadInfo headInfo;
	GoiRong_BodyInfo bodyInfo;
	final SelectCharScreen owner;

}
