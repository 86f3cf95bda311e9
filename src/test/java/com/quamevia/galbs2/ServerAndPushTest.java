package com.quamevia.galbs2;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlarmManager;
import android.content.Context;
import android.content.Intent;
import android.os.Looper;

import com.loopj.android.http.TextHttpResponseHandler;
import com.quamevia.cloud.context.ContextRegistry;
import com.quamevia.cloud.push.CloudService;
import com.quamevia.cloud.push.PushClient;
import com.quamevia.cloud.push.PushDispatcher;
import com.quamevia.commons.http.HttpHelper;
import com.quamevia.commons.util.GsonHelper;
import com.quamevia.galbs2.dao.PupilInfo;
import com.quamevia.galbs2.dao.impl.AlarmMsgDaoImpl;
import com.quamevia.galbs2.dao.impl.PupilInfoDaoImpl;
import com.quamevia.galbs2.entity.ContactEntity;
import com.quamevia.galbs2.entity.LoginResponseInfo;
import com.quamevia.galbs2.entity.OnlyMsgIdResp;
import com.quamevia.galbs2.entity.QueryContactResponseInfo;
import com.quamevia.galbs2.request.ContentPacket;
import com.quamevia.galbs2.request.EncryptedRequest;
import com.quamevia.galbs2.request.Packet;
import com.quamevia.galbs2.request.PasswordPacket;
import com.quamevia.galbs2.request.ProtocolConstants.Command;
import com.quamevia.galbs2.request.ProtocolConstants.ModuleType;
import com.quamevia.galbs2.request.RequestInfo;
import com.quamevia.galbs2.testing.PushDriver;
import com.quamevia.galbs2.utils.SettingsStore;
import com.quamevia.standin.PushServerStandIn;
import com.quamevia.standin.ServerStandIn;

import java.lang.reflect.Field;
import java.util.function.BooleanSupplier;

import org.apache.http.Header;
import org.apache.http.entity.ByteArrayEntity;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ServiceController;

/** The app's own HTTP and push paths against the server and push stand-ins on loopback. */
@RunWith(RobolectricTestRunner.class)
public class ServerAndPushTest {

    private static final String WATCH = "13800000001";

    private PushServerStandIn push;
    private ServerStandIn server;
    private Context context;

    /** the push client's singletons keep an earlier test's application; start them afresh */
    private static void forget(Class<?> singleton) throws Exception {
        Field instance = singleton.getDeclaredField("instance");
        instance.setAccessible(true);
        instance.set(null, null);
    }

    @Before
    public void startStandIns() throws Exception {
        forget(ContextRegistry.class);
        forget(PushDispatcher.class);
        forget(PushClient.class);
        push = PushServerStandIn.start(18081);
        server = ServerStandIn.start(18080, push);
        context = RuntimeEnvironment.getApplication();
    }

    @After
    public void stopStandIns() throws Exception {
        server.stop();
        push.shutdown();
        PushDriver.cleanUp();
    }

    private static void await(BooleanSupplier done) throws InterruptedException {
        long end = System.currentTimeMillis() + 10000;
        while (!done.getAsBoolean()) {
            assertTrue("timed out", System.currentTimeMillis() < end);
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(10);
        }
    }

    /** posts the packet with the app's HttpHelper, as the screens do, and waits for the body */
    private String post(int url, Packet packet) throws InterruptedException {
        final String[] body = new String[1];
        HttpHelper.post(context, context.getString(url), new ByteArrayEntity(packet.newWriter().toByteArray()),
                null, new TextHttpResponseHandler() {
                    @Override
                    public void onSuccess(int status, Header[] headers, String response) {
                        body[0] = response;
                    }

                    @Override
                    public void onFailure(int status, Header[] headers, String response, Throwable error) {
                        body[0] = "failure: " + error;
                    }
                });
        await(() -> body[0] != null);
        return body[0];
    }

    private LoginResponseInfo login(String password) throws InterruptedException {
        RequestInfo info = new RequestInfo(context, ModuleType.USER_MANAGER, Command.LOGIN);
        return GsonHelper.fromJson(post(R.string.url_user_manager, new EncryptedRequest(WATCH, password, info)),
                LoginResponseInfo.class);
    }

    @Test
    public void loginIsAnsweredWithTheWatchAndAWrongPasswordWithItsError() throws Exception {
        LoginResponseInfo ok = login("123456");
        assertEquals(1, ok.getState());
        assertEquals(WATCH, ok.getPhone());
        assertEquals("Lily", ok.getNickName());
        assertEquals(0, ok.getIsValidity());

        assertEquals(-1010103, login("12345").getState());
    }

    @Test
    public void aFriendAddedAsContactListActivityPostsItComesBackFromTheContactQuery() throws Exception {
        SettingsStore.getInstance().setAccount(WATCH).commit();

        RequestInfo add = new RequestInfo(context, ModuleType.USER_MANAGER, Command.FRIEND_ADD);
        String answer = post(R.string.url_user_manager, new PasswordPacket(add, 1, "", "13800000002"));
        assertEquals(1, GsonHelper.fromJson(answer, OnlyMsgIdResp.class).getState());

        RequestInfo query = new RequestInfo(context, ModuleType.USER_MANAGER, Command.CONTACT_LIST_QUERY);
        QueryContactResponseInfo list = GsonHelper.fromJson(post(R.string.url_user_manager, new ContentPacket("", query)),
                QueryContactResponseInfo.class);
        assertEquals(1, list.getState());
        assertEquals(1, list.getItems().size());
        ContactEntity friend = list.getItems().get(0);
        assertEquals("13800000002", friend.getPhone());
        assertEquals(1, friend.getType());
        assertEquals("460000000000002", friend.getImsi());
    }

    @Test
    public void anAlarmPushedByTheWatchReachesPushReceiverAndIsStored() throws Exception {
        // the current watch, as the login stores it
        PupilInfo pupil = new PupilInfo(WATCH, "Lily", "", "", true, false, "123456", false, 0, 2, "", "", "", 0,
                "460000000000001", "86");
        PupilInfoDaoImpl.getInstance().addPupil(pupil);
        PupilInfoDaoImpl.getInstance().setCurrPupil(pupil);

        // the push service as the login starts it
        Intent start = new Intent("com.quamevia.cloud.push.START_PUSH_LISTENER_ACTION");
        start.setFlags(4097);
        ServiceController<CloudService> cloud = Robolectric.buildService(CloudService.class, start).create();
        // PushClient's looper thread, started by onCreate, makes the handler the connection reports to
        Thread.sleep(200);
        cloud.startCommand(0, 1);
        await(() -> PushClient.getInstance().isConnected());

        server.watchEvent(WATCH, Command.CARE_SOS.getCode(), "SOS");
        AlarmManager am = (AlarmManager) context.getSystemService(Context.ALARM_SERVICE);
        await(() -> shadowOf(am).peekNextScheduledAlarm() != null);
        shadowOf(am).getNextScheduledAlarm().operation.send();
        shadowOf(Looper.getMainLooper()).idle();

        assertEquals(1, AlarmMsgDaoImpl.getInstance().fetchAllMsgBySenderAndType(WATCH, Command.CARE_SOS.getCode()).size());
    }
}
