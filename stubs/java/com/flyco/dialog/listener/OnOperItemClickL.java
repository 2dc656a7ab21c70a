// Stand-in for FlycoDialog (com.flyco.dialog, not served by Maven Central): only the members the app calls.
package com.flyco.dialog.listener;

import android.view.View;
import android.widget.AdapterView;

public interface OnOperItemClickL {
    void onOperItemClick(AdapterView<?> parent, View view, int position, long id);
}
