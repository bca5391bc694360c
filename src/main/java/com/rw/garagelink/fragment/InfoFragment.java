/*
 * Shows the fragment_info layout, which is inflated once and reused on later view creations.
 * setArguments stops the shared LeScanner scan, so showing this screen ends a scan that another
 * fragment started. loadDataSource has an empty body, so no data is loaded.
 */
package com.rw.garagelink.fragment;

import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import butterknife.ButterKnife;

import com.rw.garagelink.R;
import com.rw.garagelink.core.bluetooth.LeScanner;

public class InfoFragment extends Fragment {

    private View layout;

    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Inflated only on the first call; later calls detach the kept view from its old parent
        // and return it.
        if (layout == null) {
            layout = inflater.inflate(R.layout.fragment_info, container, false);
        } else {
            ViewGroup parent = (ViewGroup) layout.getParent();
            if (parent != null) {
                parent.removeView(layout);
            }
        }
        return layout;
    }

    @Override
    public void onViewCreated(@NonNull View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        ButterKnife.bind(this, view);
        loadDataSource();

    }

    @Override
    public void setArguments(@Nullable Bundle args) {
        super.setArguments(args);
        loadDataSource();
        // LeScanner is a single shared instance, so this stops the scan for every screen.
        LeScanner.getInstance().stopLeScan();
    }

    private void loadDataSource() {

    }


}
