package app.pet4;

import app.GameState;
import app.base.BaseState;
import app.pet.PetSortEntry;
import app.platform.Arrays;
import app.platform.Text;
import app.sprite.Sprite;
import app.travel.radar.RadarLevel;
import app.travel.radar.RadarRule;
import app.travel.radar.RadarState;

/** Randomly generated radar scan point. */
public final class ScanTask extends BaseState {
	public PetSortEntry pointInfo;
	public int scanIndex;
	public int scanLevel;
	public int scanAngle;
	public int scanRange;
	public int scanDelay;
	public boolean found;
	public Sprite point = null;

	public ScanTask() {
		GameState gs = GameState.getInstance();
		Text mediaName = new Text("scanPoint");
		point = gs.serverLogic.getPak(mediaName, null);
	}

	/**
	 * Fills the scan fields from the current radar rule. The chosen list must be non-empty and
	 * hold indexes into petData.entries.
	 * The normal pick is one of the pets the radar's search found around the player (the catch pool,
	 * catch/search 1500).
	 */
	public final void pickScanPoint() {
		GameState gs = GameState.getInstance();
		RadarState data = gs.residenceInfoData.radar;
		GameState gs1 = GameState.getInstance();
		// The red list is used for roughly 5 draws in 1000, and only while feature 12 is enabled.
		boolean isRed = gs1.random.nextInt(0, 1000) < 5 && gs1.features.feature12;
		int idx;
		if (isRed) {
			int max = data.typeOneItems.size();
			int j = gs1.random.nextInt(0, max);
			idx = data.typeOneItems.get(j);
		} else {
			int max = gs1.catchPool.ids.size();
			int j = gs1.random.nextInt(0, max);
			idx = gs1.catchPool.ids.get(j);
		}
		pointInfo = gs.pets.petIndex.getPet(idx);
		RadarLevel rule = gs.residenceInfoData.radar.rule.getRule(gs.residenceInfoData.radar.level);
		int level = gs.random.nextInt(rule.pLevelMin, rule.pLevelMax);
		int angle = gs.random.nextInt(1, 1000);
		// Range falls as angle rises: 1 gives 90, 500 gives 50 and 999 gives 10.
		int range = Arrays.interpolate(angle, 1, 90, 999, 10);
		RadarRule pool = gs.residenceInfoData.radar.rule;
		int n = pool.starRates.size();
		int total = 0;
		int i;
		for (i = 0; i < n; i++) {
			total += pool.starRates.get(i);
		}
		int r = GameState.getInstance().random.nextInt(0, total);
		// weighted pick; falls back to 1 when no weight matches
		int n1 = 0;
		i = 0;
		while (true) {
			if (i >= n) {
				i = 1;
				break;
			}
			n1 += pool.starRates.get(i);
			if (r < n1) {
				i++;
				break;
			}
			i++;
		}
		// The pick is 1-based. With weights 50, 30 and 20 and r = 60, the loop stops at the second
		// bucket and gives 2.
		n1 = i;
		// Points in slot 2 always get at least 3.
		if (pointInfo.slot == 2 && n1 < 3) {
			n1 = 3;
		}
		scanIndex = n1;
		scanLevel = level;
		scanAngle = angle;
		scanRange = range;
		// The delay is a multiple of 50000; a draw of 10 gives 500000.
		scanDelay = gs.random.nextInt(0, 72) * 50000;
	}
}
