/*
 * Background thread that sends a FeedbackSender request to the given URL with listener.ui. It then
 * reports the outcome to ui.mainHandler as message 51 when send returns true, and 52 when it
 * returns false.
 */
package com.daldato.sync.ui;

import com.daldato.sync.net.FeedbackSender;

class NetCheckThread extends Thread {

    final SaveNameListener listener;
    final String url;

    NetCheckThread(SaveNameListener saveNameListener, String url) {
        super();
        listener = saveNameListener;
        this.url = url;
    }

    @Override
    public void run() {
        super.run();
        FeedbackSender sender = new FeedbackSender(url);
        boolean result = sender.send(listener.ui);
        if (result) {
            listener.ui.mainHandler.sendEmptyMessage(51);
        } else {
            listener.ui.mainHandler.sendEmptyMessage(52);
        }
    }
}
