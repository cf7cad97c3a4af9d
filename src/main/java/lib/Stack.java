package lib;

// Base of a MIDlet's "Static" class, which the J2ME launcher (CyroRia.MidletInfo) creates by name
// beside the MIDlet and hands to it as MIDlet.stack.
public class Stack
{
}
