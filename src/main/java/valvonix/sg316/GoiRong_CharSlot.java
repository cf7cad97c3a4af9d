package valvonix.sg316;

final class GoiRong_CharSlot {
	GoiRong_CharSlot(SelectCharScreen selectCharScreen) {
		this.owner = selectCharScreen;
	}

	/**
	 * The access argument is ignored. This constructor only delegates to the one above.
	 */
	GoiRong_CharSlot(SelectCharScreen selectCharScreen, GoiRong_Access access) {
		this(selectCharScreen);
	}

	public boolean ready;
	public GoiRong_SkillPreview equipment;
	public long time;
	public int level;
	GoiRong_Effect headInfo;
	GoiRong_Effect bodyInfo;
	final SelectCharScreen owner;
	public GoiRong_Player character;

}
