/*
 * Adds no columns of its own; SimInfo gets BaseColumns' _ID through it.
 */
package com.daldato.account.device;

import android.provider.BaseColumns;

public interface SimInfoColumns extends BaseColumns {
}
