/*
 * Inflates the layout chosen by a subclass once and keeps that view across view recreation, then
 * lets the subclass bind its widgets in initViews after the activity is created, but only if
 * inflation produced a view. Subclasses report selections through notifyListener to an optional
 * listener, and the call is skipped when no listener is set.
 */
package com.talrabex.android.input.simeji.theme.fragment;

import android.app.Fragment;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.talrabex.android.input.simeji.theme.fragment.action.SplashAction;

public abstract class BaseThemeFragment extends Fragment {
    public interface OnSelectedListener {
        void onSelected(SplashAction action);
    }

    protected abstract void initViews();

    protected abstract int getLayoutId();

    public void setListener(OnSelectedListener listener) {
        this.listener = listener;
    }

    protected void notifyListener(SplashAction action) {
        if (this.listener != null) {
            listener.onSelected(action);
        }
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);

        if (this.view != null) {
            initViews();
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        if (this.view == null) {
            final int layoutResId = getLayoutId();
            // A layout id of zero or less leaves view null, so onCreateView returns null and
            // initViews never runs.
            if (layoutResId > 0) {
                this.view = inflater.inflate(layoutResId, container, false);
            }
        }
        return this.view;
    }

    protected View view;

    protected OnSelectedListener listener;
}
