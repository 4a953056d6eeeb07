/*
 * Routes a tap on a daily-target entry to the matching game screen, or shows a tooltip for an
 * upgrade group, depending on the mode set through setMode. detach is the single entry point. Mode
 * 1 treats the item as a TaskSlot and switches on its index; most branches first check an unlock
 * flag, a remaining-count or a pet count. On success they call state.showPopup() and then open the
 * target scene; on failure they open a one-button MenuPanel notice instead. Mode 3 treats the item
 * as an UpgradeGroup and places a TipPopup next to that group's icon.
 */
package app.menu;

import app.GameState;
import app.WorshipState;
import app.activity2.TaskSlot;
import app.base.BaseState;
import app.dialog.GridItem;
import app.dialog.MenuPanel;
import app.gem.ui.GemScreen;
import app.fight.ArenaScreen;
import app.fight2.FightScene;
import app.pet.Pet;
import app.pet.PetHolder;
import app.pet.formation.PetFusionScreen;
import app.pet2.PetScene;
import app.pet5.PetScreen;
import app.platform.ObjectList;
import app.platform.Text;
import app.scene2.MagicScene;
import app.city.CityAction;
import app.city.ManorScene;
import app.state.village.AcceptTradeBehavior;
import app.state.village.Behavior;
import app.tip.TipPopup;
import app.trade.TradePanel;
import app.upgrade.UpgradeGroup;
import app.vip.HeroUnit;
import app.village3.HuntScene;
import app.village6.VillageScreen;
import app.worship.VillageWorshipScene;
import sprite.FinishHandler;
import sprite.Scene;
import sprite.Sprite;

public final class MenuActionHandler extends FinishHandler {
   /**
    * Selects how detach reads its item: 1 routes a TaskSlot, 3 shows an UpgradeGroup tooltip, and
    * any other value makes detach do nothing.
    */
   public int mode;
   /**
    * Defaults to the inherited current value cast to DailyTargetScene; setMode replaces it, so
    * callers should set it before detach runs.
    */
   public DailyTargetScene state = (DailyTargetScene) current;

   /**
    * Must be called before detach, since both branches of detach read state and mode.
    */
   public final void setMode(DailyTargetScene stage, int param) {
      this.state = stage;
      this.mode = param;
   }

   /**
    * Item type must match mode: a TaskSlot for mode 1 and an UpgradeGroup for mode 3, otherwise
    * the casts fail.
    */
   @Override
   public final void detach(BaseState item) {
      int level;
      GridItem stateIcon;
      int posX;
      int posY;
      int delta;
      Text desc;
      TipPopup ttip;
      switch(this.mode) {
      case 1:
         TaskSlot missionItem = (TaskSlot)item;
         GameState gstate = GameState.getInstance();
         // With no active daily targets, no task index is handled at all, not even the ungated
         // ones.
         if( gstate.dailyTargetData.activeCount <= 0 ) {
        	 break;
         }
         // Indexes 0 to 24 each have a branch; any other index falls out of this switch without
         // effect.
         switch(missionItem.index) {
         case 0:
            // Resource 12 picks the HeroUnit entry, whose goldTimes is compared with resource 16.
            // For example, with goldTimes 3 and 3 used, 3 - 3 = 0 shows the notice; with 2 used, 1
            // remains and the scene opens.
            int vipLevel = gstate.player.resources.getValue(12);
            HeroUnit hu = (HeroUnit)gstate.vipConfig.entries.get(vipLevel);
            int maxCt = gstate.player.resources.getValue(16);
            if (hu.goldTimes - maxCt <= 0) {
               Text notice1 = new Text("今日机会已用完。");
               MenuPanel panel1 = new MenuPanel();
               panel1.openAt(notice1, 1, null);
            } else {
               // showPopup always runs before the next scene is opened, in this branch and every
               // other successful branch.
               this.state.showPopup();
               app.village11.VillageScene scene = new app.village11.VillageScene();
               scene.open();
            }
            break;
         // Indexes 1 and 2 only call showPopup and open no further screen.
         case 1:
            this.state.showPopup();
            break;
         case 2:
            this.state.showPopup();
            break;
         case 3:
            // A pet count of zero shows the shared empty-pet notice, so the branch below can rely
            // on pets existing.
            if (gstate.pets.bag.getPetCount() <= 0) {
               showNoSpiritMessage();
            } else {
               this.state.showPopup();
               PetScene petScene = new PetScene();
               // Assumes buildItemList returns a list whose first element is a PetHolder; its pet
               // becomes the initial selection in PetScene.
               ObjectList list = this.state.buildItemList();
               PetHolder holder = (PetHolder)list.get(0);
               Pet pet = holder.pet;
               petScene.open(pet, list, null);
            }
            break;
         // Same count check as index 0 but against resource 14, and guarded by unlockShop first.
         case 4:
            if (gstate.unlockShop) {
               vipLevel = gstate.player.resources.getValue(12);
               hu = (HeroUnit)gstate.vipConfig.entries.get(vipLevel);
               maxCt = gstate.player.resources.getValue(14);
               // The break inside this if leaves the inner switch early, so neither showPopup nor
               // the scene runs.
               if (hu.goldTimes - maxCt <= 0) {
                  Text notice2 = new Text("今日兑换次数用完。");
                  MenuPanel panel2 = new MenuPanel();
                  panel2.openAt(notice2, 1, null);
                  break;
               }

               this.state.showPopup();
               app.village11.VillageScene villageScene2 = new app.village11.VillageScene();
               villageScene2.open();
            } else {
               showFeatureLocked();
            }
            break;
         case 5:
            // Indexes 5 and 6 share the same gate and the same createScene(6, 1, false) call.
            if (gstate.unlockTemple) {
               this.state.showPopup();
               gstate.saveBase.createScene(6, 1, false);
            } else {
               showFeatureLocked();
            }
            break;
         case 6:
            if (gstate.unlockTemple) {
               this.state.showPopup();
               gstate.saveBase.createScene(6, 1, false);
            } else {
               showFeatureLocked();
            }
            break;
         case 7:
            if (gstate.unlockArena) {
               this.state.showPopup();
               ArenaScreen arenaScreen = new ArenaScreen();
               arenaScreen.init();
            } else {
               showFeatureLocked();
            }
            break;
         case 8:
            if (gstate.unlockHunt) {
               this.state.showPopup();
               HuntScene huntScene = new HuntScene();
               huntScene.initScene();
            } else {
               showFeatureLocked();
            }
            break;
         case 9:
            this.state.showPopup();
            GameState.getInstance().saveBase.createScene(5, 1, false);
            break;
         case 10:
            if (gstate.unlockFusion) {
               this.state.showPopup();
               PetFusionScreen petFusionScreen = new PetFusionScreen();
               petFusionScreen.open((Pet)null, (app.sprite.Sprite)null);
            } else {
               showFeatureLocked();
            }
            break;
         case 11:
            if (gstate.unlockFarm) {
               this.state.showPopup();
               GemScreen gemScreen = new GemScreen();
               gemScreen.enterHero((Pet) null);
            } else {
               showFeatureLocked();
            }
            break;
         case 12:
            if (gstate.unlockTrade) {
               this.state.showPopup();
               // The manor is looked up by the farmWorldView id under saveBase and cast to
               // ManorScene, so the found sprite must be of that type.
               ManorScene manorScene = (ManorScene)Scene.findSprite(gstate.saveBase, gstate.farmWorldView, true);
               CityAction city2 = new CityAction();
               city2.configure(manorScene, 16);
               TradePanel tplayer = new TradePanel();
               tplayer.initScreen(city2);
            } else {
               showFeatureLocked();
            }
            break;
         case 13:
            if (gstate.unlockPet) {
               if (gstate.pets.bag.getPetCount() <= 0) {
                  showNoSpiritMessage();
               } else {
                  this.state.showPopup();
                  ObjectList list2 = this.state.buildItemList();
                  PetHolder holder2 = (PetHolder)list2.get(0);
                  PetScreen petupgrade = new PetScreen();
                  petupgrade.enter(holder2.pet);
               }
            } else {
               showFeatureLocked();
            }
            break;
         case 14:
            this.state.showPopup();
            game.village2.VillageScene villageScene3 = new game.village2.VillageScene();
            villageScene3.setupScene();
            break;
         case 15:
            if (gstate.unlockTreasure) {
               // When the checker says a refresh is due, the screen opens; otherwise a countdown
               // notice is shown instead.
               if (gstate.bookData.dailyChecker.needsRefresh()) {
                  this.state.showPopup();
                  app.village9.VillageScreen villageScene4 = new app.village9.VillageScreen();
                  villageScene4.open();
               } else {
                  // Remaining time is nextRefreshTime minus the current time, clamped at 0. For
                  // example, 5000 - 4200 gives 800, which formatTime turns into text.
                  int cTime = gstate.mapHolder2.currentTime();
                  level = gstate.bookData.dailyChecker.nextRefreshTime - cTime;
                  if (level < 0) {
                     level = 0;
                  }

                  Text notice3 = new Text("距离下次赠送体力还有：|$0");
                  Text ttime = Text.formatTime(level);
                  // The formatted time replaces the $0 token held in gstate.tokenDollar0 inside
                  // the notice template.
                  Text tipText = notice3.replaceAll(gstate.tokenDollar0, ttime);
                  MenuPanel panel3 = new MenuPanel();
                  panel3.openAt(tipText, 1, null);
               }
            } else {
               showFeatureLocked();
            }
            break;
         case 16:
            // Index 16 has no unlock flag; it only depends on whether a waiting trade behavior
            // exists on the manor.
            ManorScene manor = (ManorScene)Scene.findSprite(gstate.saveBase, gstate.farmWorldView, true);
            int icount = manor.overlays.size();
            boolean visit = false;

            // look for a trade behavior whose sprite is still waiting
            for (int i = 0; i < icount; ++i) {
               Behavior item2 = (Behavior) manor.overlays.get(i);
               switch(item2.type) {
               case 1:
                  // Only overlays of type 1 are checked, and every overlay is cast to Behavior, so
                  // the list must hold only Behavior objects.
                  if (((AcceptTradeBehavior)item2).sprite.pivotX == 0) {
                     visit = true;
                     // Setting i to icount makes the loop end after the first match; the break
                     // that follows only leaves the inner switch.
                     i = icount;
                  }
                  break;
               }
            }
            
            // A match only calls showPopup; no trade screen is opened from here.
            if (visit) {
                this.state.showPopup();
            } else {
               desc = new Text("现在没有商队来访。");
               MenuPanel dpanel3 = new MenuPanel();
               dpanel3.openAt(desc, 1, null);
            }
            break;
         case 17:
            if (gstate.unlockVillage) {
               this.state.showPopup();
               VillageScreen villageScreen = new VillageScreen();
               villageScreen.setupScreen();
            } else {
               showFeatureLocked();
            }
            break;
         case 18:
            if (gstate.unlockPetHome) {
               if (gstate.pets.bag.getPetCount() <= 0) {
                  showNoSpiritMessage();
               } else {
                  this.state.showPopup();
                  app.village7.VillageScene villageScene5 = new app.village7.VillageScene();
                  ObjectList list3 = this.state.buildItemList();
                  PetHolder holder3 = (PetHolder)list3.get(0);
                  villageScene5.open(null, holder3.pet);
               }
            } else {
               showFeatureLocked();
            }
            break;
         case 19:
            if (gstate.unlockWorship) {
               // With no currentItem set, both worship branches (19 and 20) show the same notice
               // and open nothing.
               if (gstate.worship.currentItem == null) {
            	  desc = new Text("家里还没有修建兽神神像。");
                  MenuPanel dpanel1 = new MenuPanel();
                  dpanel1.openAt(desc, 1, null);
               } else {
            	  WorshipState wstate = gstate.worship;
                  // Remaining worships are worshipTimes minus wTimes, clamped at 0. For example, 1
                  // - 1 = 0 gives the notice, while 2 - 1 = 1 opens the scene.
                  level = wstate.worshipTimes - wstate.wTimes;
                  if (level < 0) {
                     level = 0;
                  }

                  if (level > 0) {
                     this.state.showPopup();
                     VillageWorshipScene worshipScene2 = new VillageWorshipScene();
                     worshipScene2.initialize();
                  } else {
                     Text notice4 = new Text("今日已参拜。");
                     MenuPanel panel4 = new MenuPanel();
                     panel4.openAt(notice4, 1, null);
                  }
               }
            } else {
               showFeatureLocked();
            }
            break;
         case 20:
            if (gstate.unlockWorship) {
               if (gstate.worship.currentItem == null) {
            	  desc = new Text("家里还没有修建兽神神像。");
                  MenuPanel dpanel2 = new MenuPanel();
                  dpanel2.openAt(desc, 1, null);
               } else {
                  // Visiting friends is limited by remainingFriend() rather than by the
                  // worshipTimes count used for index 19.
                  if (gstate.worship.remainingFriend() > 0) {
                     this.state.showPopup();
                     // Reuses the existing scene found by the menuView id, rather than creating a
                     // new one, and adds a surface with a null list.
                     app.action.VillageScene villageScene6 = (app.action.VillageScene)Scene.findSprite(gstate.saveBase, gstate.menuView, true);
                     villageScene6.addChildSurface((ObjectList) null);
                  } else {
                     Text dtext = new Text("今日参拜好友神像数量已达上限。");
                     MenuPanel dpanel = new MenuPanel();
                     dpanel.openAt(dtext, 1, null);
                  }
               }
            } else {
               showFeatureLocked();
            }
            break;
         case 21:
            if (gstate.unlockMagic) {
               this.state.showPopup();
               MagicScene magicScene = new MagicScene();
               magicScene.initLayout();
            } else {
               showFeatureLocked();
            }
            break;
         case 22:
            if (gstate.unlockAssist) {
               this.state.showPopup();
               gstate.saveBase.createScene(8, 1, false);
            } else {
               showFeatureLocked();
            }
            break;
         // Indexes 22 and 23 share the same gate and the same createScene(8, 1, false) call.
         case 23:
            if (gstate.unlockAssist)  {
               this.state.showPopup();
               gstate.saveBase.createScene(8, 1, false);
            } else {
               showFeatureLocked();
            }
            break;
         case 24:
            if (gstate.unlockFight) {
               this.state.showPopup();
               FightScene fightScene = new FightScene();
               fightScene.startFight();
            } else {
               showFeatureLocked();
            }
            break;
         }
         break;
      // default is written before case 3, but Java matches case labels regardless of order, so
      // mode 3 still reaches the tooltip code.
      default:
    	  break;
      case 3:
         UpgradeGroup ugroup = (UpgradeGroup)item;
         // startLevel is used as the index into infoDialog.sprites to find the icon the tooltip is
         // anchored to.
         stateIcon = (GridItem)this.state.infoDialog.sprites.get(ugroup.startLevel);
         posX = Sprite.getGlobalX(stateIcon);
         posY = Sprite.getGlobalY(stateIcon);
         // Multiplying before dividing keeps integer precision. For example, a width of 300 gives
         // 600 / 3 = 200.
         delta = this.state.sprite.width * 2 / 3;
         desc = this.state.describeGroup(ugroup);
         ttip = new TipPopup();
         ttip.placePopup(desc, posX, posY, 44, stateIcon.screenHeight, 16, delta);
         ttip.timer = 90;
      }

   }

   /**
    * Shared by indexes 3, 13 and 18 when pets.bag reports no pets.
    */
   private static void showNoSpiritMessage() {
	  Text notice = new Text("怪兽空间里没有怪兽。");
      MenuPanel panel = new MenuPanel();
      panel.openAt(notice, 1, null);
   }

   /**
    * Shared by every gated index whose unlock flag is false.
    */
   private static void showFeatureLocked() {
      Text notice = new Text("该功能尚未开启。");
      MenuPanel panel = new MenuPanel();
      panel.openAt(notice, 1, null);
   }
}
