/*
 * Plain data holder. Every field is public and starts null: stringMap explicitly, the Text fields
 * by Java default. No code here reads or writes them, so each value comes from code that assigns
 * the fields directly. Being a BaseState, an instance can be passed wherever one is expected, such
 * as the data of a dispatched message.
 */
package app.game;

import app.platform.Text;

import app.base.BaseState;
import app.platform.ObjectMap;

public final class StringTable extends BaseState
{
    /**
     * None of these Text fields has an initialiser, so each reads as null until assigned.
     */
    public Text titleText;
    public Text subtitleText;
    public Text captionText;
    public Text headingText;
    public Text labelText;
    public Text hintText;
    public Text tipText;
    public Text noticeText;
    public Text warningText;
    public Text errorText;
    public Text promptText;
    public Text messageText;
    public Text summaryText;
    public Text detailText;
    public Text descriptionText;
    public Text headerText;
    public Text footerText;
    public Text statusText;
    public Text confirmText;
    public Text cancelText;
    public Text okText;
    public Text backText;
    public Text closeText;
    public Text retryText;
    public Text loadingText;
    public Text emptyText;
    public Text successText;
    public Text failureText;
    public Text timeoutText;
    public Text offlineText;
    public Text updateText;
    public Text downloadText;
    public Text installText;
    public Text exitText;
    public Text loginText;
    public Text logoutText;
    public Text registerText;
    public Text welcomeText;
    public Text goodbyeText;
    public Text helpText;
    public Text aboutText;
    public Text versionText;
    public Text rewardText;
    public Text levelText;
    public Text scoreText;
    public Text rankText;
    public Text timeText;
    public Text dateText;
    public Text countText;
    public Text priceText;
    public Text nameText;
    public Text infoText;
    public Text moreText;
    public Text lessText;
    public Text nextText;

    public Text previousText;
    public Text startText;
    public Text stopText;
    public Text pauseText;
    public Text resumeText;
    public Text saveText;
    public Text loadText;
    public Text deleteText;
    public Text editText;
    public Text addText;
    public Text removeText;
    public Text searchText;
    public Text filterText;
    public Text sortText;
    public Text selectText;
    public Text shareText;
    public Text inviteText;
    public Text sendText;
    public Text receiveText;
    public Text acceptText;
    public Text rejectText;
    public Text openText;
    public Text doneText;

    /**
     * Starts null, so any reader must check for null before looking up entries; nothing here fills
     * it.
     */
    public ObjectMap stringMap = null;
}
