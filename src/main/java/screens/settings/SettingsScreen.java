/*
 * open() builds the form and a three-title TabBar whose handler is a SettingsTabListener. It then
 * shows the first page and starts a fade-in at a centred position. Picking a tab calls
 * showSelectedTab, which builds each ScrollPanel page on first use, keeps it in a field, and swaps
 * it in through releaseCurrentPage as the single page child. Each frame, updateTree handles the
 * close widget, narrows the tab bar when the form's tab area is smaller than its laid-out width,
 * and resizes the current page. update saves GameSettings and resets every built page, whether or
 * not it is still shown.
 */
package screens.settings;

import app.platform.Text;

import app.layout.AnimationCursor;
import app.layout.PageList;
import app.platform.ObjectList;
import app.platform.Painter;
import app.platform.Rect2;

import game.animation.MoveAnimation;

import screens.settings.panels.ClearCachePanel;
import screens.settings.panels.DownloadAllPanel;
import screens.settings.panels.EfficiencyIntroPanel;
import screens.settings.panels.FrameRatePanel;
import screens.settings.panels.GraphicsQualityPanel;
import screens.settings.panels.HideEffectsPanel;
import screens.settings.panels.HideNamesPanel;
import screens.settings.panels.HidePlayersPanel;
import screens.settings.panels.LogoutPanel;
import screens.settings.panels.NotificationPanel;
import screens.settings.panels.ParticlesPanel;
import screens.settings.panels.ShadowsPanel;
import screens.settings.panels.SoundPanel;
import screens.settings.panels.UpdatePanel;
import screens.settings.panels.VersionPanel;
import screens.settings.panels.WeatherPanel;

import sprite.Actor;
import sprite.FinishHandler;
import sprite.Scene;
import sprite.Sprite;

import widgets.ScrollPanel;
import widgets.TabBar;
import widgets.TabStyle;

/**
 * Settings screen with a tab bar; each tab shows a page of option panels.
 */
public final class SettingsScreen extends Scene {
    public AnimationCursor form;
    public FinishHandler listener;
    public TabBar tabs;
    public ScrollPanel systemPage;
    public ScrollPanel efficiencyPage;
    public ScrollPanel resourcePage;
    public Rect2 contentArea;
    /**
     * The tab bar's width right after layoutTabs in open(). It is the unshrunk width compared
     * against every frame.
     */
    public int tabBarWidth;
    /**
     * The page currently added as a child of this screen, or null. Whenever it is set, it is one
     * of the three page fields.
     */
    public Sprite currentPage = null;
    /**
     * Built at construction, but layout 19 is only loaded in open().
     */
    public PageList layout = game.buildRenderInfo();

    // Removes the shown page unless it is the given one; returns whether the given page still has to be added.
    private boolean releaseCurrentPage(Sprite next) {
        // Three cases. With no current page, the result is true. If the current page differs from
        // next, it is removed and the result is true. If the current page is next, the result is
        // false, so the same page is not added twice. Passing null while a page is shown removes
        // that page and returns true.
        boolean show = true;
        if (currentPage != null) {
            if (currentPage != next) {
                Scene.removeSprite(this, currentPage, null);
                currentPage = null;
            } else {
                show = false;
            }
        }
        return show;
    }

    @Override
    public final Sprite findChild(Text name, boolean deep) {
        return Scene.findSprite(this, name, deep);
    }

    @Override
    public final Rect2 getImage(int index) {
        return null;
    }

    @Override
    public final void update() {
        // Changes the panels make to GameSettings are saved here, when the screen is torn down.
        GameSettings.get().save();
        // Each built page is reset directly, including pages that are no longer children of this
        // screen.
        if (systemPage != null) {
            Scene.resetSprites(systemPage);
        }
        if (efficiencyPage != null) {
            Scene.resetSprites(efficiencyPage);
        }
        if (resourcePage != null) {
            Scene.resetSprites(resourcePage);
        }
        layout.clear();
        if (listener != null) {
            listener.detach(null);
        }
        Scene.resetSprites(this);
    }

    @Override
    public final void addChild(Actor animation) {
        Sprite.addPending(this, animation);
    }

    @Override
    public final void addSprite(Sprite child, Actor animation) {
        Scene.addSprite(this, child, animation);
    }

    @Override
    public final void draw(Painter g) {
        // zOrder and alpha are combined into the form's scale before it is drawn, and children are
        // drawn after the form by drawScene.
        int blendedAlpha = Painter.multiplyColor(zOrder, alpha);
        form.offsetX = (short) Sprite.getGlobalX(this);
        form.offsetY = (short) Sprite.getGlobalY(this);
        form.scale = blendedAlpha;
        form.draw(g);
        Scene.drawScene(this, g);
    }

    @Override
    public final void updateTree() {
        Scene.updateScene(this);
        // Widget 8 closes the screen: a click sound plays, then a MoveAnimation started with 6,
        // 255, 0 is handed to the parent's removeSprite.
        switch (form.processInput()) {
            case 8:
                {
                    game.playerStats.playSound(0);
                    MoveAnimation fade = new MoveAnimation();
                    MoveAnimation.start(fade, this, true, 6, 255, 0);
                    this.parent.removeSprite(this, fade);
                    break;
                }
            default:
                break;
        }
        Rect2 tabArea = form.boundsFor(20);
        // The tab bar is only narrowed, never widened back. With tabBarWidth 180 and an area of
        // 150, screenWidth becomes 150 and stays there even if the area grows again.
        if (tabArea.width < tabBarWidth) {
            tabs.screenWidth = tabArea.width;
        }
        if (currentPage != null) {
            Rect2 pageArea = form.boundsFor(6);
            // Position comes from contentArea captured once in open(), while width and height are
            // re-read from box 6 every frame.
            Sprite.setBounds(currentPage, contentArea.x, contentArea.y, pageArea.width, pageArea.height);
        }
        Scene.handleInput(this);
    }

    @Override
    public final void removeSprite(Sprite child, Actor animation) {
        Scene.removeSprite(this, child, animation);
    }

    @Override
    public final boolean isBusy() {
        return Sprite.hasChildren(this);
    }

    public final void open() {
        listener = null;
        // Layout 19 is loaded before createView(19) reads from it.
        layout.load(19, -1);
        form = layout.createView(19);
        // Frame 30 is chosen and refreshSize runs before width, height and boundsFor are read.
        form.frameIndex = 30;
        form.refreshSize();
        // Box 6 holds the pages and box 20 holds the tab bar.
        this.contentArea = form.boundsFor(6);
        Rect2 tabArea = form.boundsFor(20);
        SettingsTabListener tabHandler = new SettingsTabListener();
        tabHandler.screen = this;
        // Action 0 is the only value SettingsTabListener acts on.
        tabHandler.action = 0;
        ObjectList titles = new ObjectList();
        // One title per page in the order showSelectedTab numbers them: system, resources,
        // efficiency.
        titles.add(new Text("\u7cfb\u7edf"));
        titles.add(new Text("\u8d44\u6e90"));
        titles.add(new Text("\u6548\u7387"));
        System.gc();
        TabStyle style = new TabStyle();
        style.useDefaults();
        tabs = new TabBar();
        TabBar.init(tabs, true, titles, style, tabHandler);
        tabs.textAlign = 0;
        tabs.direction = 1;
        tabs.posX = tabArea.x;
        tabs.posY = tabArea.y;
        // layoutTabs runs after titles and position are set. The width it produces is saved as
        // tabBarWidth before screenHeight is forced to the area's height.
        tabs.layoutTabs();
        tabBarWidth = tabs.screenWidth;
        tabs.screenHeight = tabArea.height;
        tabs.margin = 0;
        // Tab 0 is selected before showSelectedTab, so systemPage is the first page shown.
        tabs.selected = 0;
        Scene.addSprite(this, tabs, null);
        showSelectedTab();
        // The form is centred horizontally and centred vertically, but never placed above 28. For
        // example, a 240-high screen and a 200-high form give (240-200)/2 = 20, which is raised to
        // 28.
        int left = (screenWidth - form.width) / 2;
        int centeredTop = (screenHeight - form.height) / 2;
        int top = centeredTop < 28 ? 28 : centeredTop;
        MoveAnimation fade = new MoveAnimation();
        // Fades in from 0 to 255, the reverse of the close fade.
        MoveAnimation.start(fade, this, false, 6, 0, 255);
        Sprite.startDrag(this, fade, left, top, form.width, form.height);
    }

    // Shows the page of the selected tab, building it on first use.
    public final void showSelectedTab() {
        // Every case follows one pattern: release the old page, and if the target must be added,
        // build it once with no background, no scrolling and zero padding. The option panels are
        // added in display order, then the page becomes currentPage and a child of this screen.
        // Coming back to a tab reuses the stored page and its panels. A selection outside 0–2
        // leaves the current page in place.
        switch (tabs.selected) {
            case 0:
                if (releaseCurrentPage(systemPage)) {
                    if (systemPage == null) {
                        systemPage = new ScrollPanel();
                        systemPage.drawBackground = false;
                        ScrollPanel.setScrollable(systemPage, false);
                        systemPage.paddingLeft = 0;
                        systemPage.paddingTop = 0;
                        systemPage.paddingRight = 0;
                        systemPage.paddingBottom = 0;
                        SoundPanel soundPanel = new SoundPanel();
                        Scene.addSprite(systemPage, soundPanel, null);
                        NotificationPanel notificationPanel = new NotificationPanel();
                        Scene.addSprite(systemPage, notificationPanel, null);
                        LogoutPanel logoutPanel = new LogoutPanel();
                        Scene.addSprite(systemPage, logoutPanel, null);
                        System.gc();
                    }
                    currentPage = systemPage;
                    Scene.addSprite(this, currentPage, null);
                }
                break;
            case 1:
                // Index 1 maps to resourcePage, not efficiencyPage, following the order of the
                // titles added in open().
                if (releaseCurrentPage(resourcePage)) {
                    if (resourcePage == null) {
                        resourcePage = new ScrollPanel();
                        resourcePage.drawBackground = false;
                        ScrollPanel.setScrollable(resourcePage, false);
                        resourcePage.paddingLeft = 0;
                        resourcePage.paddingTop = 0;
                        resourcePage.paddingRight = 0;
                        resourcePage.paddingBottom = 0;
                        VersionPanel versionPanel = new VersionPanel();
                        Scene.addSprite(resourcePage, versionPanel, null);
                        UpdatePanel updatePanel = new UpdatePanel();
                        Scene.addSprite(resourcePage, updatePanel, null);
                        DownloadAllPanel downloadAllPanel = new DownloadAllPanel();
                        Scene.addSprite(resourcePage, downloadAllPanel, null);
                        ClearCachePanel clearCachePanel = new ClearCachePanel();
                        Scene.addSprite(resourcePage, clearCachePanel, null);
                    }
                    currentPage = resourcePage;
                    Scene.addSprite(this, currentPage, null);
                }
                break;
            case 2:
                if (releaseCurrentPage(efficiencyPage)) {
                    if (efficiencyPage == null) {
                        efficiencyPage = new ScrollPanel();
                        efficiencyPage.drawBackground = false;
                        ScrollPanel.setScrollable(efficiencyPage, false);
                        efficiencyPage.paddingLeft = 0;
                        efficiencyPage.paddingTop = 0;
                        efficiencyPage.paddingRight = 0;
                        efficiencyPage.paddingBottom = 0;
                        EfficiencyIntroPanel introPanel = new EfficiencyIntroPanel();
                        Scene.addSprite(efficiencyPage, introPanel, null);
                        GraphicsQualityPanel qualityPanel = new GraphicsQualityPanel();
                        Scene.addSprite(efficiencyPage, qualityPanel, null);
                        HideEffectsPanel hideEffectsPanel = new HideEffectsPanel();
                        Scene.addSprite(efficiencyPage, hideEffectsPanel, null);
                        HideNamesPanel hideNamesPanel = new HideNamesPanel();
                        Scene.addSprite(efficiencyPage, hideNamesPanel, null);
                        ShadowsPanel shadowsPanel = new ShadowsPanel();
                        Scene.addSprite(efficiencyPage, shadowsPanel, null);
                        ParticlesPanel particlesPanel = new ParticlesPanel();
                        Scene.addSprite(efficiencyPage, particlesPanel, null);
                        HidePlayersPanel hidePlayersPanel = new HidePlayersPanel();
                        Scene.addSprite(efficiencyPage, hidePlayersPanel, null);
                        WeatherPanel weatherPanel = new WeatherPanel();
                        Scene.addSprite(efficiencyPage, weatherPanel, null);
                        FrameRatePanel frameRatePanel = new FrameRatePanel();
                        Scene.addSprite(efficiencyPage, frameRatePanel, null);
                    }
                    currentPage = efficiencyPage;
                    Scene.addSprite(this, currentPage, null);
                }
                break;
            default:
                break;
        }
    }
}
