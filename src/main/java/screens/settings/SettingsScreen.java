package screens.settings;

import app.platform.Text;

import effects.FadeAnimation;

import engine.core.Graphics;
import app.platform.ObjectList;
import engine.core.Rect;
import engine.layout.Form;
import engine.layout.Layout;
import engine.system.Memory;

import screens.settings.panels.ClearCachePanel;
import screens.settings.panels.DownloadAllPanel;
import screens.settings.panels.EfficiencyIntroPanel;
import screens.settings.panels.FrameRatePanel;
import screens.settings.panels.GraphicsQualityPanel;
import screens.settings.panels.HideEffectsPanel;
import screens.settings.panels.HideNamesPanel;
import screens.settings.panels.HidePlayersPanel;
import screens.settings.panels.NotificationPanel;
import screens.settings.panels.ParticlesPanel;
import screens.settings.panels.ShadowsPanel;
import screens.settings.panels.SoundPanel;
import screens.settings.panels.UpdatePanel;
import screens.settings.panels.VersionPanel;
import screens.settings.panels.WeatherPanel;

import ui.Animation;
import ui.Component;
import ui.Container;
import ui.Listener;

import widgets.ScrollPanel;
import widgets.TabBar;
import widgets.TabStyle;

/**
 * Settings screen with a tab bar; each tab shows a page of option panels.
 */
public final class SettingsScreen extends Container {
    public Form form;
    public Listener listener;
    public TabBar tabs;
    public ScrollPanel systemPage;
    public ScrollPanel efficiencyPage;
    public ScrollPanel resourcePage;
    public Rect contentArea;
    public int tabBarWidth;
    public Component currentPage = (Component) SettingsScreen.NONE;
    public Layout layout = app.createLayout();

    // Removes the shown page unless it is the given one; returns whether the given page still has to be added.
    private boolean releaseCurrentPage(Component next) {
        boolean show = true;
        // With no page shown, nothing is removed and the given page still has to be added. A
        // removed page stays in its field, so switching back to it reuses it instead of rebuilding
        // it.
        if (currentPage != null) {
            if (currentPage != next) {
                Container.remove(this, currentPage, null);
                currentPage = null;
            } else {
                show = false;
            }
        }
        return show;
    }

    @Override
    public final Component find(Text name, boolean deep) {
        return Container.findIn(this, name, deep);
    }

    @Override
    public final Rect area(int index) {
        return null;
    }

    @Override
    public final void dispose() {
        // Settings are saved before anything is torn down.
        app.settings.save();
        // The cached pages are disposed through their fields because only the shown page is a
        // child of this screen. disposeAll(this) would not reach the hidden ones.
        if (systemPage != null) {
            Container.disposeAll(systemPage);
        }
        if (efficiencyPage != null) {
            Container.disposeAll(efficiencyPage);
        }
        if (resourcePage != null) {
            Container.disposeAll(resourcePage);
        }
        layout.release();
        // The listener gets a null event. open() clears the listener, so one set before open() is
        // dropped.
        if (listener != null) {
            listener.onEvent(null);
        }
        Container.disposeAll(this);
    }

    @Override
    public final void animate(Animation animation) {
        Component.startAnimation(this, animation);
    }

    @Override
    public final void addChild(Component child, Animation animation) {
        Container.add(this, child, animation);
    }

    @Override
    public final void paint(Graphics g) {
        int blendedAlpha = Graphics.mixAlpha(alpha, parentAlpha);
        form.x = (short) Component.screenX(this);
        form.y = (short) Component.screenY(this);
        form.alpha = blendedAlpha;
        form.paint(g);
        Container.paintAll(this, g);
    }

    @Override
    public final void update() {
        Container.updateAll(this);
        switch (form.pollClick()) {
            case 8:
                {
                    app.sound.playEffect(0);
                    FadeAnimation fade = new FadeAnimation();
                    FadeAnimation.setup(fade, this, true, 6, 255, 0);
                    // Closing fades from 255 down to 0, the reverse of the fade used in open().
                    manager.close(this, fade);
                    break;
                }
            default:
                break;
        }
        Rect tabArea = form.area(20);
        // The tab bar is narrowed to its area when that area is smaller than the width measured in
        // open(). Nothing here ever widens it again.
        if (tabArea.width < tabBarWidth) {
            tabs.width = tabArea.width;
        }
        if (currentPage != null) {
            // The shown page keeps the content origin captured in open() but takes the current
            // size of form area 6 on every update.
            Rect pageArea = form.area(6);
            Component.setBounds(currentPage, contentArea.x, contentArea.y, pageArea.width, pageArea.height);
        }
        Container.flushChanges(this);
    }

    @Override
    public final void removeChild(Component child, Animation animation) {
        Container.remove(this, child, animation);
    }

    @Override
    public final boolean isActive() {
        return Component.checkActive(this);
    }

    public final void open() {
        // Any earlier listener is dropped each time the screen is opened.
        listener = null;
        layout.load(19, -1);
        form = layout.form(19);
        form.page = 30;
        form.build();
        // The content origin is captured only here; update() changes only the page size.
        this.contentArea = form.area(6);
        Rect tabArea = form.area(20);
        SettingsTabListener tabHandler = new SettingsTabListener();
        tabHandler.screen = this;
        tabHandler.action = 0;
        ObjectList titles = new ObjectList();
        titles.add(new Text("\u7cfb\u7edf"));
        titles.add(new Text("\u6548\u7387"));
        Memory.collect();
        TabStyle style = new TabStyle();
        style.useDefaults();
        tabs = new TabBar();
        TabBar.init(tabs, true, titles, style, tabHandler);
        tabs.textAlign = 0;
        tabs.direction = 1;
        tabs.x = tabArea.x;
        tabs.y = tabArea.y;
        tabs.layoutTabs();
        // The natural width is measured after layoutTabs and before the height and margin are
        // overridden. update() clamps against this value.
        tabBarWidth = tabs.width;
        tabs.height = tabArea.height;
        tabs.margin = 0;
        // Selecting index 0 before showSelectedTab makes the system page the first one shown.
        tabs.selected = 0;
        Container.add(this, tabs, null);
        showSelectedTab();
        // The form is centred in this screen, but its top is kept at 28 or more. With height 240
        // and form height 200 the centred top is 20, which is raised to 28. With width 320 and
        // form width 300, left is 10.
        int left = (width - form.width) / 2;
        int centeredTop = (height - form.height) / 2;
        int top = centeredTop < 28 ? 28 : centeredTop;
        FadeAnimation fade = new FadeAnimation();
        // Opening fades from 0 up to 255; both close paths use the reverse range.
        FadeAnimation.setup(fade, this, false, 6, 0, 255);
        Component.show(this, fade, left, top, form.width, form.height);
    }

    // Shows the page of the selected tab, building it on first use.
    public final void showSelectedTab() {
        // Each page is built on its first selection and then cached in its field.
        // releaseCurrentPage returns false when that page is already shown, so a page is never
        // added twice.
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
                        Container.add(systemPage, soundPanel, null);
                        NotificationPanel notificationPanel = new NotificationPanel();
                        Container.add(systemPage, notificationPanel, null);
                        Memory.collect();
                    }
                    currentPage = systemPage;
                    Container.add(this, currentPage, null);
                }
                break;
            // Tab index 1 shows the resource page and index 2 the efficiency page. Any other index
            // leaves the current page as it is.
            case 1:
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
                        Container.add(resourcePage, versionPanel, null);
                        UpdatePanel updatePanel = new UpdatePanel();
                        Container.add(resourcePage, updatePanel, null);
                        DownloadAllPanel downloadAllPanel = new DownloadAllPanel();
                        Container.add(resourcePage, downloadAllPanel, null);
                        ClearCachePanel clearCachePanel = new ClearCachePanel();
                        Container.add(resourcePage, clearCachePanel, null);
                    }
                    currentPage = resourcePage;
                    Container.add(this, currentPage, null);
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
                        Container.add(efficiencyPage, introPanel, null);
                        GraphicsQualityPanel qualityPanel = new GraphicsQualityPanel();
                        Container.add(efficiencyPage, qualityPanel, null);
                        HideEffectsPanel hideEffectsPanel = new HideEffectsPanel();
                        Container.add(efficiencyPage, hideEffectsPanel, null);
                        HideNamesPanel hideNamesPanel = new HideNamesPanel();
                        Container.add(efficiencyPage, hideNamesPanel, null);
                        ShadowsPanel shadowsPanel = new ShadowsPanel();
                        Container.add(efficiencyPage, shadowsPanel, null);
                        ParticlesPanel particlesPanel = new ParticlesPanel();
                        Container.add(efficiencyPage, particlesPanel, null);
                        HidePlayersPanel hidePlayersPanel = new HidePlayersPanel();
                        Container.add(efficiencyPage, hidePlayersPanel, null);
                        WeatherPanel weatherPanel = new WeatherPanel();
                        Container.add(efficiencyPage, weatherPanel, null);
                        FrameRatePanel frameRatePanel = new FrameRatePanel();
                        Container.add(efficiencyPage, frameRatePanel, null);
                    }
                    currentPage = efficiencyPage;
                    Container.add(this, currentPage, null);
                }
                break;
            default:
                break;
        }
    }
}
