/*
 * Picks one of five fixed translation amounts for an index: listed indices share TRANSLATE1,
 * TRANSLATE2, TRANSLATE4 or TRANSLATE5, and every other index falls back to TRANSLATE3, whose
 * amount is 0.
 */
package com.miui.clock.tiny.pets;

public enum PetsTranslationENUM {

    TRANSLATE1(100.0f),
    TRANSLATE2(100.0f),
    TRANSLATE3(0),
    TRANSLATE4(90.0f),
    TRANSLATE5(30.0f);

    float mTranslation;

    PetsTranslationENUM(float translation) {
        this.mTranslation = translation;
    }

    static PetsTranslationENUM getValueByIndex(int index) {
        if (index == 4 || index == 7) {
            return TRANSLATE1;
        }
        if (index == 5 || index == 8) {
            return TRANSLATE2;
        }
        if (index == 10 || index == 16) {
            return TRANSLATE4;
        }
        if (index == 13 || index == 14 || index == 15 || index == 17 || index == 18) {
            return TRANSLATE5;
        }
        // For example, index 6 matches no branch and gets TRANSLATE3, so a translation of 0.
        return TRANSLATE3;
    }

}
