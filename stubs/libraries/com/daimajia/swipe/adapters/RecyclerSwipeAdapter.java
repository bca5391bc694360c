/*
 * Stand-in for AndroidSwipeLayout's RecyclerSwipeAdapter (com.daimajia.swipe, not served by any
 * registry): a small working replacement with only the members GarageLink calls.
 */
package com.daimajia.swipe.adapters;

import android.support.v7.widget.RecyclerView;
import android.view.View;

import com.daimajia.swipe.SwipeLayout;
import com.daimajia.swipe.util.Attributes;

import java.util.HashMap;
import java.util.HashSet;
import java.util.Map;
import java.util.Set;

/** A RecyclerView adapter whose rows are SwipeLayouts; mItemManger keeps which rows are open. */
public abstract class RecyclerSwipeAdapter<VH extends RecyclerView.ViewHolder> extends RecyclerView.Adapter<VH> {
    protected SwipeItemManager mItemManger = new SwipeItemManager();

    public abstract int getSwipeLayoutResourceId(int position);

    public void setMode(Attributes.Mode mode) {
        mItemManger.mMode = mode;
    }

    public void closeItem(int position) {
        mItemManger.closeItem(position);
    }

    /** Open positions, kept across the recycling of row views. */
    public class SwipeItemManager {
        private Attributes.Mode mMode = Attributes.Mode.Single;
        private final Set<Integer> mOpenPositions = new HashSet<>();
        private final Map<SwipeLayout, Integer> mBound = new HashMap<>();

        /** Ties a row view to its position and gives it that position's open or closed state. */
        public void bindView(View view, final int position) {
            SwipeLayout layout = view.findViewById(getSwipeLayoutResourceId(position));
            mBound.put(layout, position);
            layout.setSwipeListener(new SwipeLayout.SwipeListener() {
                @Override
                public void onOpen(SwipeLayout opened) {
                    if (mMode == Attributes.Mode.Single) {
                        for (Map.Entry<SwipeLayout, Integer> bound : mBound.entrySet()) {
                            if (bound.getKey() != opened) {
                                bound.getKey().close();
                            }
                        }
                        mOpenPositions.clear();
                    }
                    mOpenPositions.add(position);
                }

                @Override
                public void onClose(SwipeLayout closed) {
                    mOpenPositions.remove(position);
                }
            });
            if (mOpenPositions.contains(position)) {
                layout.open();
            } else {
                layout.close();
            }
        }

        public void closeItem(int position) {
            mOpenPositions.remove(position);
            for (Map.Entry<SwipeLayout, Integer> bound : mBound.entrySet()) {
                if (bound.getValue() == position) {
                    bound.getKey().close();
                }
            }
        }
    }
}
