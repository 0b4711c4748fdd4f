package com.pelneno.mobilereload.transaction_history;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.LinearLayout;

/**
 * A LinearLayout that holds a card's details. setExpanded only records the state; toggle then
 * shows or hides the layout to match it and tells the listener.
 */
public class ExpandableLinearLayout extends LinearLayout {

    private boolean expanded;
    private ExpandListener expandListener;

    public ExpandableLinearLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public boolean isExpanded() {
        return expanded;
    }

    public void setExpanded(boolean expanded) {
        this.expanded = expanded;
    }

    public void setExpandListener(ExpandListener expandListener) {
        this.expandListener = expandListener;
    }

    public void toggle() {
        setVisibility(expanded ? VISIBLE : GONE);
        if (expandListener != null) {
            if (expanded) {
                expandListener.onExpandComplete();
            } else {
                expandListener.onCollapseComplete();
            }
        }
    }
}
