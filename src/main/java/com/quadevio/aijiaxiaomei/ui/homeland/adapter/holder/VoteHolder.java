/*
 * Holds view references for one entry: a base layout, several relative layouts, a divider view,
 * two labels and a second linear layout. All of them are null until a caller assigns them.
 */
package com.quadevio.aijiaxiaomei.ui.homeland.adapter.holder;

import android.view.View;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

public class VoteHolder {
    public LinearLayout ll_base;
    public RelativeLayout rl_nouth;
    public RelativeLayout rl_east;
    public RelativeLayout rl_south;
    public RelativeLayout rl_west;
    public View vote_line;
    public TextView tv_vote_status;
    public TextView tv_vote_title;
    public LinearLayout linearLayout;
    public RelativeLayout rl_vote_sumbit;
    public RelativeLayout rl_vote;
}
