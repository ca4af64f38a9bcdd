/*
 * Downloads public contact categories, the public contact list and the bought-record list with
 * HTTP form requests, stores each result through PublicContactsRepository and posts progress on
 * EventBus. syncContactCategories starts two chains at once: the categories request, and a
 * public-contacts request that asks for changes since the stored update time, saves the page and
 * then asks again. When a page comes back empty or with a non-zero Status, that chain ends and the
 * bought-records request is sent. syncingCount counts the chains still running and blocks a second
 * start, and progress holds the last computed percentage.
 */
package app.sync;

import android.content.Context;

import com.android.agnetty.core.AgnettyFutureListener;
import com.android.agnetty.core.AgnettyResult;
import com.android.agnetty.utils.LogUtil;
import com.ixrirel.judicialcontacts.dao.table.PublicContacts;
import com.ixrirel.judicialcontacts.future.HttpFormFuture;
import com.ixrirel.judicialcontacts.pojo.event.PublicContactsProgressEvent;
import com.ixrirel.judicialcontacts.pojo.event.PublicContactsSyncEvent;
import com.ixrirel.judicialcontacts.pojo.http.AppRequest;
import com.ixrirel.judicialcontacts.pojo.http.AppResponse;

import app.contacts.PublicContactsRepository;

import java.sql.SQLException;
import java.util.List;

import org.greenrobot.eventbus.EventBus;

/**
 * 司法通讯录同步
 */
public abstract class PublicContactsSync {

    private Context context;
    private PublicContactsRepository database;
    /**
     * Number of running chains. syncContactCategories sets it to 2, and each chain decrements it
     * once when it ends, so 0 means idle.
     */
    private int syncingCount = 0;
    /**
     * Last percentage computed by savePublicContacts. It is not reset when a new sync starts.
     */
    private float progress = 0f;

    public PublicContactsSync(Context context) {
        this.context = context.getApplicationContext();

        // If the repository can't be opened, the stack trace is printed and construction goes on
        // with database left null.
        try {
            database = new PublicContactsRepository(this.context);
        } catch (SQLException e) {
            e.printStackTrace();
        }
    }

    public float getProgress() {
        return progress;
    }

    public boolean isRunning() {
        return syncingCount > 0;
    }

    /**
     * Marks the returned records as bought, then posts progress 1000, the value sent after this
     * last step.
     */
    void saveBoughtRecords(AppResponse response) {
        database.markContactsBought(response.Results);
        EventBus.getDefault().post(new PublicContactsProgressEvent(1000f));
    }

    public void syncBoughtRecords() {
        AppRequest request = new AppRequest.Build(context, "PhoneBook/BuyList.ashx")
                .create();
        new HttpFormFuture.Builder(context)
                .setData(request)
                .setListener(new AgnettyFutureListener() {
                    @Override
                    public void onComplete(AgnettyResult result) {
                        AppResponse response = (AppResponse) result.getAttach();
                        // Status 0 is the success case. Any other Status posts progress -1, the
                        // same as a transport exception.
                        if (response.Status == 0) {
                            LogUtil.d("bought record --- synchronize success.");
                            saveBoughtRecords(response);
                        } else {
                            EventBus.getDefault().post(new PublicContactsProgressEvent(-1f));
                        }
                    }

                    @Override
                    public void onException(AgnettyResult result) {
                        super.onException(result);
                        EventBus.getDefault().post(new PublicContactsProgressEvent(-1f));
                    }
                })
                .execute();
    }

    void saveContactCategories(AppResponse response) {
        List<PublicContacts> contacts = response.resultsToList(PublicContacts.class);
        // The completion event is posted only when the response holds at least one category and
        // the repository reports that the save succeeded. An empty list posts nothing.
        if (!contacts.isEmpty() && database.saveAsCommonContacts(contacts)) {
            // 通知同步完成
            EventBus.getDefault().post(new PublicContactsSyncEvent());
        }
    }

    void savePublicContacts(AppResponse response) {
        List<PublicContacts> contacts = response.resultsToList(PublicContacts.class);

        // An empty page ends the public-contacts chain: its count is released, 100 is posted and
        // the bought-records request follows.
        if (contacts.isEmpty()) {
            syncingCount--;
            EventBus.getDefault().post(new PublicContactsProgressEvent(100f));
            syncBoughtRecords();
            return;
        }
        database.syncPublicContacts(contacts);
        try {
            // Percentage of categorized contacts against the total sent in Message. For example,
            // 250 stored with Message "1000" gives 25.0. A non-numeric Message is caught here, so
            // progress keeps its old value and the loop still goes on. A Message of "0" gives
            // Infinity or NaN through float division instead of throwing.
            progress = database.countCategorizedContacts() * 100f / Integer.parseInt(response.Message);
            EventBus.getDefault().post(new PublicContactsProgressEvent(progress));
        } catch (Exception e) {
            e.printStackTrace();
        }
        // Requests the next page. This repeats through the listener until an empty page, a
        // non-zero Status or an exception.
        syncPublicContacts();
    }

    /**
     * 同步司法分类信息
     */
    public void syncContactCategories() {
        // Does nothing while either chain from an earlier call is still running.
        if (syncingCount > 0) return;
        // One count for the categories request and one for the public-contacts chain started
        // below.
        syncingCount = 2;
        String time = database.getCommonContactsUpdateTime();
        AppRequest request = new AppRequest.Build(context, "PhoneBook/PColsList.ashx")
                .addParam("Time", time)
                .create();
        new HttpFormFuture.Builder(context)
                .setData(request)
                .setListener(new AgnettyFutureListener() {
                    @Override
                    public void onComplete(AgnettyResult result) {
                        AppResponse response = (AppResponse) result.getAttach();
                        if (response.Status == 0) {
                            LogUtil.d("public contacts category synchronize success.");
                            saveContactCategories(response);
                        }
                        // Decremented whatever the Status is, so the count is released however the
                        // request ends.
                        syncingCount--;
                    }

                    @Override
                    public void onException(AgnettyResult result) {
                        super.onException(result);
                        syncingCount--;
                    }
                })
                .execute();
        // Started straight away, so both requests run in parallel rather than one after the other.
        syncPublicContacts();
    }

    /**
     * 同步司法局通讯录
     */
    public void syncPublicContacts() {
        // Each round asks only for changes newer than the stored update time.
        String time = database.getPublicContactsUpdateTime();
        AppRequest request = new AppRequest.Build(context, "PhoneBook/NewPublicList.ashx")
                .addParam("Time", time)
                .create();
        new HttpFormFuture.Builder(context)
                .setData(request)
                .setListener(new AgnettyFutureListener() {
                    @Override
                    public void onComplete(AgnettyResult result) {
                        AppResponse response = (AppResponse) result.getAttach();
                        if (response.Status == 0) {
                            LogUtil.d("public contacts --- synchronize success.");
                            savePublicContacts(response);
                        } else {
                            // A non-zero Status is treated like the end of the list: the count is
                            // released, 100 is posted and bought records are requested.
                            syncingCount--;
                            EventBus.getDefault().post(new PublicContactsProgressEvent(100f));
                            syncBoughtRecords();
                        }
                    }

                    @Override
                    public void onException(AgnettyResult result) {
                        super.onException(result);
                        // An exception ends the chain without requesting bought records, and
                        // reports -1.
                        syncingCount--;
                        EventBus.getDefault().post(new PublicContactsProgressEvent(-1f));
                    }
                })
                .execute();
    }
}
