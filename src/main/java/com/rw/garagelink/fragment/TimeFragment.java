/*
 * Shows the fragment_time layout, which is inflated once and reused on later view creations.
 * loadDataSource and leScanner have empty bodies, so onViewCreated only binds views and
 * setArguments changes nothing beyond storing the arguments.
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

public class TimeFragment extends Fragment {

    private View layout;

    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // The first call inflates the layout; later calls detach the kept view from its previous
        // parent so that it can be returned again.
        if (layout == null) {
            layout = inflater.inflate(R.layout.fragment_time, container, false);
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
    }

    private void loadDataSource() {

    }

    private void leScanner() {

    }

}
