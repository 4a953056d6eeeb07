/*
 * Caches UI pages by index and loads each on demand from a file named "ui" plus the index plus
 * ".ui". The pages share this list's sprite cache, fonts and string table. load reads a page's
 * frames and then its widgets while moving the loading screen to the given end. clear releases
 * every frame's sprite slot and empties all slots.
 */
package app.layout;

import app.base.BaseState;
import app.platform.LoadingScreen;
import app.platform.ObjectList;
import app.platform.ObjectMap;
import app.platform.Picture;
import app.platform.SpriteCache;
import app.platform.Text;
import app.resource.ResourceFile;
import app.sprite.SpriteManager;

public final class PageList extends ObjectList {
 public SpriteCache images;
 public SpriteManager fonts;
 public ObjectMap strings;

 // Keys prefixed with $LANGUAGE$ are looked up in the string table
 public final Text localize(Text key) {
  ObjectMap strings = this.strings;
  if (key.startsWith(new Text("$LANGUAGE$"))) {
   // The 10-character prefix is stripped; an id missing from the table returns the key unchanged,
   // prefix included.
   Text stringId = key.substringFrom(10);
   if (strings.hasKey(stringId)) {
    return (Text) strings.getEntry(stringId);
   }
  }
  return key;
 }

 @Override
 public final void clear() {
  for (int i = 0; i < this.items.length; i++) {
   if (this.items[i] != null) {
    Page frame = ((Page) (this.items[i]));
    if (frame.frames != null) {
     for (int j = 0; j < frame.frames.items.length; j++) {
      frame.owner.images.releaseSprite((((Picture) (frame.frames.items[j]))).slot);
     }
     frame.frames = null;
    }
    this.items[i] = null;
   }
  }
 }

 @Override
 public final BaseState get(int index) {
  return ((BaseState) (this.items[index]));
 }

 public final void load(int index, int loadEnd) {
  // Pads with nulls so the index exists; a page already in its slot is not read again, only the
  // progress is moved.
  while (index >= this.items.length)
   this.add((BaseState) null);
  if (this.items[index] == null) {
   Page frame = new Page(this);
   frame.index = index;
   int loadStart = LoadingScreen.getProgress();
   int progress = loadEnd - loadStart;
   // 5% of the range is shown before reading, frame loading runs up to 95%, and widget reading
   // fills the rest.
   LoadingScreen.setProgress(progress * 5 / 100 + loadStart);
   ResourceFile in = new ResourceFile();
   in.load("ui" + index + ".ui");
   frame.load(in, loadStart + progress * 95 / 100);
   // Widget records follow the frame data in the same stream; kind 0 is read as a Screen, 1 as a
   // plain Component, and any other kind leaves that slot null without consuming its data.
   short count = in.readShort();
   frame.widgets = new ObjectList();
   frame.widgets.resize(0, count);
   for (int i = 0; i < count; i++) {
    switch (in.readByte()) {
     case 0:
      Screen layout = new Screen();
      layout.load(in, frame);
      frame.widgets.items[i] = layout;
      break;

     case 1:
      Component widget = new Component();
      widget.load(in, frame);
      frame.widgets.items[i] = widget;
      break;

    }
   }
   LoadingScreen.setProgress(loadEnd);
   // The page is stored only after all reads finish, so a load that throws leaves the slot empty
   // for a later retry.
   this.items[index] = frame;
  } else {
   LoadingScreen.setProgress(loadEnd);
  }
 }

 public final AnimationCursor createView(int index) {
  AnimationCursor view = new AnimationCursor(((Page) (this.items[index])));
  return view;
 }
}
