/*
 * Fragment whose only job is to inflate the SDK loading layout, found by resource name through
 * ResUtils; it holds no state, and MVBaseFragment creates one each time it builds its view.
 */
package com.velsavik.sdk.view;

import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.velsavik.sdk.utils.ResUtils;

public class MVLoadingFragment extends Fragment {

    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        return inflater.inflate(ResUtils.getLayout(getContext(), "goat_sdk_fragment_loading"), container, false);
    }
}
