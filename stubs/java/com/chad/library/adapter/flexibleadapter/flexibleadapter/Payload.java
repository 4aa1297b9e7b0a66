// Stand-in for the copy of FlexibleAdapter under com.chad.library.adapter.flexibleadapter* (not served):
// the payloads sent with item-change notifications.
package com.chad.library.adapter.flexibleadapter.flexibleadapter;

public enum Payload {
    EXPANDED, COLLAPSED
}
