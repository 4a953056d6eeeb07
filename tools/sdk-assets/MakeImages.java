import java.awt.BasicStroke;
import java.awt.Color;
import java.awt.Font;
import java.awt.FontMetrics;
import java.awt.Graphics2D;
import java.awt.RenderingHints;
import java.awt.image.BufferedImage;
import java.io.File;
import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.List;

import javax.imageio.ImageIO;

/**
 * Writes the placeholder images of the account SDK and the payment plug-in from a plain
 * description (one image a line: file, WxH, #colour, shape, optional word).
 *
 * Usage, from the project's root (JDK 11 or later):
 *   java tools/sdk-assets/MakeImages.java tools/sdk-assets/solvario_res.txt src/main/assets/solvario_res
 *   java tools/sdk-assets/MakeImages.java tools/sdk-assets/unionpay_drawable.txt src/main/res/drawable
 */
public class MakeImages {

	public static void main(String[] args) throws IOException {
		System.setProperty("java.awt.headless", "true");
		List<String> lines = Files.readAllLines(new File(args[0]).toPath(), StandardCharsets.UTF_8);
		File out = new File(args[1]);
		out.mkdirs();
		int count = 0;
		for (String line : lines) {
			if (line.trim().isEmpty() || line.startsWith("#")) {
				continue;
			}
			String[] f = line.split("\t");
			String[] size = f[1].split("x");
			write(new File(out, f[0]), Integer.parseInt(size[0]), Integer.parseInt(size[1]), Color.decode(f[2]), f[3],
					f.length > 4 ? f[4] : "");
			count++;
		}
		System.out.println(count + " images written to " + out);
	}

	private static void write(File file, int w, int h, Color colour, String shape, String word) throws IOException {
		boolean jpg = file.getName().endsWith(".jpg");
		boolean nine = "nine".equals(shape);
		BufferedImage image = new BufferedImage(w, h, jpg ? BufferedImage.TYPE_INT_RGB : BufferedImage.TYPE_INT_ARGB);
		Graphics2D g = image.createGraphics();
		g.setRenderingHint(RenderingHints.KEY_ANTIALIASING, RenderingHints.VALUE_ANTIALIAS_OFF);
		g.setRenderingHint(RenderingHints.KEY_TEXT_ANTIALIASING, RenderingHints.VALUE_TEXT_ANTIALIAS_OFF);
		g.setColor(colour);
		if (nine) {
			g.fillRect(1, 1, w - 2, h - 2);
			g.setColor(Color.BLACK);
			// stretchable: the middle third of the top and left edges
			g.fillRect(w / 3, 0, w - 2 * (w / 3), 1);
			g.fillRect(0, h / 3, 1, h - 2 * (h / 3));
			// content: all but 2 pixels on each side, on the bottom and right edges
			g.fillRect(3, h - 1, w - 6, 1);
			g.fillRect(w - 1, 3, 1, h - 6);
		} else if ("circle".equals(shape)) {
			g.fillOval(0, 0, w - 1, h - 1);
		} else if ("round".equals(shape)) {
			g.fillRoundRect(0, 0, w - 1, h - 1, h / 2, h / 2);
			g.setColor(colour.darker());
			g.setStroke(new BasicStroke(1f));
			g.drawRoundRect(0, 0, w - 1, h - 1, h / 2, h / 2);
		} else {
			g.fillRect(0, 0, w, h);
		}
		if (!word.isEmpty()) {
			float luminance = (0.299f * colour.getRed() + 0.587f * colour.getGreen() + 0.114f * colour.getBlue()) / 255f;
			g.setColor(luminance > 0.6f ? Color.BLACK : Color.WHITE);
			int fontSize = Math.max(8, Math.min(h * 3 / 5, 20));
			g.setFont(new Font(Font.SANS_SERIF, Font.BOLD, fontSize));
			FontMetrics m = g.getFontMetrics();
			while (m.stringWidth(word) > w - 4 && fontSize > 6) {
				g.setFont(new Font(Font.SANS_SERIF, Font.BOLD, --fontSize));
				m = g.getFontMetrics();
			}
			g.drawString(word, (w - m.stringWidth(word)) / 2, (h - m.getHeight()) / 2 + m.getAscent());
		}
		g.dispose();
		ImageIO.write(image, jpg ? "jpg" : "png", file);
	}
}
