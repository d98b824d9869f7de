/*
 * Fragment base whose one helper sets the weights of two views found under a given root view. It
 * follows the same rules as the activity's helper: both views need LinearLayout params, and a
 * missing view or an array not exactly two long leaves the layout unchanged.
 */
package com.jalridor.pos_terminal.base;

import android.view.View;
import android.widget.LinearLayout;

import androidx.fragment.app.Fragment;

public class BasePosFragment extends Fragment {


    protected void setWeight(View view, int id1, int id2, float[] weights) {
        View view1 = view.findViewById(id1);
        View view2 = view.findViewById(id2);
        if (view1 == null || view2 == null || weights.length != 2) {
            return;
        }
        LinearLayout.LayoutParams params1 = (LinearLayout.LayoutParams) view1.getLayoutParams();
        LinearLayout.LayoutParams params2 = (LinearLayout.LayoutParams) view2.getLayoutParams();
        params1.weight = weights[0];
        params2.weight = weights[1];
    }


}
