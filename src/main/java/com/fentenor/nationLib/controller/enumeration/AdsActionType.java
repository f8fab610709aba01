/*
 * Maps each ad action constant to a fixed integer code and back, using a lookup table filled once
 * when the enum class loads.
 */
package com.fentenor.nationLib.controller.enumeration;

import java.util.EnumSet;
import java.util.HashMap;
import java.util.Map;

public enum  AdsActionType {
    call(1), email(2), webpage(3), install(4);

    private int code;

    AdsActionType(int code) {
        this.code = code;
    }

    public int getCode(){
        return code;
    }

    private static final Map<Integer, AdsActionType> lookup = new HashMap<Integer, AdsActionType>();

    static {
        for (AdsActionType s : EnumSet.allOf(AdsActionType.class)) {
            lookup.put(s.getCode(), s);
        }
    }

    /**
     * Returns null for any code with no constant, such as 0 or 5; get(3) yields webpage.
     */
    public static AdsActionType get(int code) {
        return lookup.get(code);
    }
}
