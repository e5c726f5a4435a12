package com.soltetor.viewer;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Application;
import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.bluetooth.BluetoothSocket;
import android.content.Intent;
import android.os.Looper;
import android.view.ViewGroup;
import android.widget.GridView;
import android.widget.ListView;

import com.garvirio.crema.module.common.Const;
import com.garvirio.crema.standin.StoreServerStandIn;
import com.pelbenex.epub.AppBStart;
import com.soltetor.viewer.activity.BaseFragment;
import com.soltetor.viewer.activity.BluetoothDeviceListActivity;
import com.soltetor.viewer.activity.SlideFrameActivity;
import com.soltetor.viewer.bluetooth.BluetoothService;
import com.soltetor.viewer.fragment.ShelfFragment;
import com.soltetor.viewer.provider.KephCommon;
import com.soltetor.viewer.provider.KephDatabaseAdapter;
import com.soltetor.viewer.provider.item.BookItem;
import com.soltetor.viewer.service.KephService;

import java.io.DataInputStream;
import java.io.InputStream;
import java.lang.reflect.Field;
import java.nio.charset.StandardCharsets;
import java.util.Set;

import kr.co.pelbenex.ebook.service.IN3ServiceCache;
import kr.co.pelbenex.standin.LibraryCmsStandIn;

import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

/**
 * App B's Bluetooth send: a paired reading device chosen from the slide menu's device list,
 * then a book of the shelf sent to it: its data, and its text from the store's GetContentsText.
 * Robolectric's Bluetooth shadows are the device's host.
 */
@RunWith(RobolectricTestRunner.class)
@Config(application = KephApplication.class)
public class AppBBluetoothTest {

    private LibraryCmsStandIn cms;
    private StoreServerStandIn store;
    private Application app;

    @Before
    public void setUp() throws Exception {
        cms = new LibraryCmsStandIn(0);
        // the store's product services at the address A's server address screen sets; the e-book
        // id service on the host the code names (port 80)
        store = new StoreServerStandIn().withStoreHosts();
        // Const's domain is static state shared by every test in the JVM, so tearDown sets it
        // back.
        Const.setDomain("127.0.0.1:" + store.port());
        app = RuntimeEnvironment.getApplication();
        // Starts from an empty IN3ServiceCache so entries from an earlier test are not reused.
        IN3ServiceCache.clearCache();
        // Asserted, so a failed list load stops the test here instead of surfacing later as an
        // unrelated failure.
        assertTrue(new KephService(app).requestLibrary(cms.url(LibraryCmsStandIn.LIST_HOST) + "/KEPH_B2B/GetLibListInfo",
                KephCommon.KEPH_STORE_ID, KephCommon.KEPH_DEVICE_TYPE));
        KephLogon logon = new KephLogon();
        logon.lib_id = "seoul";
        logon.user_id = "reader1";
        logon.user_passwd = "pass1";
        logon.unique_id = "reader1";
        // Goes through the shared Keph logon manager, so the frame built later finds this logon.
        Keph.sharedKeph().getLogonManage().logon(app, logon);
        BookItem b = new BookItem();
        // The book's server and user ids match the logon's library and user, and the internal id
        // joins the library and the good id.
        b.setInternalId("seoul_B002");
        b.setGoodId("B002");
        b.setTitle("Stars Above");
        b.setSortTitle("Stars Above");
        b.setAuthors("Lee Jiwon");
        b.setPublisher("Moonlight");
        b.setServerId("seoul");
        b.setUserId("reader1");
        b.setReturnDate("2099-01-01");
        b.setPurchaseDate("2026-12-01");
        b.setDownloadDate("2026-12-02");
        b.setFileName("B002.epub");
        b.setDocType("epub");
        b.setContentSort("017");
        // Written directly into the T_Books table so the shelf has the book without a sync.
        KephDatabaseAdapter.getInstance(app).insertItem("T_Books", b);
    }

    @After
    public void tearDown() throws Exception {
        Const.setDomain(false); // back to the service host
        store.close();
        cms.close();
    }

    private static void idle(int rounds) throws InterruptedException {
        for (int i = 0; i < rounds; i++) {
            // Each round sleeps 20 ms so background threads can post their results, then runs the
            // main looper to handle them.
            Thread.sleep(20);
            shadowOf(Looper.getMainLooper()).idle();
        }
    }

    @Test
    public void aShelfBookIsSentToThePairedReader() throws Exception {
        store.addLibraryText("B002", "4711", "The stars were out above the quiet town.");
        BluetoothAdapter adapter = BluetoothAdapter.getDefaultAdapter();
        // The adapter must be enabled and the device bonded for the device list to show it.
        shadowOf(adapter).setEnabled(true);
        BluetoothDevice reader = adapter.getRemoteDevice("00:11:22:33:44:55");
        shadowOf(reader).setName("Reading Pad");
        shadowOf(adapter).setBondedDevices(Set.of(reader));

        SlideFrameActivity frame = Robolectric.buildActivity(SlideFrameActivity.class).setup().get();
        idle(5);
        // the slide menu's Bluetooth entry opens the list of paired devices
        AppBStart.tap(frame.findViewById(R.id.slide_header_home));
        AppBStart.tap(frame.findViewById(R.id.ll_slide_menu_bluetooth));
        Intent pick = shadowOf(frame).getNextStartedActivity();
        assertEquals(BluetoothDeviceListActivity.class.getName(), pick.getComponent().getClassName());
        BluetoothDeviceListActivity devices = Robolectric.buildActivity(BluetoothDeviceListActivity.class, pick).setup().get();
        ListView list = (ListView) ((ViewGroup) devices.findViewById(android.R.id.content)).getChildAt(0);
        // Each list entry is the device name and its address on two lines.
        assertEquals("Reading Pad\n00:11:22:33:44:55", list.getAdapter().getItem(0));
        // Choosing the first row sets the list activity's result and finishes it.
        list.performItemClick(null, 0, 0);
        assertTrue(devices.isFinishing());
        // The two activities were built separately, so the pick's result is handed to the frame
        // explicitly.
        shadowOf(frame).receiveResult(pick, Activity.RESULT_OK, shadowOf(devices).getResultIntent());
        BluetoothSocket socket = null;
        // Up to 200 rounds of at least 20 ms each; socket() stays null until the service exists
        // and reports a connection.
        for (int i = 0; i < 200 && socket == null; i++) {
            idle(1);
            socket = socket();
        }
        // If no connection came, socket is still null and this line throws rather than failing an
        // assertion.
        assertTrue(socket.isConnected());

        // the shelf as a list; a long press offers "Send" for the book
        GridView shelf = (GridView) ((ShelfFragment) frame.getmFragment()).getView().findViewById(R.id.slide_shelf_books_list);
        // optionClicked switches the shelf to its list form before the long press.
        frame.optionClicked();
        idle(5);
        // The long-click listener is called directly with the first row, the only book on the
        // shelf.
        shelf.getOnItemLongClickListener().onItemLongClick(shelf, shelf.getChildAt(0), 0, 0);
        AlertDialog actions = ShadowAlertDialog.getLatestAlertDialog();
        // Clicks the item labelled "Send"; if there is none, indexOf gives -1.
        shadowOf(actions).clickOnItem(java.util.Arrays.asList(shadowOf(actions).getItems()).indexOf("Send"));
        // the store's e-book id, then its text; both files then go out on the socket
        InputStream sink = shadowOf(socket).getOutputStreamSink();
        // Waits up to 300 rounds for the first bytes; the assertion's message is the latest toast,
        // so a failed send shows the app's own error text.
        for (int i = 0; i < 300 && sink.available() == 0; i++) idle(1);
        assertTrue(ShadowToast.getTextOfLatestToast(), sink.available() > 0);
        // Each file arrives as a UTF name, an int length and that many bytes: the JSON card first,
        // then the text.
        DataInputStream in = new DataInputStream(sink);
        assertEquals("B002_data.txt", in.readUTF());
        byte[] data = new byte[in.readInt()];
        in.readFully(data);
        JSONObject card = new JSONObject(new String(data, StandardCharsets.UTF_8));
        assertEquals("Stars Above", card.getString("title"));
        assertEquals("Lee Jiwon", card.getString("author"));
        assertEquals("B002_contents.txt", in.readUTF());
        byte[] text = new byte[in.readInt()];
        in.readFully(text);
        assertEquals("The stars were out above the quiet town.", new String(text, StandardCharsets.UTF_8));
    }

    /** The socket the app's Bluetooth service holds once connected. */
    private static BluetoothSocket socket() throws Exception {
        // mChatService is a static field, which is why it is read with get(null).
        Field service = BaseFragment.class.getDeclaredField("mChatService");
        service.setAccessible(true);
        Object s = service.get(null);
        // Returns null until the service exists and is connected, which is what keeps the test's
        // polling loop waiting.
        if (s == null || !((BluetoothService) s).isConnected()) return null;
        Field socket = BluetoothService.class.getDeclaredField("mSocket");
        socket.setAccessible(true);
        return (BluetoothSocket) socket.get(s);
    }
}
