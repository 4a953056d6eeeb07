/*
 * Keeps the ordered contract list, read from config, and each owner's progress, keyed by the owner
 * id as text. Progress stores a contractId, so most lookups map it back to a list position through
 * indexOfContract. When an owner has no progress, the first contract stands in, so the list must
 * not be empty.
 */
package app.contract;

import app.config.ConfigNode;

import app.GameState;
import app.base.BaseState;
import app.data.DataArray;
import app.ordered.KeyedList;
import app.platform.ObjectMap;
import app.platform.Text;

public final class ContractStore extends BaseState {

	public KeyedList contracts;
	public ObjectMap ownedContracts;

	public ContractStore() {
		contracts = null;
		ownedContracts = null;
		contracts = new KeyedList();
		ownedContracts = new ObjectMap();
	}

	/**
	 * Linear scan returning the first position whose contractId matches, or -1 when none does.
	 */
	public final int indexOfContract(int contractId) {
		int result = -1;
		int size = contracts.items.size();

		for(int i = 0; i < size; ++i) {
			if(contractId == ((ContractEntry)contracts.items.get(i)).contractId) {
				result = i;
				break;
			}
		}
		return result;
	}

	/**
	 * Creates and registers progress under contractId on first use, then moves it to the contract
	 * at list position index.
	 */
	public final void bindOwned(int contractId, int index) {
		ContractProgress entry = getOwned(contractId);
		if(entry == null) {
			entry = new ContractProgress();
			entry.reserved = contractId;
			Text key = Text.fromInt(entry.reserved);
			ownedContracts.putEntry(key, entry);
		}
		entry.stage = ((ContractEntry)this.contracts.get(index)).contractId;
	}

	/**
	 * Appends in data order without clearing, so order here decides the order that getHp sums and
	 * nextContract steps through.
	 */
	public final boolean loadContracts(DataArray data) {
		boolean ok = false;
		if(data != null) {
			int count = data.size();

			for(int i = 0; i < count; ++i) {
				ConfigNode node = data.get(i);
				ContractEntry entry = new ContractEntry();
				Text key = new Text("contractId");
				entry.contractId = node.getInt(key);
				key.setValue("soul");
				entry.soul = node.getInt(key);
				key.setValue("level");
				entry.level = node.getInt(key);
				key.setValue("HP");
				entry.hp = node.getInt(key);
				Text k2 = Text.fromInt(entry.contractId);
				contracts.add(entry, k2);
			}

			ok = true;
		}
		return ok;
	}

	/**
	 * With ids 10, 20, 30 and stage 20, the index is 1, so this returns 30; stage 30 gives null.
	 * An owner without progress gets the second entry, and a stage missing from the list gives
	 * index 0, the first entry.
	 */
	public final ContractEntry nextContract(int contractId) {
		Text key = Text.fromInt(contractId);
		int current = ownedContracts.hasKey(key)
				? ((ContractProgress) ownedContracts.getEntry(key)).stage
				: ((ContractEntry) contracts.get(0)).contractId;
		int nextId = indexOfContract(current) + 1;
		return (ContractEntry)(nextId < contracts.items.size() ? contracts.get(nextId) : null);
	}

	public final boolean loadOwned(DataArray data) {
		boolean ok = false;
		if(data != null) {
			// Cleared first, so owners absent from data lose their progress.
			ownedContracts.clear();
			int count = data.size();

			for(int i = 0; i < count; ++i) {
				ConfigNode node = data.get(i);
				ContractProgress role = new ContractProgress();
				Text key = new Text("mypId");
				role.reserved = node.getInt(key);
				key.setValue("contractId");
				role.stage = node.getInt(key);
				Text k2 = Text.fromInt(role.reserved);
				ownedContracts.putEntry(k2, role);
			}

			ok = true;
		}
		return ok;
	}

	public final ContractProgress getOwned(int id) {
		Text key = Text.fromInt(id);
		return ownedContracts.hasKey(key) ? (ContractProgress) ownedContracts.getEntry(key) : null;
	}

	public final Text getOwnedData(int id) {
		GameState game = GameState.getInstance();
		ContractProgress owned = getOwned(id);
		int npcId = 0;
		Text name = new Text();
		if(owned != null) {
			npcId = owned.stage;
		} else {
			ContractEntry first = (ContractEntry) contracts.get(0);
			npcId = first.contractId;
		}
		name = game.npcNameData.getName(npcId);
		return name;
	}

	/**
	 * Gives 0 without progress, and -1 if the stored stage is not in the list.
	 */
	public final int getContractIndex(int id) {
		int idx = 0;
		ContractProgress owned = getOwned(id);
		if(owned != null) {
			idx = indexOfContract(owned.stage);
		}
		return idx;
	}

	public final Text getContractData(int index) {
		GameState game = GameState.getInstance();
		ContractEntry entry = (ContractEntry)contracts.get(index);
		return game.npcNameData.getName(entry.contractId);
	}
}
