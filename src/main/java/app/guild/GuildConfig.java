/*
 * Builds a guild table whose constructor preloads two GuildInfo records, each filled in completely
 * before being added, plus a default limit of 499.
 */
package app.guild;

import app.base.BaseState;
import app.ordered.KeyedList;
import app.platform.Text;

/** 公会列表配置:以 guildId 为键的公会表与默认上限.*/
public final class GuildConfig extends BaseState {
    public KeyedList guilds;
    public int defaultLimit = 499;
    /**构造:创建公会表并预置两条公会数据.*/
    public GuildConfig() {
        guilds = new KeyedList();

        GuildInfo g = new GuildInfo();
        g.guildId = 1;
        g.guildName = new Text("第一公会");
        g.score = 4545;
        g.leaderName = new Text("阿萨德");
        g.power = 4857;
        g.slogan = new Text("or看");
        g.tier = 2;
        g.cap = 65865;
        g.flag = 0;
        // Records are keyed by Text.fromInt(guildId), so the records are stored under the keys for
        // 1 and 3. Lookups must build their keys the same way.
        Text k1 = Text.fromInt(g.guildId);
        guilds.add(g, k1);

        GuildInfo g2 = new GuildInfo();
        g2.guildId = 3;
        g2.guildName = new Text("第会");
        g2.score = 879;
        g2.leaderName = new Text("四季度会");
        g2.power = 256;
        g2.slogan = new Text("撒开发商");
        g2.tier = 3;
        g2.cap = 8789;
        g2.flag = 1;
        Text k2 = Text.fromInt(g2.guildId);
        guilds.add(g2, k2);
    }
}
