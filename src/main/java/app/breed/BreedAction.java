/*
 * Carries out the choices made on the breeding island. Each instance is bound by init to a
 * BreedIsland and a mode, and detach acts on that mode when a grid, list, dialog or effect hands
 * control back. Mode 1 adds a picked pet to the breeding pair. Mode 2 forwards a tapped plot to
 * the island. Mode 3 spends gems to end a running countdown, mode 4 starts breeding the pair in a
 * free plot, and mode 5 spends gems to unlock a plot. Modes 3 to 5 change local state first and
 * then send a villagecp/breed request to the API host, with plot indexes sent 1-based.
 */
package app.breed;

import app.GameState;
import app.config.ConfigNode;
import app.platform.Text;

import app.base.BaseState;
import app.land.PlotSlot;
import app.pet.Pet;
import app.village12.StarPetHandler;
import sprite.FinishHandler;
import app.dialog.MenuPanel;

public final class BreedAction extends FinishHandler {
   /**
    * Selects the branch in detach. Only 1 to 5 do anything, and any other value falls to the empty
    * default.
    */
   public int mode;
   /**
    * Replaced by init; detach reads only what init stored.
    */
   public BreedIsland island = (BreedIsland)BreedAction.current;

   /**
    * Must run before the action is handed to a grid, list, dialog or effect, because detach reads
    * both fields and does not check them.
    */
   public final void init(BreedIsland island, int mode) {
      this.island = island;
      this.mode = mode;
   }

   @Override
   public final void detach(BaseState item) {
      switch(this.mode) {
      case 1: {
         // a pet was picked for breeding
         Pet pet = (Pet)item;
         BreedIsland owner = this.island;
         // Only two picks are stored, so a third pick changes neither list. Taking the pet out of
         // cells removes it from the pet grid at once; refreshCells later keeps it out by template
         // id.
         if(owner.breedSlots.size() < 2) {
            VillageSlotData slot = new VillageSlotData();
            slot.pet = pet;
            owner.breedSlots.add(slot);
            owner.cells.remove(pet);
         }

         // Checked apart from the add, so the title switches as soon as the second pet is placed.
         if(owner.breedSlots.size() >= 2) {
            owner.setTitle(new Text("可以开始繁殖"));
         }
         break;
      }
      case 2: {
         PlotSlot plot = (PlotSlot)item;
         this.island.handlePlot(plot);
         break;
      }
      case 3: {
         // finish the breeding countdown for gems
         BreedIsland owner = this.island;
         int now = owner.game.mapHolder2.currentTime();
         // The plot is the row selected in the island's plot list, so this mode relies on
         // openBreedIsland having built cellList.
         PlotSlot plot = (PlotSlot)owner.game.plotManager.cells.get(owner.cellList.selectedIndex);
         int remaining = plot.endTime - now;
         // When the countdown has already run out, nothing is charged or sent.
         if(remaining > 0) {
            int gems = owner.game.getGems();
            // The price is recomputed from the time left at confirm time, so it can be lower than
            // the figure shown when the dialog opened.
            int cost = owner.game.bookData.costTable.getBreedCost(remaining);
            if(cost <= gems) {
               owner.game.addGems(0 - cost);
               // Ending the countdown locally makes handlePlot below take its hatched branch. For
               // example, endTime 5000 and now 4200 become endTime 4200, which gives remaining 0.
               plot.endTime = now;
               StarPetHandler starPets = owner.game.stateMachine.starPetHandler;
               int cellIndex = owner.cellList.selectedIndex;
               GameState client = GameState.getInstance();
               Text module = new Text("villagecp");
               Text group = new Text("breed");
               Text command = new Text("clearcd");
               ConfigNode params = new ConfigNode();
               Text key = new Text("cellIndex");
               // The server index is 1-based, so a selectedIndex of 0 is sent as 1.
               params.put(key, cellIndex + 1);
               key.setValue("opdate");
               params.put(key, now);
               client.stateMachine.sendRequest(client.stateMachine.apiHost, module, group, command, 7704, params, true, true, true, null);
               owner.handlePlot(plot);
               break;
            }

            (new MenuPanel()).openAt(new Text("钻石不足。"), 1, null);
         }
         break;
      }
      case 4: {
         // start breeding the two chosen pets in the first free plot
         BreedIsland owner = this.island;
         int now = owner.game.mapHolder2.currentTime();
         VillageSlotData first = (VillageSlotData)owner.breedSlots.get(0);
         VillageSlotData second = (VillageSlotData)owner.breedSlots.get(1);
         StarPetHandler starPets = owner.game.stateMachine.starPetHandler;
         int firstId = first.pet.petId;
         int secondId = second.pet.petId;
         GameState client = GameState.getInstance();
         Text module = new Text("villagecp");
         Text group = new Text("breed");
         Text command = new Text("breed");
         ConfigNode params = new ConfigNode();
         int plotCount = client.plotManager.cells.size();
         int i = 0;

         // Finds the first plot that is unlocked (planted) and not active. For plots [locked,
         // active, free], i stops at 2 and is sent as cellIndex 3. If no plot qualifies, no
         // request is sent, but the pair below is still cleared.
         while(i < plotCount) {
            PlotSlot plot = (PlotSlot)client.plotManager.cells.get(i);
            if(!plot.planted || plot.active) {
               ++i;
               continue;
            }

            // Worked example: now 1000 and breedTime 3600 give endTime 4600, which RoleBase then
            // counts down.
            plot.endTime = client.plotManager.breedTime + now;
            Text key = new Text("cellIndex");
            params.put(key, i + 1);
            key.setValue("opdate");
            params.put(key, now);
            key.setValue("id1");
            params.put(key, firstId);
            key.setValue("id2");
            params.put(key, secondId);
            client.stateMachine.sendRequest(client.stateMachine.apiHost, module, group, command, 7701, params, true, true, true, null);
            break;
         }

         // Emptying the pair and rebuilding cells puts both pets back into the grid, and setTitle
         // restores the title text saved by openBreedIsland.
         owner.breedSlots.clear();
         owner.refreshCells();
         owner.setTitle(owner.title);
         break;
      }
      case 5: {
         // unlock the next plot for gems
         BreedIsland owner = this.island;
         int gems = owner.game.getGems();
         // Uses the same findFreeCell index as the unlock dialog, so the price charged matches the
         // shown one while that index is unchanged.
         int plotIndex = owner.game.plotManager.findFreeCell();
         int cost = owner.game.plotManager.coinPrices.get(plotIndex);
         if(cost <= gems) {
            owner.game.addGems(0 - cost);
            ((PlotSlot)owner.game.plotManager.cells.get(plotIndex)).planted = true;
            owner.refreshCells();
            StarPetHandler starPets = owner.game.stateMachine.starPetHandler;
            GameState client = GameState.getInstance();
            Text module = new Text("villagecp");
            Text group = new Text("breed");
            Text command = new Text("opencell");
            ConfigNode params = new ConfigNode();
            Text key = new Text("cellIndex");
            // Converts to the 1-based index the request carries.
            ++plotIndex;
            params.put(key, plotIndex);
            client.stateMachine.sendRequest(client.stateMachine.apiHost, module, group, command, 7700, params, true, true, false, null);
            break;
         }

         (new MenuPanel()).openAt(new Text("钻石不足。"), 1, null);
         break;
      }
      default:
         break;
      }

   }
}
