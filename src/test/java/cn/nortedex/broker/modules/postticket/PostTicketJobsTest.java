package cn.nortedex.broker.modules.postticket;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.content.Intent;
import android.view.View;
import android.view.inputmethod.EditorInfo;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import org.junit.Test;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.util.ReflectionHelpers;

import cn.nortedex.broker.R;
import cn.nortedex.broker.modules.main.activity.MainActivity;
import cn.nortedex.broker.modules.main.fragment.PostTicketFragment;
import cn.nortedex.broker.modules.main.model.PostTicket;
import cn.nortedex.broker.modules.pendingorder.activity.PostTicketActivity;
import cn.nortedex.broker.modules.postticket.activity.PostTicketSearchActivity;
import cn.nortedex.broker.modules.postticket.activity.ShowDetailActivity;
import cn.nortedex.broker.modules.postticket.activity.ShowPhotoActivity;
import cn.nortedex.broker.modules.postticket.model.ShowPostTicketData;
import cn.nortedex.broker.modules.postticket.activity.WritePostTicketActivity;
import cn.nortedex.broker.ui.BrokerEditText;

/** Jobs J27, J29, J30, J32: shows open for posting, posting with seats, show detail, the older manager. */
public class PostTicketJobsTest extends PostingScreens {

    private static String title(View row) {
        return ((TextView) row.findViewById(R.id.tv_title)).getText().toString();
    }

    @Test
    public void j27_theTabListsShowsOpenForPostingAndSearches() throws Exception {
        signIn();
        MainActivity main = open(MainActivity.class, new Intent());
        PostTicketFragment tab = ReflectionHelpers.getField(main, "postTicketFragment");
        ListView list = (ListView) tab.getView().findViewById(R.id.listview);
        waitForRows(list, 3);
        assertEquals("春日交响音乐会", title(row(list, 0)));
        assertEquals("2", ((TextView) row(list, 1).findViewById(R.id.tv_ticket_count)).getText().toString());
        // A show not on sale is listed, but posting for it is refused with the reason.
        while (nextStarted() != null) ;
        row(list, 2).performClick();
        assertEquals(app.getString(R.string.identity_on_approve), ShadowToast.getTextOfLatestToast());
        row(list, 0).performClick();
        Intent next = nextStarted();
        assertEquals(PostTicketActivity.class.getName(), next.getComponent().getClassName());
        assertEquals("S001", ((PostTicket.DataEntity.ShowsEntity) next.getSerializableExtra("title")).sid);
        BrokerEditText keyword = (BrokerEditText) tab.getView().findViewById(R.id.et_search_input);
        keyword.setText("话剧");
        keyword.getEditText().onEditorAction(EditorInfo.IME_ACTION_SEARCH);
        waitForRows(list, 1);
        assertEquals("城市话剧《雷雨》", title(row(list, 0)));

        // The search screen: each search replaces the rows of the one before.
        PostTicketSearchActivity search = open(PostTicketSearchActivity.class, new Intent());
        ListView found = (ListView) search.findViewById(R.id.listview);
        ((EditText) search.findViewById(R.id.et_search_input)).setText("音乐");
        search.findViewById(R.id.tv_search_pop).performClick();
        waitForRows(found, 1);
        ((EditText) search.findViewById(R.id.et_search_input)).setText("剧");
        search.findViewById(R.id.tv_search_pop).performClick();
        settle(500);
        assertEquals(2, rows(found));
        assertEquals("城市话剧《雷雨》", title(row(found, 0)));
        row(found, 1).performClick();
        assertEquals(app.getString(R.string.identity_on_approve), ShadowToast.getTextOfLatestToast());
        row(found, 0).performClick();
        assertEquals(WritePostTicketActivity.class.getName(), nextStarted().getComponent().getClassName());
        ((EditText) search.findViewById(R.id.et_search_input)).setText("没有这个演出");
        search.findViewById(R.id.tv_search_pop).performClick();
        waitForText(search, "木有数据");
        assertTrue(rows(found) == 0);
    }

    @Test
    public void j30_showDetailAndPhotos() throws Exception {
        signIn();
        ShowPostTicketData data = new ShowPostTicketData();
        data.showSid = "S001";
        ShowDetailActivity detail = open(ShowDetailActivity.class, new Intent().putExtra("data", data));
        waitForText(detail, "春日交响音乐会");
        assertEquals("上海市人民大道 100 号", ((TextView) detail.findViewById(R.id.tv_address)).getText().toString());
        detail.findViewById(R.id.iv_cover).performClick();
        Intent photos = nextStarted();
        assertEquals(ShowPhotoActivity.class.getName(), photos.getComponent().getClassName());
        ShowPhotoActivity viewer = open(ShowPhotoActivity.class, photos);
        assertTrue(((TextView) viewer.findViewById(R.id.tv_title)).getText().toString().startsWith("1/"));
        // A venue without an address says so.
        data.showSid = "S002";
        detail = open(ShowDetailActivity.class, new Intent().putExtra("data", data));
        waitForText(detail, "暂无场馆的地址信息");
    }
}
