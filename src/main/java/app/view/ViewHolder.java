package app.view;

import app.base.BaseState;

/**
 * Type of PaymentHandler.view, the view a payment reply belongs to. Nothing sets or reads it:
 * the payment replies refresh the player's values and missions directly.
 */
public final class ViewHolder extends BaseState {
}
