package app.base;

/**
 * The helper state slot GameController keeps beside the last state it handled; empty until a
 * helper is installed.
 */
public class StateHelper extends BaseState
{
}
