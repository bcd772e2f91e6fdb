/*
 * A static map from a binding layout's tag string to its layout resource id, filled once when the
 * class loads. Looking up a tag that is not listed returns null from HashMap.get.
 */
package lookup;

import java.util.HashMap;

/** Binding-layout tag -> layout id (the ids pinned in res/values/public.xml). */
public class LayoutIdLookup {
    /**
     * A capacity of 13 gives a table of 16 with a threshold of 12, so the thirteenth put below
     * resizes the map once.
     */
    public static final HashMap<String, Integer> keys = new HashMap<>(13);

    static {
        // Each key is "layout/", then the layout file name, then "_0"; a tag spelled any other way
        // finds no id.
        keys.put("layout/fragment_redeem_confirmation_0", 2131558493);
        keys.put("layout/fragment_reward_profile_0", 2131558497);
        keys.put("layout/inc_download_item_content_0", 2131558504);
        keys.put("layout/inc_download_item_content_completed_0", 2131558505);
        keys.put("layout/layout_download_info_0", 2131558526);
        keys.put("layout/list_item_app_0", 2131558536);
        keys.put("layout/list_item_download_0", 2131558539);
        keys.put("layout/list_item_download_completed_0", 2131558540);
        keys.put("layout/list_item_file_info_0", 2131558541);
        keys.put("layout/list_item_input_list_item_0", 2131558543);
        keys.put("layout/list_item_more_0", 2131558544);
        keys.put("layout/list_item_more_app_0", 2131558545);
        keys.put("layout/list_item_redeem_0", 2131558547);
    }
}
