/*
 * Keeps one guard per data kind for the process, created on first request and cached in a static
 * map. Keys 0 to 3 select the contact, call-log, MMS and note guards. Once a guard exists, later
 * calls return it and ignore the Context they are given.
 */
package com.daldato.sync.contact;

import android.content.Context;

import java.util.HashMap;

public class GuardFactory {
    /**
     * Keys are autoboxed ints, and each getter stores and reads only its own key, so each cast
     * matches the type stored under that key.
     */
    private static final HashMap guards = new HashMap(4);

    public static ContactGuard getContactGuard(Context ctx) {
        ContactGuard rt = null;
        if (guards.containsKey(0)) {
            rt = (ContactGuard) guards.get(0);
        }
        if (rt == null) {
            rt = new ContactGuard(ctx);
            guards.put(0, rt);
        }
        return rt;
    }

    public static CallLogGuard getCallLogGuard(Context ctx) {
        CallLogGuard rt = null;
        if (guards.containsKey(1)) {
            rt = (CallLogGuard) guards.get(1);
        }
        if (rt == null) {
            rt = new CallLogGuard(ctx);
            guards.put(1, rt);
        }
        return rt;
    }

    public static MmsGuard getMmsGuard(Context ctx) {
        MmsGuard rt = null;
        if (guards.containsKey(2)) {
            rt = (MmsGuard) guards.get(2);
        }
        if (rt == null) {
            rt = new MmsGuard(ctx);
            guards.put(2, rt);
        }
        return rt;
    }

    public static NoteGuard getNoteGuard(Context ctx) {
        NoteGuard rt = null;
        if (guards.containsKey(3)) {
            rt = (NoteGuard) guards.get(3);
        }
        if (rt == null) {
            rt = new NoteGuard(ctx);
            guards.put(3, rt);
        }
        return rt;
    }

}
