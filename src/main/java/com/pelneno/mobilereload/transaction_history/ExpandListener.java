package com.pelneno.mobilereload.transaction_history;

/**
 * Told by ExpandableLinearLayout.toggle when its content has been shown or hidden.
 */
public interface ExpandListener {

    void onExpandComplete();

    void onCollapseComplete();
}
