/*
 * Finishes a manor UI step chosen by the mode passed to init. Mode 1 reacts to a tap on a manor
 * slot and mode 2 takes the pet picked from the candidate menu. Mode 3 refreshes the level after
 * the pet scene closes, and mode 7 takes a pet out of its slot. Modes 2 and 7 edit the panel's
 * slots and then call the screen's assignPet, which sends the move request.
 */
package pet.manor;

import app.platform.Text;

import app.GameState;
import app.pet.Pet;
import app.base.BaseState;
import battle.ShowChangeEffect;
import app.pet2.PetScene;
import app.panel.MenuScene;
import app.platform.ObjectList;
import app.ordered.ListSorter;
import sprite.FinishHandler;
import sprite.Sprite;
import app.dialog.MenuPanel;

public final class PetActionHandler extends FinishHandler {

   public PetManorScreen screen = null;
   public int mode;

   @Override
   public final void detach(BaseState data) {
      switch(this.mode) {
      case 1: {
         PetSlot slot = (PetSlot)data;
         GameState state = GameState.getInstance();
         // A tap on a locked slot does nothing.
         if(!slot.locked) {
            if(slot.pet == null) {
               ObjectList candidates = new ObjectList();
               ObjectList owned = state.pets.bag.bagPets.items;
               int count = owned.size();

               for(int i = 0; i < count; ++i) {
                  Pet candidate = (Pet)owned.get(i);
                  // Only pets whose template kind equals the settlement's configured cost value
                  // and that are not temp qualify, so a pet that SettlementListener has flagged
                  // temp after placing it is left out.
                  if(candidate.template.kind == this.screen.settlement.config.cost && !candidate.isTemp()) {
                     app.pet.scene.PetSlot entry = new app.pet.scene.PetSlot();
                     entry.state = 0;
                     entry.pet = candidate;
                     candidates.add(entry);
                  }
               }

               if(candidates.size() > 0) {
                  // Sorts with PetComparator: highest star level first, then highest level.
                  ListSorter.sort(candidates, new PetComparator(), false);
                  PetActionHandler handler = new PetActionHandler();
                  handler.init(this.screen, 2);
                  PetDetailScreen detail = new PetDetailScreen();
                  detail.loadScene();
                  Sprite item = (Sprite)this.screen.petPanel.sprites.get(this.screen.petPanel.selectedIndex);
                  // The menu is anchored at the selected panel item's global position and size,
                  // narrowed to short.
                  short x = (short)Sprite.getGlobalX(item);
                  short y = (short)Sprite.getGlobalY(item);
                  new MenuScene().showAt(candidates, x, y, item.screenWidth, item.screenHeight, detail, handler);
                  break;
               }

               // With no candidate, plays sound 13 and shows a notice with $0 replaced by the name
               // looked up for that kind.
               state.playerStats.playSound(13);
               Text message = new Text("没有闲置的$0怪兽，赶快去捕捉吧。");
               Text typeName = state.npcNameData.getName(this.screen.settlement.config.cost);
               Text text = message.replaceAll(state.tokenDollar0, typeName);
               new MenuPanel().openAt(text, 1, null);
               break;
            }

            // For an occupied slot, opens that pet's scene over the panel's slot list; its mode-3
            // handler redraws the level when it finishes.
            PetManorScreen screen = this.screen;
            Pet current = slot.pet;
            PetActionHandler handler = new PetActionHandler();
            handler.init(screen, 3);
            PetScene petScene = new PetScene();
            petScene.open(current, screen.petPanel.dataSource, handler);
            ShowChangeEffect.start(screen, petScene);
         }
         break;
      }
      case 2: {
         app.pet.scene.PetSlot entry = (app.pet.scene.PetSlot)data;
         PetManorScreen screen = this.screen;
         // Marks the change as an addition, so assignPet sends the pet in addids.
         Pet chosen = screen.selectedPet = entry.pet;
         screen.petAssigned = true;
         int count = screen.petPanel.dataSource.size();

         for(int i = 0; i < count; ++i) {
            PetSlot slot = (PetSlot)screen.petPanel.dataSource.get(i);
            // Only the first unlocked empty slot receives the pet.
            if(!slot.locked && slot.pet == null) {
               slot.pet = chosen;
               break;
            }
         }

         screen.assignPet();
         break;
      }
      case 3: {
         // Recomputes the bonus from the settlement's livePets, which assignPet replaces with the
         // panel's ids.
         int level = this.screen.game.pets.bag.calcBonus(this.screen.settlement, this.screen.settlement.livePets);
         this.screen.updateLevelDisplay(level);
         break;
      }
      case 7: {
         this.screen.game.playerStats.playSound(0);
         PetSlot slot = (PetSlot)data;
         PetManorScreen screen = this.screen;
         // The slot passed in must hold a pet, since its petId is read below; the change is
         // flagged as a removal.
         Pet removed = screen.selectedPet = slot.pet;
         screen.petAssigned = false;
         int count = screen.petPanel.dataSource.size();

         for(int i = 0; i < count; ++i) {
            PetSlot other = (PetSlot)screen.petPanel.dataSource.get(i);
            // Matches by petId rather than by reference and clears only the first unlocked slot
            // that holds it.
            if(!other.locked && other.pet != null && other.pet.petId == removed.petId) {
               other.pet = null;
               break;
            }
         }

         screen.assignPet();
         break;
      }
      default:
         break;
      }

   }

   public final void init(PetManorScreen screen, int mode) {
      this.screen = screen;
      this.mode = mode;
   }
}
