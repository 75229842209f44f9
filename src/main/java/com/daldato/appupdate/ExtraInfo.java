/*
 * Gathers BaseParams objects and flattens them into one map through toMap. Params are merged in
 * the order they were passed, so a later one overwrites an earlier one's equal key. A null varargs
 * array leaves the list empty.
 */
package com.daldato.appupdate;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class ExtraInfo {
    private List items = new ArrayList();

    public ExtraInfo(BaseParams... params) {
        if (params != null) {
            for (int i = 0; i < params.length; i++) {
                items.add(params[i]);
            }
        }
    }

    public ExtraInfo() {
    }

    public Map toMap() {
        Map map = new HashMap();
        for (int i = 0; i < items.size(); i++) {
            BaseParams p = (BaseParams) items.get(i);
            map.putAll(p.toMap());
        }
        return map;
    }
}
