package android;

/**
 * Stand-in for the empty placeholder class that the game engine's Android build adds under this
 * name; FakeApplicationEntry only refers to it.
 */
public class UnusedStub {
}
