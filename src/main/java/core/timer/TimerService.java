package core.timer;

import role.base.RoleBase;

/**
 * The service GameView installs as GameContext.renderer.
 */
public class TimerService extends RoleBase
{
}
