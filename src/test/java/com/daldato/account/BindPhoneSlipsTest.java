package com.daldato.account;

import static org.junit.Assert.assertEquals;

import android.content.Context;
import android.telephony.TelephonyManager;

import com.daldato.account.device.DeviceManager;
import com.daldato.account.activity.LoginTest;
import com.daldato.sync.AppSetup;

import java.lang.reflect.Field;
import java.lang.reflect.Proxy;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.Shadows;

/** A binding SMS that cannot be sent: its code reaches the screen and the binding can be retried. */
@RunWith(RobolectricTestRunner.class)
public class BindPhoneSlipsTest extends AppSetup {
    private final List<Integer> codes = new CopyOnWriteArrayList<>();
    private final BindPhoneCallback screen = (BindPhoneCallback) Proxy.newProxyInstance(
            getClass().getClassLoader(), new Class<?>[] {BindPhoneCallback.class}, (p, method, args) -> {
                if (method.getName().equals("onCode") || method.getName().equals("onNumberReady")) {
                    codes.add((Integer) args[args.length - 1]);
                }
                return null;
            });
    private String token;

    /** A new account whose binding has its MO number and is about to send the SMS. */
    private BindPhoneManager readyToSend(String name) throws Exception {
        token = LoginTest.signUp(app, name);
        BindPhoneManager manager = BindPhoneManager.getInstance(app, screen);
        manager.start(name, screen);
        manager.requestMoNumber(token);
        await(() -> codes.contains(0));
        return manager;
    }

    @Test
    public void withoutTheSimsImsiTheSendReportsNoSim() throws Exception {
        BindPhoneManager manager = readyToSend("slip-nosim");
        Shadows.shadowOf((TelephonyManager) app.getSystemService(Context.TELEPHONY_SERVICE))
                .setSubscriberId(null);
        manager.startUploadSms("slip-nosim", token);
        await(() -> codes.size() > 1);
        assertEquals(571, (int) codes.get(1));
        assertEquals(1, manager.getStatus());
    }

    @Test
    public void aSendThePhoneRefusesReportsTheFailure() throws Exception {
        BindPhoneManager manager = readyToSend("slip-refused");
        // the phone has no SMS service: sending throws
        Field sms = DeviceManager.class.getDeclaredField("smsManager");
        sms.setAccessible(true);
        sms.set(DeviceManager.getInstance(app), null);
        manager.startUploadSms("slip-refused", token);
        await(() -> codes.size() > 1);
        assertEquals(1762, (int) codes.get(1));
        assertEquals(1, manager.getStatus());
    }
}
