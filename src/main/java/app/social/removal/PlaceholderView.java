package app.social.removal;

import app.base.BaseState;

// PlaceholderView — 空的数据类。
public final class PlaceholderView extends BaseState
{
}
