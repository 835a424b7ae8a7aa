/*
 * Inflates the teaser tab's layout as the fragment's view and holds no state of its own.
 */
package com.mobile.app.fragment;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.NonNull;
import androidx.fragment.app.Fragment;

import com.brivivia.telkomselku.R;

/** The dashboard's third tab: a teaser of the full app. */
public class TeaserFragment extends Fragment {

    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // The last argument is false because the fragment manager attaches the returned view to
        // the container itself.
        return inflater.inflate(R.layout.fragment_teaser, container, false);
    }
}
