package app.map2;

import app.config.ConfigNode;

import app.base.BaseState;
import app.crypto.Encryptor;
import app.data.DataArray;
import app.platform.ObjectList;
import app.platform.Text;

/** World/adventure map: chapter id and a width×height grid of cells. */
public final class GridMap extends BaseState {
    public int styleId;
    public int width;
    public int height;
    public int layers;
    public int extra;
    public Text label;
    public int chapter;
    public ObjectList rows = null;

    /** Get a cell by (x, y), or null if out of bounds. */
    public final ConfigNode getCell(int x, int y) {
        // Only getCell checks bounds. setCell indexes rows directly and expects valid coordinates.
        if (x >= 0 && y >= 0 && x < width && y < height) {
            ObjectList row = (ObjectList) rows.get(y);
            ConfigNode cell = (ConfigNode) row.get(x);
            return cell;
        }
        return null;
    }

    /** Set the cell at (x, y). */
    public final void setCell(int x, int y, ConfigNode cell) {
        ObjectList row = (ObjectList) rows.get(y);
        row.setAt(x, cell);
    }

    /**
     * Parse a map file: decrypt it, read grid counts, cell size and style
     * id, then place each entry of the grids array into the rows.
     */
    public final void loadMap(Text text) {

        Text key_Text = new Text();

        // The text is decrypted before parsing, because root.parse only sees the decrypted UTF-8
        // text.
        byte[] decrypted = Encryptor.decrypt(text);

        Text str = Text.fromUtf8(decrypted);
        ConfigNode root = new ConfigNode();
        root.parse(str);

        key_Text.setValue("gridCountV");
        int gridCountV = root.getInt(key_Text);
        key_Text.setValue("gridCountH");
        int gridCountH = root.getInt(key_Text);
        key_Text.setValue("gridWidth");
        this.width = root.getInt(key_Text);
        key_Text.setValue("gridHeight");
        this.height = root.getInt(key_Text);
        key_Text.setValue("styleID");
        this.styleId = root.getInt(key_Text);

        // row vector sized to rowCount (gridCountV), each row to gridCountH.
        rows = new ObjectList();
        // Rows must exist before the grids loop, since setCell writes into them. Cells that the
        // grids array does not fill stay null.
        rows.setSize(gridCountV);
        for (int i = 0; i < gridCountV; i++) {
            ObjectList row = new ObjectList();
            row.setSize(gridCountH);
            this.rows.setAt(i, row);
        }

        key_Text.setValue("grids");
        DataArray s_grids = root.getArray(key_Text);
        // A missing grids array leaves every cell null.
        if (s_grids != null) {

            int count = s_grids.size();
            for (int i = 0; i < count; i++) {
                ConfigNode grid = s_grids.get(i);
                // Example: with gridCountH 4, entry 6 goes to setCell(2, 1).
                this.setCell(i % gridCountH, i / gridCountH, grid);
            }
        }
    }  // end method
} // end class
