// Stand-in for the pull-to-refresh widget's footer, whose source is missing: a "loading" line that
// XRefreshView shows while more rows load.
package view.recycleview.view;

import android.content.Context;
import android.view.Gravity;
import android.widget.TextView;

public class XRefreshViewFooter extends TextView {

    public XRefreshViewFooter(Context context) {
        super(context);
        setText("正在加载…");
        setGravity(Gravity.CENTER);
        setPadding(0, 16, 0, 16);
        setBackgroundColor(0xEEEEEEEE);
        setTextColor(0xFF333333);
        setVisibility(GONE);
    }

    public void clearFooter() {
        setVisibility(GONE);
    }
}
