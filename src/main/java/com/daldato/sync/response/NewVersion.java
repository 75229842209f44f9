/*
 * Holds a version notice from a push message, turning its item name into a type code that starts
 * at -1.
 */
package com.daldato.sync.response;

public class NewVersion {

    final PushResponse owner;

    public int ver;

    public long timestamp;

    public String name;

    public int type;

    public NewVersion(PushResponse owner) {
        this.owner = owner;
        type = -1;
    }

    /**
     * Uses the numbering of ResponseContent.getItem (Contact 0, Calllog 1, Sms 2, Note 3); any
     * other name leaves type as it was.
     */
    public void resolveType() {
        if (name == null) {
            type = -1;
        } else if (name.equals("Contact")) {
            type = 0;
        } else if (name.equals("Sms")) {
            type = 2;
        } else if (name.equals("Calllog")) {
            type = 1;
        } else if (name.equals("Note")) {
            type = 3;
        }
    }
}
