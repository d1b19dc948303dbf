/*
 * Holds the names of user-interaction events as string constants, one per tracked tap or swipe,
 * grouped by screen: home index, sunshine, mine, home function entries and their sub-screens,
 * publish, and fix. Interface fields are implicitly public, static and final, so these are
 * compile-time constants that code can reference by name or get by implementing the interface.
 * Each value is the event name itself, so renaming a constant changes nothing that is sent, while
 * changing a value starts a new event name.
 */
package com.quadevio.aijiaxiaomei.common;

public interface UMengIds {
    /**
     * The sign-up event stands outside the screen groups below, and its value carries no screen
     * prefix.
     */
    String SIGN_UP_CLICK = "sign_up_click";

    //event
    String INDEX_NOTICE_CLICK = "index_notice_click";
    /**
     * Topic and announcement entries each pair a MORE click, for the list, with a DETAIL click,
     * for a single item.
     */
    String INDEX_TOPIC_MORE_CLICK = "index_topic_more_click";
    String INDEX_TOPIC_DETAIL_CLICK = "index_topic_detail_click";
    String INDEX_ANNOUN_MORE_CLICK = "index_announ_more_click";
    String INDEX_ANNOUN_DETAIL_CLICK = "index_announ_detail_click";

    String INDEX_BANNER_CLICK = "index_banner_click";
    /**
     * Values ending in slideleft record a left swipe rather than a tap on the same element as the
     * matching click event.
     */
    String INDEX_EXPRESS_DOOR_SLIDELEFT = "index_express_door_slideleft";
    String INDEX_EXPRESS_RECEIVE_CLICK = "index_express_receive_click";
    String INDEX_EXPRESS_RECEIVE_SLIDELEFT = "index_express_receive_slideleft";
    String INDEX_EXPRESS_MORE_CLICK = "index_express_more_click";
    String INDEX_COLUMN_MORE_CLICK = "index_column_more_click";
    String INDEX_COLUMN_DETAIL_CLICK = "index_column_detail_click";
    String INDEX_COMPLAIN_APPRECIATE_CLICK = "index_complain_appreciate_click";
    String INDEX_COMPLAIN_COMPLAIN_CLICK = "index_complain_complain_click";
    String INDEX_COMPLAIN_HISTORY_CLICK = "index_complain_history_click";
    String INDEX_PROCESS_DETAIL_CLICK = "index_process_detail_click";
    String INDEX_PROCESS_MORE_CLICK = "index_process_more_click";

    String INDEX_HOMEPAGE_COMMENT_CLICK="index_homepage_comment_click";
    String INDEX_QRCODE_CLICK="index_qrcode_click";


    /**
     * Sunshine screen events: the prefix names the screen and the middle segment names the section
     * tapped.
     */
    String SUNSHINE_COMPLAIN_MORE_CLICK = "sunshine_complain_more_click";
    String SUNSHINE_PRAISE_MORE_CLICK = "sunshine_praise_more_click";
    String SUNSHINE_MONEY_CLICK = "sunshine_money_click";
    String SUNSHINE_FIX_MORE_CLICK = "sunshine_fix_more_click";
    String SUNSHINE_THING_MORE_CLICK = "sunshine_thing_more_click";


    /**
     * Mine screen function entries, tracked with one constant per entry.
     */
    String MINE_FUNC_NUMBER_CLICK = "mine_func_number_click";
    String MINE_FUNC_POST_CLICK = "mine_func_post_click";
    String MINE_FUNC_PRIVITE_CLICK = "mine_func_privite_click";
    String MINE_FUNC_THING_CLICK = "mine_func_thing_click";

    String MINE_FUNC_COMPLAIN_CLICK = "mine_func_complain_click";
    String MINE_FUNC_BILL_CLICK = "mine_func_bill_click";
    String MINE_FUNC_ADVICE_CLICK = "mine_func_advice_click";
    String MINE_FUNC_INANDOUT_CLICK = "mine_func_inandout_click";
    String MINE_FUNC_MINE_HEAD_CLICK = "mine_func_mine_head_click";
    String MINE_FUNC_MORE_CLICK = "mine_func_more_click";
    String MINE_FUNC_MINE_DOC_CLICK="mine_func_mine_doc_click";

    //index_func
    String INDEX_FUNC_GUEST_CLICK = "index_func_guest_click";
    String INDEX_FUNC_OPENINGS_CLICK = "index_func_openings_click";
    String INDEX_FUNC_POST_CLICK = "index_func_post_click";
    String INDEX_FUNC_FIX_CLICK = "index_func_fix_click";
    String INDEX_FUNC_EVENT_CLICK = "index_func_event_click";
    String INDEX_FUNC_COMPLAIN_CLICK = "index_func_complain_click";
    String INDEX_FUNC_DOCUMENT_CLICK="index_func_document_click";


    /**
     * Each sub-screen group below adds one segment to its INDEX_FUNC entry name; for example,
     * index_func_guest_click leads to index_func_guest_history_click.
     */
    String INDEX_FUNC_GUEST_GUEST_CLICK = "index_func_guest_guest_click";
    String INDEX_FUNC_GUEST_THING_CLICK = "index_func_guest_thing_click";
    String INDEX_FUNC_GUEST_HISTORY_CLICK = "index_func_guest_history_click";


    String INDEX_FUNC_POST_RECEIVE_CLICK = "index_func_post_receive_click";
    String INDEX_FUNC_POST_RECEIVE_SLIDELEFT = "index_func_post_receive_slideleft";
    String INDEX_FUNC_POST_ALL_CLICK = "index_func_post_all_click";
    String INDEX_FUNC_POST_TAKE_CLICK = "index_func_post_take_click";


    /**
     * Parking events nest two levels deep: the entry click, then its map, public, hire, sold and
     * mycar options, then hire and sold under mycar.
     */
    String INDEX_FUNC_PARKING_CLICK = "index_func_parking_click";
    String INDEX_FUNC_PARKING_MAP_CLICK = "index_func_parking_map_click";
    String INDEX_FUNC_PARKING_PUBLICJ_CLICK = "index_func_parking_publicj_click";
    String INDEX_FUNC_PARKING_HIRE_CLICK = "index_func_parking_hire_click";
    String INDEX_FUNC_PARKING_SOLD_CLICK = "index_func_parking_sold_click";
    String INDEX_FUNC_PARKING_MYCAR_CLICK = "index_func_parking_mycar_click";
    String INDEX_FUNC_PARKING_MYCAR_HIRE_CLICK = "index_func_parking_mycar_hire_click";
    String INDEX_FUNC_PARKING_MYCAR_SOLD_CLICK = "index_func_parking_mycar_sold_click";

    /**
     * Protect entries under the down area add one more segment for column, discuss and subscribe.
     */
    String INDEX_FUNC_PROTECT_CLICK = "index_func_protect_click";
    String INDEX_FUNC_PROTECT_DOWN_COLUMN_CLICK = "index_func_protect_down_column_click";
    String INDEX_FUNC_PROTECT_DOWN_DISCUSS_CLICK = "index_func_protect_down_discuss_click";
    String INDEX_FUNC_PROTECT_DOWN_SUBSCRIBE_CLICK = "index_func_protect_down_subscribe_click";

    String INDEX_FUNC_LIFEFEE_CLICK = "index_func_lifefee_click";
    String INDEX_FUNC_APPROVE_CLICK = "index_func_approve_click";


    String INDEX_FUNC_FIX_HISTORY_CLICK = "index_func_fix_history_click";
    String INDEX_FUNC_HISTORYT_CLICK = "index_func_historyt_click";
    String INDEX_FUNC_CONSULT_CLICK = "index_func_consult_click";
    String INDEX_FUNC_DATE_CLICK = "index_func_date_click";

    //publish
    String PUBLISH_CLICK = "publish_click";
    /**
     * Publish events are split first by category, propety or neighbor, then by post type.
     */
    String PUBLISH_PROPETY_COMPLAIN_CLICK = "publish_propety_complain_clisk";
    String PUBLISH_PROPETY_PRAISE_CLICK = "publish_propety_praise_clisk";
    String PUBLISH_PROPETY_STUFF_CLICK = "publish_propety_stuff_click";
    String PUBLISH_PROPETY_FIX_CLICK = "publish_propety_fix_click";
    String PUBLISH_NEIGHBOR_HELPING_CLICK = "publish_neighbor_helping_click";
    String PUBLISH_NEIGHBOR_SHARING_CLICK = "publish_neighbor_sharing_click";
    String PUBLISH_NEIGHBOR_LIFE_CLICK = "publish_neighbor_life_click";
    String PUBLISH_NEIGHBOR_ACTIVITY_CLICK = "publish_neighbor_activity_click";
    String PUBLISH_NEIGHBOR_OTHER_CLICK = "publish_neighbor_other_click";

    //fix
    String FUNC_FIX_COMPLAIN_CLICK = "func_fix_complain_click";
    /**
     * Confirm and appraise steps of the fix and thing flows; unlike the groups above, these values
     * have no index or mine prefix.
     */
    String FUNC_FIX_APPRAISE_CLICK="func_fix_appraise_click";
    String FUNC_FIX_CONFIRM_CLICK="func_fix_confirm_click";
    String FUNC_THING_CONFIRM_CLICK="func_thing_confirm_click";
}
