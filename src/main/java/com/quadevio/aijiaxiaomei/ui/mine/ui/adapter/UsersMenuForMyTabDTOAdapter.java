/*
 * Binds a list of menu entries to RecyclerView rows, each showing an icon loaded through
 * GlideUtils from the entry's URL and the entry's name, with a divider under all but the last row.
 * Clicks on a row are passed to the listener set through setOnItemViewClickListener, together with
 * the row's position.
 */
package com.quadevio.aijiaxiaomei.ui.mine.ui.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.quadevio.aijiaxiaomei.R;
import com.quadevio.aijiaxiaomei.ui.mine.bean.UsersMenuForMyTabDTO;
import com.quadevio.aijiaxiaomei.util.GlideUtils;

import java.util.List;

public class UsersMenuForMyTabDTOAdapter extends RecyclerView.Adapter<UsersMenuForMyTabDTOAdapter.ViewHolder> {
    private List<UsersMenuForMyTabDTO> mData;
    private Context mContext;

    private OnItemViewClickListener mListener;

    public void setOnItemViewClickListener(OnItemViewClickListener listener) {
        this.mListener = listener;
    }

    public interface OnItemViewClickListener{
        void onItemViewClick(View v, int position);
    }

    public UsersMenuForMyTabDTOAdapter(List<UsersMenuForMyTabDTO> mData, Context context) {
        // The list reference is kept as given, not copied, and must not be null, since
        // getItemCount and binding call it directly.
        this.mData = mData;
        this.mContext=context;
    }

    /**
     * 创建ViewHolder
     */

    @Override
    public ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View view= LayoutInflater.from(parent.getContext()).inflate(R.layout.layout_item_users_menu_for_my_tab, parent, false);
        ViewHolder holder=new ViewHolder(view);
        return holder;
    }

    /**
     * 设置值
     */

    @Override
    public void onBindViewHolder(final ViewHolder holder, final int position) {
        GlideUtils.loadImage(mContext,mData.get(position).getIconUrl(),holder.iv_icon);
        holder.tv_name.setText(mData.get(position).getName());
        // Hides the divider on the last row only, e.g. with 4 entries at position 3; both branches
        // set visibility because recycled holders keep whatever a previous binding left.
        if (position==mData.size()-1){
            holder.view_line.setVisibility(View.GONE);
        }else {
            holder.view_line.setVisibility(View.VISIBLE);
        }
        holder.layout_item.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // With no listener registered, clicks are ignored.
                if (mListener != null) {
                    mListener.onItemViewClick(v,position);
                }
            }
        });
    }

    @Override
    public int getItemCount() {
        return mData.size();
    }


    /**
     * Looks up the row's views once when the holder is created, so binding does not search the
     * view tree again each time the holder is reused.
     */
    public static class ViewHolder extends RecyclerView.ViewHolder {
        private ImageView iv_icon;
        private TextView tv_name;
        private View view_line;
        private RelativeLayout layout_item;

        public ViewHolder(View itemView) {
            super(itemView);
            iv_icon=itemView.findViewById(R.id.iv_icon);
            tv_name=itemView.findViewById(R.id.tv_name);
            view_line=itemView.findViewById(R.id.view_line);
            layout_item=itemView.findViewById(R.id.layout_item);

        }
    }
}
