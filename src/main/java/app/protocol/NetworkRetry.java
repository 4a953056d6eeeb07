/*
 * Recovers from a lost connection. While disconnected, handleDisconnect either restarts the
 * network and resends the stored request, or, once retryCount is positive, shows a two-button
 * dialog. Both buttons use RetryListener instances bound back to this object. sendReconnectPacket
 * rebuilds a Request from the module, group, action, sendId and responseData fields and queues it
 * in the state machine's local store. Those fields must be filled before either method runs,
 * because the request is built from them.
 */
package app.protocol;

import app.GameState;
import app.config.ConfigNode;

import app.base.BaseState;
import app.dialog.DialogBox;
import app.dialog.MenuPanel;
import app.net.Request;
import app.platform.IndexSearcher;
import app.platform.Text;
import game.animation.MoveAnimation;
import sprite.Scene;

public final class NetworkRetry extends BaseState {

	public boolean disconnected;
	public boolean needsRelogin;
	public int retryCount;
	public int sendId;
	public Text module;
	public Text group;
	public Text action;
	public ConfigNode responseData;
	public Callback callback;

	
	public NetworkRetry() {
		
	}
	
	/**
	 * 处理断线：重试或弹出重试对话框，未断线时返回true
	 */
	public boolean handleDisconnect() {
		// Returns false whenever disconnected, so callers can hold their work. When connected it
		// returns true, first decrementing the pending request count if needsRelogin is set.
		if (this.disconnected) {
			GameState st = GameState.getInstance();
			// The first attempt (count zero or less) reconnects silently and raises the count, so
			// the next disconnect shows the dialog instead.
			if (retryCount <= 0) {
				st.stateMachine.stopNetwork();
				st.stateMachine.startNetwork();

				if ((st.stateMachine.getPendingRequestCount() > 0) && (retryCount > 0)) {
					MenuPanel pl = new MenuPanel();
					pl.openAt(new Text("\u7f51\u7edc\u65ad\u5f00\uff0c\u6b63\u5728\u91cd\u8bd5\u3002"), 1, null);
				}
				retryCount++;
				sendReconnectPacket();
			} else {
				// Clears ready while the dialog is open; both listener modes set it back to true.
				st.stateMachine.ready = false;
				
				Text title = new Text("\u7f51\u7edc\u65ad\u5f00");
				Text text = new Text("\u7f51\u7edc\u65ad\u5f00\uff0c\u662f\u5426\u91cd\u8bd5\uff1f");

				RetryListener callback1 = new RetryListener();
				callback1.bind(this, 1);
				RetryListener callback2 = new RetryListener();
				callback2.bind(this, 2);
				
				DialogBox box = new DialogBox();
				box.effects.load(0x5e,-1);
				box.panel = box.effects.createView(0x5e);
				box.panel.frameIndex = 0;
				box.panel.refreshSize();
				
				box.setTitle(title);
				box.showText(text, 6);
				box.callback = callback1;
				box.cancelCallback = callback2;

				int mode = 0;
				MoveAnimation ma = new MoveAnimation();
				MoveAnimation.start(ma, box, false, 6, mode, 0xff);
				int x = (box.screenWidth - box.panel.width) / 2;
				int y = (box.screenHeight - box.panel.height) / 2;
				short width = box.panel.width;
				short height = box.panel.height;
				box.dragging = true;
				box.posX = x;
				box.posY = y;
				box.screenWidth = width;
				box.screenHeight = height;
				Scene.addSprite(st.uiEngine, box, ma);
			}
			
			return false;
		} else if (needsRelogin) {
			GameState.getInstance().stateMachine.decrementRequestCount();
		}

		return true;
	}

	/**
	 * 发起重连的请求
	 */
	public void sendReconnectPacket() {
		GameState st = GameState.getInstance();

		
		IndexSearcher rand = new IndexSearcher();
		
		Request req = new Request();
		req.host = module;
		req.version = sendId;

		
		Text action = Text.fromInt(rand.nextInt(0, 0xFFFF));
		req.setParams(group, this.action, action);
		req.response = responseData;

		
		st.stateMachine.buildRequestBody(req);
		st.stateMachine.localStore.enqueue(req);
	}
}
