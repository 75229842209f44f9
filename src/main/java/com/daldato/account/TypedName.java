/*
 * Immutable name and type pair; the constructor throws IllegalArgumentException when either is
 * null or empty, so both fields are non-empty.
 */
package com.daldato.account;

import android.text.TextUtils;

public class TypedName {
    public final String name;

    public final String type;

    public TypedName(String name, String type) {
        if (TextUtils.isEmpty(name)) {
            throw new IllegalArgumentException("the name must not be empty: " + name);
        }
        if (TextUtils.isEmpty(type)) {
            throw new IllegalArgumentException("the type must not be empty: " + type);
        }

        this.name = name;
        this.type = type;
    }
}
