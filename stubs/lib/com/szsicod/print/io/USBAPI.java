// Stand-in for the built-in printer SDK's USB port, which no registry here serves: only names the
// port that PrinterAPI.connect opens.
package com.szsicod.print.io;

import android.content.Context;

public class USBAPI {

    public USBAPI(Context context) {
    }
}
