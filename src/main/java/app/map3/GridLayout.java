/*
 * Builds a two-level grid of ConfigNode cells and a list of hidden grid values from an encrypted
 * layout text. loadLayout decrypts and parses the text, allocates gridCountV inner lists of
 * gridCountH slots each, and fills them from the grids array in order. Each call replaces grids
 * and clears hiddenGrids, so nothing is kept from a previous layout.
 */
package app.map3;

import app.config.ConfigNode;
import app.crypto.Encryptor;
import app.data.DataArray;
import app.platform.Text;

import app.base.BaseState;
import app.platform.IntList;
import app.platform.ObjectList;

public final class GridLayout extends BaseState {
	public int styleId;
	public int gridWidth;
	public int gridHeight;
	public int extraA;
	public int extraB;
	public int extraCount;
	public Text extraName;
	public ObjectList grids;
	public IntList hiddenGrids;

	public GridLayout() {
		grids = null;
		hiddenGrids = new IntList();
		extraName = null;
	}

	/**
	 * The outer list is indexed by row and each inner list by column, so both must be below those
	 * lists' sizes.
	 */
	public final void setGridCell(int column, int row, ConfigNode node) {
		ObjectList column_list = (ObjectList)grids.get(row);
		column_list.setAt(column, node);
	}

	public final void loadLayout(Text layout) {
		int i;

		Text p1 = new Text();
		Text layoutUtf8 = Text.fromUtf8(Encryptor.decrypt(layout));
		ConfigNode config = new ConfigNode();
		config.parse(layoutUtf8);
		p1.setValue("gridCountV");
		int totalGrids = config.getInt(p1);
		p1.setValue("gridCountH");
		// This local reads gridCountH. It sizes each inner list and divides the entry index below,
		// while the field with the same name gets the separate gridHeight key.
		int gridHeight = config.getInt(p1);
		p1.setValue("gridWidth");
		gridWidth = config.getInt(p1);
		p1.setValue("gridHeight");
		this.gridHeight = config.getInt(p1);
		p1.setValue("styleID");
		styleId = config.getInt(p1);
		grids = new ObjectList();
		grids.setSize(totalGrids);
		for (int x = 0; x < totalGrids; ++x) {
			ObjectList newList = new ObjectList();
			newList.setSize(gridHeight);
			grids.setAt(x, (BaseState)newList);
		}
		p1.setValue("grids");
		DataArray grids_data = config.getArray(p1);
		// The grids array can hold at most gridCountV × gridCountH entries, because entry i goes
		// to outer list i / gridCountH.
		if (null != grids_data) {
			int count = grids_data.size();
			for (i = 0; i < count; ++i) {
				ConfigNode p2 = grids_data.get(i);
				// With gridHeight 4, element 6 goes to column 2 and row 1.
				this.setGridCell(i % gridHeight, i / gridHeight, p2);
			}
		}
		hiddenGrids.clear();
		p1.setValue("hideGrid");
		// For "3,10,11,12", the list gets 10, 11 and 12; any values after the counted ones are
		// ignored.
		Text hide = config.getText(p1);
		char sep = ',';
		// First element is the count of hidden grid values that follow
		ObjectList hide_array = hide.split(sep);
		Text p2 = (Text)hide_array.get(0);
		int hide_count = p2.toInt();
		for (i = 1; i <= hide_count; ++i) {
			p2 = (Text)hide_array.get(i);
			int hide_value = p2.toInt();
			hiddenGrids.add(hide_value);
		}
	}
}
