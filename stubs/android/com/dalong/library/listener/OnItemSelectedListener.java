// Stand-in for the LoopRotarySwitchView library: told which item the ring settled on.
package com.dalong.library.listener;

import android.view.View;

public interface OnItemSelectedListener {
    void selected(int item, View view);
}
