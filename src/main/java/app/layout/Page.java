/*
 * Holds one UI page: a flat list of sprite frames plus a list of widget components, created by
 * PageList, which sets the owner before load runs. load reads groups of frames while advancing the
 * loading screen from its current value toward a given end. copy builds a page with its own lists
 * whose widgets point back to the copy.
 */
package app.layout;

import app.base.GameContext;
import app.platform.LoadingScreen;
import app.platform.ObjectList;
import app.platform.SpriteCache;
import app.resource.ResourceFile;

public final class Page extends GameContext {
 public int index;
 PageList owner;
 public ObjectList frames;
 public ObjectList widgets;

 public Page() {}

 Page(PageList listener) {
  owner = listener;
 }

 public final ObjectList getChildren(int index) {
  return (((Component) (this.widgets.items[index]))).children;
 }

 /**
  * The copy gets new frame and widget lists holding the same frames; Screen widgets are rebuilt
  * for the copy, while plain Components return themselves and are shared.
  */
 final Page copy() {
  Page self = new Page();
  self.index = this.index;
  self.owner = this.owner;
  self.frames = new ObjectList();
  self.frames.addAll(this.frames);
  int count = this.widgets.items.length;
  self.widgets = new ObjectList(count);
  for (int i = 0; i < count; i++) {
   self.widgets.items[i] = ((Component) (this.widgets.items[i])).copy(self);
  }
  return self;
 }

 final void load(ResourceFile in, int progressEnd) {
  int progressStart = LoadingScreen.getProgress();
  int progress = progressEnd - progressStart;
  byte count = in.readByte();
  if (count > 0) {
   frames = new ObjectList();
   for (int i = 0; i < count; i++) {
    // Group i aims at an equal share of the range, e.g. start 20, end 60 and 4 groups give group 2
    // the value 40*2/4+20 = 40.
    int loadEnd = progress * i / count + progressStart;
    int stepStart = LoadingScreen.getProgress();
    int stepProgress = loadEnd - stepStart;
    byte type = in.readByte();
    byte blockCount = in.readByte();
    int offset = this.frames.items.length;
    this.frames.resize(offset, blockCount);
    // blockCount is the total number of frames, read as runs of consecutive clip indices
    int j = 0;
    while (j < blockCount) {
     short clipIndex = in.readShort();
     byte sequenceCount = in.readByte();
     int k = 0;
     while (k < sequenceCount) {
      // Only every eighth frame updates the loading screen.
      if ((j % 8) == 0) {
       LoadingScreen.setProgress(stepProgress * j / blockCount + stepStart);
      }
      this.frames.items[offset] = owner.images.getSprite(type, clipIndex + k, true);
      j++;
      k++;
      offset++;
     }
    }
    SpriteCache.clearCurrent();
   }
  }
  LoadingScreen.setProgress(progressEnd);
 }
}
