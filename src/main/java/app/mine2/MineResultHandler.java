/*
 * Receives the reply to the dig request that MineScene2.startMining sends; for code 7601 with a
 * non-negative type, it clears mineData2.ready, which startMining sets.
 */
package app.mine2;

import app.GameState;
import app.protocol.Callback;
import app.protocol.Response;

public final class MineResultHandler extends Callback {
    public GameState game;
    public MineScene2 scene;

    public MineResultHandler() {
        game = GameState.getInstance();
        // startMining overwrites this with its own scene.
        scene = (MineScene2)MineResultHandler.current;
        game = GameState.getInstance();
    }
    
    @Override
    public final void setIndex(int value) {}
    
    @Override
    public final void setResponse(Response stomp) {
        int command = stomp.code; 

        switch (command) {
            case 7601: {
                // A negative type leaves ready set.
                if (stomp.type >= 0) {
                    game.mineData2.ready = false;
                }
                break;
            }
            default: {
                break;
            }
        }
    }
}
