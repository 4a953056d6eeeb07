/*
 * Holds one guild's display data. The constructor gives members, events and notice fresh empty
 * values, while guildName, leaderName and slogan stay null until assigned.
 */
package app.guild;

import app.base.BaseState;
import app.platform.IntList;
import app.platform.Text;

/** 公会信息:公会 id、名称、会长名等前端显示字段.*/
public final class GuildInfo extends BaseState {
    public int guildId;
    public Text guildName;
    public Text leaderName;
    public Text slogan;
    public Text notice;
    public IntList members;
    public IntList events;
    public int tier;
    public int flag;
    public int power;
    public int cap;
    public int score;

    /**构造器:members/events 为空 IntList,notice 为空 Text.*/
    public GuildInfo() {
        members = new IntList();
        events = new IntList();
        notice = new Text();
    }
}
