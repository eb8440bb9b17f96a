// Stand-in for the LoopRotarySwitchView library: told which item was tapped.
package com.dalong.library.listener;

import android.view.View;

public interface OnItemClickListener {
    void onItemClick(int item, View view);
}
