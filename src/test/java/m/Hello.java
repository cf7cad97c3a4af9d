package m;

// A MIDlet for MidletInfo's tests and README example; its one-letter package gives it the Static class m.Static.
public class Hello extends lib.MIDlet
{
}
