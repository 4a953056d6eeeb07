/*
 * Builds and holds five game text and resource tables, each created fresh in the constructor. Once
 * construction ends, every field refers to a new object.
 */
package app;

import app.game.LanguageText;
import app.game.ResourceHolder;
import app.game.StringTable;
import app.game.TextiiStrings;
import app.game.TipsStrings;

/**
 * 管理器持有者类
 * 持有各种游戏管理器的实例引用
 */
public final class ManagerHolder {
    public LanguageText fontManager;

    public StringTable soundManager;

    public TextiiStrings textureManager;

    public TipsStrings mapManager;

    public ResourceHolder modelManager;

    /**
     * 构造方法
     * 初始化所有成员变量
     */
    public ManagerHolder() {
        // Each holder makes its own objects, so two holders share none of them.
        this.fontManager = new LanguageText();
        
        this.soundManager = new StringTable();
        
        this.textureManager = new TextiiStrings();
        
        this.mapManager = new TipsStrings();
        
        this.modelManager = new ResourceHolder();
    }

}
