/*
 * Reads a component's child sprites from a resource stream, resolving each type and id through the
 * parent page's sprite cache; copying returns this same instance.
 */
package app.layout;

import app.base.GameContext;
import app.platform.ObjectList;
import app.resource.ResourceFile;

public class Component extends GameContext {
 ObjectList children;

 Component copy(Page parent) {
  return this;
 }

 void load(ResourceFile in, Page parent) {
  short count = in.readShort();
  children = new ObjectList();
  children.resize(0, count);
  for (int i = 0; i < count; i++) {
   in.readByte();
   byte type = in.readByte();
   short id = in.readShort();
   children.items[i] = parent.owner.images.getSprite(type, id, false);
  }
 }
}
