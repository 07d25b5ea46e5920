package com.tordanor.android.core.network;

import com.tordanor.android.TordanorTestRunner;
import com.tordanor.android.core.AppTordanor;
import com.tordanor.android.core.data.BaseResponseData;
import com.tordanor.android.core.data.LoginData;
import com.tordanor.android.core.data.LoginResponseData;
import com.tordanor.android.core.data.MediaStatisticsType;
import com.tordanor.android.core.data.TVChannel;
import com.tordanor.android.core.data.UserData;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLooper;

import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.atomic.AtomicReference;

import retrofit2.Response;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

/**
 * Sign-in and the channel list through RequestEngine of the running app against the server replacement (stubs/server).
 */
@RunWith(TordanorTestRunner.class)
public class RequestEngineTest {

    @After
    public void forgetEngine() throws Exception {
        Field engine = RequestEngine.class.getDeclaredField("engine");
        engine.setAccessible(true);
        engine.set(null, null);
    }

    @Test
    public void registeredDeviceSignsInAndReadsTheChannelList() throws Exception {
        RequestEngine engine = RequestEngine.getInstance(app());
        Result<UserData> login = new Result<>();
        engine.doLogin(false, device("02:00:00:00:10:01", "TDN-PHONE-0001"), login);
        login.await();

        assertNull(login.failure.get());
        assertEquals("100001", login.value.get().getAccountNumber());
        assertTrue(engine.getCookieStr().contains("JSESSIONID"));

        Result<List<TVChannel>> channels = new Result<>();
        engine.getTVChannelList(0, MediaStatisticsType.TV, channels);
        channels.await();

        List<String> names = new ArrayList<>();
        for (TVChannel channel : channels.value.get()) {
            names.add(channel.getName());
        }
        assertTrue(names.toString(), names.contains("Tordanor News"));
    }

    @Test
    public void unknownDeviceGetsTheServersErrorCode() throws Exception {
        Result<UserData> login = new Result<>();
        RequestEngine.getInstance(app()).doLogin(false, device("02:00:00:00:99:99", "UNKNOWN-0001"), login);
        login.await();

        assertNull(login.value.get());
        assertNotNull(login.response.get());
        LoginResponseData answer = (LoginResponseData) login.response.get().body();
        assertEquals(BaseResponseData.ErrorCode.EC12, answer.getErrorCodeEnum());
    }

    private static LoginData device(String mac, String serial) {
        LoginData loginData = new LoginData();
        loginData.setMacAddress(mac);
        loginData.setSerialNumber(serial);
        return loginData;
    }

    private static class Result<T> extends RetrofitMigrationCallback<T> {
        final AtomicReference<T> value = new AtomicReference<>();
        final AtomicReference<Throwable> failure = new AtomicReference<>();
        final AtomicReference<Response> response = new AtomicReference<>();
        private volatile boolean done;

        @Override
        public void success(T data, Response response) {
            value.set(data);
            done = true;
        }

        @Override
        public void failure(Throwable throwable, Response response) {
            failure.set(throwable);
            this.response.set(response);
            done = true;
        }

        void await() throws InterruptedException {
            long end = System.currentTimeMillis() + 10000;
            while (!done && System.currentTimeMillis() < end) {
                ShadowLooper.idleMainLooper();
                Thread.sleep(10);
            }
        }
    }

    private static AppTordanor app() {
        return (AppTordanor) RuntimeEnvironment.getApplication();
    }
}
