package app;

import app.base.BaseState;
import app.platform.IntList;

/**
 * The hunting zones' scan counts (app.hunt HuntScene adds the scans done after each hunt):
 * activeId is the zone being hunted, and getCount(id) the scans done there since the game
 * started.
 */
public final class HuntZones extends BaseState {
    public int activeId;
    private final IntList ids = new IntList();
    private final IntList counts = new IntList();

    public final void addCount(int zoneId, int scans) {
        int index = find(zoneId);
        if (index < 0) {
            ids.add(zoneId);
            counts.add(scans);
        } else {
            counts.setValue(index, counts.get(index) + scans);
        }
    }

    public final int getCount(int zoneId) {
        int index = find(zoneId);
        return index < 0 ? 0 : counts.get(index);
    }

    private int find(int zoneId) {
        for (int i = 0; i < ids.size(); i++) {
            if (ids.get(i) == zoneId) {
                return i;
            }
        }
        return -1;
    }
}
