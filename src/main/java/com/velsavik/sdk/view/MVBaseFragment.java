/*
 * Base fragment that inflates a shared SDK layout and routes back presses to nested fragments.
 * onBackPressed asks the topmost MVBaseFragment child first, and pops the child back stack when
 * that child declines. Subclasses override onBackPressed and onCreateView. A fresh
 * MVLoadingFragment is created each time the view is built, and canGoBack is a plain flag that
 * callers set and read.
 */
package com.velsavik.sdk.view;

import android.content.Intent;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.velsavik.sdk.utils.ResUtils;

import java.util.List;

public class MVBaseFragment extends Fragment {
    private boolean canGoBack = false;

    private View rootView;
    private View title;
    private View titleWithBack;
    private View btnBack;

    private MVLoadingFragment loadingFragment;

    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        // The layout id is resolved from its resource name through ResUtils, not from a generated
        // constant.
        rootView = inflater.inflate(ResUtils.getLayout(getContext(), "goat_sdk_fragment_base"), container, false);
        loadingFragment = new MVLoadingFragment();
        return rootView;
    }

    public boolean onBackPressed() {
        if (getChildFragmentManager().getFragments() == null) {
            return false;
        }

        // Scans children from last to first and skips any that are not MVBaseFragment. The first
        // MVBaseFragment found always ends the call with true: either it consumed the press, or
        // this fragment clears canGoBack and pops its child back stack. Example: with children [A,
        // B] where B is a plain Fragment, B is skipped and A is asked. With no MVBaseFragment
        // child the method returns false.
        int len = getChildFragmentManager().getFragments().size();
        while (len > 0) {
            List<Fragment> fragments = getChildFragmentManager().getFragments();
            Fragment fragment = fragments.get(--len);
            if (null != fragment && fragment instanceof MVBaseFragment) {
                if (((MVBaseFragment) fragment).onBackPressed()) {
                    return true;
                } else {
                    setCanGoBack(false);
                    getChildFragmentManager().popBackStack();
                    return true;
                }
            }
        }

        return false;
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        if (getChildFragmentManager().getFragments() == null) {
            return;
        }
    }

    public void setCanGoBack(boolean canGoBack) {
        this.canGoBack = canGoBack;
    }

    public boolean canGoBack() {
        return canGoBack;
    }
}
