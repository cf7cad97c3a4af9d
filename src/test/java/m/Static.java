package m;

// The Static class of m.Hello.
public class Static extends lib.Stack
{
}
