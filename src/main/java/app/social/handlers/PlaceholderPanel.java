package app.social.handlers;

import app.base.BaseState;

// PlaceholderPanel — 空的数据类。
public final class PlaceholderPanel extends BaseState
{
}
