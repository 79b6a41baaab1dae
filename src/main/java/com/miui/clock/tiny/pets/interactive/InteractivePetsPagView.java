/*
 * Pet animation view that, when constructed, fills a map from pet-and-region keys to action counts
 * taken from InteractivePetsTypeInfo.
 */
package com.miui.clock.tiny.pets.interactive;

import android.content.Context;
import android.util.AttributeSet;

import com.miui.clock.tiny.pets.PetsPagView;
import com.miui.clock.tiny.pets.interactive.InteractivePetsStyle.InteractivePetsTypeInfo;
import com.miui.clock.tiny.pets.interactive.InteractivePetsStyle.PetsRegion;

import java.util.EnumSet;
import java.util.HashMap;

public class InteractivePetsPagView extends PetsPagView {

    private int region = 0;

    protected HashMap mPetsActionCountMap = new HashMap();

    public InteractivePetsPagView(Context context, AttributeSet attrs) {
        super(context, attrs);
        initRegionActionCount();
    }

    /**
     * A key is the type number followed by the region constant's name, e.g. type 2 with region 1
     * gives "2Top"; this is the same format as InteractivePetsTypeInfo.getHash.
     */
    private String getActionKey(int type, int region){
        return (type + "" +PetsRegion.getRegion(region));
    }

    private void initRegionActionCount(){
        // Every pet gets one entry for each of the three regions; for example, "3Top" maps to 4.
        EnumSet<InteractivePetsTypeInfo> set = EnumSet.allOf(InteractivePetsTypeInfo.class);
        for (InteractivePetsTypeInfo info: set){
            mPetsActionCountMap.put(getActionKey(info.type, PetsRegion.Switch.region), info.switchCount);
            mPetsActionCountMap.put(getActionKey(info.type,  PetsRegion.Below.region), info.belowCount);
            mPetsActionCountMap.put(getActionKey(info.type, PetsRegion.Top.region), info.topCount);
        }
    }
}
