package com.garvirio.crema.lunar.manager;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.content.Context;
import android.os.Environment;

import com.garvirio.crema.module.common.Const;
import com.garvirio.crema.module.db.DBHelper;
import com.garvirio.crema.module.db.object.PurchaseInfo;
import com.garvirio.crema.module.util.TraceInfoUtil;
import com.garvirio.crema.standin.StoreServerStandIn;
import com.quavolio.ebook.fourth.R;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowStatFs;
import org.robolectric.shadows.ShadowToast;

/** A purchased book's download asks the licence service first; the stand-in refuses it. */
@RunWith(RobolectricTestRunner.class)
public class CremaBookDownloadManagerTest {
    private StoreServerStandIn store;
    private Context context;

    @Before
    public void setUp() throws Exception {
        store = new StoreServerStandIn();
        context = RuntimeEnvironment.getApplication();
        TraceInfoUtil.setContext(context);
        Const.setDomain("127.0.0.1:" + store.port());
        Const.initPath(context);
        StoreTestSupport.resetDb();
        StoreTestSupport.resetSingleton(CremaBookDownloadManager.class, "_instance");
    }

    @After
    public void tearDown() throws Exception {
        store.close();
        Const.setDomain(false);
    }

    @Test
    public void theRefusedLicenceStopsTheDownloadAndSaysSo() throws Exception {
        StoreServerStandIn.User user = store.addUser("store0", "reader", "pw");
        store.addPurchase(user, "E100", "A Book", "EPUB", "1");
        PurchaseInfo p = new PurchaseInfo();
        p.storeId = "store0";
        p.userNo = user.userNo;
        p.ebookId = "E100";
        p.ebookCode = "E100";
        p.productCode = "E100";
        p.drmType = "1";
        p.isCdnUpload = "1";
        p.fileSize = "1000";
        p.saleType = "0";
        p.uniqueId = "u-E100";
        DBHelper.getInstance(context).insertPurchaseInfo(p);
        // the card has room for the book
        ShadowStatFs.registerStats(Environment.getExternalStorageDirectory(), 1000, 500, 500);

        CremaBookDownloadManager manager = CremaBookDownloadManager.getInstance(context);
        manager.addDownloadBook(p);
        StoreTestSupport.await(() -> manager.getDownloadStatus() == CremaBookDownloadManager.NONE);

        assertTrue(store.calls().contains("/Service/LicenseService/LicenseService.svc/RequestDrmOrder"));
        assertEquals(context.getString(R.string.error_License_Issue_Fail), ShadowToast.getTextOfLatestToast());
        assertEquals(CremaBookDownloadManager.NONE, manager.getDownloadStatus());
        assertTrue(manager.isEmpty());
        assertNull(DBHelper.getInstance(context).selectBookInfo("store0", user.userNo, "E100"));
    }
}
