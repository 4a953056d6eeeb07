/*
 * Plain holder for one exchange row, filled field by field by MelleDorStore.loadExchanges and
 * keyed there by psId.
 */
package app.melledor;

import app.base.BaseState;

/**
 * Pet-skill exchange record.
 */
public final class PetExchangeRecord extends BaseState {
    public int psId;
    public int exchangePId;
    public int takeType;
    public int exchangeNum;
    public int starLevel;
    public int buyType;
    public int psPrice;
}
