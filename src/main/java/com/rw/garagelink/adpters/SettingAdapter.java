/*
 * Swipeable list adapter for saved peripherals. Each row shows a 1-based number, the name, the
 * phone name and an optional QR bitmap, and a swipe reveals a delete button. Header and delete
 * taps go to the registered listeners along with the row's current position. The library's
 * mItemManger tracks which rows are swiped open: onBindViewHolder registers each row with it and
 * closeItem calls it.
 */
package com.rw.garagelink.adpters;

import android.content.Context;
import android.support.annotation.NonNull;
import android.support.constraint.ConstraintLayout;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import com.daimajia.swipe.SwipeLayout;
import com.daimajia.swipe.adapters.RecyclerSwipeAdapter;
import com.rw.garagelink.R;
import com.rw.garagelink.models.PeripheralModel;

import java.util.ArrayList;
import java.util.List;

public class SettingAdapter extends RecyclerSwipeAdapter<SettingAdapter.ViewHolder> {
    private List<PeripheralModel> mData;
    private Context mContext;
    private OnDeleteClickListener mDeleteListener;
    private OnHeaderClickListener mHeaderListener;
    
    public SettingAdapter(Context context, List<PeripheralModel> data) {
        mContext = context;
        mData = data;
    }
    
    /**
     * Copies into the existing list, which must be mutable. If the adapter's own list is passed
     * in, clearing it first would empty it, so the copy is skipped and only a refresh happens.
     */
    public void replaceData(@NonNull List<PeripheralModel> data) {
        if (data != mData) {
            mData.clear();
            mData.addAll(data);
        }
        notifyDataSetChanged();
    }
    
    /**
     * Keeps the caller's list itself rather than copying it, and turns null into an empty list so
     * getItemCount still works.
     */
    public void setNewData(List<PeripheralModel> data) {
        mData = data == null ? new ArrayList<PeripheralModel>() : data;
        notifyDataSetChanged();
    }
    
    
    @Override
    public void closeItem(int position) {
        mItemManger.closeItem(position);
    }
    
    /**
     * Looks up each row's child views once, when the holder is created.
     */
    public static class ViewHolder extends RecyclerView.ViewHolder {
        SwipeLayout swipeLayout;
        ConstraintLayout headerView;
        Button deleteButton;
        TextView positionText;
        TextView swipeTitle;
        TextView titleText;
        ImageView imageView;
        
        public ViewHolder(View itemView) {
            super(itemView);
            swipeLayout = itemView.findViewById(R.id.swipe);
            headerView = itemView.findViewById(R.id.headerView);
            deleteButton = itemView.findViewById(R.id.deleteButton);
            positionText = itemView.findViewById(R.id.position);
            swipeTitle = itemView.findViewById(R.id.swipeTitle);
            titleText = itemView.findViewById(R.id.titleText);
            imageView = itemView.findViewById(R.id.imageView);
        }
    }
    
    @NonNull
    @Override
    public ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.row_setting, parent, false);
        return new ViewHolder(view);
    }
    
    @Override
    public void onBindViewHolder(@NonNull final ViewHolder viewHolder, int position) {
        final PeripheralModel item = mData.get(position);
        viewHolder.swipeLayout.setShowMode(SwipeLayout.ShowMode.PullOut);
        // Position 0 is shown as "1.".
        viewHolder.positionText.setText((position + 1) + ".");
        viewHolder.titleText.setText(item.getName());
        viewHolder.swipeTitle.setText(item.getPhoneName());
        if (item.getQrBitmap() != null) {
            viewHolder.imageView.setImageBitmap(item.getQrBitmap());
        }
        // Both click listeners read getAdapterPosition when clicked instead of the bound position,
        // so rows that shifted after later changes report their current index.
        viewHolder.headerView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (mHeaderListener != null) {
                    mHeaderListener.onHeaderClick(v, viewHolder.getAdapterPosition());
                }
            }
        });
        viewHolder.deleteButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (mDeleteListener != null) {
                    mDeleteListener.onDeleteClick(v, viewHolder.getAdapterPosition());
                }
            }
        });
        // Registers this row with the item manager so its open or closed swipe state follows the
        // position when views are recycled.
        mItemManger.bindView(viewHolder.itemView, position);
    }
    
    @Override
    public int getItemCount() {
        return mData.size();
    }
    
    @Override
    public int getSwipeLayoutResourceId(int position) {
        // Every row uses the same SwipeLayout id, which the item manager uses to find the swipe
        // view.
        return R.id.swipe;
    }
    
    public void setOnDeleteClickListener(OnDeleteClickListener deleteListener) {
        mDeleteListener = deleteListener;
    }
    
    public void setOnHeaderClickListener(OnHeaderClickListener headerListener) {
        mHeaderListener = headerListener;
    }
    
    public interface OnDeleteClickListener {
        void onDeleteClick(View view, int position);
    }
    
    public interface OnHeaderClickListener {
        void onHeaderClick(View view, int position);
    }
}
