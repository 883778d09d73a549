// Stand-in for discretescrollview (com.yarolegovich:discrete-scrollview, not served by Maven
// Central): changes an item view by its distance from the centre.
package com.yarolegovich.discretescrollview.transform;

import android.view.View;

public interface DiscreteScrollItemTransformer {
    /** position: the item's distance from the centre in item widths, -1..1 (0 = centred). */
    void transformItem(View item, float position);
}
