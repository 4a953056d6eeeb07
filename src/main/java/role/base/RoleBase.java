package role.base;

import app.base.BaseState;

/**
 * Type of the process-wide service GameContext.renderer holds; GameView installs a TimerService
 * there when the view is made.
 */
public class RoleBase extends BaseState
{
}
