package com.ixlerel.dev291430.app1170589.databinding;

import android.databinding.ViewDataBinding;
import android.support.constraint.ConstraintLayout;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.ixlerel.dev291430.app1170589.R;

/**
 * Binding of the dashboard tile layout, dashboard_item, with its title variable. The data binding
 * compiler generates this class for an app; it does not run in this build, so it is written by hand.
 */
public class DashboardItemBinding extends ViewDataBinding {
    public final ConstraintLayout itemRoot;
    public final TextView itemTitle;
    private String title;
    private boolean dirty = true;

    private DashboardItemBinding(View root) {
        super(null, root, 0);
        itemRoot = (ConstraintLayout) root;
        itemTitle = (TextView) root.findViewById(R.id.item_title);
    }

    /** Inflates a tile for parent, not attached to it. */
    public static DashboardItemBinding inflate(LayoutInflater inflater, ViewGroup parent) {
        return new DashboardItemBinding(inflater.inflate(R.layout.dashboard_item, parent, false));
    }

    public void setTitle(String title) {
        this.title = title;
        invalidateAll();
    }

    @Override
    protected void executeBindings() {
        dirty = false;
        itemTitle.setText(title);
    }

    @Override
    public void invalidateAll() {
        dirty = true;
        requestRebind();
    }

    @Override
    public boolean hasPendingBindings() {
        return dirty;
    }

    @Override
    protected boolean onFieldChange(int localFieldId, Object object, int fieldId) {
        return false;
    }

    @Override
    public boolean setVariable(int variableId, Object value) {
        return false;
    }
}
