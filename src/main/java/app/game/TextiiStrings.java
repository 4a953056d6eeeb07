/*
 * Loads the localized interface strings for one language into a key-to-text map, then publishes
 * the strings the game needs as public fields. Two resource files are read in order. A names file,
 * the same for every language, supplies the keys. A per-language file supplies the values, which
 * are paired with those keys by position. After the map is filled, loadTexts looks up each known
 * key and stores either the matching Text or an empty Text in a field, so callers read fields
 * rather than querying the map. A call with the language that is already loaded does nothing, and
 * every field stays null until the first load.
 */
package app.game;

import app.base.BaseState;
import app.platform.ObjectList;
import app.platform.ObjectMap;
import app.platform.Text;
import app.resource.ResourceFile;

/**
 * One shared object holds all loaded strings; loadTexts is the only method that fills them, and
 * each load with a new language replaces the previous values in place.
 */
public final class TextiiStrings extends BaseState
{
    /**
     * Each Text field here and in the group after loadTexts is set by loadTexts from textMap under
     * one fixed key, falling back to a new empty Text when the key is absent, so after any
     * completed load none of them is null.
     */
    public Text smsFriend;
    public Text beginnerCamp;
    public Text gameReview;

    public Text registerSuccess;

    public Text passwordMismatch;

    public Text nicknameEmpty;

    public Text oldPasswordWrong;

    public Text npcLi;

    public Text npcZhang;

    public Text npcXiaoZhao;

    public Text npcXiaoWang;

    public Text npcDaZhou;

    public Text npcDaLiu;

    public Text askNpcStaff;

    public Text askSynthesis;

    public Text centerLevelLow;

    public Text synthesisSuccess;

    public Text synthesisFail;

    public Text upgradeShareContent;

    public Text noCallLog;

    public Text enable;

    public Text disable;

    public Text friendRequested;

    public Text build;

    public Text upgrade;

    public Text smsSuccess;

    public Text trainingDesc;

    public Text smsTaskId;

    public Text shareMapUrl;

    public Text addGold;

    public Text addSupplies;

    public Text addExp;

    public Text addMagic;

    public Text moneyKey;

    public Text goodsNumKey;

    public Text levelExpKey;

    public Text manaKey;

    public Text levelUpCongrats;

    public Text registerGender;

    public Text gmAccount;

    public Text soliloquy;

    public Text versionUpdate;

    public Text accountBind;

    public Text waitingSend;

    public Text sending;

    public Text workInvite;

    public Text removeSpeedUp;

    public Text clearCooldown;

    public Text enhanceHint;

    public Text bagUpgrade;

    public Text bagFull;

    public Text typeOverLimit;

    public Text countOverLimit;

    /**
     * Set from the "体验分享" entry, like the other fields, even though it is declared apart from the
     * rest of this group.
     */
    public Text experienceShare;

    /**
     * Last language passed to loadTexts; it is compared against the next request to skip a reload,
     * and it stays null until the first call.
     */
    public Text language;

    /**
     * Every key-value pair from the most recent load; one map instance is created on the first
     * load and cleared and refilled on later loads rather than replaced.
     */
    public ObjectMap textMap;

    /**
     * Leaves the map unset so that loadTexts can tell a first load, which creates the map, from a
     * reload, which clears it.
     */
    public TextiiStrings()
    {
        this.textMap = null;
    }

    /**
     * Reloads only when lang differs from the stored language. It reads the key list, then the
     * values for lang, then resolves every field; the field lookups must come last because they
     * read the freshly filled textMap.
     */
    public final void loadTexts(Text lang)
    {
        // On the first call language is null, so the comparison is skipped and the load always
        // proceeds.
        if (this.language != null && this.language.equalsText(lang))
        {
            return;
        }
        // The language is stored before any file is read, so if a read below throws, a later call
        // with the same lang returns early at the check above instead of retrying.
        this.language = lang;
        // The names file holds the keys; the language file holds the values in the same order.
        ObjectList names = new ObjectList();
        // This file name does not depend on lang, yet the key list is read again on every load
        // that passes the check.
        Text namesPath = new Text("textii_name.dat");
        ResourceFile resourceFile = new ResourceFile();
        resourceFile.loadResource(namesPath);
        // The count is an unsigned 16-bit value, so the list holds between 0 and 65535 keys; a
        // count of zero leaves the list empty and every later lookup misses.
        int nameCount = resourceFile.readUnsignedShort();
        // Sizing the list first lets the loop fill it by index with setAt instead of appending.
        names.setSize(nameCount);
        // Reads exactly nameCount names in file order; that order is the position that pairs each
        // key with its value in the language file.
        int idx = 0;
        do
        {
            if (idx >= nameCount)
            {
                break;
            }
            names.setAt(idx, resourceFile.readName());
            idx++;
        } while (true);
        // Clearing the existing map drops every entry from the previous language, so a key missing
        // from the new file cannot keep an old value.
        if (this.textMap == null)
        {
            this.textMap = new ObjectMap();
        }
        else
        {
            this.textMap.clear();
        }
        // Builds "textii_" + lang + ".dat"; for example, a lang of "en" gives "textii_en.dat".
        Text dataPath = new Text("textii_");
        dataPath = dataPath.concatText(lang);
        Text suffix = new Text(".dat");
        dataPath = dataPath.concatText(suffix);
        resourceFile = new ResourceFile();
        resourceFile.loadResource(dataPath);
        // The value count is read separately from the key count, and nothing forces the two to be
        // equal.
        int dataCount = resourceFile.readUnsignedShort();
        Text value;
        Text key;
        idx = 0;
        // Pairs the idx-th value with the idx-th key. For example, with keys [A, B, C] and values
        // [x, y], the map becomes {A: x, B: y}, and any field keyed by C falls back to an empty
        // Text.
        do
        {
            if (idx >= dataCount)
            {
                break;
            }
            value = resourceFile.readName();
            // Each key comes from the list filled earlier, so this lookup relies on dataCount not
            // exceeding nameCount.
            key = (Text)names.get(idx);
            this.textMap.putEntry(key, value);
            idx++;
        } while (true);
        // Each block from here on follows one pattern: build the literal key, check hasKey, and
        // either take the mapped Text or assign an empty one. The key string must match the entry
        // read from the names file exactly, or the field silently ends up empty.
        key = new Text("是否继续");
        if (this.textMap.hasKey(key))
        {
            // The map's value is stored in the field itself, and a later load overwrites the field
            // with the new language's entry.
            this.continuePrompt = (Text)this.textMap.getEntry(key);
        }
        else
        {
            // An empty Text rather than null, so callers can use the field without a null check
            // even when a language file omits this entry.
            this.continuePrompt = new Text();
        }
        Text key2 = new Text("分享内容");
        if (this.textMap.hasKey(key2))
        {
            this.shareContent = (Text)this.textMap.getEntry(key2);
        }
        else
        {
            this.shareContent = new Text();
        }
        Text key3 = new Text("有新任务");
        if (this.textMap.hasKey(key3))
        {
            this.newTaskNotice = (Text)this.textMap.getEntry(key3);
        }
        else
        {
            this.newTaskNotice = new Text();
        }
        Text key4 = new Text("委婉建议");
        if (this.textMap.hasKey(key4))
        {
            this.entrustSuggestion = (Text)this.textMap.getEntry(key4);
        }
        else
        {
            this.entrustSuggestion = new Text();
        }
        Text key5 = new Text("私信");
        if (this.textMap.hasKey(key5))
        {
            this.privateMessage = (Text)this.textMap.getEntry(key5);
        }
        else
        {
            this.privateMessage = new Text();
        }
        Text key6 = new Text("系统消息");
        if (this.textMap.hasKey(key6))
        {
            this.systemMessage = (Text)this.textMap.getEntry(key6);
        }
        else
        {
            this.systemMessage = new Text();
        }
        Text key7 = new Text("好友申请");
        if (this.textMap.hasKey(key7))
        {
            this.friendRequest = (Text)this.textMap.getEntry(key7);
        }
        else
        {
            this.friendRequest = new Text();
        }
        Text key8 = new Text("搜索好友");
        if (this.textMap.hasKey(key8))
        {
            this.searchFriend = (Text)this.textMap.getEntry(key8);
        }
        else
        {
            this.searchFriend = new Text();
        }
        Text key9 = new Text("联系我们");
        if (this.textMap.hasKey(key9))
        {
            this.contactUs = (Text)this.textMap.getEntry(key9);
        }
        else
        {
            this.contactUs = new Text();
        }
        Text key10 = new Text("任务完成");
        if (this.textMap.hasKey(key10))
        {
            this.taskDone = (Text)this.textMap.getEntry(key10);
        }
        else
        {
            this.taskDone = new Text();
        }
        Text key11 = new Text("有人帮忙");
        if (this.textMap.hasKey(key11))
        {
            this.helpOffered = (Text)this.textMap.getEntry(key11);
        }
        else
        {
            this.helpOffered = new Text();
        }
        Text key12 = new Text("感谢支持");
        if (this.textMap.hasKey(key12))
        {
            this.thanksSupport = (Text)this.textMap.getEntry(key12);
        }
        else
        {
            this.thanksSupport = new Text();
        }
        Text key13 = new Text("两星激活");
        if (this.textMap.hasKey(key13))
        {
            this.twoStarActivate = (Text)this.textMap.getEntry(key13);
        }
        else
        {
            this.twoStarActivate = new Text();
        }
        Text key14 = new Text("三星激活");
        if (this.textMap.hasKey(key14))
        {
            this.threeStarActivate = (Text)this.textMap.getEntry(key14);
        }
        else
        {
            this.threeStarActivate = new Text();
        }
        Text key15 = new Text("确认购买");
        if (this.textMap.hasKey(key15))
        {
            this.confirmPurchase = (Text)this.textMap.getEntry(key15);
        }
        else
        {
            this.confirmPurchase = new Text();
        }
        Text key16 = new Text("指令供货");
        if (this.textMap.hasKey(key16))
        {
            this.commandSupply = (Text)this.textMap.getEntry(key16);
        }
        else
        {
            this.commandSupply = new Text();
        }
        Text key17 = new Text("指令收租");
        if (this.textMap.hasKey(key17))
        {
            this.commandRent = (Text)this.textMap.getEntry(key17);
        }
        else
        {
            this.commandRent = new Text();
        }
        Text key18 = new Text("指令收钱");
        if (this.textMap.hasKey(key18))
        {
            this.commandCollect = (Text)this.textMap.getEntry(key18);
        }
        else
        {
            this.commandCollect = new Text();
        }
        Text key19 = new Text("指令种植");
        if (this.textMap.hasKey(key19))
        {
            this.commandPlant = (Text)this.textMap.getEntry(key19);
        }
        else
        {
            this.commandPlant = new Text();
        }
        Text key20 = new Text("指令收割");
        if (this.textMap.hasKey(key20))
        {
            this.commandHarvest = (Text)this.textMap.getEntry(key20);
        }
        else
        {
            this.commandHarvest = new Text();
        }
        Text key21 = new Text("指令犁地");
        if (this.textMap.hasKey(key21))
        {
            this.commandSteal = (Text)this.textMap.getEntry(key21);
        }
        else
        {
            this.commandSteal = new Text();
        }
        Text key22 = new Text("个别失败");
        if (this.textMap.hasKey(key22))
        {
            this.partialFailure = (Text)this.textMap.getEntry(key22);
        }
        else
        {
            this.partialFailure = new Text();
        }
        // This block and the ones after it fill the fields declared at the top of the class, while
        // the blocks before it fill the fields declared after this method; the declaration order
        // does not change which key sets which field.
        Text key23 = new Text("体验分享");
        if (this.textMap.hasKey(key23))
        {
            this.experienceShare = (Text)this.textMap.getEntry(key23);
        }
        else
        {
            this.experienceShare = new Text();
        }
        Text key24 = new Text("游戏评价");
        if (this.textMap.hasKey(key24))
        {
            this.gameReview = (Text)this.textMap.getEntry(key24);
        }
        else
        {
            this.gameReview = new Text();
        }
        Text key25 = new Text("短信好友");
        if (this.textMap.hasKey(key25))
        {
            this.smsFriend = (Text)this.textMap.getEntry(key25);
        }
        else
        {
            this.smsFriend = new Text();
        }
        Text key26 = new Text("初级训练营");
        if (this.textMap.hasKey(key26))
        {
            this.beginnerCamp = (Text)this.textMap.getEntry(key26);
        }
        else
        {
            this.beginnerCamp = new Text();
        }
        Text key27 = new Text("注册成功");
        if (this.textMap.hasKey(key27))
        {
            this.registerSuccess = (Text)this.textMap.getEntry(key27);
        }
        else
        {
            this.registerSuccess = new Text();
        }
        Text key28 = new Text("密码不一致");
        if (this.textMap.hasKey(key28))
        {
            this.passwordMismatch = (Text)this.textMap.getEntry(key28);
        }
        else
        {
            this.passwordMismatch = new Text();
        }
        Text key29 = new Text("昵称为空");
        if (this.textMap.hasKey(key29))
        {
            this.nicknameEmpty = (Text)this.textMap.getEntry(key29);
        }
        else
        {
            this.nicknameEmpty = new Text();
        }
        Text key30 = new Text("旧密错误");
        if (this.textMap.hasKey(key30))
        {
            this.oldPasswordWrong = (Text)this.textMap.getEntry(key30);
        }
        else
        {
            this.oldPasswordWrong = new Text();
        }
        // These six keys resolve to the fields named after characters, and each one is looked up
        // independently like every other entry.
        Text key31 = new Text("老李");
        if (this.textMap.hasKey(key31))
        {
            this.npcLi = (Text)this.textMap.getEntry(key31);
        }
        else
        {
            this.npcLi = new Text();
        }
        Text key32 = new Text("老张");
        if (this.textMap.hasKey(key32))
        {
            this.npcZhang = (Text)this.textMap.getEntry(key32);
        }
        else
        {
            this.npcZhang = new Text();
        }
        Text key33 = new Text("小赵");
        if (this.textMap.hasKey(key33))
        {
            this.npcXiaoZhao = (Text)this.textMap.getEntry(key33);
        }
        else
        {
            this.npcXiaoZhao = new Text();
        }
        Text key34 = new Text("小王");
        if (this.textMap.hasKey(key34))
        {
            this.npcXiaoWang = (Text)this.textMap.getEntry(key34);
        }
        else
        {
            this.npcXiaoWang = new Text();
        }
        Text key35 = new Text("大周");
        if (this.textMap.hasKey(key35))
        {
            this.npcDaZhou = (Text)this.textMap.getEntry(key35);
        }
        else
        {
            this.npcDaZhou = new Text();
        }
        Text key36 = new Text("大刘");
        if (this.textMap.hasKey(key36))
        {
            this.npcDaLiu = (Text)this.textMap.getEntry(key36);
        }
        else
        {
            this.npcDaLiu = new Text();
        }
        Text key37 = new Text("请NPC员工");
        if (this.textMap.hasKey(key37))
        {
            this.askNpcStaff = (Text)this.textMap.getEntry(key37);
        }
        else
        {
            this.askNpcStaff = new Text();
        }
        Text key38 = new Text("询问合成");
        if (this.textMap.hasKey(key38))
        {
            this.askSynthesis = (Text)this.textMap.getEntry(key38);
        }
        else
        {
            this.askSynthesis = new Text();
        }
        Text key39 = new Text("中心等级不足");
        if (this.textMap.hasKey(key39))
        {
            this.centerLevelLow = (Text)this.textMap.getEntry(key39);
        }
        else
        {
            this.centerLevelLow = new Text();
        }
        Text key40 = new Text("合成成功");
        if (this.textMap.hasKey(key40))
        {
            this.synthesisSuccess = (Text)this.textMap.getEntry(key40);
        }
        else
        {
            this.synthesisSuccess = new Text();
        }
        Text key41 = new Text("合成失败");
        if (this.textMap.hasKey(key41))
        {
            this.synthesisFail = (Text)this.textMap.getEntry(key41);
        }
        else
        {
            this.synthesisFail = new Text();
        }
        Text key42 = new Text("升级分享内容");
        if (this.textMap.hasKey(key42))
        {
            this.upgradeShareContent = (Text)this.textMap.getEntry(key42);
        }
        else
        {
            this.upgradeShareContent = new Text();
        }
        Text key43 = new Text("无通讯录");
        if (this.textMap.hasKey(key43))
        {
            this.noCallLog = (Text)this.textMap.getEntry(key43);
        }
        else
        {
            this.noCallLog = new Text();
        }
        Text key44 = new Text("开启");
        if (this.textMap.hasKey(key44))
        {
            this.enable = (Text)this.textMap.getEntry(key44);
        }
        else
        {
            this.enable = new Text();
        }
        Text key45 = new Text("关闭");
        if (this.textMap.hasKey(key45))
        {
            this.disable = (Text)this.textMap.getEntry(key45);
        }
        else
        {
            this.disable = new Text();
        }
        Text key46 = new Text("已请求好友");
        if (this.textMap.hasKey(key46))
        {
            this.friendRequested = (Text)this.textMap.getEntry(key46);
        }
        else
        {
            this.friendRequested = new Text();
        }
        Text key47 = new Text("修建");
        if (this.textMap.hasKey(key47))
        {
            this.build = (Text)this.textMap.getEntry(key47);
        }
        else
        {
            this.build = new Text();
        }
        Text key48 = new Text("升级");
        if (this.textMap.hasKey(key48))
        {
            this.upgrade = (Text)this.textMap.getEntry(key48);
        }
        else
        {
            this.upgrade = new Text();
        }
        Text key49 = new Text("短信成功");
        if (this.textMap.hasKey(key49))
        {
            this.smsSuccess = (Text)this.textMap.getEntry(key49);
        }
        else
        {
            this.smsSuccess = new Text();
        }
        Text key50 = new Text("训练场描述");
        if (this.textMap.hasKey(key50))
        {
            this.trainingDesc = (Text)this.textMap.getEntry(key50);
        }
        else
        {
            this.trainingDesc = new Text();
        }
        Text key51 = new Text("短信任务编号");
        if (this.textMap.hasKey(key51))
        {
            this.smsTaskId = (Text)this.textMap.getEntry(key51);
        }
        else
        {
            this.smsTaskId = new Text();
        }
        Text key52 = new Text("分享图地址");
        if (this.textMap.hasKey(key52))
        {
            this.shareMapUrl = (Text)this.textMap.getEntry(key52);
        }
        else
        {
            this.shareMapUrl = new Text();
        }
        Text key53 = new Text("金币加");
        if (this.textMap.hasKey(key53))
        {
            this.addGold = (Text)this.textMap.getEntry(key53);
        }
        else
        {
            this.addGold = new Text();
        }
        Text key54 = new Text("物资加");
        if (this.textMap.hasKey(key54))
        {
            this.addSupplies = (Text)this.textMap.getEntry(key54);
        }
        else
        {
            this.addSupplies = new Text();
        }
        Text key55 = new Text("经验加");
        if (this.textMap.hasKey(key55))
        {
            this.addExp = (Text)this.textMap.getEntry(key55);
        }
        else
        {
            this.addExp = new Text();
        }
        Text key56 = new Text("魔力加");
        if (this.textMap.hasKey(key56))
        {
            this.addMagic = (Text)this.textMap.getEntry(key56);
        }
        else
        {
            this.addMagic = new Text();
        }
        // Unlike the keys around them, these four keys are ASCII words. The names file must list
        // them with the same spelling and case for the lookups to succeed.
        Text key57 = new Text("money");
        if (this.textMap.hasKey(key57))
        {
            this.moneyKey = (Text)this.textMap.getEntry(key57);
        }
        else
        {
            this.moneyKey = new Text();
        }
        Text key58 = new Text("goodsNum");
        if (this.textMap.hasKey(key58))
        {
            this.goodsNumKey = (Text)this.textMap.getEntry(key58);
        }
        else
        {
            this.goodsNumKey = new Text();
        }
        Text key59 = new Text("levelExp");
        if (this.textMap.hasKey(key59))
        {
            this.levelExpKey = (Text)this.textMap.getEntry(key59);
        }
        else
        {
            this.levelExpKey = new Text();
        }
        Text key60 = new Text("mana");
        if (this.textMap.hasKey(key60))
        {
            this.manaKey = (Text)this.textMap.getEntry(key60);
        }
        else
        {
            this.manaKey = new Text();
        }
        // The pattern continues unchanged through the remaining keys; adding a string means
        // declaring a field and adding one more block that names its key.
        Text key61 = new Text("恭喜升级");
        if (this.textMap.hasKey(key61))
        {
            this.levelUpCongrats = (Text)this.textMap.getEntry(key61);
        }
        else
        {
            this.levelUpCongrats = new Text();
        }
        Text key62 = new Text("注册性别");
        if (this.textMap.hasKey(key62))
        {
            this.registerGender = (Text)this.textMap.getEntry(key62);
        }
        else
        {
            this.registerGender = new Text();
        }
        Text key63 = new Text("GM帐号");
        if (this.textMap.hasKey(key63))
        {
            this.gmAccount = (Text)this.textMap.getEntry(key63);
        }
        else
        {
            this.gmAccount = new Text();
        }
        Text key64 = new Text("自言自语");
        if (this.textMap.hasKey(key64))
        {
            this.soliloquy = (Text)this.textMap.getEntry(key64);
        }
        else
        {
            this.soliloquy = new Text();
        }
        Text key65 = new Text("版本更新");
        if (this.textMap.hasKey(key65))
        {
            this.versionUpdate = (Text)this.textMap.getEntry(key65);
        }
        else
        {
            this.versionUpdate = new Text();
        }
        Text key66 = new Text("帐号绑定");
        if (this.textMap.hasKey(key66))
        {
            this.accountBind = (Text)this.textMap.getEntry(key66);
        }
        else
        {
            this.accountBind = new Text();
        }
        Text key67 = new Text("等待发送");
        if (this.textMap.hasKey(key67))
        {
            this.waitingSend = (Text)this.textMap.getEntry(key67);
        }
        else
        {
            this.waitingSend = new Text();
        }
        Text key68 = new Text("正在发送");
        if (this.textMap.hasKey(key68))
        {
            this.sending = (Text)this.textMap.getEntry(key68);
        }
        else
        {
            this.sending = new Text();
        }
        Text key69 = new Text("工作邀请");
        if (this.textMap.hasKey(key69))
        {
            this.workInvite = (Text)this.textMap.getEntry(key69);
        }
        else
        {
            this.workInvite = new Text();
        }
        Text key70 = new Text("铲除加速");
        if (this.textMap.hasKey(key70))
        {
            this.removeSpeedUp = (Text)this.textMap.getEntry(key70);
        }
        else
        {
            this.removeSpeedUp = new Text();
        }
        Text key71 = new Text("清除冷却时间");
        if (this.textMap.hasKey(key71))
        {
            this.clearCooldown = (Text)this.textMap.getEntry(key71);
        }
        else
        {
            this.clearCooldown = new Text();
        }
        Text key72 = new Text("强化提示");
        if (this.textMap.hasKey(key72))
        {
            this.enhanceHint = (Text)this.textMap.getEntry(key72);
        }
        else
        {
            this.enhanceHint = new Text();
        }
        Text key73 = new Text("背包升级");
        if (this.textMap.hasKey(key73))
        {
            this.bagUpgrade = (Text)this.textMap.getEntry(key73);
        }
        else
        {
            this.bagUpgrade = new Text();
        }
        Text key74 = new Text("包间不足");
        if (this.textMap.hasKey(key74))
        {
            this.bagFull = (Text)this.textMap.getEntry(key74);
        }
        else
        {
            this.bagFull = new Text();
        }
        Text key75 = new Text("类型超数");
        if (this.textMap.hasKey(key75))
        {
            this.typeOverLimit = (Text)this.textMap.getEntry(key75);
        }
        else
        {
            this.typeOverLimit = new Text();
        }
        // The last block returns from inside the if, which makes it equivalent to the if-else used
        // above: a found key skips the fallback below.
        Text key76 = new Text("个数超数");
        if (this.textMap.hasKey(key76))
        {
            this.countOverLimit = (Text)this.textMap.getEntry(key76);
            return;
        }
        // Reached only when the final key is absent, leaving an empty Text as in every other
        // block.
        this.countOverLimit = new Text();
    }

    /**
     * Filled by the first twenty-two lookups in loadTexts; like the fields at the top, each is
     * null before the first load and never null after one that completes.
     */
    public Text continuePrompt;

    public Text shareContent;

    public Text newTaskNotice;

    public Text entrustSuggestion;

    public Text privateMessage;

    public Text systemMessage;

    public Text friendRequest;

    public Text searchFriend;

    public Text contactUs;

    public Text taskDone;

    public Text helpOffered;

    public Text thanksSupport;

    public Text twoStarActivate;

    public Text threeStarActivate;

    public Text confirmPurchase;

    public Text commandSupply;

    public Text commandRent;

    public Text commandCollect;

    public Text commandPlant;

    public Text commandHarvest;

    public Text commandSteal;

    public Text partialFailure;

}
