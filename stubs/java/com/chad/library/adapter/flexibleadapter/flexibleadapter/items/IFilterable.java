// Stand-in for the copy of FlexibleAdapter under com.chad.library.adapter.flexibleadapter* (not served):
// an item that says whether it matches a filter constraint.
package com.chad.library.adapter.flexibleadapter.flexibleadapter.items;

public interface IFilterable<F> {
    boolean filter(F constraint);
}
