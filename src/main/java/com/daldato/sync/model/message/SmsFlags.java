package com.daldato.sync.model.message;

/**
 * Splits an SMS sort key (see MmsInfo.getSortKey) back into its type, read and status digits.
 */
public class SmsFlags {
    private final int flags;

    public SmsFlags(int flags) {
        this.flags = flags;
    }

    public int getType() {
        return flags % 10;
    }

    public int getRead() {
        return flags / 10 % 10;
    }

    public int getStatus() {
        return flags / 100 - 1;
    }
}
