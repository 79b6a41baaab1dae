/*
 * Fills the view model's mCateListJson with a fixed JSON array. The array holds one category,
 * big_time, with four style entries labelled clock_time_style_1 through clock_time_style_4.
 */
package com.miui.aod.stylelist;

import com.miui.aod.aodannotation.annotations.KeepNotProguard;

@KeepNotProguard
public class PadStyleListViewModel_JsonBinding {
    public PadStyleListViewModel_JsonBinding(PadStyleListViewModel padStyleListViewModel) {
        padStyleListViewModel.mCateListJson = 
                "[  {    \"categoryname\": \"big_time\",    \"categories\": [      {        \"name\": \"big_time\",        \"label\": \"clock_time_style_1\"      },      {        \"name\": \"big_time\",        \"label\": \"clock_time_style_2\"      },      {        \"name\": \"big_time\",        \"label\": \"clock_time_style_3\"      },      {        \"name\": \"big_time\",        \"label\": \"clock_time_style_4\"      }    ]  }]";
    }
}
