/*
 * Holds a name with an array of Server entries; plain data.
 */
package valvonix.sg316;

public final class ArrayServer
{
	public String name;
	public Server[] server;
}
