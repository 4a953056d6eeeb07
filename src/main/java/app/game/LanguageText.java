/*
 * Loads the on-screen strings for one language and exposes each one as a public Text field.
 * loadLanguage reads a shared key list file, then a per-language file whose entries line up with
 * those keys by index, and fills textMap with key-to-translation pairs. It then copies each known
 * key's entry into its field, or a new default Text when the key is absent. The reload only
 * happens when the requested language differs from currentLanguage, so repeated calls with the
 * same language cost nothing. The fields are null until the first load, so a language must be
 * loaded before any of them is read.
 */
package app.game;

import app.base.BaseState;
import app.platform.ObjectList;
import app.platform.ObjectMap;
import app.platform.Text;
import app.resource.ResourceFile;

/**
 * Holds one public Text per on-screen string plus the map they are resolved from; loadLanguage
 * rewrites all of them in a single pass, so readers see one language at a time.
 */
public final class LanguageText extends BaseState
{
	//------------------------------------------------------------------------
	public Text currentLanguage;
	/**
	 * Maps each key read from the name list file to its translation for the current language; null
	 * until the first load, then kept and cleared on every later switch.
	 */
	public ObjectMap textMap;
	//手伴
	public Text partnerTitleText;
	//手伴帐号说明
	public Text partnerAccountNoteText;
    //用户名
    public Text userNameText;
    //密码
    public Text passwordText;
    //重复密码
    public Text repeatPasswordText;
    //取消
    public Text cancelText;
    //登录
    public Text loginText;
    //注册
    public Text registerText;
    //注册提示
    public Text registerHintText;
    //性别提示
    public Text genderHintText;
    //昵称
    public Text nicknameText;
    //头像
    public Text avatarText;
    //国籍
    public Text nationalityText;
    //修改资料
    public Text editProfileText;
    //修改昵称
    public Text editNicknameText;
    //修改头像
    public Text editAvatarText;
    //修改密码
    public Text changePasswordText;
    //原密码
    public Text oldPasswordText;
    //新密码
    public Text newPasswordText;
    //改密码提示1
    public Text changePasswordHint1Text;
    //改密码提示2
    public Text changePasswordHint2Text;
    //改密码提示3
    public Text changePasswordHint3Text;
    //相册选取
    public Text pickFromAlbumText;
    //相机拍照
    public Text takePhotoText;
    //竞技场
    public Text arenaText;
    //正在载入
    public Text loadingText;
    //摆擂中
    public Text hostingText;
    //可挑战
    public Text challengeableText;
    //挑战中
    public Text challengingText;
    //挑战成功
    public Text challengeSucceededText;
    //擂主胜出
    public Text hostWinsText;
    //摆擂失败
    public Text hostFailedText;
    //擂主
    public Text hostText;
    //终结者
    public Text terminatorText;
    //摆擂
    public Text hostArenaText;
    //挑战
    public Text challengeText;
    //观看录像
    public Text watchReplayText;
    //举报
    public Text reportText;
    //观看擂主录像
    public Text watchHostReplayText;
    //观看终结者录像
    public Text watchTerminatorReplayText;
    //我的擂台
    public Text myArenasText;
    //可挑战的擂台
    public Text challengeableArenasText;
    //我参与的擂台
    public Text joinedArenasText;
    //注册等待信息
    public Text registerWaitText;
    //注册成功信息
    public Text registerSuccessText;
    //登录等待信息
    public Text loginWaitText;
    //登录成功信息
    public Text loginSuccessText;
    //改昵称等待信息
    public Text nicknameWaitText;
    //改昵称成功信息
    public Text nicknameSuccessText;
    //改头像等待信息
    public Text avatarWaitText;
    //改头像成功信息
    public Text avatarSuccessText;
    //改密码等待信息
    public Text passwordWaitText;
    //改密码成功信息
    public Text passwordSuccessText;
    //手伴充值等待信息
    public Text rechargeWaitText;
    //手伴充值成功信息
    public Text rechargeSuccessText;
    //消费等待信息
    public Text purchaseWaitText;
    //消费成功信息
    public Text purchaseSuccessText;
    //获取挑战数据等待信息
    public Text challengeDataWaitText;
    //获取挑战数据成功信息
    public Text challengeDataSuccessText;
    //创建擂台等待信息
    public Text createArenaWaitText;
    //创建擂台成功信息
    public Text createArenaSuccessText;
    //提交摆擂成绩等待信息
    public Text submitHostScoreWaitText;
    //提交摆擂成绩成功信息
    public Text submitHostScoreSuccessText;
    //申请打擂等待信息
    public Text applyChallengeWaitText;
    //申请打擂成功信息
    public Text applyChallengeSuccessText;
    //提交打擂成绩等待信息
    public Text submitChallengeScoreWaitText;
    //提交打擂成绩成功信息
    public Text submitChallengeScoreSuccessText;
    //请求录像信息
    public Text requestReplayWaitText;
    //请求录像成功信息
    public Text requestReplaySuccessText;
    //掉线信息
    public Text disconnectedText;
    //重试
    public Text retryText;
    //放弃
    public Text giveUpText;
    //确定
    public Text okText;
    //返回
    public Text backText;
    //保存
    public Text saveText;
    //排行榜
    public Text leaderboardText;
    //积分排行
    public Text pointsRankingText;
    //守擂排行
    public Text defenseRankingText;
    //攻擂排行
    public Text attackRankingText;
    //激活角色
    public Text activateRoleText;
    //激活角色说明
    public Text activateRoleNoteText;
    //提示
    public Text hintText;
    //挑战说明信息
    public Text challengeNoteText;
    //论坛说明信息
    public Text forumNoteText;
    //是
    public Text yesText;
    //否
    public Text noText;
    //积分清零
    public Text resetPointsText;
    //积分清零说明
    public Text resetPointsNoteText;
    //开始时间
    public Text startTimeText;
    //结束时间
    public Text endTimeText;
    //小时
    public Text hourText;
    //擂池
    public Text arenaPoolText;
    //连胜
    public Text winStreakText;
    //成绩
    public Text scoreText;
    //奖金
    public Text bonusText;
    //还剩
    public Text remainingText;
    //毛豆
    public Text beansText;
    //免费毛豆
    public Text freeBeansText;
    //无人应战
    public Text noChallengerText;
    //排名
    public Text rankText;
    //胜利次数
    public Text winCountText;
    //胜率
    public Text winRateText;
    //参与次数
    public Text playCountText;
    //积分
    public Text pointsText;
    //评价
    public Text ratingText;
    //帐号
    public Text accountText;
    //聘
    public Text hireText;
    //老李
    public Text oldLiText;
    //老张
    public Text oldZhangText;
    //小赵
    public Text littleZhaoText;
    //小王
    public Text littleWangText;
    //大周
    public Text bigZhouText;
    //大刘
    public Text bigLiuText;
    //工作邀请
    public Text workInviteText;
    //场景切换
    public Text switchSceneText;
    //邀友工作
    public Text inviteFriendWorkText;
    //选择所有
    public Text selectAllText;
    //清除所有
    public Text clearAllText;
    //建筑升级
    public Text buildingUpgradeText;
    //至少8只
    public Text atLeastEightText;
    //随机4只
    public Text randomFourText;
    //生命值
    public Text healthText;
    //自己
    public Text selfText;
    //能量丸
    public Text energyPillText;
    //对手
    public Text opponentText;
    //点命12颗丸12
    public Text lifePillsText;
    //战斗4个回合
    public Text fourRoundsText;
    //力量
    public Text powerText;
    //伤害
    public Text damageText;
    //出战宠物
    public Text battlePetText;
    //攻击值
    public Text attackValueText;
    //赢得本回合
    public Text winRoundText;
    //燃烧能量
    public Text burnEnergyText;
    //获胜者
    public Text winnerText;
    //个体技能
    public Text individualSkillText;
    //种族技能
    public Text raceSkillText;
    //星级
    public Text starLevelText;
    //介绍技能
    public Text skillIntroText;
    //等对方力量
    public Text equalPowerText;
    //等对方力量说明
    public Text equalPowerNoteText;
    //加力量
    public Text addPowerText;
    //减对方力量
    public Text reducePowerText;
    //减对方力量说明
    public Text reducePowerNoteText;
    //加力量说明
    public Text addPowerNoteText;
    //加攻击
    public Text addAttackText;
    //加攻击内容
    public Text addAttackNoteText;
    //减攻击
    public Text reduceAttackText;
    //减攻击内容
    public Text reduceAttackNoteText;
    //等对方伤害
    public Text equalDamageText;
    //等对方伤害内容
    public Text equalDamageNoteText;
    //加伤害
    public Text addDamageText;
    //加伤害内容
    public Text addDamageNoteText;
    //减伤害
    public Text reduceDamageText;
    //减伤害内容
    public Text reduceDamageNoteText;
    //持续加生命
    public Text healOverTimeText;
    //持续加生命内容
    public Text healOverTimeNoteText;
    //加生命
    public Text healText;
    //加生命内容
    public Text healNoteText;
    //伤害等于加生命
    public Text drainLifeText;
    //伤害等于加生命内容
    public Text drainLifeNoteText;
    //阻个技
    public Text blockIndividualSkillText;
    //阻个技能内容
    public Text blockIndividualSkillNoteText;
    //减生命
    public Text loseLifeText;
    //减生命内容
    public Text loseLifeNoteText;
    //阻种技
    public Text blockRaceSkillText;
    //阻种技内容
    public Text blockRaceSkillNoteText;
    //保种技
    public Text protectRaceSkillText;
    //保种技内容
    public Text protectRaceSkillNoteText;
    //保个技
    public Text protectIndividualSkillText;
    //保个技内容
    public Text protectIndividualSkillNoteText;
    //持续减生命
    public Text damageOverTimeText;
    //持续减生命内容
    public Text damageOverTimeNoteText;
    //加魔力
    public Text addManaText;
    //加魔力内容
    public Text addManaNoteText;
    //减魔力
    public Text reduceManaText;
    //减魔力内容
    public Text reduceManaNoteText;
    //持续加魔力
    public Text manaOverTimeText;
    //持续加魔力内容
    public Text manaOverTimeNoteText;
    //持续减魔力
    public Text manaDrainOverTimeText;
    //持续减魔力内容
    public Text manaDrainOverTimeNoteText;
    //种族技能激活条件
    public Text raceSkillConditionText;
    //技能条件
    public Text skillConditionText;
    //技能
    public Text skillText;
    //条件说明
    public Text conditionNoteText;
    //振奋
    public Text rallyText;
    //振奋说明
    public Text rallyNoteText;
    //反扑
    public Text counterattackText;
    //反扑说明
    public Text counterattackNoteText;
    //复仇
    public Text revengeText;
    //复仇说明
    public Text revengeNoteText;
    //先手
    public Text firstStrikeText;
    //先手说明
    public Text firstStrikeNoteText;
    //支援
    public Text supportText;
    //支援说明
    public Text supportNoteText;
    //挣脱
    public Text breakFreeText;
    //挣脱说明
    public Text breakFreeNoteText;
    //团队
    public Text teamText;
    //团队说明
    public Text teamNoteText;
    //对战超时
    public Text battleTimeoutText;
    //匹配对手
    public Text matchOpponentText;
    //战斗教学书
    public Text battleTutorialText;
    //技能说明书
    public Text skillManualText;
    //精灵图鉴
    public Text spriteAtlasText;
    //宠物合成中心
    public Text petFusionCenterText;
    //合成中心简介
    public Text fusionCenterIntroText;
    //建筑加强
    public Text buildingEnhanceText;
    //无可合成精灵
    public Text noFusibleSpriteText;
    //附石
    public Text attachStoneText;
    //需要金币
    public Text requiredGoldText;
    //成功率
    public Text successRateText;
    //退出匹配
    public Text quitMatchText;
    //建筑名称
    public Text buildingNameText;
    //所需条件
    public Text requirementsText;
    //读取精灵数据
    public Text loadSpriteDataText;
    //读取我的精灵
    public Text loadMySpritesText;
    //等待对方确认
    public Text waitConfirmText;
    //短信邀请
    public Text smsInviteText;
    //昵称搜索
    public Text nicknameSearchText;
    //跳过
    public Text skipText;
    //分享
    public Text shareText;
    //选择好友电话
    public Text pickFriendPhoneText;
    //建筑等级不够
    public Text buildingLevelTooLowText;
    //音效
    public Text soundEffectsText;
    //音乐
    public Text musicText;
    //战利品
    public Text lootText;
    //升级合成中心
    public Text upgradeFusionCenterText;
    //选择国籍
    public Text chooseNationalityText;
    //升级标语
    public Text upgradeSloganText;
    //回家休息
    public Text goHomeRestText;
    //放生
    public Text releaseText;
    //使用道具
    public Text useItemText;
    //准备战斗
    public Text prepareBattleText;
    //解除工作
    public Text dismissWorkText;
    //消息发送失败
    public Text sendFailedText;
    //宝物
    public Text treasureText;
    //巢穴描述
    public Text nestDescriptionText;
    //巢穴描述满级
    public Text nestDescriptionMaxText;
    //巢穴描述升级中
    public Text nestDescriptionUpgradingText;
    //------------------------------------------------------------------------
	public           LanguageText()
	{
		// Leaves textMap unset so the first loadLanguage call creates it; currentLanguage also
		// stays null, and that is what forces the first call to do a full load.
		textMap = null;
	}
	/**
	 * Switches every string field to language lang. It returns at once when lang equalsText the
	 * current language; otherwise it rebuilds textMap from the two data files and reassigns every
	 * field, each to its looked-up translation or to a new default Text. After a load completes,
	 * no string field is null.
	 */
	public final void loadLanguage(Text lang)
	{
		// The null test comes first so equalsText is never called on a missing current language;
		// asking again for the language already loaded skips every file read.
		if(null == currentLanguage || !currentLanguage.equalsText(lang))
		{
			// Recorded before any file is read, so the equality check on the next call compares
			// against this language.
			currentLanguage = lang;
			// Index-ordered list of keys: position i names the i-th entry of the language file
			// read further down.
			ObjectList textKeyList = new ObjectList();
			{
				ResourceFile textKeyFile = new ResourceFile();
				// The key list file has one fixed name and is read the same way for every
				// language; only the file of translations depends on lang.
				textKeyFile.loadResource(new Text("languagetextlist_name.dat"));
				// The count is read as an unsigned 16-bit value, so the list holds from 0 up to
				// 65535 keys.
				int count = textKeyFile.readUnsignedShort();
				// Sizing the list first lets setAt fill positions 0 through count-1 directly, in
				// file order.
				textKeyList.setSize(count);
				for(int i=0; i<count; ++i)
				{
					Text text = textKeyFile.readName();
					textKeyList.setAt(i, text);
				}
			}
			// The first load creates the map; later loads reuse it and clear it instead of
			// building a new one.
			if(null == textMap)
			{
				textMap = new ObjectMap();
			}
			else
			{
				// Without this clear, a key present in the previous language but missing from the
				// new one would still resolve to the previous language's text.
				textMap.clear();
			}
			{
				ResourceFile textFile = new ResourceFile();
				{
					// The file name is built by concatenation; for a lang value of en the resource
					// loaded is languagetextlist_en.dat.
					Text t = new  Text("languagetextlist_");
					Text t1 = t.concatText(lang);
					Text t2 = t1.concatText(new Text(".dat"));
					textFile.loadResource(t2);
				}
				// entries are stored in the same order as the key list
				int count = textFile.readUnsignedShort();
				// If the language file holds fewer entries than the key list, the trailing keys
				// never enter the map and their fields fall back to a default Text below.
				for(int i=0; i<count; ++i)
				{
					Text text = textFile.readName();
					// The cast is valid because the list was filled only with Text values returned
					// by readName.
					Text text2 = (Text)textKeyList.get(i);
					// Keys come from the name list file, so each key string built below must match
					// that file's text exactly to find a translation.
					textMap.putEntry(text2, text);
				}
			}
			//手伴
			{
				// Every block below follows one pattern: build the key, test for it, then take the
				// translation or a new default Text; the blocks are independent, so their order
				// does not matter.
				Text text = new Text("手伴");
				// A fresh Text serves as the lookup key, so a hit relies on the map matching keys
				// by content rather than by object identity.
				if(textMap.hasKey(text))
				{
					// The cast holds because every value placed in textMap came from readName as a
					// Text.
					partnerTitleText = (Text)textMap.getEntry(text);
				}
				else
				{
					// A new no-argument Text rather than null, so code that renders this field
					// needs no null check when the language file lacks the key.
					partnerTitleText = new Text();
				}
			}
			//手伴帐号说明
			{
				// This note key is a separate entry from partnerTitleText's key even though it
				// starts with the same characters; each block asks for its own full key.
				Text text = new Text("手伴帐号说明");
				if(textMap.hasKey(text))
				{
					partnerAccountNoteText = (Text)textMap.getEntry(text);
				}
				else
				{
					partnerAccountNoteText = new Text();
				}
			}
			//用户名
            {
                // userNameText is reassigned on every language switch, so code holding an older
                // reference keeps the previous language's text.
                Text text = new Text("用户名");
                if(textMap.hasKey(text))
                {
                    userNameText = (Text)textMap.getEntry(text);
                }
                else
                {
                    userNameText = new Text();
                }
            }
            //密码
            {
                // passwordText falls back to a default Text when the key list has no entry at the
                // index that pairs with this key.
                Text text = new Text("密码");
                if(textMap.hasKey(text))
                {
                    passwordText = (Text)textMap.getEntry(text);
                }
                else
                {
                    passwordText = new Text();
                }
            }
            //重复密码
            {
                // repeatPasswordText's key contains passwordText's key, but they are two distinct
                // map entries resolved independently.
                Text text = new Text("重复密码");
                if(textMap.hasKey(text))
                {
                    repeatPasswordText = (Text)textMap.getEntry(text);
                }
                else
                {
                    repeatPasswordText = new Text();
                }
            }
            //取消
            {
                // cancelText is looked up like the others; renaming this key means renaming it in
                // the shared name list file too.
                Text text = new Text("取消");
                if(textMap.hasKey(text))
                {
                    cancelText = (Text)textMap.getEntry(text);
                }
                else
                {
                    cancelText = new Text();
                }
            }
            //登录
            {
                // loginText's key is also a leading part of the login wait and success keys
                // further down; each of those is still fetched by its own full key.
                Text text = new Text("登录");
                if(textMap.hasKey(text))
                {
                    loginText = (Text)textMap.getEntry(text);
                }
                else
                {
                    loginText = new Text();
                }
            }
            //注册
            {
                // registerText's key is a prefix of several later keys, including the hint, wait
                // and success messages; each block asks for its own full key.
                Text text = new Text("注册");
                if(textMap.hasKey(text))
                {
                    registerText = (Text)textMap.getEntry(text);
                }
                else
                {
                    registerText = new Text();
                }
            }
            //注册提示
            {
                // registerHintText is only filled when the language file has an entry at this
                // key's index in the name list.
                Text text = new Text("注册提示");
                if(textMap.hasKey(text))
                {
                    registerHintText = (Text)textMap.getEntry(text);
                }
                else
                {
                    registerHintText = new Text();
                }
            }
            //性别提示
            {
                // genderHintText is resolved once per language switch; there is no lazy lookup
                // when the field is read.
                Text text = new Text("性别提示");
                if(textMap.hasKey(text))
                {
                    genderHintText = (Text)textMap.getEntry(text);
                }
                else
                {
                    genderHintText = new Text();
                }
            }
            //昵称
            {
                // nicknameText's key is embedded in the edit, wait, success and search keys
                // further down, which are separate entries.
                Text text = new Text("昵称");
                if(textMap.hasKey(text))
                {
                    nicknameText = (Text)textMap.getEntry(text);
                }
                else
                {
                    nicknameText = new Text();
                }
            }
            //头像
            {
                // avatarText's key also appears inside editAvatarText's key; the two are stored
                // and looked up separately.
                Text text = new Text("头像");
                if(textMap.hasKey(text))
                {
                    avatarText = (Text)textMap.getEntry(text);
                }
                else
                {
                    avatarText = new Text();
                }
            }
            //国籍
            {
                // nationalityText is distinct from chooseNationalityText further down, which has
                // its own longer key.
                Text text = new Text("国籍");
                if(textMap.hasKey(text))
                {
                    nationalityText = (Text)textMap.getEntry(text);
                }
                else
                {
                    nationalityText = new Text();
                }
            }
            //修改资料
            {
                // editProfileText falls back to a default Text when this key did not make it into
                // textMap for the current language.
                Text text = new Text("修改资料");
                if(textMap.hasKey(text))
                {
                    editProfileText = (Text)textMap.getEntry(text);
                }
                else
                {
                    editProfileText = new Text();
                }
            }
            //修改昵称
            {
                // editNicknameText uses a key separate from nicknameText's, so the two can be
                // translated independently.
                Text text = new Text("修改昵称");
                if(textMap.hasKey(text))
                {
                    editNicknameText = (Text)textMap.getEntry(text);
                }
                else
                {
                    editNicknameText = new Text();
                }
            }
            //修改头像
            {
                // editAvatarText follows the same hit-or-default rule; it is never left holding
                // the previous language's value.
                Text text = new Text("修改头像");
                if(textMap.hasKey(text))
                {
                    editAvatarText = (Text)textMap.getEntry(text);
                }
                else
                {
                    editAvatarText = new Text();
                }
            }
            //修改密码
            {
                // changePasswordText's key is shared by no other block; the three hint blocks that
                // follow use their own numbered keys.
                Text text = new Text("修改密码");
                if(textMap.hasKey(text))
                {
                    changePasswordText = (Text)textMap.getEntry(text);
                }
                else
                {
                    changePasswordText = new Text();
                }
            }
            //原密码
            {
                // oldPasswordText is resolved here and stays fixed until the next call that
                // changes the language.
                Text text = new Text("原密码");
                if(textMap.hasKey(text))
                {
                    oldPasswordText = (Text)textMap.getEntry(text);
                }
                else
                {
                    oldPasswordText = new Text();
                }
            }
            //新密码
            {
                // newPasswordText defaults to a no-argument Text if its key is missing from the
                // loaded language.
                Text text = new Text("新密码");
                if(textMap.hasKey(text))
                {
                    newPasswordText = (Text)textMap.getEntry(text);
                }
                else
                {
                    newPasswordText = new Text();
                }
            }
            //改密码提示1
            {
                // The trailing digit is part of the key, so the three hint keys must each exist in
                // the name list with that exact digit.
                Text text = new Text("改密码提示1");
                if(textMap.hasKey(text))
                {
                    changePasswordHint1Text = (Text)textMap.getEntry(text);
                }
                else
                {
                    changePasswordHint1Text = new Text();
                }
            }
            //改密码提示2
            {
                // changePasswordHint2Text is matched only by the key ending in 2; a hint 1 entry
                // does not stand in for it.
                Text text = new Text("改密码提示2");
                if(textMap.hasKey(text))
                {
                    changePasswordHint2Text = (Text)textMap.getEntry(text);
                }
                else
                {
                    changePasswordHint2Text = new Text();
                }
            }
            //改密码提示3
            {
                // changePasswordHint3Text completes the numbered set; a missing third entry leaves
                // only this field at its default.
                Text text = new Text("改密码提示3");
                if(textMap.hasKey(text))
                {
                    changePasswordHint3Text = (Text)textMap.getEntry(text);
                }
                else
                {
                    changePasswordHint3Text = new Text();
                }
            }
            //相册选取
            {
                // pickFromAlbumText is filled from textMap like every other field and is replaced
                // wholesale on a language switch.
                Text text = new Text("相册选取");
                if(textMap.hasKey(text))
                {
                    pickFromAlbumText = (Text)textMap.getEntry(text);
                }
                else
                {
                    pickFromAlbumText = new Text();
                }
            }
            //相机拍照
            {
                // takePhotoText falls back to a default Text when the current language file is
                // shorter than the key list.
                Text text = new Text("相机拍照");
                if(textMap.hasKey(text))
                {
                    takePhotoText = (Text)textMap.getEntry(text);
                }
                else
                {
                    takePhotoText = new Text();
                }
            }
            //竞技场
            {
                // arenaText is a separate entry from the many arena-related keys below; no key
                // here is derived from another.
                Text text = new Text("竞技场");
                if(textMap.hasKey(text))
                {
                    arenaText = (Text)textMap.getEntry(text);
                }
                else
                {
                    arenaText = new Text();
                }
            }
            //正在载入
            {
                // loadingText is reassigned here whether or not the key exists, so it never keeps
                // text from an earlier language.
                Text text = new Text("正在载入");
                if(textMap.hasKey(text))
                {
                    loadingText = (Text)textMap.getEntry(text);
                }
                else
                {
                    loadingText = new Text();
                }
            }
            //摆擂中
            {
                // hostingText's key is hostArenaText's key plus one character; they are two
                // distinct lookups.
                Text text = new Text("摆擂中");
                if(textMap.hasKey(text))
                {
                    hostingText = (Text)textMap.getEntry(text);
                }
                else
                {
                    hostingText = new Text();
                }
            }
            //可挑战
            {
                // challengeableText's key also begins challengeableArenasText's longer key further
                // down, yet each is fetched on its own.
                Text text = new Text("可挑战");
                if(textMap.hasKey(text))
                {
                    challengeableText = (Text)textMap.getEntry(text);
                }
                else
                {
                    challengeableText = new Text();
                }
            }
            //挑战中
            {
                // challengingText is independent of challengeText even though its key extends
                // challengeText's key.
                Text text = new Text("挑战中");
                if(textMap.hasKey(text))
                {
                    challengingText = (Text)textMap.getEntry(text);
                }
                else
                {
                    challengingText = new Text();
                }
            }
            //挑战成功
            {
                // challengeSucceededText defaults to a no-argument Text when its key has no paired
                // entry.
                Text text = new Text("挑战成功");
                if(textMap.hasKey(text))
                {
                    challengeSucceededText = (Text)textMap.getEntry(text);
                }
                else
                {
                    challengeSucceededText = new Text();
                }
            }
            //擂主胜出
            {
                // hostWinsText is filled here; the display code decides when to show it.
                Text text = new Text("擂主胜出");
                if(textMap.hasKey(text))
                {
                    hostWinsText = (Text)textMap.getEntry(text);
                }
                else
                {
                    hostWinsText = new Text();
                }
            }
            //摆擂失败
            {
                // hostFailedText follows the shared rule: translation when present, default Text
                // otherwise.
                Text text = new Text("摆擂失败");
                if(textMap.hasKey(text))
                {
                    hostFailedText = (Text)textMap.getEntry(text);
                }
                else
                {
                    hostFailedText = new Text();
                }
            }
            //擂主
            {
                // hostText's key is a prefix of hostWinsText's and watchHostReplayText's keys;
                // each block matches only its own full key.
                Text text = new Text("擂主");
                if(textMap.hasKey(text))
                {
                    hostText = (Text)textMap.getEntry(text);
                }
                else
                {
                    hostText = new Text();
                }
            }
            //终结者
            {
                // terminatorText's key is reused inside watchTerminatorReplayText's key, but those
                // are separate map entries.
                Text text = new Text("终结者");
                if(textMap.hasKey(text))
                {
                    terminatorText = (Text)textMap.getEntry(text);
                }
                else
                {
                    terminatorText = new Text();
                }
            }
            //摆擂
            {
                // hostArenaText is distinct from arenaText and hostingText; all three have their
                // own keys in the name list.
                Text text = new Text("摆擂");
                if(textMap.hasKey(text))
                {
                    hostArenaText = (Text)textMap.getEntry(text);
                }
                else
                {
                    hostArenaText = new Text();
                }
            }
            //挑战
            {
                // challengeText's key is the leading part of many keys above and below; an exact
                // key lookup keeps them apart.
                Text text = new Text("挑战");
                if(textMap.hasKey(text))
                {
                    challengeText = (Text)textMap.getEntry(text);
                }
                else
                {
                    challengeText = new Text();
                }
            }
            //观看录像
            {
                // watchReplayText is resolved from the current language only; earlier values were
                // cleared with the map.
                Text text = new Text("观看录像");
                if(textMap.hasKey(text))
                {
                    watchReplayText = (Text)textMap.getEntry(text);
                }
                else
                {
                    watchReplayText = new Text();
                }
            }
            //举报
            {
                // reportText falls back to a default Text when its key is absent for this
                // language.
                Text text = new Text("举报");
                if(textMap.hasKey(text))
                {
                    reportText = (Text)textMap.getEntry(text);
                }
                else
                {
                    reportText = new Text();
                }
            }
            //观看擂主录像
            {
                // watchHostReplayText is filled independently of watchReplayText, though both keys
                // share characters.
                Text text = new Text("观看擂主录像");
                if(textMap.hasKey(text))
                {
                    watchHostReplayText = (Text)textMap.getEntry(text);
                }
                else
                {
                    watchHostReplayText = new Text();
                }
            }
            //观看终结者录像
            {
                // watchTerminatorReplayText pairs with watchHostReplayText; the two look up their
                // translations separately.
                Text text = new Text("观看终结者录像");
                if(textMap.hasKey(text))
                {
                    watchTerminatorReplayText = (Text)textMap.getEntry(text);
                }
                else
                {
                    watchTerminatorReplayText = new Text();
                }
            }
            //我的擂台
            {
                // myArenasText uses its own key; adding a new arena list label needs a new field,
                // a new block and a new name list entry.
                Text text = new Text("我的擂台");
                if(textMap.hasKey(text))
                {
                    myArenasText = (Text)textMap.getEntry(text);
                }
                else
                {
                    myArenasText = new Text();
                }
            }
            //可挑战的擂台
            {
                // challengeableArenasText is looked up by the longer key, not by
                // challengeableText's key.
                Text text = new Text("可挑战的擂台");
                if(textMap.hasKey(text))
                {
                    challengeableArenasText = (Text)textMap.getEntry(text);
                }
                else
                {
                    challengeableArenasText = new Text();
                }
            }
            //我参与的擂台
            {
                // joinedArenasText defaults to a no-argument Text if the language file does not
                // reach this key's index.
                Text text = new Text("我参与的擂台");
                if(textMap.hasKey(text))
                {
                    joinedArenasText = (Text)textMap.getEntry(text);
                }
                else
                {
                    joinedArenasText = new Text();
                }
            }
            //注册等待信息
            {
                // The wait and success messages that start here come in pairs, each with its own
                // key and field.
                Text text = new Text("注册等待信息");
                if(textMap.hasKey(text))
                {
                    registerWaitText = (Text)textMap.getEntry(text);
                }
                else
                {
                    registerWaitText = new Text();
                }
            }
            //注册成功信息
            {
                // registerSuccessText is resolved separately from registerWaitText; either can be
                // missing without affecting the other.
                Text text = new Text("注册成功信息");
                if(textMap.hasKey(text))
                {
                    registerSuccessText = (Text)textMap.getEntry(text);
                }
                else
                {
                    registerSuccessText = new Text();
                }
            }
            //登录等待信息
            {
                // loginWaitText follows the same pattern as the other wait messages: exact key,
                // then default on a miss.
                Text text = new Text("登录等待信息");
                if(textMap.hasKey(text))
                {
                    loginWaitText = (Text)textMap.getEntry(text);
                }
                else
                {
                    loginWaitText = new Text();
                }
            }
            //登录成功信息
            {
                // loginSuccessText is reassigned on each language switch along with its wait
                // counterpart.
                Text text = new Text("登录成功信息");
                if(textMap.hasKey(text))
                {
                    loginSuccessText = (Text)textMap.getEntry(text);
                }
                else
                {
                    loginSuccessText = new Text();
                }
            }
            //改昵称等待信息
            {
                // This key differs from the field name's wording, so search by the key string when
                // tracing where the translation comes from.
                Text text = new Text("改昵称等待信息");
                if(textMap.hasKey(text))
                {
                    nicknameWaitText = (Text)textMap.getEntry(text);
                }
                else
                {
                    nicknameWaitText = new Text();
                }
            }
            //改昵称成功信息
            {
                // nicknameSuccessText is filled from the same textMap snapshot as every other
                // field in this pass.
                Text text = new Text("改昵称成功信息");
                if(textMap.hasKey(text))
                {
                    nicknameSuccessText = (Text)textMap.getEntry(text);
                }
                else
                {
                    nicknameSuccessText = new Text();
                }
            }
            //改头像等待信息
            {
                // avatarWaitText defaults to a no-argument Text if its key is absent.
                Text text = new Text("改头像等待信息");
                if(textMap.hasKey(text))
                {
                    avatarWaitText = (Text)textMap.getEntry(text);
                }
                else
                {
                    avatarWaitText = new Text();
                }
            }
            //改头像成功信息
            {
                // avatarSuccessText pairs with avatarWaitText; both are resolved independently.
                Text text = new Text("改头像成功信息");
                if(textMap.hasKey(text))
                {
                    avatarSuccessText = (Text)textMap.getEntry(text);
                }
                else
                {
                    avatarSuccessText = new Text();
                }
            }
            //改密码等待信息
            {
                // passwordWaitText uses a key different from passwordText's; the shorter key does
                // not satisfy this lookup.
                Text text = new Text("改密码等待信息");
                if(textMap.hasKey(text))
                {
                    passwordWaitText = (Text)textMap.getEntry(text);
                }
                else
                {
                    passwordWaitText = new Text();
                }
            }
            //改密码成功信息
            {
                // passwordSuccessText completes the password change pair and falls back like the
                // rest.
                Text text = new Text("改密码成功信息");
                if(textMap.hasKey(text))
                {
                    passwordSuccessText = (Text)textMap.getEntry(text);
                }
                else
                {
                    passwordSuccessText = new Text();
                }
            }
            //手伴充值等待信息
            {
                // This key starts with the same characters as partnerTitleText's key, yet it is a
                // separate entry in the name list.
                Text text = new Text("手伴充值等待信息");
                if(textMap.hasKey(text))
                {
                    rechargeWaitText = (Text)textMap.getEntry(text);
                }
                else
                {
                    rechargeWaitText = new Text();
                }
            }
            //手伴充值成功信息
            {
                // rechargeSuccessText is looked up independently of rechargeWaitText.
                Text text = new Text("手伴充值成功信息");
                if(textMap.hasKey(text))
                {
                    rechargeSuccessText = (Text)textMap.getEntry(text);
                }
                else
                {
                    rechargeSuccessText = new Text();
                }
            }
            //消费等待信息
            {
                // purchaseWaitText defaults to a no-argument Text when the key has no paired
                // translation.
                Text text = new Text("消费等待信息");
                if(textMap.hasKey(text))
                {
                    purchaseWaitText = (Text)textMap.getEntry(text);
                }
                else
                {
                    purchaseWaitText = new Text();
                }
            }
            //消费成功信息
            {
                // purchaseSuccessText is reassigned on each switch like every field here.
                Text text = new Text("消费成功信息");
                if(textMap.hasKey(text))
                {
                    purchaseSuccessText = (Text)textMap.getEntry(text);
                }
                else
                {
                    purchaseSuccessText = new Text();
                }
            }
            //获取挑战数据等待信息
            {
                // challengeDataWaitText's key is among the longer keys; any difference from the
                // name list text means a miss and a default Text.
                Text text = new Text("获取挑战数据等待信息");
                if(textMap.hasKey(text))
                {
                    challengeDataWaitText = (Text)textMap.getEntry(text);
                }
                else
                {
                    challengeDataWaitText = new Text();
                }
            }
            //获取挑战数据成功信息
            {
                // challengeDataSuccessText is resolved on its own; the paired wait message has no
                // effect on it.
                Text text = new Text("获取挑战数据成功信息");
                if(textMap.hasKey(text))
                {
                    challengeDataSuccessText = (Text)textMap.getEntry(text);
                }
                else
                {
                    challengeDataSuccessText = new Text();
                }
            }
            //创建擂台等待信息
            {
                // createArenaWaitText follows the shared rule of translation on a hit and default
                // Text on a miss.
                Text text = new Text("创建擂台等待信息");
                if(textMap.hasKey(text))
                {
                    createArenaWaitText = (Text)textMap.getEntry(text);
                }
                else
                {
                    createArenaWaitText = new Text();
                }
            }
            //创建擂台成功信息
            {
                // createArenaSuccessText is filled from the current language map only.
                Text text = new Text("创建擂台成功信息");
                if(textMap.hasKey(text))
                {
                    createArenaSuccessText = (Text)textMap.getEntry(text);
                }
                else
                {
                    createArenaSuccessText = new Text();
                }
            }
            //提交摆擂成绩等待信息
            {
                // submitHostScoreWaitText uses a long key that must match the name list character
                // for character.
                Text text = new Text("提交摆擂成绩等待信息");
                if(textMap.hasKey(text))
                {
                    submitHostScoreWaitText = (Text)textMap.getEntry(text);
                }
                else
                {
                    submitHostScoreWaitText = new Text();
                }
            }
            //提交摆擂成绩成功信息
            {
                // submitHostScoreSuccessText pairs with the preceding wait message but is looked
                // up separately.
                Text text = new Text("提交摆擂成绩成功信息");
                if(textMap.hasKey(text))
                {
                    submitHostScoreSuccessText = (Text)textMap.getEntry(text);
                }
                else
                {
                    submitHostScoreSuccessText = new Text();
                }
            }
            //申请打擂等待信息
            {
                // applyChallengeWaitText defaults to a no-argument Text when its key is missing.
                Text text = new Text("申请打擂等待信息");
                if(textMap.hasKey(text))
                {
                    applyChallengeWaitText = (Text)textMap.getEntry(text);
                }
                else
                {
                    applyChallengeWaitText = new Text();
                }
            }
            //申请打擂成功信息
            {
                // applyChallengeSuccessText is reassigned on every language switch.
                Text text = new Text("申请打擂成功信息");
                if(textMap.hasKey(text))
                {
                    applyChallengeSuccessText = (Text)textMap.getEntry(text);
                }
                else
                {
                    applyChallengeSuccessText = new Text();
                }
            }
            //提交打擂成绩等待信息
            {
                // submitChallengeScoreWaitText's key differs from submitHostScoreWaitText's key by
                // its middle characters; both must exist separately.
                Text text = new Text("提交打擂成绩等待信息");
                if(textMap.hasKey(text))
                {
                    submitChallengeScoreWaitText = (Text)textMap.getEntry(text);
                }
                else
                {
                    submitChallengeScoreWaitText = new Text();
                }
            }
            //提交打擂成绩成功信息
            {
                // submitChallengeScoreSuccessText follows the same hit-or-default rule as its wait
                // counterpart.
                Text text = new Text("提交打擂成绩成功信息");
                if(textMap.hasKey(text))
                {
                    submitChallengeScoreSuccessText = (Text)textMap.getEntry(text);
                }
                else
                {
                    submitChallengeScoreSuccessText = new Text();
                }
            }
            //请求录像信息
            {
                // Unlike the other wait keys, this one does not follow the wait message naming
                // pattern, so it must be searched for by this exact text.
                Text text = new Text("请求录像信息");
                if(textMap.hasKey(text))
                {
                    requestReplayWaitText = (Text)textMap.getEntry(text);
                }
                else
                {
                    requestReplayWaitText = new Text();
                }
            }
            //请求录像成功信息
            {
                // requestReplaySuccessText is resolved separately from requestReplayWaitText.
                Text text = new Text("请求录像成功信息");
                if(textMap.hasKey(text))
                {
                    requestReplaySuccessText = (Text)textMap.getEntry(text);
                }
                else
                {
                    requestReplaySuccessText = new Text();
                }
            }
            //掉线信息
            {
                // disconnectedText falls back to a default Text when its key is absent.
                Text text = new Text("掉线信息");
                if(textMap.hasKey(text))
                {
                    disconnectedText = (Text)textMap.getEntry(text);
                }
                else
                {
                    disconnectedText = new Text();
                }
            }
            //重试
            {
                // retryText is filled here and replaced on the next language switch.
                Text text = new Text("重试");
                if(textMap.hasKey(text))
                {
                    retryText = (Text)textMap.getEntry(text);
                }
                else
                {
                    retryText = new Text();
                }
            }
            //放弃
            {
                // giveUpText defaults to a no-argument Text when the language file lacks this key.
                Text text = new Text("放弃");
                if(textMap.hasKey(text))
                {
                    giveUpText = (Text)textMap.getEntry(text);
                }
                else
                {
                    giveUpText = new Text();
                }
            }
            //确定
            {
                // okText is one of the short keys; a short key still needs an exact, complete
                // match.
                Text text = new Text("确定");
                if(textMap.hasKey(text))
                {
                    okText = (Text)textMap.getEntry(text);
                }
                else
                {
                    okText = new Text();
                }
            }
            //返回
            {
                // backText follows the shared pattern; its order among the blocks has no effect on
                // the result.
                Text text = new Text("返回");
                if(textMap.hasKey(text))
                {
                    backText = (Text)textMap.getEntry(text);
                }
                else
                {
                    backText = new Text();
                }
            }
            //保存
            {
                // saveText is reassigned whether or not its key is found, so it never holds a
                // stale language.
                Text text = new Text("保存");
                if(textMap.hasKey(text))
                {
                    saveText = (Text)textMap.getEntry(text);
                }
                else
                {
                    saveText = new Text();
                }
            }
            //排行榜
            {
                // leaderboardText's key is separate from the three ranking keys that follow.
                Text text = new Text("排行榜");
                if(textMap.hasKey(text))
                {
                    leaderboardText = (Text)textMap.getEntry(text);
                }
                else
                {
                    leaderboardText = new Text();
                }
            }
            //积分排行
            {
                // pointsRankingText uses a key that extends pointsText's key, but each is its own
                // map entry.
                Text text = new Text("积分排行");
                if(textMap.hasKey(text))
                {
                    pointsRankingText = (Text)textMap.getEntry(text);
                }
                else
                {
                    pointsRankingText = new Text();
                }
            }
            //守擂排行
            {
                // defenseRankingText defaults to a no-argument Text when its key is missing.
                Text text = new Text("守擂排行");
                if(textMap.hasKey(text))
                {
                    defenseRankingText = (Text)textMap.getEntry(text);
                }
                else
                {
                    defenseRankingText = new Text();
                }
            }
            //攻擂排行
            {
                // attackRankingText is looked up independently of defenseRankingText.
                Text text = new Text("攻擂排行");
                if(textMap.hasKey(text))
                {
                    attackRankingText = (Text)textMap.getEntry(text);
                }
                else
                {
                    attackRankingText = new Text();
                }
            }
            //激活角色
            {
                // activateRoleText pairs with the note text below; each is resolved by its own
                // key.
                Text text = new Text("激活角色");
                if(textMap.hasKey(text))
                {
                    activateRoleText = (Text)textMap.getEntry(text);
                }
                else
                {
                    activateRoleText = new Text();
                }
            }
            //激活角色说明
            {
                // The note key is the title key plus a suffix; both must be present in the name
                // list for both fields to be filled.
                Text text = new Text("激活角色说明");
                if(textMap.hasKey(text))
                {
                    activateRoleNoteText = (Text)textMap.getEntry(text);
                }
                else
                {
                    activateRoleNoteText = new Text();
                }
            }
            //提示
            {
                // hintText's key is a suffix of several hint keys above, yet only this exact key
                // fills this field.
                Text text = new Text("提示");
                if(textMap.hasKey(text))
                {
                    hintText = (Text)textMap.getEntry(text);
                }
                else
                {
                    hintText = new Text();
                }
            }
            //挑战说明信息
            {
                // challengeNoteText is filled from its own key and is unrelated to challengeText's
                // lookup.
                Text text = new Text("挑战说明信息");
                if(textMap.hasKey(text))
                {
                    challengeNoteText = (Text)textMap.getEntry(text);
                }
                else
                {
                    challengeNoteText = new Text();
                }
            }
            //论坛说明信息
            {
                // forumNoteText defaults to a no-argument Text when its key is absent.
                Text text = new Text("论坛说明信息");
                if(textMap.hasKey(text))
                {
                    forumNoteText = (Text)textMap.getEntry(text);
                }
                else
                {
                    forumNoteText = new Text();
                }
            }
            //是
            {
                // yesText uses a one-character key; it must match that single character exactly.
                Text text = new Text("是");
                if(textMap.hasKey(text))
                {
                    yesText = (Text)textMap.getEntry(text);
                }
                else
                {
                    yesText = new Text();
                }
            }
            //否
            {
                // noText is the paired one-character key and is resolved independently of yesText.
                Text text = new Text("否");
                if(textMap.hasKey(text))
                {
                    noText = (Text)textMap.getEntry(text);
                }
                else
                {
                    noText = new Text();
                }
            }
            //积分清零
            {
                // resetPointsText pairs with the note that follows; both use exact keys.
                Text text = new Text("积分清零");
                if(textMap.hasKey(text))
                {
                    resetPointsText = (Text)textMap.getEntry(text);
                }
                else
                {
                    resetPointsText = new Text();
                }
            }
            //积分清零说明
            {
                // resetPointsNoteText is the title key plus a suffix; missing only this entry
                // leaves only this field at its default.
                Text text = new Text("积分清零说明");
                if(textMap.hasKey(text))
                {
                    resetPointsNoteText = (Text)textMap.getEntry(text);
                }
                else
                {
                    resetPointsNoteText = new Text();
                }
            }
            //开始时间
            {
                // startTimeText falls back to a default Text when its key has no paired
                // translation.
                Text text = new Text("开始时间");
                if(textMap.hasKey(text))
                {
                    startTimeText = (Text)textMap.getEntry(text);
                }
                else
                {
                    startTimeText = new Text();
                }
            }
            //结束时间
            {
                // endTimeText is looked up separately from startTimeText.
                Text text = new Text("结束时间");
                if(textMap.hasKey(text))
                {
                    endTimeText = (Text)textMap.getEntry(text);
                }
                else
                {
                    endTimeText = new Text();
                }
            }
            //小时
            {
                // hourText is reassigned on every language switch like the rest.
                Text text = new Text("小时");
                if(textMap.hasKey(text))
                {
                    hourText = (Text)textMap.getEntry(text);
                }
                else
                {
                    hourText = new Text();
                }
            }
            //擂池
            {
                // arenaPoolText uses its own key, distinct from arenaText's.
                Text text = new Text("擂池");
                if(textMap.hasKey(text))
                {
                    arenaPoolText = (Text)textMap.getEntry(text);
                }
                else
                {
                    arenaPoolText = new Text();
                }
            }
            //连胜
            {
                // winStreakText defaults to a no-argument Text when the key is absent.
                Text text = new Text("连胜");
                if(textMap.hasKey(text))
                {
                    winStreakText = (Text)textMap.getEntry(text);
                }
                else
                {
                    winStreakText = new Text();
                }
            }
            //成绩
            {
                // scoreText's key is part of the submit score keys above, but each lookup uses its
                // own full key.
                Text text = new Text("成绩");
                if(textMap.hasKey(text))
                {
                    scoreText = (Text)textMap.getEntry(text);
                }
                else
                {
                    scoreText = new Text();
                }
            }
            //奖金
            {
                // bonusText follows the shared hit-or-default rule.
                Text text = new Text("奖金");
                if(textMap.hasKey(text))
                {
                    bonusText = (Text)textMap.getEntry(text);
                }
                else
                {
                    bonusText = new Text();
                }
            }
            //还剩
            {
                // remainingText is filled from the current language only.
                Text text = new Text("还剩");
                if(textMap.hasKey(text))
                {
                    remainingText = (Text)textMap.getEntry(text);
                }
                else
                {
                    remainingText = new Text();
                }
            }
            //毛豆
            {
                // beansText's key is contained in freeBeansText's key; they are looked up
                // separately.
                Text text = new Text("毛豆");
                if(textMap.hasKey(text))
                {
                    beansText = (Text)textMap.getEntry(text);
                }
                else
                {
                    beansText = new Text();
                }
            }
            //免费毛豆
            {
                // freeBeansText defaults to a no-argument Text if its key is missing.
                Text text = new Text("免费毛豆");
                if(textMap.hasKey(text))
                {
                    freeBeansText = (Text)textMap.getEntry(text);
                }
                else
                {
                    freeBeansText = new Text();
                }
            }
            //无人应战
            {
                // noChallengerText is reassigned on every switch, never left from an earlier
                // language.
                Text text = new Text("无人应战");
                if(textMap.hasKey(text))
                {
                    noChallengerText = (Text)textMap.getEntry(text);
                }
                else
                {
                    noChallengerText = new Text();
                }
            }
            //排名
            {
                // rankText uses a key separate from the ranking keys above.
                Text text = new Text("排名");
                if(textMap.hasKey(text))
                {
                    rankText = (Text)textMap.getEntry(text);
                }
                else
                {
                    rankText = new Text();
                }
            }
            //胜利次数
            {
                // winCountText falls back to a default Text when the key has no paired entry.
                Text text = new Text("胜利次数");
                if(textMap.hasKey(text))
                {
                    winCountText = (Text)textMap.getEntry(text);
                }
                else
                {
                    winCountText = new Text();
                }
            }
            //胜率
            {
                // winRateText is looked up independently of winCountText.
                Text text = new Text("胜率");
                if(textMap.hasKey(text))
                {
                    winRateText = (Text)textMap.getEntry(text);
                }
                else
                {
                    winRateText = new Text();
                }
            }
            //参与次数
            {
                // playCountText follows the same exact-key rule.
                Text text = new Text("参与次数");
                if(textMap.hasKey(text))
                {
                    playCountText = (Text)textMap.getEntry(text);
                }
                else
                {
                    playCountText = new Text();
                }
            }
            //积分
            {
                // pointsText's short key also begins longer keys above; exact matching keeps it
                // distinct.
                Text text = new Text("积分");
                if(textMap.hasKey(text))
                {
                    pointsText = (Text)textMap.getEntry(text);
                }
                else
                {
                    pointsText = new Text();
                }
            }
            //评价
            {
                // ratingText defaults to a no-argument Text when the key is absent.
                Text text = new Text("评价");
                if(textMap.hasKey(text))
                {
                    ratingText = (Text)textMap.getEntry(text);
                }
                else
                {
                    ratingText = new Text();
                }
            }
            //帐号
            {
                // accountText's key also appears inside partnerAccountNoteText's key, but the
                // lookups are separate.
                Text text = new Text("帐号");
                if(textMap.hasKey(text))
                {
                    accountText = (Text)textMap.getEntry(text);
                }
                else
                {
                    accountText = new Text();
                }
            }
            //聘
            {
                // hireText uses a one-character key, matched in full like every other key.
                Text text = new Text("聘");
                if(textMap.hasKey(text))
                {
                    hireText = (Text)textMap.getEntry(text);
                }
                else
                {
                    hireText = new Text();
                }
            }
            //老李
            {
                // oldLiText is filled from its own key; the five similar fields that follow each
                // have theirs.
                Text text = new Text("老李");
                if(textMap.hasKey(text))
                {
                    oldLiText = (Text)textMap.getEntry(text);
                }
                else
                {
                    oldLiText = new Text();
                }
            }
            //老张
            {
                // oldZhangText falls back to a default Text when its key is absent.
                Text text = new Text("老张");
                if(textMap.hasKey(text))
                {
                    oldZhangText = (Text)textMap.getEntry(text);
                }
                else
                {
                    oldZhangText = new Text();
                }
            }
            //小赵
            {
                // littleZhaoText is looked up independently of the neighboring fields.
                Text text = new Text("小赵");
                if(textMap.hasKey(text))
                {
                    littleZhaoText = (Text)textMap.getEntry(text);
                }
                else
                {
                    littleZhaoText = new Text();
                }
            }
            //小王
            {
                // littleWangText follows the same hit-or-default rule.
                Text text = new Text("小王");
                if(textMap.hasKey(text))
                {
                    littleWangText = (Text)textMap.getEntry(text);
                }
                else
                {
                    littleWangText = new Text();
                }
            }
            //大周
            {
                // bigZhouText is reassigned on every language switch.
                Text text = new Text("大周");
                if(textMap.hasKey(text))
                {
                    bigZhouText = (Text)textMap.getEntry(text);
                }
                else
                {
                    bigZhouText = new Text();
                }
            }
            //大刘
            {
                // bigLiuText defaults to a no-argument Text when the key has no paired entry.
                Text text = new Text("大刘");
                if(textMap.hasKey(text))
                {
                    bigLiuText = (Text)textMap.getEntry(text);
                }
                else
                {
                    bigLiuText = new Text();
                }
            }
            //工作邀请
            {
                // workInviteText uses its own key, separate from inviteFriendWorkText's.
                Text text = new Text("工作邀请");
                if(textMap.hasKey(text))
                {
                    workInviteText = (Text)textMap.getEntry(text);
                }
                else
                {
                    workInviteText = new Text();
                }
            }
            //场景切换
            {
                // switchSceneText falls back to a default Text when its key is absent.
                Text text = new Text("场景切换");
                if(textMap.hasKey(text))
                {
                    switchSceneText = (Text)textMap.getEntry(text);
                }
                else
                {
                    switchSceneText = new Text();
                }
            }
            //邀友工作
            {
                // inviteFriendWorkText is resolved independently of workInviteText despite the
                // shared characters.
                Text text = new Text("邀友工作");
                if(textMap.hasKey(text))
                {
                    inviteFriendWorkText = (Text)textMap.getEntry(text);
                }
                else
                {
                    inviteFriendWorkText = new Text();
                }
            }
            //选择所有
            {
                // selectAllText pairs with clearAllText; each is its own lookup.
                Text text = new Text("选择所有");
                if(textMap.hasKey(text))
                {
                    selectAllText = (Text)textMap.getEntry(text);
                }
                else
                {
                    selectAllText = new Text();
                }
            }
            //清除所有
            {
                // clearAllText defaults to a no-argument Text when its key is missing.
                Text text = new Text("清除所有");
                if(textMap.hasKey(text))
                {
                    clearAllText = (Text)textMap.getEntry(text);
                }
                else
                {
                    clearAllText = new Text();
                }
            }
            //建筑升级
            {
                // buildingUpgradeText's key is separate from the other building keys further down.
                Text text = new Text("建筑升级");
                if(textMap.hasKey(text))
                {
                    buildingUpgradeText = (Text)textMap.getEntry(text);
                }
                else
                {
                    buildingUpgradeText = new Text();
                }
            }
            //至少8只
            {
                // The digit is part of the key, so the name list must contain it exactly as
                // written here.
                Text text = new Text("至少8只");
                if(textMap.hasKey(text))
                {
                    atLeastEightText = (Text)textMap.getEntry(text);
                }
                else
                {
                    atLeastEightText = new Text();
                }
            }
            //随机4只
            {
                // randomFourText's key also contains a digit that must match the name list
                // exactly.
                Text text = new Text("随机4只");
                if(textMap.hasKey(text))
                {
                    randomFourText = (Text)textMap.getEntry(text);
                }
                else
                {
                    randomFourText = new Text();
                }
            }
            //生命值
            {
                // healthText's key is not the same as the heal and lose-life keys below; each is
                // fetched on its own.
                Text text = new Text("生命值");
                if(textMap.hasKey(text))
                {
                    healthText = (Text)textMap.getEntry(text);
                }
                else
                {
                    healthText = new Text();
                }
            }
            //自己
            {
                // selfText falls back to a default Text when its key is absent.
                Text text = new Text("自己");
                if(textMap.hasKey(text))
                {
                    selfText = (Text)textMap.getEntry(text);
                }
                else
                {
                    selfText = new Text();
                }
            }
            //能量丸
            {
                // energyPillText is reassigned on every language switch.
                Text text = new Text("能量丸");
                if(textMap.hasKey(text))
                {
                    energyPillText = (Text)textMap.getEntry(text);
                }
                else
                {
                    energyPillText = new Text();
                }
            }
            //对手
            {
                // opponentText's key is embedded in several skill keys below, but only this exact
                // key fills this field.
                Text text = new Text("对手");
                if(textMap.hasKey(text))
                {
                    opponentText = (Text)textMap.getEntry(text);
                }
                else
                {
                    opponentText = new Text();
                }
            }
            //点命12颗丸12
            {
                // This key contains digits in two places, and every character must match the name
                // list for the lookup to succeed.
                Text text = new Text("点命12颗丸12");
                if(textMap.hasKey(text))
                {
                    lifePillsText = (Text)textMap.getEntry(text);
                }
                else
                {
                    lifePillsText = new Text();
                }
            }
            //战斗4个回合
            {
                // fourRoundsText's key includes a digit that is part of the lookup text.
                Text text = new Text("战斗4个回合");
                if(textMap.hasKey(text))
                {
                    fourRoundsText = (Text)textMap.getEntry(text);
                }
                else
                {
                    fourRoundsText = new Text();
                }
            }
            //力量
            {
                // powerText's key is contained in the power skill keys below; exact matching keeps
                // them apart.
                Text text = new Text("力量");
                if(textMap.hasKey(text))
                {
                    powerText = (Text)textMap.getEntry(text);
                }
                else
                {
                    powerText = new Text();
                }
            }
            //伤害
            {
                // damageText's key likewise appears inside several damage skill keys, which are
                // separate entries.
                Text text = new Text("伤害");
                if(textMap.hasKey(text))
                {
                    damageText = (Text)textMap.getEntry(text);
                }
                else
                {
                    damageText = new Text();
                }
            }
            //出战宠物
            {
                // battlePetText defaults to a no-argument Text when its key is missing.
                Text text = new Text("出战宠物");
                if(textMap.hasKey(text))
                {
                    battlePetText = (Text)textMap.getEntry(text);
                }
                else
                {
                    battlePetText = new Text();
                }
            }
            //攻击值
            {
                // attackValueText uses a key distinct from the add and reduce attack keys below.
                Text text = new Text("攻击值");
                if(textMap.hasKey(text))
                {
                    attackValueText = (Text)textMap.getEntry(text);
                }
                else
                {
                    attackValueText = new Text();
                }
            }
            //赢得本回合
            {
                // winRoundText follows the shared hit-or-default rule.
                Text text = new Text("赢得本回合");
                if(textMap.hasKey(text))
                {
                    winRoundText = (Text)textMap.getEntry(text);
                }
                else
                {
                    winRoundText = new Text();
                }
            }
            //燃烧能量
            {
                // burnEnergyText is filled from the current language map only.
                Text text = new Text("燃烧能量");
                if(textMap.hasKey(text))
                {
                    burnEnergyText = (Text)textMap.getEntry(text);
                }
                else
                {
                    burnEnergyText = new Text();
                }
            }
            //获胜者
            {
                // winnerText falls back to a default Text when its key is absent.
                Text text = new Text("获胜者");
                if(textMap.hasKey(text))
                {
                    winnerText = (Text)textMap.getEntry(text);
                }
                else
                {
                    winnerText = new Text();
                }
            }
            //个体技能
            {
                // individualSkillText pairs with raceSkillText below; each uses its own key.
                Text text = new Text("个体技能");
                if(textMap.hasKey(text))
                {
                    individualSkillText = (Text)textMap.getEntry(text);
                }
                else
                {
                    individualSkillText = new Text();
                }
            }
            //种族技能
            {
                // raceSkillText's key also begins raceSkillConditionText's key, yet the lookups
                // are separate.
                Text text = new Text("种族技能");
                if(textMap.hasKey(text))
                {
                    raceSkillText = (Text)textMap.getEntry(text);
                }
                else
                {
                    raceSkillText = new Text();
                }
            }
            //星级
            {
                // starLevelText defaults to a no-argument Text when its key has no paired entry.
                Text text = new Text("星级");
                if(textMap.hasKey(text))
                {
                    starLevelText = (Text)textMap.getEntry(text);
                }
                else
                {
                    starLevelText = new Text();
                }
            }
            //介绍技能
            {
                // skillIntroText is reassigned on every language switch.
                Text text = new Text("介绍技能");
                if(textMap.hasKey(text))
                {
                    skillIntroText = (Text)textMap.getEntry(text);
                }
                else
                {
                    skillIntroText = new Text();
                }
            }
            //等对方力量
            {
                // The skill blocks from here on come as title and note pairs; each half is looked
                // up by its own key.
                Text text = new Text("等对方力量");
                if(textMap.hasKey(text))
                {
                    equalPowerText = (Text)textMap.getEntry(text);
                }
                else
                {
                    equalPowerText = new Text();
                }
            }
            //等对方力量说明
            {
                // equalPowerNoteText uses the title key plus a note suffix; missing only this
                // entry leaves only this field at its default.
                Text text = new Text("等对方力量说明");
                if(textMap.hasKey(text))
                {
                    equalPowerNoteText = (Text)textMap.getEntry(text);
                }
                else
                {
                    equalPowerNoteText = new Text();
                }
            }
            //加力量
            {
                // addPowerText's note block comes after reducePowerText's pair, which is harmless
                // because the blocks are independent.
                Text text = new Text("加力量");
                if(textMap.hasKey(text))
                {
                    addPowerText = (Text)textMap.getEntry(text);
                }
                else
                {
                    addPowerText = new Text();
                }
            }
            //减对方力量
            {
                // reducePowerText is looked up separately from addPowerText.
                Text text = new Text("减对方力量");
                if(textMap.hasKey(text))
                {
                    reducePowerText = (Text)textMap.getEntry(text);
                }
                else
                {
                    reducePowerText = new Text();
                }
            }
            //减对方力量说明
            {
                // reducePowerNoteText uses the same note suffix as the other power notes.
                Text text = new Text("减对方力量说明");
                if(textMap.hasKey(text))
                {
                    reducePowerNoteText = (Text)textMap.getEntry(text);
                }
                else
                {
                    reducePowerNoteText = new Text();
                }
            }
            //加力量说明
            {
                // addPowerNoteText sits apart from addPowerText in this sequence, but it still
                // fills only its own field.
                Text text = new Text("加力量说明");
                if(textMap.hasKey(text))
                {
                    addPowerNoteText = (Text)textMap.getEntry(text);
                }
                else
                {
                    addPowerNoteText = new Text();
                }
            }
            //加攻击
            {
                // From here the note keys switch to a different suffix, so a note key cannot be
                // built from its title key by one rule.
                Text text = new Text("加攻击");
                if(textMap.hasKey(text))
                {
                    addAttackText = (Text)textMap.getEntry(text);
                }
                else
                {
                    addAttackText = new Text();
                }
            }
            //加攻击内容
            {
                // addAttackNoteText uses that second suffix; renaming keys must follow each key as
                // written.
                Text text = new Text("加攻击内容");
                if(textMap.hasKey(text))
                {
                    addAttackNoteText = (Text)textMap.getEntry(text);
                }
                else
                {
                    addAttackNoteText = new Text();
                }
            }
            //减攻击
            {
                // reduceAttackText falls back to a default Text when its key is absent.
                Text text = new Text("减攻击");
                if(textMap.hasKey(text))
                {
                    reduceAttackText = (Text)textMap.getEntry(text);
                }
                else
                {
                    reduceAttackText = new Text();
                }
            }
            //减攻击内容
            {
                // reduceAttackNoteText is resolved independently of its title.
                Text text = new Text("减攻击内容");
                if(textMap.hasKey(text))
                {
                    reduceAttackNoteText = (Text)textMap.getEntry(text);
                }
                else
                {
                    reduceAttackNoteText = new Text();
                }
            }
            //等对方伤害
            {
                // equalDamageText's key contains damageText's key but is a separate entry.
                Text text = new Text("等对方伤害");
                if(textMap.hasKey(text))
                {
                    equalDamageText = (Text)textMap.getEntry(text);
                }
                else
                {
                    equalDamageText = new Text();
                }
            }
            //等对方伤害内容
            {
                // equalDamageNoteText defaults to a no-argument Text when its key is missing.
                Text text = new Text("等对方伤害内容");
                if(textMap.hasKey(text))
                {
                    equalDamageNoteText = (Text)textMap.getEntry(text);
                }
                else
                {
                    equalDamageNoteText = new Text();
                }
            }
            //加伤害
            {
                // addDamageText follows the shared hit-or-default rule.
                Text text = new Text("加伤害");
                if(textMap.hasKey(text))
                {
                    addDamageText = (Text)textMap.getEntry(text);
                }
                else
                {
                    addDamageText = new Text();
                }
            }
            //加伤害内容
            {
                // addDamageNoteText is filled from the current language only.
                Text text = new Text("加伤害内容");
                if(textMap.hasKey(text))
                {
                    addDamageNoteText = (Text)textMap.getEntry(text);
                }
                else
                {
                    addDamageNoteText = new Text();
                }
            }
            //减伤害
            {
                // reduceDamageText is looked up independently of addDamageText.
                Text text = new Text("减伤害");
                if(textMap.hasKey(text))
                {
                    reduceDamageText = (Text)textMap.getEntry(text);
                }
                else
                {
                    reduceDamageText = new Text();
                }
            }
            //减伤害内容
            {
                // reduceDamageNoteText is reassigned on every language switch.
                Text text = new Text("减伤害内容");
                if(textMap.hasKey(text))
                {
                    reduceDamageNoteText = (Text)textMap.getEntry(text);
                }
                else
                {
                    reduceDamageNoteText = new Text();
                }
            }
            //持续加生命
            {
                // healOverTimeText's key contains healText's key, yet only this exact text fills
                // this field.
                Text text = new Text("持续加生命");
                if(textMap.hasKey(text))
                {
                    healOverTimeText = (Text)textMap.getEntry(text);
                }
                else
                {
                    healOverTimeText = new Text();
                }
            }
            //持续加生命内容
            {
                // healOverTimeNoteText falls back to a default Text when its key is absent.
                Text text = new Text("持续加生命内容");
                if(textMap.hasKey(text))
                {
                    healOverTimeNoteText = (Text)textMap.getEntry(text);
                }
                else
                {
                    healOverTimeNoteText = new Text();
                }
            }
            //加生命
            {
                // healText is resolved separately from healOverTimeText despite the shared
                // characters.
                Text text = new Text("加生命");
                if(textMap.hasKey(text))
                {
                    healText = (Text)textMap.getEntry(text);
                }
                else
                {
                    healText = new Text();
                }
            }
            //加生命内容
            {
                // healNoteText defaults to a no-argument Text when the key has no paired entry.
                Text text = new Text("加生命内容");
                if(textMap.hasKey(text))
                {
                    healNoteText = (Text)textMap.getEntry(text);
                }
                else
                {
                    healNoteText = new Text();
                }
            }
            //伤害等于加生命
            {
                // drainLifeText's key combines characters from damage and heal keys, but it is its
                // own entry.
                Text text = new Text("伤害等于加生命");
                if(textMap.hasKey(text))
                {
                    drainLifeText = (Text)textMap.getEntry(text);
                }
                else
                {
                    drainLifeText = new Text();
                }
            }
            //伤害等于加生命内容
            {
                // drainLifeNoteText is looked up independently of its title.
                Text text = new Text("伤害等于加生命内容");
                if(textMap.hasKey(text))
                {
                    drainLifeNoteText = (Text)textMap.getEntry(text);
                }
                else
                {
                    drainLifeNoteText = new Text();
                }
            }
            //阻个技
            {
                // The note key for this title is not the title key plus a suffix, so the two must
                // be searched for separately.
                Text text = new Text("阻个技");
                if(textMap.hasKey(text))
                {
                    blockIndividualSkillText = (Text)textMap.getEntry(text);
                }
                else
                {
                    blockIndividualSkillText = new Text();
                }
            }
            //阻个技能内容
            {
                // blockIndividualSkillNoteText uses a longer stem than its title key; both forms
                // must exist in the name list.
                Text text = new Text("阻个技能内容");
                if(textMap.hasKey(text))
                {
                    blockIndividualSkillNoteText = (Text)textMap.getEntry(text);
                }
                else
                {
                    blockIndividualSkillNoteText = new Text();
                }
            }
            //减生命
            {
                // loseLifeText falls back to a default Text when its key is absent.
                Text text = new Text("减生命");
                if(textMap.hasKey(text))
                {
                    loseLifeText = (Text)textMap.getEntry(text);
                }
                else
                {
                    loseLifeText = new Text();
                }
            }
            //减生命内容
            {
                // loseLifeNoteText is reassigned on every language switch.
                Text text = new Text("减生命内容");
                if(textMap.hasKey(text))
                {
                    loseLifeNoteText = (Text)textMap.getEntry(text);
                }
                else
                {
                    loseLifeNoteText = new Text();
                }
            }
            //阻种技
            {
                // blockRaceSkillText's note key below is its title key plus the suffix, unlike the
                // individual skill pair above.
                Text text = new Text("阻种技");
                if(textMap.hasKey(text))
                {
                    blockRaceSkillText = (Text)textMap.getEntry(text);
                }
                else
                {
                    blockRaceSkillText = new Text();
                }
            }
            //阻种技内容
            {
                // blockRaceSkillNoteText defaults to a no-argument Text when its key is missing.
                Text text = new Text("阻种技内容");
                if(textMap.hasKey(text))
                {
                    blockRaceSkillNoteText = (Text)textMap.getEntry(text);
                }
                else
                {
                    blockRaceSkillNoteText = new Text();
                }
            }
            //保种技
            {
                // protectRaceSkillText is looked up independently of blockRaceSkillText.
                Text text = new Text("保种技");
                if(textMap.hasKey(text))
                {
                    protectRaceSkillText = (Text)textMap.getEntry(text);
                }
                else
                {
                    protectRaceSkillText = new Text();
                }
            }
            //保种技内容
            {
                // protectRaceSkillNoteText follows the title-plus-suffix form.
                Text text = new Text("保种技内容");
                if(textMap.hasKey(text))
                {
                    protectRaceSkillNoteText = (Text)textMap.getEntry(text);
                }
                else
                {
                    protectRaceSkillNoteText = new Text();
                }
            }
            //保个技
            {
                // protectIndividualSkillText falls back to a default Text when its key is absent.
                Text text = new Text("保个技");
                if(textMap.hasKey(text))
                {
                    protectIndividualSkillText = (Text)textMap.getEntry(text);
                }
                else
                {
                    protectIndividualSkillText = new Text();
                }
            }
            //保个技内容
            {
                // protectIndividualSkillNoteText is resolved on its own, separate from its title.
                Text text = new Text("保个技内容");
                if(textMap.hasKey(text))
                {
                    protectIndividualSkillNoteText = (Text)textMap.getEntry(text);
                }
                else
                {
                    protectIndividualSkillNoteText = new Text();
                }
            }
            //持续减生命
            {
                // damageOverTimeText's key contains loseLifeText's key, but it is a distinct
                // entry.
                Text text = new Text("持续减生命");
                if(textMap.hasKey(text))
                {
                    damageOverTimeText = (Text)textMap.getEntry(text);
                }
                else
                {
                    damageOverTimeText = new Text();
                }
            }
            //持续减生命内容
            {
                // damageOverTimeNoteText defaults to a no-argument Text when the key has no paired
                // entry.
                Text text = new Text("持续减生命内容");
                if(textMap.hasKey(text))
                {
                    damageOverTimeNoteText = (Text)textMap.getEntry(text);
                }
                else
                {
                    damageOverTimeNoteText = new Text();
                }
            }
            //加魔力
            {
                // addManaText begins the mana group, which pairs titles and notes with the same
                // second suffix.
                Text text = new Text("加魔力");
                if(textMap.hasKey(text))
                {
                    addManaText = (Text)textMap.getEntry(text);
                }
                else
                {
                    addManaText = new Text();
                }
            }
            //加魔力内容
            {
                // addManaNoteText is filled from the current language map only.
                Text text = new Text("加魔力内容");
                if(textMap.hasKey(text))
                {
                    addManaNoteText = (Text)textMap.getEntry(text);
                }
                else
                {
                    addManaNoteText = new Text();
                }
            }
            //减魔力
            {
                // reduceManaText is looked up separately from addManaText.
                Text text = new Text("减魔力");
                if(textMap.hasKey(text))
                {
                    reduceManaText = (Text)textMap.getEntry(text);
                }
                else
                {
                    reduceManaText = new Text();
                }
            }
            //减魔力内容
            {
                // reduceManaNoteText falls back to a default Text when its key is absent.
                Text text = new Text("减魔力内容");
                if(textMap.hasKey(text))
                {
                    reduceManaNoteText = (Text)textMap.getEntry(text);
                }
                else
                {
                    reduceManaNoteText = new Text();
                }
            }
            //持续加魔力
            {
                // manaOverTimeText's key contains addManaText's key, yet the two are separate
                // entries.
                Text text = new Text("持续加魔力");
                if(textMap.hasKey(text))
                {
                    manaOverTimeText = (Text)textMap.getEntry(text);
                }
                else
                {
                    manaOverTimeText = new Text();
                }
            }
            //持续加魔力内容
            {
                // manaOverTimeNoteText is reassigned on every language switch.
                Text text = new Text("持续加魔力内容");
                if(textMap.hasKey(text))
                {
                    manaOverTimeNoteText = (Text)textMap.getEntry(text);
                }
                else
                {
                    manaOverTimeNoteText = new Text();
                }
            }
            //持续减魔力
            {
                // manaDrainOverTimeText is resolved independently of manaOverTimeText.
                Text text = new Text("持续减魔力");
                if(textMap.hasKey(text))
                {
                    manaDrainOverTimeText = (Text)textMap.getEntry(text);
                }
                else
                {
                    manaDrainOverTimeText = new Text();
                }
            }
            //持续减魔力内容
            {
                // manaDrainOverTimeNoteText defaults to a no-argument Text when its key is
                // missing.
                Text text = new Text("持续减魔力内容");
                if(textMap.hasKey(text))
                {
                    manaDrainOverTimeNoteText = (Text)textMap.getEntry(text);
                }
                else
                {
                    manaDrainOverTimeNoteText = new Text();
                }
            }
            //种族技能激活条件
            {
                // raceSkillConditionText uses a longer key than raceSkillText and is looked up on
                // its own.
                Text text = new Text("种族技能激活条件");
                if(textMap.hasKey(text))
                {
                    raceSkillConditionText = (Text)textMap.getEntry(text);
                }
                else
                {
                    raceSkillConditionText = new Text();
                }
            }
            //技能条件
            {
                // skillConditionText falls back to a default Text when its key is absent.
                Text text = new Text("技能条件");
                if(textMap.hasKey(text))
                {
                    skillConditionText = (Text)textMap.getEntry(text);
                }
                else
                {
                    skillConditionText = new Text();
                }
            }
            //技能
            {
                // skillText's short key occurs inside many keys above; only this exact key fills
                // this field.
                Text text = new Text("技能");
                if(textMap.hasKey(text))
                {
                    skillText = (Text)textMap.getEntry(text);
                }
                else
                {
                    skillText = new Text();
                }
            }
            //条件说明
            {
                // conditionNoteText follows the shared hit-or-default rule.
                Text text = new Text("条件说明");
                if(textMap.hasKey(text))
                {
                    conditionNoteText = (Text)textMap.getEntry(text);
                }
                else
                {
                    conditionNoteText = new Text();
                }
            }
            //振奋
            {
                // The condition names from here on return to the first note suffix, each title
                // paired with its own note key.
                Text text = new Text("振奋");
                if(textMap.hasKey(text))
                {
                    rallyText = (Text)textMap.getEntry(text);
                }
                else
                {
                    rallyText = new Text();
                }
            }
            //振奋说明
            {
                // rallyNoteText defaults to a no-argument Text when its key is missing.
                Text text = new Text("振奋说明");
                if(textMap.hasKey(text))
                {
                    rallyNoteText = (Text)textMap.getEntry(text);
                }
                else
                {
                    rallyNoteText = new Text();
                }
            }
            //反扑
            {
                // counterattackText is looked up independently of the other condition titles.
                Text text = new Text("反扑");
                if(textMap.hasKey(text))
                {
                    counterattackText = (Text)textMap.getEntry(text);
                }
                else
                {
                    counterattackText = new Text();
                }
            }
            //反扑说明
            {
                // counterattackNoteText is reassigned on every language switch.
                Text text = new Text("反扑说明");
                if(textMap.hasKey(text))
                {
                    counterattackNoteText = (Text)textMap.getEntry(text);
                }
                else
                {
                    counterattackNoteText = new Text();
                }
            }
            //复仇
            {
                // revengeText falls back to a default Text when its key is absent.
                Text text = new Text("复仇");
                if(textMap.hasKey(text))
                {
                    revengeText = (Text)textMap.getEntry(text);
                }
                else
                {
                    revengeText = new Text();
                }
            }
            //复仇说明
            {
                // revengeNoteText is resolved separately from its title.
                Text text = new Text("复仇说明");
                if(textMap.hasKey(text))
                {
                    revengeNoteText = (Text)textMap.getEntry(text);
                }
                else
                {
                    revengeNoteText = new Text();
                }
            }
            //先手
            {
                // firstStrikeText follows the shared hit-or-default rule.
                Text text = new Text("先手");
                if(textMap.hasKey(text))
                {
                    firstStrikeText = (Text)textMap.getEntry(text);
                }
                else
                {
                    firstStrikeText = new Text();
                }
            }
            //先手说明
            {
                // firstStrikeNoteText is filled from the current language only.
                Text text = new Text("先手说明");
                if(textMap.hasKey(text))
                {
                    firstStrikeNoteText = (Text)textMap.getEntry(text);
                }
                else
                {
                    firstStrikeNoteText = new Text();
                }
            }
            //支援
            {
                // supportText defaults to a no-argument Text when its key has no paired entry.
                Text text = new Text("支援");
                if(textMap.hasKey(text))
                {
                    supportText = (Text)textMap.getEntry(text);
                }
                else
                {
                    supportText = new Text();
                }
            }
            //支援说明
            {
                // supportNoteText is looked up independently of supportText.
                Text text = new Text("支援说明");
                if(textMap.hasKey(text))
                {
                    supportNoteText = (Text)textMap.getEntry(text);
                }
                else
                {
                    supportNoteText = new Text();
                }
            }
            //挣脱
            {
                // breakFreeText falls back to a default Text when its key is absent.
                Text text = new Text("挣脱");
                if(textMap.hasKey(text))
                {
                    breakFreeText = (Text)textMap.getEntry(text);
                }
                else
                {
                    breakFreeText = new Text();
                }
            }
            //挣脱说明
            {
                // breakFreeNoteText is reassigned on every language switch.
                Text text = new Text("挣脱说明");
                if(textMap.hasKey(text))
                {
                    breakFreeNoteText = (Text)textMap.getEntry(text);
                }
                else
                {
                    breakFreeNoteText = new Text();
                }
            }
            //团队
            {
                // teamText is resolved on its own, separate from its note.
                Text text = new Text("团队");
                if(textMap.hasKey(text))
                {
                    teamText = (Text)textMap.getEntry(text);
                }
                else
                {
                    teamText = new Text();
                }
            }
            //团队说明
            {
                // teamNoteText defaults to a no-argument Text when its key is missing.
                Text text = new Text("团队说明");
                if(textMap.hasKey(text))
                {
                    teamNoteText = (Text)textMap.getEntry(text);
                }
                else
                {
                    teamNoteText = new Text();
                }
            }
            //对战超时
            {
                // battleTimeoutText follows the shared hit-or-default rule.
                Text text = new Text("对战超时");
                if(textMap.hasKey(text))
                {
                    battleTimeoutText = (Text)textMap.getEntry(text);
                }
                else
                {
                    battleTimeoutText = new Text();
                }
            }
            //匹配对手
            {
                // matchOpponentText's key contains opponentText's key, but it is a distinct entry.
                Text text = new Text("匹配对手");
                if(textMap.hasKey(text))
                {
                    matchOpponentText = (Text)textMap.getEntry(text);
                }
                else
                {
                    matchOpponentText = new Text();
                }
            }
            //战斗教学书
            {
                // battleTutorialText falls back to a default Text when its key is absent.
                Text text = new Text("战斗教学书");
                if(textMap.hasKey(text))
                {
                    battleTutorialText = (Text)textMap.getEntry(text);
                }
                else
                {
                    battleTutorialText = new Text();
                }
            }
            //技能说明书
            {
                // skillManualText is looked up independently of skillText and skillIntroText.
                Text text = new Text("技能说明书");
                if(textMap.hasKey(text))
                {
                    skillManualText = (Text)textMap.getEntry(text);
                }
                else
                {
                    skillManualText = new Text();
                }
            }
            //精灵图鉴
            {
                // spriteAtlasText is reassigned on every language switch.
                Text text = new Text("精灵图鉴");
                if(textMap.hasKey(text))
                {
                    spriteAtlasText = (Text)textMap.getEntry(text);
                }
                else
                {
                    spriteAtlasText = new Text();
                }
            }
            //宠物合成中心
            {
                // petFusionCenterText's key overlaps the fusion center intro and upgrade keys, yet
                // each is fetched separately.
                Text text = new Text("宠物合成中心");
                if(textMap.hasKey(text))
                {
                    petFusionCenterText = (Text)textMap.getEntry(text);
                }
                else
                {
                    petFusionCenterText = new Text();
                }
            }
            //合成中心简介
            {
                // fusionCenterIntroText defaults to a no-argument Text when its key is missing.
                Text text = new Text("合成中心简介");
                if(textMap.hasKey(text))
                {
                    fusionCenterIntroText = (Text)textMap.getEntry(text);
                }
                else
                {
                    fusionCenterIntroText = new Text();
                }
            }
            //建筑加强
            {
                // buildingEnhanceText is distinct from buildingUpgradeText above; both have their
                // own keys.
                Text text = new Text("建筑加强");
                if(textMap.hasKey(text))
                {
                    buildingEnhanceText = (Text)textMap.getEntry(text);
                }
                else
                {
                    buildingEnhanceText = new Text();
                }
            }
            //无可合成精灵
            {
                // noFusibleSpriteText falls back to a default Text when its key is absent.
                Text text = new Text("无可合成精灵");
                if(textMap.hasKey(text))
                {
                    noFusibleSpriteText = (Text)textMap.getEntry(text);
                }
                else
                {
                    noFusibleSpriteText = new Text();
                }
            }
            //附石
            {
                // attachStoneText follows the shared hit-or-default rule.
                Text text = new Text("附石");
                if(textMap.hasKey(text))
                {
                    attachStoneText = (Text)textMap.getEntry(text);
                }
                else
                {
                    attachStoneText = new Text();
                }
            }
            //需要金币
            {
                // requiredGoldText is filled from the current language map only.
                Text text = new Text("需要金币");
                if(textMap.hasKey(text))
                {
                    requiredGoldText = (Text)textMap.getEntry(text);
                }
                else
                {
                    requiredGoldText = new Text();
                }
            }
            //成功率
            {
                // successRateText is looked up independently of winRateText.
                Text text = new Text("成功率");
                if(textMap.hasKey(text))
                {
                    successRateText = (Text)textMap.getEntry(text);
                }
                else
                {
                    successRateText = new Text();
                }
            }
            //退出匹配
            {
                // quitMatchText defaults to a no-argument Text when its key has no paired entry.
                Text text = new Text("退出匹配");
                if(textMap.hasKey(text))
                {
                    quitMatchText = (Text)textMap.getEntry(text);
                }
                else
                {
                    quitMatchText = new Text();
                }
            }
            //建筑名称
            {
                // buildingNameText is reassigned on every language switch.
                Text text = new Text("建筑名称");
                if(textMap.hasKey(text))
                {
                    buildingNameText = (Text)textMap.getEntry(text);
                }
                else
                {
                    buildingNameText = new Text();
                }
            }
            //所需条件
            {
                // requirementsText falls back to a default Text when its key is absent.
                Text text = new Text("所需条件");
                if(textMap.hasKey(text))
                {
                    requirementsText = (Text)textMap.getEntry(text);
                }
                else
                {
                    requirementsText = new Text();
                }
            }
            //读取精灵数据
            {
                // loadSpriteDataText is resolved separately from loadMySpritesText.
                Text text = new Text("读取精灵数据");
                if(textMap.hasKey(text))
                {
                    loadSpriteDataText = (Text)textMap.getEntry(text);
                }
                else
                {
                    loadSpriteDataText = new Text();
                }
            }
            //读取我的精灵
            {
                // loadMySpritesText defaults to a no-argument Text when its key is missing.
                Text text = new Text("读取我的精灵");
                if(textMap.hasKey(text))
                {
                    loadMySpritesText = (Text)textMap.getEntry(text);
                }
                else
                {
                    loadMySpritesText = new Text();
                }
            }
            //等待对方确认
            {
                // waitConfirmText follows the shared hit-or-default rule.
                Text text = new Text("等待对方确认");
                if(textMap.hasKey(text))
                {
                    waitConfirmText = (Text)textMap.getEntry(text);
                }
                else
                {
                    waitConfirmText = new Text();
                }
            }
            //短信邀请
            {
                // smsInviteText is looked up on its own, independent of the other invite keys.
                Text text = new Text("短信邀请");
                if(textMap.hasKey(text))
                {
                    smsInviteText = (Text)textMap.getEntry(text);
                }
                else
                {
                    smsInviteText = new Text();
                }
            }
            //昵称搜索
            {
                // nicknameSearchText's key contains nicknameText's key, but it is a separate
                // entry.
                Text text = new Text("昵称搜索");
                if(textMap.hasKey(text))
                {
                    nicknameSearchText = (Text)textMap.getEntry(text);
                }
                else
                {
                    nicknameSearchText = new Text();
                }
            }
            //跳过
            {
                // skipText falls back to a default Text when its key is absent.
                Text text = new Text("跳过");
                if(textMap.hasKey(text))
                {
                    skipText = (Text)textMap.getEntry(text);
                }
                else
                {
                    skipText = new Text();
                }
            }
            //分享
            {
                // shareText is reassigned on every language switch.
                Text text = new Text("分享");
                if(textMap.hasKey(text))
                {
                    shareText = (Text)textMap.getEntry(text);
                }
                else
                {
                    shareText = new Text();
                }
            }
            //选择好友电话
            {
                // pickFriendPhoneText defaults to a no-argument Text when its key has no paired
                // entry.
                Text text = new Text("选择好友电话");
                if(textMap.hasKey(text))
                {
                    pickFriendPhoneText = (Text)textMap.getEntry(text);
                }
                else
                {
                    pickFriendPhoneText = new Text();
                }
            }
            //建筑等级不够
            {
                // buildingLevelTooLowText is resolved independently of the other building keys.
                Text text = new Text("建筑等级不够");
                if(textMap.hasKey(text))
                {
                    buildingLevelTooLowText = (Text)textMap.getEntry(text);
                }
                else
                {
                    buildingLevelTooLowText = new Text();
                }
            }
            //音效
            {
                // soundEffectsText is looked up separately from musicText.
                Text text = new Text("音效");
                if(textMap.hasKey(text))
                {
                    soundEffectsText = (Text)textMap.getEntry(text);
                }
                else
                {
                    soundEffectsText = new Text();
                }
            }
            //音乐
            {
                // musicText falls back to a default Text when its key is absent.
                Text text = new Text("音乐");
                if(textMap.hasKey(text))
                {
                    musicText = (Text)textMap.getEntry(text);
                }
                else
                {
                    musicText = new Text();
                }
            }
            //战利品
            {
                // lootText follows the shared hit-or-default rule.
                Text text = new Text("战利品");
                if(textMap.hasKey(text))
                {
                    lootText = (Text)textMap.getEntry(text);
                }
                else
                {
                    lootText = new Text();
                }
            }
            //升级合成中心
            {
                // upgradeFusionCenterText uses a key separate from petFusionCenterText's, despite
                // the overlap.
                Text text = new Text("升级合成中心");
                if(textMap.hasKey(text))
                {
                    upgradeFusionCenterText = (Text)textMap.getEntry(text);
                }
                else
                {
                    upgradeFusionCenterText = new Text();
                }
            }
            //选择国籍
            {
                // chooseNationalityText's key contains nationalityText's key, but only this exact
                // text fills this field.
                Text text = new Text("选择国籍");
                if(textMap.hasKey(text))
                {
                    chooseNationalityText = (Text)textMap.getEntry(text);
                }
                else
                {
                    chooseNationalityText = new Text();
                }
            }
            //升级标语
            {
                // upgradeSloganText defaults to a no-argument Text when its key is missing.
                Text text = new Text("升级标语");
                if(textMap.hasKey(text))
                {
                    upgradeSloganText = (Text)textMap.getEntry(text);
                }
                else
                {
                    upgradeSloganText = new Text();
                }
            }
            //回家休息
            {
                // goHomeRestText is reassigned on every language switch.
                Text text = new Text("回家休息");
                if(textMap.hasKey(text))
                {
                    goHomeRestText = (Text)textMap.getEntry(text);
                }
                else
                {
                    goHomeRestText = new Text();
                }
            }
            //放生
            {
                // releaseText falls back to a default Text when its key is absent.
                Text text = new Text("放生");
                if(textMap.hasKey(text))
                {
                    releaseText = (Text)textMap.getEntry(text);
                }
                else
                {
                    releaseText = new Text();
                }
            }
            //使用道具
            {
                // useItemText is filled from the current language map only.
                Text text = new Text("使用道具");
                if(textMap.hasKey(text))
                {
                    useItemText = (Text)textMap.getEntry(text);
                }
                else
                {
                    useItemText = new Text();
                }
            }
            //准备战斗
            {
                // prepareBattleText follows the shared hit-or-default rule.
                Text text = new Text("准备战斗");
                if(textMap.hasKey(text))
                {
                    prepareBattleText = (Text)textMap.getEntry(text);
                }
                else
                {
                    prepareBattleText = new Text();
                }
            }
            //解除工作
            {
                // dismissWorkText is looked up independently of workInviteText.
                Text text = new Text("解除工作");
                if(textMap.hasKey(text))
                {
                    dismissWorkText = (Text)textMap.getEntry(text);
                }
                else
                {
                    dismissWorkText = new Text();
                }
            }
            //消息发送失败
            {
                // sendFailedText defaults to a no-argument Text when its key has no paired entry.
                Text text = new Text("消息发送失败");
                if(textMap.hasKey(text))
                {
                    sendFailedText = (Text)textMap.getEntry(text);
                }
                else
                {
                    sendFailedText = new Text();
                }
            }
            //宝物
            {
                // treasureText is reassigned on every language switch.
                Text text = new Text("宝物");
                if(textMap.hasKey(text))
                {
                    treasureText = (Text)textMap.getEntry(text);
                }
                else
                {
                    treasureText = new Text();
                }
            }
            //巢穴描述
            {
                // nestDescriptionText's key is the stem of the two nest keys that follow; each is
                // matched in full.
                Text text = new Text("巢穴描述");
                if(textMap.hasKey(text))
                {
                    nestDescriptionText = (Text)textMap.getEntry(text);
                }
                else
                {
                    nestDescriptionText = new Text();
                }
            }
            //巢穴描述满级
            {
                // nestDescriptionMaxText falls back to a default Text when its key is absent.
                Text text = new Text("巢穴描述满级");
                if(textMap.hasKey(text))
                {
                    nestDescriptionMaxText = (Text)textMap.getEntry(text);
                }
                else
                {
                    nestDescriptionMaxText = new Text();
                }
            }
            //巢穴描述升级中
            {
                // This is the last field filled in the pass; after it every string field holds
                // either a current translation or a default Text, and none is null.
                Text text = new Text("巢穴描述升级中");
                if(textMap.hasKey(text))
                {
                    nestDescriptionUpgradingText = (Text)textMap.getEntry(text);
                }
                else
                {
                    nestDescriptionUpgradingText = new Text();
                }
            }
            //------------------------------------------------------------------------
		}
	}
}
