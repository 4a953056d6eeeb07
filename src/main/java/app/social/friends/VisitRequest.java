/*
 * Holds one private message; sendVisit stores it and, when the local player is the sender, sends
 * it to the server. The request carries the recipient id, the recipient avatar's serverId and the
 * encrypted message, and VisitCallback moves state from 2 to 1 or 3 when the reply comes.
 */
package app.social.friends;

import app.config.ConfigNode;
import app.crypto.Encryptor;
import app.platform.Text;

import app.GameState;

import app.base.BaseState;


import app.village12.PrivateMessageApi;

import sprite.FinishHandler;

// VisitRequest — 发给好友的私信：发送者、接收者、消息、时间戳和发送状态。
public final class VisitRequest extends BaseState
{
	public int fromId;
	public int toId;
	public Text message;
	public int stamp;
	// 发送状态：0 非本地玩家发送，2 发送中，1 已发送，3 失败
	public int state;
	public FinishHandler callback;

	public static Text toEncoded(Text text) {
		return Encryptor.encode(text.toByteBuffer());
	}

	public static Text toDecoded(Text text) {
		return Text.fromUtf8(Encryptor.decode(text));
	}

	public final void sendVisit(int p_fromSID, int p_toSID, Text p_message, int p_stamp, FinishHandler p_finishhandler)
	{
		fromId = p_fromSID;
		toId = p_toSID;
		message = p_message;
		stamp = p_stamp;
		callback = p_finishhandler;

		// Messages from other players are only stored, with state 0 and no request. A local
		// message whose recipient is the sender is stored but not sent, and its state is left
		// unchanged.
		if (GameState.getInstance().player.uid == p_fromSID)
		{
			if (p_toSID != this.fromId)
			{
				final GameState gameState = GameState.getInstance();

				// For outgoing messages the stamp passed in is replaced with the current time.
				this.stamp = gameState.mapHolder2.currentTime();
				state = 2;

				VisitCallback dataCommitCallback = new VisitCallback();
				dataCommitCallback.owner = this;
				Text byteArray = Encryptor.encrypt(this.message.toByteBuffer());
				FriendEntry friendItem = gameState.arenaData.friendIndex.findById(p_toSID);
				PrivateMessageApi privateMessage = gameState.stateMachine.pmHandler;
				int numFriendPlayers = p_toSID;
				// Expects the recipient to have a FriendEntry in arenaData's index with its avatar
				// already loaded.
				Text sessionId = friendItem.avatar.serverId;
				GameState gameState1 = GameState.getInstance();
				Text moduleText = new Text("villagecp");
				Text sectionText = new Text("pm");
				Text actionText = new Text("send");
				ConfigNode kVList = new ConfigNode();
				Text key;
				key = new Text("touid");
				kVList.put(key, numFriendPlayers);
				key.setValue("tosid");
				kVList.put(key, sessionId);
				key.setValue("message");
				kVList.put(key, byteArray);
				gameState1.stateMachine.sendRequest(gameState1.stateMachine.apiHost, moduleText, sectionText, actionText, 3524, kVList, true, true, false, dataCommitCallback);
			}
		}
		else
		{
			state = 0;
		}
	}

}
