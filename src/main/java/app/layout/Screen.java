/*
 * A screen is a component whose children are layout nodes, created by kind code from a resource
 * stream. It draws them first to last and hit-tests them last to first, so later nodes win. Kind 9
 * nodes wrap a nested Screen that most operations recurse into, and kind 10 anchored nodes carry
 * focus and press state. handleInput tests the gesture start position and claims a pressed node;
 * pick tests the current pointer position and ends the claim; navigate and confirm serve key
 * input. The recorded id in selectedIndex stays set until reset clears it.
 */
package app.layout;

import app.platform.GameState;
import app.platform.ObjectList;
import app.platform.Painter;
import app.platform.Rect2;
import app.resource.ResourceFile;

public final class Screen extends Component {
 /**
  * Id of the last node found under the gesture start or toggled; 0 means none, and
  * getSelectedValue then asks nested screens.
  */
 int selectedIndex;
 public short width;
 public short height;
 Page page;
 /**
  * Anchored node with key focus; navigate moves it between neighbour indices, and draw follows its
  * linked screens.
  */
 AnchoredNode focusedWidget;
 /**
  * Node claimed by the current press or confirm; while set, handleInput skips its claiming scan
  * and getFocused returns it, and pick and confirm clear it.
  */
 AnchoredNode activeWidget;

 /**
  * Searches depth-first: each child's own id is checked before its descendants via boundsFor, and
  * only then the next child; null when no id matches.
  */
 public final Rect2 hitTest(int currentIndex, int offsetX, int offsetY, int containerWidth, int containerHeight) {
  for (int i = 0; i < children.items.length; i++) {
   LayoutNode widget = (LayoutNode) children.items[i];
   if (widget.id == currentIndex) return widget.computeBounds(offsetX, offsetY, containerWidth, containerHeight);
   Rect2 result = widget.boundsFor(currentIndex, offsetX, offsetY, containerWidth, containerHeight);
   if (result != null) return result;
  }
  return null;
 }

 /**
  * Same depth-first order as hitTest, returning the node itself instead of its bounds.
  */
 public final LayoutNode findChild(int currentIndex) {
  for (int i = 0; i < children.items.length; i++) {
   LayoutNode widget = (LayoutNode) children.items[i];
   if (widget.id == currentIndex) return widget;
   LayoutNode result = widget.nodeAt(currentIndex);
   if (result != null) return result;
  }
  return null;
 }

 @Override
 final Component copy(Page parent) {
  // The copy is bound to the given page and starts with no recorded id, focus or claim; each child
  // is copied through copyWithParent.
  Screen self = new Screen();
  self.page = parent;
  self.width = this.width;
  self.height = this.height;
  int count = this.children.items.length;
  self.children = new ObjectList(count);
  for (int i = 0; i < count; i++) {
   self.children.items[i] = ((LayoutNode) (this.children.items[i])).copyWithParent(self);
  }
  return self;
 }

 /**
  * Returns the claimed node, else the first claimed node found in a visible kind 9 nested screen;
  * focusedWidget is not consulted.
  */
 public final AnchoredNode getFocused() {
  if (activeWidget != null) return activeWidget;
  for (int i = 0; i < children.items.length; i++) {
   LayoutNode widget = (LayoutNode) children.items[i];
   if (!widget.visible) continue;

   switch (widget.kind) {
    case 9:
     AnchoredNode result = ((IndexedNode) widget).getNode().getFocused();
     if (result != null) return result;
     break;

   }
  }
  return null;
 }

 @Override
 final void load(ResourceFile in, Page parent) {
  page = parent;
  width = in.readShort();
  height = in.readShort();
  short count = in.readShort();
  children = new ObjectList();
  children.resize(0, count);
  for (int i = 0; i < count; i++) {
   byte kind = in.readByte();
   LayoutNode widget = null;
   switch (kind) {
    case 0:
     widget = new LayoutNode(this);
     break;

    case 1:
     widget = new Group(this);
     break;

    case 2:
     widget = new SliderNode(this);
     break;

    case 3:
     widget = new ListNode(this);
     break;

    case 4:
     widget = new ImageDrawNode(this);
     break;

    case 5:
     widget = new PlainImageNode(this);
     break;

    case 6:
     widget = new TextNode(this);
     break;

    case 7:
     widget = new Sprite(this);
     break;

    case 9:
     widget = new IndexedNode(this);
     break;

    case 10:
     widget = new AnchoredNode(this);
     break;

    case 11:
     widget = new ButtonView(this);
     break;

    case 12:
     widget = new TransformedNode(this);
     break;

    case 13:
     widget = new ImageView2(this);
     break;

    case 14:
     widget = new ScrollNode(this);
     break;

    case 19:
     widget = new GameLayer(this);
     break;

    case 20:
     widget = new ImageView3(this);
     break;

    default:
     System.out.println("未知控件:" + kind);
   }
   widget.kind = kind;
   widget.visible = in.readByte() != 0;
   widget.id = in.readInt();
   widget.readFrom(in);
   children.items[i] = widget;
  }
 }

 /**
  * Returns the child at position 6, so a screen with fewer than seven children throws.
  */
 public final LayoutNode getHeader() {
  return (LayoutNode) children.items[6];
 }

 public final void draw(Painter g, int x, int y, int w, int h, int time) {
  Rect2 frame;
  Screen self = this;
  // Draws this screen, then continues into the focused widget's linked screen
  while (true) {
   // If the focused node's index4 differs from its default, the screen it links for index 4 is
   // drawn in the focused bounds before the children, so it lies beneath them.
   if (self.focusedWidget != null) {
    AnchoredNode focus = self.focusedWidget;
    frame = focus.computeBounds(x, y, w, h);
    if (focus.defaultIndex != focus.index4) {
     Screen frameNode = focus.nodeForIndex(4);
     frameNode.draw(g, frame.x, frame.y, frame.width, frame.height, time);
    }
   }
   int i = 0;
   while (true) {
    if (i < self.children.items.length) {
     LayoutNode widget = ((LayoutNode) self.children.items[i]);
     if (widget.visible) widget.drawNode(g, x, y, w, h, time);
    } else {
     break;
    }
    i += 1;
   }
   // After the children, a differing index5 restarts the loop with the index 5 screen inside the
   // focused bounds, following focus chains until a screen has no focused node or its index5
   // equals the default.
   if (self.focusedWidget == null) break;
   AnchoredNode focus = self.focusedWidget;
   frame = focus.computeBounds(x, y, w, h);
   if (focus.defaultIndex != focus.index5) {
    self = focus.nodeForIndex(5);
    x = frame.x;
    y = frame.y;
    w = frame.width;
    h = frame.height;
    continue;
   }
   break;
  }
 }

 final boolean handleInput(int offsetX, int offsetY, int containerWidth, int containerHeight) {
  boolean capture = false;

  // The first pass records the topmost visible node with a positive id under the gesture start;
  // kind 9 nodes are skipped here because the recursion below handles them.
  for (int i = children.items.length - 1; i >= 0; i--) {
   LayoutNode widget = (LayoutNode) children.items[i];
   if (!widget.visible || widget.id <= 0) continue;

   if (widget.kind == 9) continue;

   Rect2 bounds = widget.computeBounds(offsetX, offsetY, containerWidth, containerHeight);
   if (bounds.contains(GameState.startX, GameState.startY)) {
    selectedIndex = widget.id;
    break;
   }
  }

  // A press inside the focused node claims it; in alternate mode a two-state node flips
  // secondaryMode on each press (false, true, false), while a one-state node is set true until
  // pick or confirm resets it.
  if (focusedWidget != null) {
   Rect2 bounds = focusedWidget.computeBounds(offsetX, offsetY, containerWidth, containerHeight);
   if (bounds.contains(GameState.startX, GameState.startY)) {
    if (focusedWidget.alternateMode) {
     if (focusedWidget.hasSecondState) focusedWidget.secondaryMode = !focusedWidget.secondaryMode;
     else focusedWidget.secondaryMode = true;
     selectedIndex = focusedWidget.id;
    }
    activeWidget = focusedWidget;
    return true;
   }
  }

  // With no claim, visible children are scanned again from last to first: kind 9 recurses with its
  // own bounds as the container, and kind 10 claims the node under the gesture start, also taking
  // focus when hasMismatchedNeighbors is true.
  if (activeWidget == null) {
   for (int i = children.items.length - 1; i >= 0; i--) {
    LayoutNode widget = (LayoutNode) children.items[i];
    if (!widget.visible) continue;

    Rect2 bounds = widget.computeBounds(offsetX, offsetY, containerWidth, containerHeight);
    switch (widget.kind) {
     case 9:
      Screen selected = ((IndexedNode) widget).getNode();
      if (selected.handleInput(bounds.x, bounds.y, bounds.width, bounds.height)) {
       return true;
      }
      break;

     case 10:
      AnchoredNode anchored = (AnchoredNode) widget;
      if (bounds.contains(GameState.startX, GameState.startY)) {
       activeWidget = anchored;
       if (activeWidget.hasMismatchedNeighbors()) focusedWidget = activeWidget;
       if (activeWidget.alternateMode) {
        if (activeWidget.hasSecondState) activeWidget.secondaryMode = !activeWidget.secondaryMode;
        else activeWidget.secondaryMode = true;
        selectedIndex = activeWidget.id;
       }
       return true;
      }
      break;
    }
   }
  }
  // Always false here, since every claiming path returns true directly.
  return capture;
 }

 /**
  * Returns this screen's recorded id when positive, otherwise the first positive value from a
  * visible kind 9 nested screen, else 0.
  */
 public final int getSelectedValue() {
  int selected = 0;

  if (selectedIndex > 0) selected = selectedIndex;
  else {
   for (int i = 0; i < children.items.length; i++) {
    LayoutNode widget = (LayoutNode) children.items[i];
    if (!widget.visible) continue;

    switch (widget.kind) {
     case 9:
      IndexedNode sub = (IndexedNode) widget;
      int value = sub.getNode().getSelectedValue();
      if (value > 0) return value;
      break;

    }
   }
  }
  return selected;
 }

 final int pick(int offsetX, int offsetY, int containerWidth, int containerHeight) {
  int selected = 0;

  // With no claim, the topmost visible node under the current pointer decides: a kind 9 node first
  // asks its nested screen, then any node other than kind 10 with a positive id returns that id.
  // Kind 10 nodes give an id here only through a claim.
  if (activeWidget == null) {
   for (int i = children.items.length - 1; i >= 0; i--) {
    LayoutNode widget = (LayoutNode) children.items[i];
    if (!widget.visible) continue;

    Rect2 region = widget.computeBounds(offsetX, offsetY, containerWidth, containerHeight);
    if (widget.kind == 9) {
     Screen selectedNode = ((IndexedNode) widget).getNode();
     int value = selectedNode.pick(region.x, region.y, region.width, region.height);
     if (value > 0) {
      activeWidget = null;
      return GameState.isInputEnabled()? value: 0;
     }
    }

    if (widget.kind != 10 && widget.id > 0 && region.contains(GameState.pointerX, GameState.pointerY)) {
     selected = widget.id;
     activeWidget = null;
     return GameState.isInputEnabled()? selected: 0;
    }
   }
  } else if (activeWidget.alternateMode) {
   if (activeWidget.computeBounds(offsetX, offsetY, containerWidth, containerHeight).contains(GameState.pointerX,
    GameState.pointerY)) {
    selected = activeWidget.id;
   } else {
    if (activeWidget.hasSecondState) activeWidget.secondaryMode = !activeWidget.secondaryMode;
   }

   if (!activeWidget.hasSecondState) activeWidget.secondaryMode = false;
  }
  // The claim ends whatever the outcome, and disabled input forces 0; a claimed node not in
  // alternate mode also yields 0.
  activeWidget = null;
  return GameState.isInputEnabled()? selected: 0;
 }

 /**
  * Clears recorded ids here and in every nested kind 9 screen, visible or not; focus and claims
  * are kept.
  */
 final void reset() {
  selectedIndex = 0;
  for (int i = 0; i < children.items.length; i++) {
   LayoutNode widget = (LayoutNode) children.items[i];
   switch (widget.kind) {
    case 9:
     Screen selected = ((IndexedNode) widget).getNode();
     selected.reset();
     break;

   }
  }
 }

 final boolean navigate() {
  boolean moved = false;

  // A claimed node blocks navigation, but the input still counts as handled.
  if (activeWidget != null) return true;
  // A visible anchored node whose own stateFlags were clicked takes focus directly if it can take
  // focus.
  for (int i = 0; i < children.items.length; i++) {
   LayoutNode widget = (LayoutNode) children.items[i];
   if (!widget.visible) continue;

   switch (widget.kind) {
    case 10:
     AnchoredNode anchored = (AnchoredNode) widget;
     if ((anchored != focusedWidget)
      && GameState.isClicked(anchored.stateFlags)
      && anchored.hasMismatchedNeighbors()) {
      focusedWidget = anchored;
      return true;
     }
     break;
   }
  }

  if (focusedWidget != null) {
   // Move focus to the neighbour in the pressed direction
   short target = -1;
   // Each direction checks a combined flag mask and picks the neighbour index, a position in this
   // screen's children; negative means no neighbour.
   if (GameState.isClicked(4100)) target = focusedWidget.leftIndex;
   else if (GameState.isClicked(8448)) target = focusedWidget.rightIndex;
   else if (GameState.isClicked(16400)) target = focusedWidget.topIndex;
   else if (GameState.isClicked(32832)) target = focusedWidget.bottomIndex;

   // The target takes focus only if it is a visible kind 10 node with hasMismatchedNeighbors true;
   // otherwise focus stays, and the key still counts as handled.
   if (target >= 0) {
    LayoutNode widget = (LayoutNode) children.items[target];
    if (widget.visible && widget.kind == 10 && ((AnchoredNode) widget).hasMismatchedNeighbors()) {
     focusedWidget = (AnchoredNode) widget;
    }
   }
   return true;
  } else {
   // With nothing focused, nested kind 9 screens are asked in order, and the first visible
   // anchored node able to take focus takes it while isDownNow reports the given mask.
   for (int i = 0; i < children.items.length; i++) {
    LayoutNode widget = (LayoutNode) children.items[i];
    if (!widget.visible) continue;

    switch (widget.kind) {
     case 9:
      Screen selected = ((IndexedNode) widget).getNode();
      if (selected.navigate()) {
       return true;
      }
      break;

     case 10:
      AnchoredNode anchored = (AnchoredNode) widget;
      if (GameState.isDownNow(61780) && anchored.hasMismatchedNeighbors()) {
       focusedWidget = anchored;
       return true;
      }
      break;
    }
   }
   return moved;
  }
 }

 final int confirm() {
  int selected = 0;

  // A claimed node is released and its id returned, clearing secondaryMode on one-state nodes;
  // this finishes a claim made by the steps below.
  if (activeWidget != null) {
   if (!activeWidget.hasSecondState) activeWidget.secondaryMode = false;
   selected = activeWidget.id;
   activeWidget = null;
   return GameState.isInputEnabled()? selected: 0;
  }
  // A focused alternate-mode node is claimed when its flags or the extra mask are clicked. Its
  // state flips as in handleInput, and 0 is returned until the next call releases it.
  if (focusedWidget != null
   && focusedWidget.alternateMode
   && GameState.isClicked(focusedWidget.stateFlags | 262176)) {
   activeWidget = focusedWidget;
   if (activeWidget.hasSecondState) activeWidget.secondaryMode = !activeWidget.secondaryMode;
   else activeWidget.secondaryMode = true;
   selectedIndex = activeWidget.id;
   return selected;
  }

  // Otherwise visible nested kind 9 screens are asked first to last, and an alternate-mode
  // anchored node whose own flags were clicked is claimed the same way.
  for (int i = 0; i < children.items.length; i++) {
   LayoutNode widget = (LayoutNode) children.items[i];
   if (!widget.visible) continue;

   switch (widget.kind) {
    case 9:
     Screen selectedNode = ((IndexedNode) widget).getNode();
     int value = selectedNode.confirm();
     if (value > 0) {
      return GameState.isInputEnabled()? value: 0;
     }
     break;

    case 10:
     AnchoredNode anchored = (AnchoredNode) widget;
     if (anchored.alternateMode && GameState.isClicked(anchored.stateFlags)) {
      activeWidget = anchored;
      if (activeWidget.hasSecondState) activeWidget.secondaryMode = !activeWidget.secondaryMode;
      else activeWidget.secondaryMode = true;
      selectedIndex = activeWidget.id;
      return selected;
     }
     break;
   }
  }
  return selected;
 }
}
