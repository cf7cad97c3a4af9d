/*
 * One angle range, from startAngle to endAngle, of the spin wheel it belongs to.
 */
package valvonix.sg316;

final class GoiRong_WheelSector {
	
	public int startAngle;
	public int endAngle;
	
	final GoiRong_SpinWheel wheel;
	
	public GoiRong_WheelSector(GoiRong_SpinWheel wheel, int startAngle, int endAngle) {
		this.wheel = wheel;
		this.startAngle = startAngle;
		this.endAngle = endAngle;
	}
}
