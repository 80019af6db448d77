/*
 * Base for the home screen's tab fragments: a subclass names its layout resource through
 * getLayoutId, and onCreateView inflates it as the fragment's view.
 */
package app.ui.devices;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.fragment.app.Fragment;

/**
 * Tab fragment whose view is the layout named by getLayoutId().
 */
public abstract class BaseDeviceFragment extends Fragment {

    public abstract int getLayoutId();

    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        // attachToRoot is false because the fragment manager adds the returned view to the
        // container itself; passing the container still lets the root's layout params resolve.
        return inflater.inflate(getLayoutId(), container, false);
    }
}
