/*
 * A mutable box for a single int, so code can share and change one value by reference.
 */
package valvonix.sg316;

public final class GoiRong_IntHolder {
    
    public int value;
    
    public GoiRong_IntHolder(int value) {
        this.value = value;
    }
}
