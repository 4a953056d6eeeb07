/*
 * Acts on a finished selection in the pet fusion screen, with mode choosing the action: 0 shows a
 * tab, 1 handles a tap in a pet list, 3 a tap on a fusion slot, 4 the list returned by the pet
 * picker, and 5 runs the fusion. currentState is the PetFusionScreen that every mode reads and
 * changes, so setState must be called before detach. Mode 3 on an empty slot builds a picker that
 * reports to a new instance in mode 4, so the picked pets come back here to be added as assists.
 * Any other mode does nothing.
 */
package app.pet.formation;

import app.platform.Arrays;

import app.GameState;
import app.base.BaseState;
import app.layout.AnchoredNode;
import app.ordered.ListSorter;
import app.pet.Pet;
import app.platform.Flags;
import app.platform.ObjectList;
import app.platform.Rect2;
import app.platform.Text;
import app.dialog.MenuPanel;
import app.dialog.ScrollGridView;
import game.animation.MoveAnimation;
import sprite.FinishHandler;
import sprite.Sprite;
import sprite.Scene;

public final class PetSelectHandler2 extends FinishHandler {

	   public int mode;
	   public PetFusionScreen currentState = null;


	   /**
	    * Plays sound 13 and opens a one-button panel telling the player that a pet's level may not
	    * exceed the hero's; it is used when checkFusable returns -1.
	    */
	   private static void showError() {
	      GameState.getInstance().playerStats.playSound(13);
	      Text message = new Text("怪兽等级不能高于主角等级。");
	      new MenuPanel().openAt(message, 1, null);
	   }

	   /**
	    * Scans from the end and removes the last entry whose pet has the same petId; a null list
	    * or no match leaves everything unchanged. With three entries and a match only at index 0,
	    * indices 2, 1 and 0 are checked before the removal.
	    */
	   private static void removeEntry(ObjectList list, FusionSlot slot) {
	      if(list != null) {
	         int index = list.size();
	         do {
	            index--;
	            if(index < 0) {
	               return;
	            }
	         } while(((FusionSlot)list.get(index)).pet.petId != slot.pet.petId);

	         list.removeAt(index);
	      }
	   }

	   @Override
	   public final void detach(BaseState data) {
	      // index is shared by the loops in modes 3 and 4, and both start from zero.
	      int index = 0;
	      // The label lets mode 4 leave the whole switch from inside its loop.
	      outer:
	      switch(this.mode) {
	      case 0:
	         this.currentState.showTab();
	         break;
	      case 1: {
	         // choose the main pet, or add an assist pet once a main pet is set
	         GameState gameState = GameState.getInstance();
	         FusionSlot slot = (FusionSlot)data;
	         // With no main pet yet, the tapped pet becomes the main pet, except when the list at
	         // tab index 1 is showing, whose pets are refused as the main pet.
	         if(this.currentState.selectedPet == null) {
	            if(this.currentState.mainPanel.selectedIndex == 1) {
	               gameState.playerStats.playSound(13);
	               Text message = new Text("临时怪兽不能作为主体。");
	               new MenuPanel().openAt(message, 1, null);
	               break;
	            }
	            this.currentState.setSelectedPet(slot.pet);
	            break;
	         }
	         // Once a main pet exists, pets from tab index 1 are refused when Arrays.invert holds
	         // for the current VIP entry's easyStrengthen flag.
	         if(this.currentState.mainPanel.selectedIndex == 1 && Arrays.invert(gameState.vipConfig.getCurrentEntry().easyStrengthen)) {
	            gameState.playerStats.playSound(13);
	            Text message = new Text("VIP等级不足，不能选用临时怪兽作辅助怪兽。");
	            new MenuPanel().openAt(message, 1, null);
	            break;
	         }
	         // Only a slot in state 0 can be added; any other state falls through to the
	         // explanation below.
	         if(slot.state == 0) {
	            // A result of -1 shows the level error, and 0 tries to add the pet with the
	            // current tab index as its source; other results do nothing.
	            switch(this.currentState.checkFusable(slot.pet)) {
	            case -1:
	               showError();
	               break;
	            case 0: {
	               PetFusionScreen screen = this.currentState;
	               if(screen.addToFusion(slot.pet, screen.mainPanel.selectedIndex)) {
	                  // After a successful add, the pet leaves the visible list and the main list
	                  // is re-marked for fusion.
	                  removeEntry(this.currentState.activeList.dataSource, slot);
	                  this.currentState.markFusionCandidates(this.currentState.mainList.dataSource);
	               }
	               break;
	            }
	            default:
	               break;
	            }
	            break;
	         }
	         gameState.playerStats.playSound(13);
	         // The message names the first reason that matches: a nest pet, then a pet in the
	         // battle formation, then one with a gem, then one owning an artifact. If none
	         // applies, the panel still opens with an empty message.
	         Text message = new Text();
	         if(slot.pet.isTemp()) {
	            message = message.concat("巢穴中的怪兽不能作为辅助怪兽。");
	         } else if(slot.pet.isFormation()) {
	            message = message.concat("战斗阵列中的怪兽不能作为辅助怪兽。");
	         } else if(slot.pet.hasGem()) {
	            message = message.concat("装备宝石的怪兽不能作为辅助怪兽。");
	         } else if(gameState.artifactsData.countArtifactsByOwner(slot.pet.petId) > 0) {
	            message = message.concat("装备神器的怪兽不能作为辅助怪兽。");
	         }
	         new MenuPanel().openAt(message, 1, null);
	         break;
	      }
	      case 3: {
	         // an assist slot was tapped: remove its pet, or open the picker for an empty slot
	         FusionSlot slot = (FusionSlot)data;
	         switch(slot.state) {
	         case 0: {
	            PetFusionScreen screen = this.currentState;
	            // Only the first state-0 entry with the same petId is removed.
	            int count = screen.fusionSlots.dataSource.size();
	            for(; index < count; index++) {
	               FusionSlot entry = (FusionSlot)screen.fusionSlots.dataSource.get(index);
	               if(entry.state == 0 && entry.pet.petId == slot.pet.petId) {
	                  screen.fusionSlots.dataSource.removeAt(index);
	                  break;
	               }
	            }
	            // An empty slot in state 1 is appended so the row keeps its length after the
	            // removal. The list the pet came from, main for source 0 or assist for source 1,
	            // is then refreshed so it can take the pet back.
	            FusionSlot emptySlot = new FusionSlot();
	            emptySlot.state = 1;
	            screen.fusionSlots.dataSource.add(emptySlot);
	            switch(slot.source) {
	            case 0:
	               screen.refreshMainList();
	               break;
	            case 1:
	               screen.refreshAssistList();
	               break;
	            default:
	               break;
	            }
	            break;
	         }
	         case 1:
	            if(this.currentState.selectedPet != null) {
	               // The picker reports back through a new handler in mode 4 on the same screen.
	               PetSelectHandler2 handler = new PetSelectHandler2();
	               handler.setState(this.currentState, 4);
	               PetSelectScene dialog = new PetSelectScene();
	               Pet mainPet = this.currentState.selectedPet;
	               dialog.timer.load(31, -1);
	               dialog.map = dialog.timer.createView(31);
	               dialog.map.frameIndex = 20;
	               dialog.map.refreshSize();
	               dialog.listener = handler;
	               dialog.selectedPet = mainPet;
	               // Pets already in fusion slots count toward the picker's limit of six.
	               dialog.selectedIds = this.currentState.collectSelected();
	               dialog.panel = (AnchoredNode)dialog.map.nodeAt(25);
	               PetSelectHandler listener = new PetSelectHandler();
	               listener.scene = dialog;
	               listener.mode = 0;
	               Rect2 gridBounds = dialog.map.boundsFor(27);
	               ObjectList candidates = new ObjectList();
	               // Bag pets that canSelect accepts become candidates with source 0. Stored pets
	               // are offered only when the VIP entry's easyStrengthen flag is set, and they
	               // get source 1.
	               ObjectList bagPets = dialog.game.pets.bag.bagPets.items;
	               int bagCount = bagPets.size();
	               for(int i = 0; i < bagCount; i++) {
	                  Pet pet = (Pet)bagPets.get(i);
	                  if(dialog.canSelect(pet)) {
	                     FusionSlot candidate = new FusionSlot();
	                     candidate.pet = pet;
	                     candidate.state = 0;
	                     candidate.source = 0;
	                     candidates.add(candidate);
	                  }
	               }
	               if(dialog.game.vipConfig.getCurrentEntry().easyStrengthen) {
	                  ObjectList tempPets = dialog.game.pets.bag.storedPets.items;
	                  int tempCount = tempPets.size();
	                  for(int i = 0; i < tempCount; i++) {
	                     Pet pet = (Pet)tempPets.get(i);
	                     if(dialog.canSelect(pet)) {
	                        FusionSlot candidate = new FusionSlot();
	                        candidate.pet = pet;
	                        candidate.state = 0;
	                        candidate.source = 1;
	                        candidates.add(candidate);
	                     }
	                  }
	               }
	               // Candidates are ranked against the main pet's template, and duplicates are
	               // merged, before the grid is filled.
	               PetReferenceComparator sorter = new PetReferenceComparator();
	               sorter.reference = dialog.selectedPet.template;
	               ListSorter.sort(candidates, sorter, false);
	               PetFusionScreen.mergeDuplicates(candidates);
	               // A separate PetSelectPanel with its own layout view serves as the template for
	               // the grid cells.
	               PetSelectPanel itemTemplate = new PetSelectPanel();
	               itemTemplate.timer = itemTemplate.game.buildRenderInfo();
	               itemTemplate.timer.load(31, -1);
	               itemTemplate.setup(itemTemplate.timer.createView(31));
	               dialog.petList = new ScrollGridView();
	               ScrollGridView.setUp(dialog.petList, true, candidates, itemTemplate, listener);
	               dialog.petList.selectedIndex = 0;
	               dialog.petList.scrollOffset = 0;
	               Sprite.setBounds(dialog.petList, gridBounds.x, gridBounds.y, gridBounds.width, gridBounds.height);
	               Scene.addSprite(dialog, dialog.petList, null);
	               // The dialog is shown with a move animation and dragged to the centre; for
	               // example, a 320-wide screen and a 200-wide map put the left edge at 60.
	               MoveAnimation animation = new MoveAnimation();
	               MoveAnimation.start(animation, dialog, false, 6, 0, 255);
	               // centre the dialog on the screen
	               Sprite.startDrag(dialog, animation, (dialog.screenWidth - dialog.map.width) / 2, (dialog.screenHeight - dialog.map.height) / 2, dialog.map.width, dialog.map.height);
	            }
	            break;
	         default:
	            break;
	         }
	         break;
	      }
	      case 4: {
	         // pets returned by the picker are added as assists until one fails
	         ObjectList selected = (ObjectList)data;
	         int count = selected.size();
	         if(count > 0) {
	            for(; index < count; index++) {
	               FusionSlot slot = (FusionSlot)selected.get(index);
	               // A -1 shows the level error and stops. A 0 whose add succeeds removes the pet
	               // from its source list and continues, while a 0 whose add fails stops at once.
	               // Any other result skips that pet.
	               switch(this.currentState.checkFusable(slot.pet)) {
	               case -1:
	                  showError();
	                  break outer;
	               case 0:
	                  if(this.currentState.addToFusion(slot.pet, slot.source)) {
	                     switch(slot.source) {
	                     case 0:
	                        removeEntry(this.currentState.mainList.dataSource, slot);
	                        break;
	                     case 1:
	                        // The assist list may not exist, so source-1 pets are removed only
	                        // when it does.
	                        if(this.currentState.assistList != null) {
	                           removeEntry(this.currentState.assistList.dataSource, slot);
	                        }
	                        break;
	                     default:
	                        break;
	                     }
	                     this.currentState.markFusionCandidates(this.currentState.mainList.dataSource);
	                     break;
	                  }
	                  break outer;
	               default:
	                  break;
	               }
	            }
	         }
	         break;
	      }
	      case 5:
	         this.currentState.doFusion();
	         break;
	      default:
	         break;
	      }
	   }

	   /**
	    * Binds the screen and chooses the mode that detach acts on.
	    */
	   public final void setState(PetFusionScreen screen, int mode) {
	      this.currentState = screen;
	      this.mode = mode;
	   }
	}
