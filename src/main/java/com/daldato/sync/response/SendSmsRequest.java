/*
 * Carries an SMS send instruction from a push message; simId starts at -1 so a missing simId can
 * be told apart.
 */
package com.daldato.sync.response;

public class SendSmsRequest {

    final PushResponse owner;

    public String[] addresses;

    public String body;

    public int simId;

    public SendSmsRequest(PushResponse owner) {
        this.owner = owner;
        simId = -1;
    }
}
