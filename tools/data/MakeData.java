import java.awt.Color;
import java.awt.Font;
import java.awt.FontMetrics;
import java.awt.Graphics2D;
import java.awt.RenderingHints;
import java.awt.image.BufferedImage;
import java.io.ByteArrayOutputStream;
import java.io.DataOutputStream;
import java.io.File;
import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.TreeMap;

import javax.imageio.ImageIO;

/**
 * Writes the game's data files (src/main/assets) from a plain description (tools/data/data.txt):
 * the picture packs pak<N>_inf.dat + pak<N>_tex<i>.png that app/platform/SpriteCache and
 * app/text/PackLoader read, the binary layouts ui<N>.ui that app/layout/PageList reads, and the
 * sprite table spriteload.cfg + spritenames.txt + spt<N>.spt that app/sprite/SpriteManager reads,
 * and named sprite packs <name>.pak that app/resource/ResourcePack and app/sprite/TileMap read.
 * All numbers are big-endian, as app/resource/ResourceFile reads them. The description's syntax
 * is explained at the top of data.txt.
 *
 * Usage, from the project's root (JDK 11 or later):
 *   java tools/data/MakeData.java tools/data/data.txt src/main/assets
 */
public class MakeData {

	/** One picture of a pack: its place in the pack's texture. */
	static final class Pic {
		int bank;
		int index;
		int x;
		int y;
		int w;
		int h;
		Color colour;
		String shape;
		String word;
	}

	/** A pack: one texture, its pictures in order. */
	static final class Pak {
		int bank;
		int texW;
		int texH;
		List<Pic> pics = new ArrayList<>();
		int cursorX;
		int cursorY;
		int rowH;
	}

	/** A node line of a screen. */
	static final class Node {
		String type;
		int id;
		int[] box;
		String[] args;
		int line;
	}

	static final class Scr {
		int slot;
		int w;
		int h;
		List<Node> nodes = new ArrayList<>();
	}

	static final class Layout {
		int number;
		TreeMap<Integer, Scr> screens = new TreeMap<>();
		/** Plain widgets (tag 1): a list of pictures the code picks from (Page.getChildren). */
		TreeMap<Integer, List<String>> widgets = new TreeMap<>();
	}

	static final Map<Integer, Pak> paks = new LinkedHashMap<>();
	static final Map<String, Pic> pictures = new LinkedHashMap<>();
	static final List<Layout> layouts = new ArrayList<>();
	static final List<String[]> spriteNames = new ArrayList<>();
	static final List<String[]> namedPacks = new ArrayList<>();
	static final Map<String, List<String>> resPacks = new LinkedHashMap<>();
	static List<String> resPack;

	public static void main(String[] args) throws IOException {
		System.setProperty("java.awt.headless", "true");
		List<String> lines = Files.readAllLines(new File(args[0]).toPath(), StandardCharsets.UTF_8);
		File out = new File(args[1]);
		out.mkdirs();
		Pak pak = null;
		Layout layout = null;
		Scr screen = null;
		int lineNo = 0;
		for (String raw : lines) {
			lineNo++;
			String line = raw.trim();
			if (line.isEmpty() || line.startsWith("#")) {
				continue;
			}
			String[] f = line.split("\\s+");
			switch (f[0]) {
				case "pak": {
					// A bank named again goes on where it was left (its first size stands).
					pak = paks.get(Integer.parseInt(f[1]));
					if (pak == null) {
						pak = new Pak();
						pak.bank = Integer.parseInt(f[1]);
						int[] size = size(f[2]);
						pak.texW = size[0];
						pak.texH = size[1];
						paks.put(pak.bank, pak);
					}
					break;
				}
				case "pic": {
					Pic p = new Pic();
					p.bank = pak.bank;
					p.index = pak.pics.size();
					int[] size = size(f[2]);
					p.w = size[0];
					p.h = size[1];
					p.colour = Color.decode(f[3]);
					p.shape = f[4];
					p.word = f.length > 5 ? rest(f, 5) : "";
					place(pak, p, lineNo);
					pak.pics.add(p);
					pictures.put(f[1], p);
					break;
				}
				case "pack":
					// pack <name> <picture> [box <x>,<y>,<w>,<h> ...]: boxes make the sprite's
					// frame list (its board) instead of the one empty box
					namedPacks.add(java.util.Arrays.copyOfRange(f, 1, f.length));
					break;
				case "respack":
					// respack <path>: a plain resource pack (app/resource/ResourcePack); each
					// following "entry <text>" line is one entry, the text as UTF-8
					resPack = new ArrayList<>();
					resPacks.put(f[1], resPack);
					break;
				case "entry":
					resPack.add(line.substring(line.indexOf(' ') + 1).trim());
					break;
				case "sprite":
					// sprite <name> <picture> [<columns>]: the same picture in each animation
					// column (setColumn picks star levels, ranks ... by column)
					spriteNames.add(new String[] { f[1], f[2], f.length > 3 ? f[3] : "1" });
					break;
				case "ui":
					layout = new Layout();
					layout.number = Integer.parseInt(f[1]);
					layouts.add(layout);
					break;
				case "widget": {
					List<String> pics = new ArrayList<>();
					for (int i = 2; i < f.length; i++) {
						if (!pictures.containsKey(f[i])) {
							fail(lineNo, "no picture " + f[i]);
						}
						pics.add(f[i]);
					}
					if (layout.widgets.put(Integer.parseInt(f[1]), pics) != null) {
						fail(lineNo, "slot " + f[1] + " given twice");
					}
					break;
				}
				case "screen":
					screen = new Scr();
					screen.slot = Integer.parseInt(f[1]);
					int[] size = size(f[2]);
					screen.w = size[0];
					screen.h = size[1];
					if (layout.screens.put(screen.slot, screen) != null) {
						fail(lineNo, "slot " + screen.slot + " given twice");
					}
					break;
				default: {
					Node n = new Node();
					n.type = f[0];
					n.line = lineNo;
					n.id = Integer.parseInt(f[1]);
					String[] b = f[2].split(",");
					if (b.length != 4) {
						fail(lineNo, "a box is left,top,right,bottom");
					}
					// Insets in percent of the view, or in pixels with a "px" suffix. A bottom of
					// "=<n>" (a top of "=<n>") makes the node n pixels high, its top (bottom) edge
					// at the other given inset in pixels.
					n.box = new int[8];
					for (int i = 0; i < 4; i++) {
						if (b[i].startsWith("=")) {
							if (i != 1 && i != 3) {
								fail(lineNo, "only the height can be fixed");
							}
							n.box[5] = i == 3 ? 1 : 2;
							n.box[7] = Integer.parseInt(b[i].substring(1));
							String at = b[i == 3 ? 1 : 3];
							n.box[6] = Integer.parseInt(at.endsWith("px") ? at.substring(0, at.length() - 2) : at);
						} else if (b[i].endsWith("px")) {
							n.box[i] = Integer.parseInt(b[i].substring(0, b[i].length() - 2));
							n.box[4] |= 1 << i;
						} else {
							n.box[i] = (int) Math.round(Double.parseDouble(b[i]) * 100);
						}
					}
					n.args = java.util.Arrays.copyOfRange(f, 3, f.length);
					screen.nodes.add(n);
				}
			}
		}
		for (Pak p : paks.values()) {
			writePak(out, p);
		}
		for (Layout l : layouts) {
			writeLayout(out, l);
		}
		writeSprites(out);
		for (String[] named : namedPacks) {
			rowsOfPack = option(named, "rows");
			writeNamedPack(out, named[0], pictures.get(named[1]), boxes(named), columns(named));
		}
		for (Map.Entry<String, List<String>> e : resPacks.entrySet()) {
			List<byte[]> entries = new ArrayList<>();
			for (String text : e.getValue()) {
				entries.add(text.getBytes(StandardCharsets.UTF_8));
			}
			File file = new File(out, e.getKey());
			file.getParentFile().mkdirs();
			Files.write(file.toPath(), resourcePack(entries));
		}
		System.out.println(paks.size() + " packs, " + layouts.size() + " layouts, " + spriteNames.size()
				+ " sprites, " + namedPacks.size() + " named packs written to " + out);
	}

	static int[] size(String s) {
		String[] p = s.split("x");
		return new int[] { Integer.parseInt(p[0]), Integer.parseInt(p[1]) };
	}

	static String rest(String[] f, int from) {
		StringBuilder b = new StringBuilder();
		for (int i = from; i < f.length; i++) {
			if (i > from) {
				b.append(' ');
			}
			b.append(f[i]);
		}
		return b.toString();
	}

	static void fail(int line, String why) {
		throw new IllegalArgumentException("data.txt line " + line + ": " + why);
	}

	/** Shelf packing: left to right, a new row when the picture does not fit. */
	static void place(Pak pak, Pic p, int line) {
		if (pak.cursorX + p.w > pak.texW) {
			pak.cursorX = 0;
			pak.cursorY += pak.rowH;
			pak.rowH = 0;
		}
		if (pak.cursorY + p.h > pak.texH || p.w > pak.texW) {
			fail(line, "picture does not fit in the pack's texture");
		}
		p.x = pak.cursorX;
		p.y = pak.cursorY;
		pak.cursorX += p.w;
		pak.rowH = Math.max(pak.rowH, p.h);
	}

	// ---- packs ----

	static void writePak(File out, Pak pak) throws IOException {
		BufferedImage image = new BufferedImage(pak.texW, pak.texH, BufferedImage.TYPE_INT_ARGB);
		Graphics2D g = image.createGraphics();
		g.setRenderingHint(RenderingHints.KEY_ANTIALIASING, RenderingHints.VALUE_ANTIALIAS_OFF);
		g.setRenderingHint(RenderingHints.KEY_TEXT_ANTIALIASING, RenderingHints.VALUE_TEXT_ANTIALIAS_OFF);
		for (Pic p : pak.pics) {
			drawPicture(g, p, p.x, p.y);
		}
		g.dispose();
		ImageIO.write(image, "png", new File(out, "pak" + pak.bank + "_tex0.png"));

		// pak<N>_inf.dat: short texture count, (short width, short height) per texture, short
		// picture count, per picture: short texture index, byte pending, short x, y, width, height.
		ByteArrayOutputStream bytes = new ByteArrayOutputStream();
		DataOutputStream d = new DataOutputStream(bytes);
		d.writeShort(1);
		d.writeShort(pak.texW);
		d.writeShort(pak.texH);
		d.writeShort(pak.pics.size());
		for (Pic p : pak.pics) {
			d.writeShort(0);
			d.writeByte(0);
			d.writeShort(p.x);
			d.writeShort(p.y);
			d.writeShort(p.w);
			d.writeShort(p.h);
		}
		Files.write(new File(out, "pak" + pak.bank + "_inf.dat").toPath(), bytes.toByteArray());
	}

	/** One solid shape in the picture's colour, with its word in white. */
	static void drawPicture(Graphics2D g, Pic p, int x, int y) {
		g.setRenderingHint(RenderingHints.KEY_ANTIALIASING, RenderingHints.VALUE_ANTIALIAS_OFF);
		g.setRenderingHint(RenderingHints.KEY_TEXT_ANTIALIASING, RenderingHints.VALUE_TEXT_ANTIALIAS_OFF);
		g.setColor(p.colour);
		switch (p.shape) {
			case "round":
				g.fillRoundRect(x, y, p.w, p.h, Math.min(p.w, p.h) / 2, Math.min(p.w, p.h) / 2);
				break;
			case "circle":
				g.fillOval(x, y, p.w, p.h);
				break;
			default:
				g.fillRect(x, y, p.w, p.h);
		}
		if (!p.word.isEmpty()) {
			g.setColor(Color.WHITE);
			g.setFont(new Font(Font.SANS_SERIF, Font.BOLD, Math.max(8, Math.min(p.h / 2, 24))));
			FontMetrics m = g.getFontMetrics();
			g.drawString(p.word, x + (p.w - m.stringWidth(p.word)) / 2, y + (p.h - m.getHeight()) / 2 + m.getAscent());
		}
	}

	// ---- layouts ----

	/** Colour #rrggbb or #aarrggbb, written a, r, g, b. */
	static void colour(DataOutputStream d, String s) throws IOException {
		long v = Long.parseLong(s.substring(1), 16);
		int a = s.length() == 9 ? (int) (v >> 24) & 0xff : 0xff;
		d.writeByte(a);
		d.writeByte((int) (v >> 16) & 0xff);
		d.writeByte((int) (v >> 8) & 0xff);
		d.writeByte((int) v & 0xff);
	}

	static void name(DataOutputStream d, String s) throws IOException {
		byte[] b = s.getBytes(StandardCharsets.UTF_8);
		d.writeShort(b.length);
		d.write(b);
	}

	/** Text size: 12, 16 or 20 are written as -1, -2, -3; others as given. */
	static int textSize(String s) {
		int v = Integer.parseInt(s);
		return v == 12 ? -1 : v == 16 ? -2 : v == 20 ? -3 : v;
	}

	static int darker(String s) {
		Color c = Color.decode(s.length() == 9 ? "#" + s.substring(3) : s);
		return c.darker().getRGB() & 0xffffff;
	}

	static void writeLayout(File out, Layout l) throws IOException {
		// A button's three looks (normal, pressed, disabled) are screens of their own after the
		// described slots.
		int next = Math.max(l.screens.isEmpty() ? 0 : l.screens.lastKey() + 1,
				l.widgets.isEmpty() ? 0 : l.widgets.lastKey() + 1);
		for (int slot : l.widgets.keySet()) {
			if (l.screens.containsKey(slot)) {
				throw new IllegalArgumentException("ui" + l.number + ": slot " + slot + " is a screen and a widget");
			}
		}
		Map<Node, int[]> buttonScreens = new LinkedHashMap<>();
		for (Scr s : l.screens.values()) {
			for (Node n : s.nodes) {
				if (n.type.equals("button") || n.type.equals("check") || n.type.equals("hbutton")) {
					buttonScreens.put(n, new int[] { next, next + 1, next + 2 });
					next += 3;
				}
			}
		}
		int slots = next;
		ByteArrayOutputStream bytes = new ByteArrayOutputStream();
		DataOutputStream d = new DataOutputStream(bytes);
		// Frame blocks: the pictures the layout's nodes use, per bank, as runs of consecutive
		// indices (the page holds them while loaded; Page.copy needs the list, so a layout with no
		// pictures still writes one empty block).
		TreeMap<Integer, java.util.TreeSet<Integer>> used = new TreeMap<>();
		for (Scr s : l.screens.values()) {
			for (Node n : s.nodes) {
				if (n.type.equals("image") || n.type.equals("picture") || n.type.equals("icon")
						|| n.type.equals("hicon") || n.type.equals("nine")) {
					Pic p = pictures.get(n.args[0]);
					if (p != null) {
						used.computeIfAbsent(p.bank, k -> new java.util.TreeSet<>()).add(p.index);
					}
				}
			}
		}
		for (List<String> pics : l.widgets.values()) {
			for (String name : pics) {
				Pic p = pictures.get(name);
				used.computeIfAbsent(p.bank, k -> new java.util.TreeSet<>()).add(p.index);
			}
		}
		if (used.isEmpty()) {
			d.writeByte(1);
			d.writeByte(0);
			d.writeByte(0);
		} else {
			d.writeByte(used.size());
			for (Map.Entry<Integer, java.util.TreeSet<Integer>> e : used.entrySet()) {
				d.writeByte(e.getKey());
				d.writeByte(e.getValue().size());
				List<Integer> idx = new ArrayList<>(e.getValue());
				for (int i = 0; i < idx.size();) {
					int j = i;
					while (j + 1 < idx.size() && idx.get(j + 1) == idx.get(j) + 1) {
						j++;
					}
					d.writeShort(idx.get(i));
					d.writeByte(j - i + 1);
					i = j + 1;
				}
			}
		}
		d.writeShort(slots);
		for (int slot = 0; slot < slots; slot++) {
			Scr s = l.screens.get(slot);
			if (s != null) {
				d.writeByte(0);
				d.writeShort(s.w);
				d.writeShort(s.h);
				d.writeShort(s.nodes.size());
				for (int i = 0; i < s.nodes.size(); i++) {
					writeNode(d, l, s.nodes.get(i), i, buttonScreens);
				}
				continue;
			}
			Node button = null;
			int face = 0;
			for (Map.Entry<Node, int[]> e : buttonScreens.entrySet()) {
				for (int k = 0; k < 3; k++) {
					if (e.getValue()[k] == slot) {
						button = e.getKey();
						face = k;
					}
				}
			}
			if (button != null) {
				// The button's face (normal, pressed, or disabled: grey): one filled, outlined
				// rectangle over the whole button.
				String fill = face == 2 ? "#606060" : button.args[0];
				boolean pressed = face == 1;
				if (button.type.equals("check")) {
					// a check box: off (default face) grey, on (second state) its colour
					fill = face == 1 ? button.args[0] : "#505050";
					pressed = false;
				}
				d.writeByte(0);
				d.writeShort(100);
				d.writeShort(40);
				d.writeShort(1);
				d.writeByte(1);
				d.writeByte(1);
				d.writeInt(0);
				box(d, new int[8]);
				if (pressed) {
					d.writeByte(0xff);
					int c = darker(fill);
					d.writeByte(c >> 16 & 0xff);
					d.writeByte(c >> 8 & 0xff);
					d.writeByte(c & 0xff);
				} else {
					colour(d, fill);
				}
				colour(d, "#ffffff");
				d.writeByte(2);
				continue;
			}
			// A plain widget: per picture an unused byte, the bank and the index (copies share it);
			// an unused slot is a plain widget with no pictures.
			List<String> pics = l.widgets.get(slot);
			d.writeByte(1);
			d.writeShort(pics == null ? 0 : pics.size());
			if (pics != null) {
				for (String name : pics) {
					Pic p = pictures.get(name);
					d.writeByte(0);
					d.writeByte(p.bank);
					d.writeShort(p.index);
				}
			}
		}
		Files.write(new File(out, "ui" + l.number + ".ui").toPath(), bytes.toByteArray());
	}

	/**
	 * Common layout data: both axes inset (left, right, top, bottom), each inset in 1/10000 of the
	 * view (flag bits 1, 2, 5, 6) unless given in pixels (box[4] bits 0-3: left, top, right, bottom);
	 * or the vertical axis anchored (box[5] 1 from the top, 2 from the bottom; box[6] the anchor,
	 * box[7] the height, both in pixels).
	 */
	static void box(DataOutputStream d, int[] b) throws IOException {
		int px = b[4];
		int fixed = b[5];
		int flags = ((px & 1) == 0 ? 2 : 0) | ((px & 4) == 0 ? 4 : 0);
		if (fixed != 0) {
			// vertical axis anchored, anchor and size in pixels; align 32 = measured from the bottom
			d.writeByte(flags | 16);
			d.writeByte(fixed == 2 ? 32 : 0);
		} else {
			d.writeByte(flags | ((px & 2) == 0 ? 32 : 0) | ((px & 8) == 0 ? 64 : 0));
		}
		d.writeShort(b[0]);
		d.writeShort(b[2]);
		if (fixed != 0) {
			d.writeShort(b[6]);
			d.writeShort(b[7]);
		} else {
			d.writeShort(b[1]);
			d.writeShort(b[3]);
		}
	}

	/** A node's head: its kind, whether it shows (1) or starts hidden (0), its id and its box. */
	static void head(DataOutputStream d, Node n, int kind, int shown) throws IOException {
		d.writeByte(kind);
		d.writeByte(shown);
		d.writeInt(n.id);
		box(d, n.box);
	}

	/** The picture named name, failing on the node's line when there is none. */
	static Pic picture(Node n, String name) {
		Pic p = pictures.get(name);
		if (p == null) {
			fail(n.line, "no picture " + name);
		}
		return p;
	}

	/** The text part of a label and a text node (size colour text): text, colour, shadow, size. */
	static void textParts(DataOutputStream d, String[] a) throws IOException {
		name(d, rest(a, 2));
		colour(d, a[1]);
		colour(d, "#000000");
		d.writeInt(0);
		d.writeShort(textSize(a[0]));
	}

	static void writeNode(DataOutputStream d, Layout l, Node n, int childIndex, Map<Node, int[]> buttons)
			throws IOException {
		String[] a = n.args;
		switch (n.type) {
			case "sub":
				// kind 9 IndexedNode: shows the screen in slot <n> (the code may switch it)
				head(d, n, 9, 1);
				if (!l.screens.containsKey(Integer.parseInt(a[0]))) {
					fail(n.line, "slot " + a[0] + " is no screen");
				}
				d.writeShort(Integer.parseInt(a[0]));
				break;
			case "region":
				// kind 0, hidden: a region whose bounds the code reads but that takes no taps
				// (processInput skips hidden nodes), e.g. a list's area under a screen that turns
				// input off after any tapped id
				head(d, n, 0, 0);
				break;
			case "area":
				// kind 0: a plain region the code asks the bounds of
				head(d, n, 0, 1);
				break;
			case "rect":
				// kind 1 Group: fill colour [border colour, border width]
				head(d, n, 1, 1);
				colour(d, a[0]);
				colour(d, a.length > 1 ? a[1] : "#00000000");
				d.writeByte(a.length > 2 ? Integer.parseInt(a[2]) : 0);
				break;
			case "image":
			case "icon":
			case "hicon": {
				// kind 12 TransformedNode (image): a pack picture drawn centred in the box; kind 4
				// ImageDrawNode (icon): a pack picture at its own size, centred in the box (hicon:
				// one that starts hidden)
				Pic p = picture(n, a[0]);
				head(d, n, n.type.equals("image") ? 12 : 4, n.type.equals("hicon") ? 0 : 1);
				d.writeByte(p.bank);
				d.writeShort(p.index);
				d.writeByte(0);
				d.writeByte(0);
				break;
			}
			case "nine": {
				// kind 20 ImageView3: a pack picture stretched as nine slices: <picture> <left> <top>
				// <centre width> <centre height>
				Pic p = picture(n, a[0]);
				head(d, n, 20, 1);
				d.writeByte(p.bank);
				d.writeShort(p.index);
				for (int i = 1; i <= 4; i++) {
					d.writeShort(Integer.parseInt(a[i]));
				}
				break;
			}
			case "anim":
				// kind 7 Sprite: <slot of the sprite table, or -1 for none (the code sets it)>
				head(d, n, 7, 1);
				d.writeShort(Integer.parseInt(a[0]));
				d.writeShort(0);
				d.writeShort(0);
				d.writeByte(a.length > 1 && a[1].equals("animated") ? 1 : 0);
				break;
			case "picture": {
				// kind 13 ImageView2: a pack picture fitted to the box, or "-" for none yet (the
				// code sets it)
				Pic p = pictures.get(a[0]);
				if (p == null && !a[0].equals("-")) {
					fail(n.line, "no picture " + a[0]);
				}
				head(d, n, 13, 1);
				d.writeByte(p == null ? -1 : p.bank);
				d.writeShort(p == null ? 0 : p.index);
				d.writeByte(0);
				break;
			}
			case "label":
			case "hlabel":
				// kind 11 ButtonView: size colour text (centred; hlabel: one that starts hidden)
				head(d, n, 11, n.type.equals("hlabel") ? 0 : 1);
				textParts(d, a);
				d.writeByte(3);
				break;
			case "text":
				// kind 19 GameLayer: size colour text (wrapped, top left, 4 px margins)
				head(d, n, 19, 1);
				textParts(d, a);
				d.writeByte(0);
				d.writeShort(2);
				d.writeShort(4);
				d.writeShort(4);
				d.writeShort(4);
				d.writeShort(4);
				break;
			case "check":
			case "hbutton":
			case "button": {
				// kind 10 AnchoredNode: colour text; a one-state push button whose normal and
				// pressed faces are the generated screens, with no key neighbours (all itself); a
				// check box is a two-state one (each tap flips secondaryMode: off, then on = the
				// second face)
				int[] faces = buttons.get(n);
				// hbutton: a push button that starts hidden (the code shows it)
				head(d, n, 10, n.type.equals("hbutton") ? 0 : 1);
				d.writeByte(0);
				d.writeByte(n.type.equals("check") ? 1 : 0);
				d.writeByte(1);
				d.writeInt(0);
				// default (enabled), 1 pressed, 2 and 3 disabled (the code clears alternateMode to
				// disable a button), 4 and 5 (drawn under and over a focused button) the default
				d.writeShort(faces[0]);
				d.writeShort(faces[1]);
				d.writeShort(faces[2]);
				d.writeShort(faces[2]);
				d.writeShort(faces[0]);
				d.writeShort(faces[0]);
				for (int i = 0; i < 4; i++) {
					d.writeShort(childIndex);
				}
				name(d, rest(a, 1));
				d.writeByte(0);
				d.writeByte(3);
				d.writeShort(-2);
				for (int i = 0; i < 4; i++) {
					colour(d, "#ffffff");
					colour(d, "#000000");
				}
				break;
			}
			case "digits":
				// kind 6 TextNode: <widget slot of the glyphs> <#colour>; a number drawn with the
				// glyph pictures of a plain widget (none: the number is kept, not drawn)
				head(d, n, 6, 1);
				d.writeShort(Integer.parseInt(a[0]));
				name(d, "0");
				d.writeByte(3);
				d.writeByte(0);
				d.writeInt(10000);
				d.writeInt(10000);
				colour(d, a[1]);
				break;
			case "slider":
				// kind 2 SliderNode: <#track> <#fill>; a bar whose value and maximum the code sets
				// (0 of 100 at first), no pictures
				head(d, n, 2, 1);
				d.writeByte(0);
				d.writeInt(0);
				d.writeInt(100);
				colour(d, a[0]);
				colour(d, a[1]);
				d.writeByte(-1);
				d.writeShort(0);
				d.writeByte(-1);
				d.writeShort(0);
				break;
			default:
				fail(n.line, "unknown node type " + n.type);
		}
	}

	// ---- sprite table ----

	/**
	 * spriteload.cfg (app/sprite/MapHeader): byte table count; 27 field-width bytes (16 bits each
	 * here, so every width-coded value is 2 bytes and sign-extends from 16 bits); then the five bit
	 * layouts in the order blocks (tile-ref ranges), cells (the sprite header), layers (boxes),
	 * groups (tiles) and objects (tile parts): per layout a count byte, per field a width code (16 =
	 * 2 bytes), an entry count and (target index, bit width) pairs. Here each value is its own
	 * 2-byte field.
	 */
	static void writeSprites(File out) throws IOException {
		Files.write(new File(out, "spriteload.cfg").toPath(), spriteHeader(spriteNames.size()));
		List<String> names = new ArrayList<>();
		for (String[] sprite : spriteNames) {
			names.add(sprite[0]);
		}
		Files.write(new File(out, "spritenames.txt").toPath(), String.join(",", names).getBytes(StandardCharsets.UTF_8));
		for (int i = 0; i < spriteNames.size(); i++) {
			Pic p = pictures.get(spriteNames.get(i)[1]);
			if (p == null) {
				throw new IllegalArgumentException("sprite " + spriteNames.get(i)[0] + ": no picture " + spriteNames.get(i)[1]);
			}
			Files.write(new File(out, "spt" + i + ".spt").toPath(),
					spriteSections(p, p.bank, p.index, Integer.parseInt(spriteNames.get(i)[2])));
		}
	}

	static byte[] spriteHeader(int tableCount) throws IOException {
		ByteArrayOutputStream bytes = new ByteArrayOutputStream();
		DataOutputStream d = new DataOutputStream(bytes);
		d.writeByte(tableCount);
		for (int i = 0; i < 27; i++) {
			d.writeByte(16);
		}
		for (int fields : new int[] { 3, 10, 7, 2, 4 }) {
			d.writeByte(fields);
			for (int i = 0; i < fields; i++) {
				d.writeByte(16);
				d.writeByte(1);
				d.writeByte(i);
				d.writeByte(16);
			}
		}
		return bytes.toByteArray();
	}

	/**
	 * spt<N>.spt (app/sprite/TileMap.readSections), one frame showing one pack picture centred on
	 * the sprite's origin: the header (orientation flags 0, anchor 0/0, the picture's size, no
	 * effects, 1 board, 1 picture ref, 1 tile, 1 animation column); the board's one box of kind -1
	 * (no collision boxes); the picture ref (pack, first picture, count 1); the tile (board 0, one
	 * part: picture ref 0 at 0,0 in 1/100 px, orientation 0); the animation column (1 row: tile 0).
	 */
	static byte[] spriteSections(Pic p, int sheet, int first) throws IOException {
		return spriteSections(p, sheet, first, 1);
	}

	/** spriteSections with the given number of animation columns, each one row showing tile 0. */
	static byte[] spriteSections(Pic p, int sheet, int first, int columns) throws IOException {
		ByteArrayOutputStream bytes = new ByteArrayOutputStream();
		DataOutputStream d = new DataOutputStream(bytes);
		int[] header = { 0, 0, 0, p.w, p.h, 0, 1, 1, 1, columns };
		for (int v : header) {
			d.writeShort(v);
		}
		d.writeShort(1);
		int[] box = { -1, 0, 0, 0, 0, 0, 0 };
		for (int v : box) {
			d.writeShort(v);
		}
		d.writeShort(sheet);
		d.writeShort(first);
		d.writeShort(1);
		d.writeShort(0);
		d.writeShort(1);
		int[] part = { 0, 0, 0, 0 };
		for (int v : part) {
			d.writeShort(v);
		}
		for (int c = 0; c < columns; c++) {
			d.writeShort(1);
			d.writeShort(0);
		}
		return bytes.toByteArray();
	}

	/**
	 * <name>.pak (app/resource/ResourcePack, read by app/sprite/TileMap.loadByName): a short entry
	 * count, count + 1 int offsets, then the entries, each byte stored plus 1 + 2 * count. Entry 0
	 * is the sprite table header (as spriteload.cfg), 1 the sprite's sections (as spt<N>.spt, its
	 * picture ref naming picture 0 of the pack), 2 the picture index (as pak<N>_inf.dat: one
	 * texture, one picture covering it), 3 the texture PNG.
	 */
	static void writeNamedPack(File out, String name, Pic p, int[][] boxes, int columns) throws IOException {
		if (p == null) {
			throw new IllegalArgumentException("pack " + name + ": no such picture");
		}
		List<byte[]> entries = new ArrayList<>();
		entries.add(spriteHeader(1));
		entries.add(boxes == null && columns == 1 && rowsOfPack == 1 ? spriteSections(p, 0, 0)
				: spriteSections(p, 0, 0, boxes, columns));
		ByteArrayOutputStream index = new ByteArrayOutputStream();
		DataOutputStream d = new DataOutputStream(index);
		d.writeShort(1);
		d.writeShort(p.w);
		d.writeShort(p.h);
		d.writeShort(1);
		d.writeShort(0);
		d.writeByte(0);
		d.writeShort(0);
		d.writeShort(0);
		d.writeShort(p.w);
		d.writeShort(p.h);
		entries.add(index.toByteArray());
		BufferedImage image = new BufferedImage(p.w, p.h, BufferedImage.TYPE_INT_ARGB);
		Graphics2D g = image.createGraphics();
		drawPicture(g, p, 0, 0);
		g.dispose();
		ByteArrayOutputStream png = new ByteArrayOutputStream();
		ImageIO.write(image, "png", png);
		entries.add(png.toByteArray());

		Files.write(new File(out, name + ".pak").toPath(), resourcePack(entries));
	}

	/** The boxes of a pack line ("box x,y,w,h" after the picture), or null for none. */
	static int[][] boxes(String[] named) {
		List<int[]> list = new ArrayList<>();
		for (int i = 2; i + 1 < named.length; i += 2) {
			if (named[i].equals("columns") || named[i].equals("rows")) {
				continue;
			}
			if (!named[i].equals("box")) {
				throw new IllegalArgumentException("pack " + named[0] + ": expected box or columns, got " + named[i]);
			}
			String[] v = named[i + 1].split(",");
			list.add(new int[] { Integer.parseInt(v[0]), Integer.parseInt(v[1]), Integer.parseInt(v[2]),
					Integer.parseInt(v[3]) });
		}
		return list.isEmpty() ? null : list.toArray(new int[0][]);
	}

	/** The rows of each animation column of the pack being written ("rows n", all tile 0). */
	static int rowsOfPack = 1;

	/** A number option of a pack line ("<name> n"), 1 when absent. */
	static int option(String[] named, String name) {
		for (int i = 2; i + 1 < named.length; i += 2) {
			if (named[i].equals(name)) {
				return Integer.parseInt(named[i + 1]);
			}
		}
		return 1;
	}

	/** The animation columns of a pack line ("columns n"), 1 by default. */
	static int columns(String[] named) {
		return option(named, "columns");
	}

	/**
	 * spriteSections with a board of the given boxes (kind 0, x, y, width, height: the sprite's
	 * frame list; app/battle2/TopPopup reads the fight field's unit places from it), or the one
	 * empty box when null, and the given number of animation columns, each one row showing the
	 * one tile (the fight's units and effects switch columns for their moves).
	 */
	static byte[] spriteSections(Pic p, int sheet, int first, int[][] boxes, int columns) throws IOException {
		byte[] plain = spriteSections(p, sheet, first);
		ByteArrayOutputStream bytes = new ByteArrayOutputStream();
		DataOutputStream d = new DataOutputStream(bytes);
		// the header (10 shorts), its last the column count
		d.write(plain, 0, 18);
		d.writeShort(columns);
		if (boxes == null) {
			d.write(plain, 20, 16);
		} else {
			d.writeShort(boxes.length);
			for (int[] b : boxes) {
				for (int v : new int[] { 0, b[0], b[1], 0, b[2], b[3], 0 }) {
					d.writeShort(v);
				}
			}
		}
		// picture ref and tile, as for one box and one column
		d.write(plain, 36, plain.length - 36 - 4);
		for (int c = 0; c < columns; c++) {
			// "rows n" on the pack line: n rows in each column, all showing the one tile
			d.writeShort(rowsOfPack);
			for (int r = 0; r < rowsOfPack; r++) {
				d.writeShort(0);
			}
		}
		return bytes.toByteArray();
	}

	/**
	 * A resource pack (app/resource/ResourcePack): a short entry count, count + 1 int offsets, then
	 * the entries, each byte stored plus 1 + 2 * count.
	 */
	static byte[] resourcePack(List<byte[]> entries) throws IOException {
		ByteArrayOutputStream bytes = new ByteArrayOutputStream();
		DataOutputStream o = new DataOutputStream(bytes);
		int count = entries.size();
		int key = 1 + (count << 1);
		o.writeShort(count);
		int offset = 0;
		o.writeInt(offset);
		for (byte[] e : entries) {
			offset += e.length;
			o.writeInt(offset);
		}
		for (byte[] e : entries) {
			for (byte b : e) {
				o.writeByte(b + key);
			}
		}
		return bytes.toByteArray();
	}
}
