/*
 * Models a stage board as rows of Skill cells, read as rows.get(y).get(x), where a cell's slot is
 * its x and its rank is its y. The counting methods scan every row and count a cell as active when
 * its level is non-zero. findStartCell and getNextMove resolve coordinates through getCell, which
 * returns null outside the board.
 */
package app.map.board;

import app.platform.Text;

import app.GameState;
import app.map3.GridLayout;
import app.map.treasure.Skill;
import app.base.BaseState;
import app.platform.ObjectList;
import app.platform.Position;
import app.sprite.TileMap;
import app.battle2.path.PathNode;
import app.ordered.KeyedList;
import fight.FightResultScene;

public final class StageMap extends BaseState {
	public GridLayout layout;
	public PlayerMove playerPosition;
	public TileMap currentPos;
	public TileMap targetPos;
	public RewardValue rewards;
	public int moveCount;
	public int stageType;
	public Text label;
	public PathNode mapView;
	public ObjectList rows;
	public KeyedList cellCache;
	public FightResultScene listener;
	public Text key;

	public StageMap() {
		rows = null;
		cellCache = new KeyedList();
		listener = null;
		key = null;
	}

	/**
	 * Swaps each direction 0 to 3 with its opposite (0 with 2, 1 with 3); any other value passes
	 * through unchanged.
	 */
	private static int rotateDirection(int dir) {
		switch (dir) {
			case 0: return 2;
			case 1: return 3;
			case 2: return 0;
			case 3: return 1;
			default: return dir;
		}
	}
	
	/**
	 * Counts only active cells: with two cells of type 4, one of them at level 0, the result for 4
	 * is 1.
	 */
	public final int countCellsOfType(int type) {
		int count = 0;
		int rowCount = rows.size();
		for (int y = 0; y < rowCount; ++y) {
			ObjectList row = (ObjectList)rows.get(y);
			int colCount = row.size();
			for (int x = 0; x < colCount; ++x) {
				Skill cell = (Skill)row.get(x);
				count += (cell.level != 0 && cell.type == type) ? 1 : 0;
			}
		}
		return count;
	}

	public final int countActiveCells() {
		int count = 0;
		int rowCount = rows.size();
		for (int y = 0; y < rowCount; ++y) {
			ObjectList row = (ObjectList)rows.get(y);
			int colCount = row.size();
			for (int x = 0; x < colCount; ++x) {
				count += ((Skill)row.get(x)).level != 0 ? 1 : 0;
			}
		}
		return count;
	}

	/**
	 * Returns the first cell in row-major order whose type is 1 when magicSpaceData is
	 * initialized, and 2 otherwise. If none matches, it falls back to getCell(0, 0), which is null
	 * when there are no rows.
	 */
	public final Skill findStartCell() {
		int rowCount;
		int x, y;
		Skill cell;
		GameState state = GameState.getInstance();

		for (y = 0, rowCount = rows.size(); y < rowCount; ++y) {
			ObjectList row = (ObjectList)rows.get(y);
			int colCount = row.size();
			for (x = 0; x < colCount; ++x) {
				cell = (Skill)row.get(x);
				int typeMatch = state.magicSpaceData.initialized ? 1 : 2;
				if (cell.type == typeMatch) {
					return cell;
				}
			}
		}

		cell = getCell(0, 0);
		return cell;
	}

	/**
	 * Multiplies the row count by layout.gridWidth instead of summing row lengths; 6 rows with
	 * gridWidth 5 give 30.
	 */
	public final int getCellCount() {
		return rows.size() * layout.gridWidth;
	}

	public final Skill getCell(int x, int y) {
		if (x < 0 || y < 0) {
			return null;
		}
		// Both coordinates are bounded by the row count, so with 5 rows, (4, 2) passes the check
		// and reads element 4 of row 2.
		int rowCount = rows.size();
		if (x >= rowCount || y >= rowCount) {
			return null;
		}
		ObjectList row = (ObjectList)rows.get(y);
		return (Skill)row.get(x);
	}

	/**
	 * Rotating twice gives back the input, so newDir equals direction. Direction 0 steps to rank +
	 * 1, 1 to slot + 1, 2 to rank - 1 and 3 to slot - 1. Callers must pass 0 to 3, because any
	 * other value leaves pos unset.
	 */
	public final CellRef getNextMove(int direction) {
		int newDir = rotateDirection(rotateDirection(direction));
		Position pos = null;

		switch (newDir) {
			case 0:
				pos = new Position();
				pos.x = playerPosition.cell.slot;
				pos.y = playerPosition.cell.rank + 1;
				break;
			case 1:
				pos = new Position();
				pos.x = playerPosition.cell.slot + 1;
				pos.y = playerPosition.cell.rank;
				break;
			case 2:
				pos = new Position();
				pos.x = playerPosition.cell.slot;
				pos.y = playerPosition.cell.rank - 1;
				break;
			case 3:
				pos = new Position();
				pos.x = playerPosition.cell.slot - 1;
				pos.y = playerPosition.cell.rank;
				break;
			default:
				break;
		}

		// The cell is null when the step leaves the board, for example with direction 2 from rank
		// 0.
		Skill cell = getCell(pos.x, pos.y);
		CellRef ref = new CellRef();
		ref.direction = newDir;
		ref.cell = cell;
		return ref;
	}
}
