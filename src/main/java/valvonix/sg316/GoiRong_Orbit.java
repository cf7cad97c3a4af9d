/*
 * Moves a point around a circle centred at (x, y). Each advance call places posX and posY at the
 * current angle, then steps tick and sets the angle for the next call. The type selects the period
 * and radius; any other type keeps a period of 500 and a radius of 200.
 */
package valvonix.sg316;

final class GoiRong_Orbit {
	public GoiRong_Orbit(SelectCharScreen c, int x, int y, int type) {
		this.owner = c;
		this.tick = 1000;
		this.radius = 200.0F;
		this.angle = 0.0D;
		this.period = 500.0D;
		this.centerX = x;
		this.centerY = y;
		this.type = type;
		switch (type) {
			case 1:
			this.period = 1000.0D;
			this.radius = 200.0F;
			break;
			
			case 2:
			this.period = 800.0D;
			this.radius = 240.0F;
			break;
			
			case 3:
			this.period = 700.0D;
			this.radius = 180.0F;
			break;
			case 4:
				this.period = 900.0D;
				this.radius = 220.0F;
				break;

		}
	}

	int type;
	public void advance() {
		this.posX = this.centerX + this.radius * Math.cos(this.angle);
		this.posY = this.centerY + this.radius * Math.sin(this.angle);
		this.tick += 1;
		// The angle is the fraction of the period completed: with period 1000 and tick 1250,
		// progress is 250 / 1000 = 0.25, so the angle is π/2.
		double progress = this.tick % this.period / this.period;
		this.angle = progress * 2 * Math.PI;
	}

	private double angle;
	private int centerX;
	private int centerY;
	private float radius;
	private double period;
	public double posX;
	public double posY;
	int tick;
	final SelectCharScreen owner;
}
