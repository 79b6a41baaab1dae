/*
 * Pairs a time color with a colon color, and holds a fixed table mapping pet indices 1 to 6 to
 * name strings.
 */
package com.miui.clock.tiny.pets;

import java.util.HashMap;
import java.util.Map;

public class PetStyle {
    /**
     * This is a raw Map filled by an anonymous HashMap subclass initializer, so callers get Object
     * values and must cast them to String.
     */
    public static final Map PETS_NAMES = new HashMap<Integer, String>(){{
         put(1, "dewen");
         put(2, "shuitun");
         put(3, "shuita");
         put(4, "bixiong");
         put(5, "xianluo");
         put(6, "heibao");
    }};

    private int timeColor;
    private int colonColor;
    public PetStyle(int timeColor , int colonColor){
        this.timeColor = timeColor;
        this.colonColor = colonColor;
    }
}
