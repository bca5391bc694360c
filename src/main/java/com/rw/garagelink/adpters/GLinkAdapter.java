/*
 * Binds peripherals to gLink list rows, showing each name and a five-bar signal indicator. The bar
 * count comes from the RSSI, or is zero when the device was last seen more than 60000 ms (one
 * minute) ago.
 */
package com.rw.garagelink.adpters;

import android.content.Context;
import android.view.View;

import com.chad.library.adapter.base.BaseQuickAdapter;
import com.chad.library.adapter.base.BaseViewHolder;
import com.rw.garagelink.R;
import com.rw.garagelink.models.PeripheralModel;

public class GLinkAdapter extends BaseQuickAdapter<PeripheralModel, BaseViewHolder> {
    private Context mContext;
    private View[] bars;
    
    public GLinkAdapter(Context context) {
        super(R.layout.row_glink);
        mContext = context;
    }
    
    @Override
    protected void convert(BaseViewHolder helper, PeripheralModel item) {
        helper.setText(R.id.textView, item.getName());
        // Rebuilt for every row, so showSignalBars styles the five bars of the row being bound.
        bars = new View[] {helper.getView(R.id.view) , helper.getView(R.id.view1)
        , helper.getView(R.id.view2), helper.getView(R.id.view3), helper.getView(R.id.view4)};
        long current = System.currentTimeMillis();
        long lastActive = item.getTimeInterval();
        // getTimeInterval is compared with wall-clock milliseconds, so it is taken as the
        // last-seen time.
        if ((current - lastActive) > 60000) {
            showSignalBars(-1);
        } else {
            // Negating turns RSSI into a positive magnitude, for example -65 becomes 65, which
            // lights four bars.
            int rssi = -item.getRssi();
            showSignalBars(rssi);
        }
        
    }
    
    /**
     * Maps the magnitude to lit bars: 1–60 gives 5, 61–70 gives 4, 71–80 gives 3, 81–90 gives 2
     * and 91–100 gives 1. Anything else, including the -1 used for stale devices, gives 0. A value
     * of 70 matches the four-bar branch first.
     */
    private void showSignalBars(int rssi){
        int current = 0;
        if (rssi > 0 && rssi <= 60) {
            current = 5;
        } else if (rssi > 60 && rssi <= 70){
            current = 4;
        } else if (rssi >= 70 && rssi <= 80){
            current = 3;
        } else if (rssi >= 80 && rssi <= 90){
            current = 2;
        } else if (rssi >= 90 && rssi <= 100){
            current = 1;
        }
        // Every bar's background is set, so a recycled row keeps no lit bars from its earlier
        // item. For example, a count of 3 lights bars 0 to 2.
        for (int i = 0; i < bars.length; i++) {
            View bar = bars[i];
            if (current > i) {
                bar.setBackgroundResource(R.drawable.page_sel);
            } else {
                bar.setBackgroundResource(R.drawable.page_nor);
            }
        }
        
    }
}
