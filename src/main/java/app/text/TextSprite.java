/*
 * Renders text labels into white anti-aliased bitmaps wrapped in Pictures and keeps them in a
 * static cache keyed by the label followed by the text size. getOrCreate either returns a cached
 * sprite, refreshing its timestamp and colour slot, or renders a new one, evicting the least
 * recently used entry first once the cache holds more than 200. clearCache drops all entries.
 */
package app.text;

import app.platform.DateTime;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;

import java.util.Enumeration;

import app.base.BaseState;
import app.device.DeviceInfo;
import app.platform.ObjectMap;
import app.platform.Text;
import app.platform.Painter;
import app.platform.Picture;
import gles.GLBitmap;
import render.Image;

public final class TextSprite extends BaseState {
  /**
   * Shared by all callers; entries are looked up with a Text of the label plus the size, such as
   * "OK24".
   */
  private static ObjectMap cache = new ObjectMap();
  public Picture sprite;
  String text;
  int size;
  /**
   * Timestamp in seconds of the last hit, used to pick the eviction victim.
   */
  int lastUsed;

  private TextSprite(String text, int size) {
      this.text = text;
      this.size = size;
      this.lastUsed = DateTime.currentSeconds();
   }

   public static TextSprite getOrCreate(String label, int slot, int textSize) {
      TextSprite sprite = (TextSprite)cache.getEntry(new Text(String.valueOf(new StringBuilder(String.valueOf(label)).append(textSize))));
      TextSprite spriteEntry;
      if(sprite != null) {
         sprite.lastUsed = DateTime.currentSeconds();
         // The colour slot is written onto the shared texture, so every holder of this sprite sees
         // the latest slot.
         sprite.sprite.texture.color = slot;
         spriteEntry = sprite;
      } else {
         int index;
         // When the cache is full, evict the least recently used entry.
         if(cache.size() > 200) {
            // Scans every key for the oldest lastUsed, starting from the current time, so only an
            // entry used strictly earlier is chosen. Removing one entry per miss keeps the cache
            // at no more than 201 entries.
            Enumeration keys = cache.map.keys();
            index = DateTime.currentSeconds();

            String tmpKey = "";
            while(keys.hasMoreElements()) {
               String key = (String)keys.nextElement();
               if(key == null) {
                  break;
               }

               TextSprite tmpSprite = (TextSprite)cache.getEntry(new Text(key));
               if(tmpSprite.lastUsed < index) {
                  index = tmpSprite.lastUsed;
                  tmpKey = key;
               }
            }

            cache.removeEntry(new Text(tmpKey));
         }

         Paint paint = Painter.textPaint;
         spriteEntry = new TextSprite(label, textSize);
         paint.setColor(Color.WHITE);
         // Font size in pixels is textSize times density on wide screens and textSize otherwise;
         // textSize 20 at density 2 gives 40.
         index = (int)((DeviceInfo.isWideScreen() ? DeviceInfo.density : 1.0F) * textSize);
         paint.setTextSize((float)index);
         paint.setAntiAlias(true);
         // The width is at least 1, so a label that measures zero still gets a valid bitmap.
         int width = Math.max(1, (int)paint.measureText(label));
         // The height adds 2 pixels to the font size, and the baseline sits one density unit above
         // it: a 40-pixel font at density 2 gets a 42-pixel bitmap with its baseline at 38.
         int height = index + 2;
         Bitmap bitmap = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
         (new Canvas(bitmap)).drawText(label, 0.0F, (float)((int)((float)index - (DeviceInfo.isWideScreen()?DeviceInfo.density:1.0F))), paint);
         GLBitmap bitmapSource = new GLBitmap(bitmap, true);
         Picture picture = new Picture();
         picture.texture = new Image();
         picture.texture.color = slot;
         picture.texture.bitmap = bitmapSource;
         spriteEntry.sprite = picture;
         // Wide-screen sprites are marked density 2 and all others density 1.
         picture.density = DeviceInfo.isWideScreen()?2:1;
         cache.putEntry(new Text(String.valueOf(new StringBuilder(String.valueOf(label)).append(textSize))), spriteEntry);
      }

      return spriteEntry;
   }

   /**
    * Replaces the map, so later calls render every label afresh.
    */
   public static void clearCache() {
      cache = new ObjectMap();
   }
}
