/*
 * Logic thread whose run executes GameView.runLoop until it returns.
 */
package zenlavia.wom.cmge;

final class GameThread extends Thread
{
	final GameView view;

    GameThread(GameView view)
    {
        this.view = view;
    }

    public final void run()
    {
        this.view.runLoop();
    }
}
