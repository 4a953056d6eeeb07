package app.platform;

import app.base.BaseState;

/**
 * The result a screen hands back when it closes or a menu button is chosen: flag holds the code
 * (for example 1 when a gift reply arrived). perform records a chosen action code for whoever
 * holds this action.
 */
public class UiAction extends BaseState
{
    public int flag;

    public UiAction()
    {
    }

    public void perform(int code)
    {
        this.flag = code;
    }
}
