package CyroRia;

// A MIDlet in a package with a longer name: MidletInfo looks for its Static class as plain "Static".
public class TestMidlet extends lib.MIDlet
{
}
