/*
 * Parses the reply to the server-list request (code 20) into the session's MissionBook: worlds go
 * into nextVisit keyed by their id, servers into lastVisit, and the player's roles into entries. A
 * role is kept only when one of the listed servers matches it, and the kept roles are then sorted.
 * The reply also sets the resource base URL, the resource version and the pending gift bag. If the
 * client is too old, only the download address and a flag are set on the view. Otherwise the
 * view's chooseServer runs, after all the lists are built.
 */
package app.server;

import app.config.ConfigNode;
import app.data.DataArray;
import app.platform.Text;

import app.GameSession;
import app.GameState;
import app.missionstate.MissionBook;
import app.missionstate.MissionEntry;
import app.ordered.KeyedList;
import app.ordered.ListSorter;
import app.device.DeviceInfo;
import app.platform.GameConfig;
import app.platform.ObjectList;
import app.protocol.Callback;
import app.protocol.Response;
import game.replydata.DataResponse;

public final class ServerListHandler extends Callback
{
	/**
	 * The two fields are cast from the static current when the object is created; the constructor
	 * then replaces game with the GameState singleton.
	 */
	public GameState	game	= (GameState) ServerListHandler.current;
	public ServerSelectState view = (ServerSelectState) ServerListHandler.current;

	public ServerListHandler()
	{
		this.game = GameState.getInstance();
	}

	@Override
	public final void setIndex(int code)
	{
		switch (code)
		{
			// Clears the view's flags when this callback is given code 20 through setIndex instead
			// of a reply.
			case 20:
				this.view.userFlags = 0;
				break;
		}
	}

	@Override
	public final void setResponse(Response code)
	{
		switch (code.code)
		{
			case 20:
				// A negative reply type skips all parsing, and the book keeps its earlier
				// contents.
				if (code.type >= 0)
				{
					DataResponse response = ((DataResponse) code);
					GameSession session = GameSession.getInstance();
					Text text = new Text("Forum");
					if (response.data2.has(text))
					{
						ConfigNode forum = response.data2.getNode(text);
						text.setValue("url");
						session.nameFour = forum.getText(text);
						text.setValue("maxVersion");
						session.index = forum.getInt(text);
					}

					DeviceInfo.checkRooted();
					text = new Text("clientVerMin");
					// client is older than the minimum version: offer the download address
					if (11 < response.data2.getInt(text))
					{
						text.setValue("download");
						this.view.url = response.data2.getText(text);
						// Flag 3 together with url tells the view to offer the download; the book
						// is not rebuilt on this path.
						this.view.userFlags = 3;
					}
					else
					{
						int index;
						MissionBook book = session.setting;
						ConfigNode data = response.data2;
						// Fresh collections replace the old ones, so a repeated reply never merges
						// with stale worlds, servers or roles.
						book.entries = new ObjectList();
						book.lastVisit = new KeyedList();
						book.nextVisit = new KeyedList();
						text = new Text();
						text.setValue("world");
						if (data.has(text))
						{
							DataArray worlds = data.getArray(text);
							int count = worlds.size();
							index = 0;
							while (index < count)
							{
								ConfigNode worldNode = worlds.get(index);
								MissionEntry world = new MissionEntry();
								Text key = new Text("wId");
								world.index = worldNode.getInt(key);
								key.setValue("name");
								world.title = worldNode.getText(key);
								key.setValue("url");
								world.subtitle = worldNode.getText(key);
								key.setValue("status");
								world.level = worldNode.getInt(key);
								// Worlds are keyed by the text form of wId, e.g. wId 3 gives key
								// "3", which the server loop below uses to find a server's world.
								text = Text.fromInt(world.index);
								book.nextVisit.add(world, text);
								// With exactly one world in the list, its name is replaced by a
								// fixed label; with two or more, every name is kept.
								if (index == 0 && count == 1)
								{
									world.title = new Text("\u6240\u6709\u670d\u52a1\u5668");
								}

								++index;
							}
						}

						text.setValue("servers");
						if (data.has(text))
						{
							ConfigNode servers = data.getNode(text);
							ObjectList serverKeys = servers.keys();
							int count = serverKeys.size();
							index = 0;
							while (index < count)
							{
								Text serverKey = (Text) serverKeys.get(index);
								ConfigNode serverNode = servers.getNode(serverKey);
								ServerInfo server = new ServerInfo();
								Text key = new Text();
								key.setValue("serverId");
								server.serverId = serverNode.getInt(key);
								key.setValue("name");
								server.name = serverNode.getText(key);
								key.setValue("url");
								server.url = serverNode.getText(key);
								key.setValue("status");
								server.status = serverNode.getInt(key);
								key.setValue("wId");
								server.group = serverNode.getInt(key);
								key.setValue("clientVer");
								// clientVer is optional; when absent, level keeps the default of a
								// new ServerInfo.
								if (serverNode.has(key))
								{
									server.level = serverNode.getInt(key);
								}

								key.setValue("platform");
								if (serverNode.has(key))
								{
									Text platformList = serverNode.getText(key);
									server.roles.clear();
									// The platform string is trimmed and split on commas, e.g.
									// "ios,android" gives two names, each stored as both key and
									// value; roles is cleared first so only this reply's names
									// remain.
									ObjectList platformNames = platformList.trim().split(',');
									int platformCount = platformNames.size();
									int platformIndex = 0;
									while (platformIndex < platformCount)
									{
										Text platform = (Text) platformNames.get(platformIndex);
										server.roles.add(platform, platform);
										++platformIndex;
									}
								}

								book.lastVisit.add(server, serverKey);
								text = Text.fromInt(server.group);
								// Links each server to its world through the wId key built above;
								// a server whose wId is not in the world list gets whatever
								// getByKey returns for a missing key.
								server.mission = ((MissionEntry) book.nextVisit.getByKey(text));
								++index;
							}
						}

						text.setValue("myRoles");
						if (data.has(text))
						{
							// The server count is read once, after every server has been added, so
							// each role is checked against the full list.
							int serverCount = book.lastVisit.items.size();
							DataArray roles = data.getArray(text);
							int roleCount = roles.size();
							int roleIndex = 0;
							while (roleIndex < roleCount)
							{
								ConfigNode roleNode = roles.get(roleIndex);
								RoleEntry role = new RoleEntry();
								Text key = new Text();
								key.setValue("uId");
								role.id = roleNode.getInt(key);
								key.setValue("uName");
								role.name = roleNode.getText(key);
								key.setValue("uAvatar");
								role.title = roleNode.getText(key);
								key.setValue("serverId");
								role.serverId = roleNode.getInt(key);
								key.setValue("level");
								role.level = roleNode.getInt(key);
								key.setValue("lastLogin");
								role.slot = roleNode.getInt(key);
								// keep only roles whose server is listed and open
								int serverIndex = 0;
								int found = 0;
								while (serverIndex < serverCount)
								{
									ServerInfo server = (ServerInfo) book.lastVisit.get(serverIndex);
									// The search stops at the first server that matches and passes
									// update(), so a role is added at most once.
									if (server.serverId == role.serverId && server.update())
									{
										found = 1;
										break;
									}

									++serverIndex;
								}

								if (found != 0)
								{
									book.entries.add(role);
								}

								++roleIndex;
							}

							RoleLevelComparator comparator = new RoleLevelComparator();
							// Only the roles that were kept are sorted, in the order
							// RoleLevelComparator gives.
							ListSorter.sort(book.entries, comparator, false);
						}

						text.setValue("resServer");
						if (response.data2.has(text))
						{
							Text resServer = data.getText(text);
							GameConfig.getInstance();
							// The base URL is only replaced when the reply carries resServer;
							// otherwise the earlier value stays.
							GameConfig.setBaseUrl(resServer);
						}

						text.setValue("resVersion");
						if (response.data2.has(text))
						{
							GameSession.getInstance().buffer = data.getText(text);
						}

						// A gift bag waiting for this device ("giftBag"; none: null) is offered to a
						// role before the login goes on (chooseServer, the game login's sync).
						text.setValue("giftBag");
						this.game.pendingData = data.has(text) ? data.getNode(text) : null;

						// Called last so the view sees the complete book, resource settings and
						// pending gift bag.
						this.view.chooseServer();
					}
				}

				break;
		}
	}
}
