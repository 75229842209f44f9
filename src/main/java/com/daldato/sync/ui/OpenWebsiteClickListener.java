/*
 * Click handler that opens the fixed website address in whichever app handles ACTION_VIEW for that
 * URI, usually a browser, started from the main screen.
 */
package com.daldato.sync.ui;

import android.content.Intent;
import android.net.Uri;
import android.view.View;

class OpenWebsiteClickListener implements View.OnClickListener {
    final DXSyncUI ui;

    OpenWebsiteClickListener(DXSyncUI ui) {
        this.ui = ui;
    }

    @Override
    public void onClick(View v) {
        Uri uri = Uri.parse("http://www.vendor-site.example");
        Intent it = new Intent(Intent.ACTION_VIEW, uri);
        ui.startActivity(it);
    }
}
