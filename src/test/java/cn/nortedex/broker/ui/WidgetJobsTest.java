/*
 * Builds each of the app's widgets on a bare activity and drives it the way its screens do: by
 * clicks, synthetic touch events, setters, and reflection into private fields. The main looper is
 * advanced with idle so that timed and posted work runs. Each test then checks the shown texts, or
 * what its listeners recorded in local lists. The only state these tests share is what the
 * AppHarness base class provides.
 */
package cn.nortedex.broker.ui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.graphics.Color;
import android.os.Looper;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.TimePicker;

import com.alibaba.fastjson.JSON;

import java.lang.reflect.Proxy;
import java.time.Duration;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.List;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.util.ReflectionHelpers;

import cn.nortedex.broker.AppHarness;
import cn.nortedex.broker.R;
import cn.nortedex.broker.dialog.DateTimePicker;
import cn.nortedex.broker.dialog.DateTimePickerDialog;
import cn.nortedex.broker.modules.main.model.PushModel;
import cn.nortedex.broker.modules.postticket.model.ShowPostTicketData;

/** The app's own widgets as its screens use them: pickers, the grab button, the quote form, seat rows. */
public class WidgetJobsTest extends AppHarness {

    /**
     * A plain Activity with no layout of its own, used only as the context and window that each
     * widget is built in.
     */
    private Activity screen() {
        return Robolectric.buildActivity(Activity.class).setup().get();
    }

    private static void idle(long millis) {
        // This advances the looper's clock and runs every task that comes due; idle(0) runs only
        // tasks that are already due.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(millis));
    }

    private static String text(View root, int id) {
        // The view must be a TextView; a missing id gives a NullPointerException and any other
        // view type a ClassCastException.
        return ((TextView) root.findViewById(id)).getText().toString();
    }

    /** A drag that ends where it began: the wheel stays on its item and reports that it stopped. */
    private static void spin(cn.nortedex.broker.ui.wheelview.WheelView wheel) {
        wheel.onTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, 0, 100, 0));
        wheel.onTouchEvent(MotionEvent.obtain(0, 10, MotionEvent.ACTION_MOVE, 0, 101, 0));
        wheel.onTouchEvent(MotionEvent.obtain(0, 20, MotionEvent.ACTION_UP, 0, 101, 0));
    }

    /** A listener of this type that keeps what changeTitleCount is told and reports one seat in all. */
    @SuppressWarnings("unchecked")
    private static <T> T titleListener(Class<T> type, final List<Object> told) {
        // Every call on the interface goes to this handler; only changeTitleCount has its first
        // argument recorded.
        return (T) Proxy.newProxyInstance(type.getClassLoader(), new Class<?>[]{type}, (proxy, method, args) -> {
            if (method.getName().equals("changeTitleCount")) told.add(args[0]);
            // Methods returning int get 1, and all others get null. A non-int primitive return
            // such as boolean would therefore fail when the proxy unboxes the null.
            return method.getReturnType() == int.class ? 1 : null;
        });
    }

    @Test
    public void datePickersKeepTheChosenDate() throws Exception {
        Activity activity = screen();
        // The date-time dialog opened at a start time: changing the minute keeps its day and hour.
        Calendar start = Calendar.getInstance();
        // This is 6 May 2020 at 07:08:00. Calendar.set leaves the milliseconds as they were, which
        // does not matter here because only minute precision is checked.
        start.set(2020, Calendar.MAY, 6, 7, 8, 0);
        DateTimePickerDialog dialog = new DateTimePickerDialog(activity, start.getTimeInMillis(), null);
        // A one-element array stands in for a variable, because the lambda may only capture
        // effectively final locals.
        final long[] set = new long[1];
        dialog.setOnDateTimeSetListener((d, date) -> set[0] = date);
        dialog.show();
        // This reads the private field mDateTimePicker by name, so renaming that field breaks the
        // test. The TimePicker is taken as the picker's second child.
        DateTimePicker picker = ReflectionHelpers.getField(dialog, "mDateTimePicker");
        ((TimePicker) picker.getChildAt(1)).setCurrentMinute(30);
        dialog.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        idle(100);
        Calendar got = Calendar.getInstance();
        got.setTimeInMillis(set[0]);
        // The expected text has no zero padding, and Calendar.MONTH counts from 0, so MAY (4) plus
        // one gives the "5" in the string.
        assertEquals("2020-5-6 7:30", got.get(Calendar.YEAR) + "-" + (got.get(Calendar.MONTH) + 1) + "-"
                + got.get(Calendar.DAY_OF_MONTH) + " " + got.get(Calendar.HOUR_OF_DAY) + ":" + got.get(Calendar.MINUTE));

        // The date popup shows its wheels; this year, midnight and a day that February lacks.
        final List<String> results = new ArrayList<>();
        // The listener is results::add, so every date the popup reports is appended to results in
        // order.
        DatePopupWindown popup = new DatePopupWindown(activity, results::add);
        View content = popup.getContentView();
        cn.nortedex.broker.ui.wheelview.WheelView year = (cn.nortedex.broker.ui.wheelview.WheelView) content.findViewById(R.id.year);
        assertNotNull(year);
        cn.nortedex.broker.ui.wheelview.WheelView month = (cn.nortedex.broker.ui.wheelview.WheelView) content.findViewById(R.id.month);
        cn.nortedex.broker.ui.wheelview.WheelView day = (cn.nortedex.broker.ui.wheelview.WheelView) content.findViewById(R.id.day);
        int thisYear = Calendar.getInstance().get(Calendar.YEAR);
        // Year items are indexed from 1950, so this year's index is thisYear - 1950, and 2024
        // below is index 74.
        year.setCurrentItem(thisYear - 1950);
        spin(year);
        // results.get(0) is passed as the failure message so that a mismatch shows the actual
        // text.
        assertTrue(results.get(0), results.get(0).startsWith(thisYear + "年"));
        year.setCurrentItem(2024 - 1950);
        // Day items count from 0, so index 30 is the 31st. The month wheel is still on its first
        // item, giving 2024年1月31日.
        day.setCurrentItem(30);
        spin(day);
        assertEquals("2024年1月31日0时0分", results.get(1));
        // Month index 1 is February. The expected 2024年2月29日 shows that day 31 is brought down to
        // the last day of February in the leap year 2024.
        month.setCurrentItem(1);
        spin(month);
        assertEquals("2024年2月29日0时0分", results.get(2));
    }

    @Test
    public void grabButtonStoppedMidCountdownCountsTheNextOrder() throws Exception {
        GrabTicketButton button = new GrabTicketButton(screen());
        button.newOrderNotify();
        // Five seconds covers the 3 s read countdown and reaches into the grab window, whose
        // status reads 抢单.
        idle(5000); // the read countdown (3 s), then the grab window
        assertEquals("抢单", text(button, R.id.tv_status));
        button.stopGrabTicket();
        idle(2000);
        assertEquals("出摊", text(button, R.id.tv_status));
        button.newOrderNotify();
        // Right after the new order, only already-due work runs, so the status shows the first
        // step of the read countdown, 3.
        idle(0);
        assertEquals("3", text(button, R.id.tv_status));
        // Three seconds later the read countdown is over. The new grab window shows its full 15 s,
        // so nothing left from the run stopped above has moved it.
        idle(3000);
        assertEquals("15 s", text(button, R.id.tv_time));
        assertTrue(button.getIsGrabingStatus());
    }

    @Test
    public void quoteWithADecimalPriceIsRefused() throws Exception {
        PushModel push = new PushModel();
        // The ticket price is set in the same units as the quote that is reported: the quote "85"
        // comes back as 8500.
        push.ticketPrice = 38000;
        push.ticketQuantity = 2;
        push.userLeaveMessage = "";
        QuoteDialog dialog = new QuoteDialog(screen(), push);
        final List<String> told = new ArrayList<>();
        dialog.setOnDialogListener(new QuoteDialog.onDialogListener() {
            @Override
            public void singlePriceEmpty() {
                told.add("price");
            }

            @Override
            public void seatEmpty() {
                told.add("seat");
            }

            @Override
            public void checkSingleSuccess(String quotePrice, String seat) {
                told.add(quotePrice + "/" + seat);
            }
        });
        dialog.show();
        ((BrokerEditText) dialog.findViewById(R.id.clean_able_edit_seat)).setText("5排6座");
        ((BrokerEditText) dialog.findViewById(R.id.clean_able_single_qoute)).setText("85.5");
        // A quote of 85.5 is refused through singlePriceEmpty, which records "price", and not
        // passed on as a quote.
        dialog.findViewById(R.id.tv_sure_qoute).performClick();
        ((BrokerEditText) dialog.findViewById(R.id.clean_able_single_qoute)).setText("85");
        // The whole number 85 passes and reaches checkSingleSuccess as 8500 with the seat, so the
        // full record is [price, 8500/5排6座].
        dialog.findViewById(R.id.tv_sure_qoute).performClick();
        assertEquals("[price, 8500/5排6座]", told.toString());
        dialog.dismiss();
    }

    @Test
    public void postingWidgetsReportTheRightChoice() throws Exception {
        Activity activity = screen();
        // "No" selected from code reports no.
        PostTicketChooseButton choose = new PostTicketChooseButton(activity);
        final List<Boolean> chosen = new ArrayList<>();
        choose.setListener(chosen::add);
        // The listener receives the opposite of the argument: true reports false and false reports
        // true, giving [false, true].
        choose.setNoStatus(true);
        choose.setNoStatus(false);
        assertEquals("[false, true]", chosen.toString());

        // Deleting the first of two added seat rows tells the listener about that row.
        List<Object> told = new ArrayList<>();
        IncontinuitySeatInputEditView single = new IncontinuitySeatInputEditView(activity);
        single.setOnIncontinuitySeatInputListener(titleListener(IncontinuitySeatInputEditView.IncontinuitySeatInputListener.class, told));
        ContinuousSeatInputEditView pair = new ContinuousSeatInputEditView(activity);
        pair.setOncontinousListener(titleListener(ContinuousSeatInputEditView.ContinousSeatInputListener.class, told));
        ContinuousView rows = new ContinuousView(activity);
        rows.setOncontinuousListener(titleListener(ContinuousView.ContinuousListener.class, told));
        for (View group : new View[]{single, pair, rows}) {
            // ContinuousView's add control has the id ll_plus_uncontinuous, while the other two
            // views use tv_plus_uncontinuous.
            View plus = group.findViewById(group == rows ? R.id.ll_plus_uncontinuous : R.id.tv_plus_uncontinuous);
            plus.performClick();
            plus.performClick();
            ViewGroup seats = (ViewGroup) group.findViewById(R.id.ll_seat);
            // After two clicks, the second-to-last child of ll_seat is the first of the two rows
            // just added, provided that rows are appended at the end.
            View added = seats.getChildAt(seats.getChildCount() - 2);
            // The list is cleared so that changeTitleCount calls made while the rows were added do
            // not count.
            told.clear();
            added.findViewById(R.id.iv_delete_item).performClick();
            // assertSame checks identity: the deleted row view itself must be what the listener
            // received.
            assertSame(added, told.get(0));
        }

        // The session wheel (offset 1) chooses that session's prices, shown as they are.
        ShowPostTicketData data = JSON.parseObject("{\"data\":{\"show\":{\"showSchedules\":["
                + "{\"sid\":\"SC1\",\"startDatetime\":\"2024-05-01 19:30:00\"},"
                + "{\"sid\":\"SC2\",\"startDatetime\":\"2024-05-02 19:30:00\"}],\"tickets\":["
                + "{\"sid\":\"T1\",\"showScheduleSid\":\"SC1\",\"price\":18000},"
                + "{\"sid\":\"T2\",\"showScheduleSid\":\"SC2\",\"price\":28000},"
                + "{\"sid\":\"T3\",\"showScheduleSid\":\"SC2\",\"price\":38000}]}}}", ShowPostTicketData.class);
        WheelsPopupwindow wheels = new WheelsPopupwindow(activity, "选择场次");
        wheels.setInitData(data.data.show);
        // The popup is shown at the bottom of the decor view, and the 200 ms idle lets it lay out
        // so that row heights can be measured.
        wheels.showAtLocation(activity.getWindow().getDecorView(), Gravity.BOTTOM, 0, 0);
        idle(200);
        // This simple name resolves to the WheelView in this package, not to the
        // wheelview.WheelView used in the date test, because that package is not imported.
        WheelView session = ReflectionHelpers.getField(wheels, "wvSession");
        WheelView price = ReflectionHelpers.getField(wheels, "wvPrice");
        // One row's height is the measured height of the first item in the session wheel's inner
        // group, and scroll offsets are multiples of it.
        int row = ((ViewGroup) session.getChildAt(0)).getChildAt(0).getMeasuredHeight();
        // Each pass scrolls to row i and lifts a finger so that the wheel settles there. Session 1
        // (SC2) must show 280, from T2's 28000, and session 0 (SC1) must show 180, from T1's
        // 18000.
        for (int i = 1; i >= 0; i--) {
            session.scrollTo(0, i * row);
            session.onTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_UP, 0, 0, 0));
            idle(200);
            // The price wheel's child 1 is read because the wheel's offset of 1 puts one empty row
            // above the first price.
            assertEquals(i == 1 ? "280" : "180", ((TextView) ((ViewGroup) price.getChildAt(0)).getChildAt(1)).getText().toString());
        }
        wheels.dismiss();
    }

    @Test
    public void seatRowsReadTheirCurrentState() throws Exception {
        Activity activity = screen();
        // Read-only rows keep their clear buttons hidden.
        EditTicketInfoView readOnly = new EditTicketInfoView(activity);
        // The last argument, false, makes the row read-only.
        readOnly.setValue("5排6座", "T01", false);
        assertEquals(View.GONE, readOnly.findViewById(R.id.btn_delete_seat_number).getVisibility());
        assertEquals(View.GONE, readOnly.findViewById(R.id.btn_delete_ticket_number).getVisibility());
        SeatEditView readOnlySeat = new SeatEditView(activity);
        readOnlySeat.setValue("5排6座", false);
        assertEquals(View.GONE, readOnlySeat.findViewById(R.id.btn_clean_text).getVisibility());

        // Rows that hand out one model: each read reflects the text of that moment.
        for (CustomViewListener row : new CustomViewListener[]{new ManagerPostTicketView(activity), new CustomPostTicketItemView(activity)}) {
            EditText seat = (EditText) ((View) row).findViewById(R.id.et_seat_number);
            // getValue is called again after each text change, so every assertion sees the model
            // built from the text at that moment.
            assertTrue(row.getValue().isEmpty);
            seat.setText("A1;A2");
            assertFalse(row.getValue().isEmpty);
            // With two seats separated by a semicolon, isContancs is true; a single seat, A1,
            // makes it false.
            assertTrue(row.getValue().isContancs);
            seat.setText("A1");
            assertFalse(row.getValue().isContancs);
        }

        // White text given in the layout is applied.
        BrokerEditText white = new BrokerEditText(activity,
                Robolectric.buildAttributeSet().addAttribute(android.R.attr.textColor, "#FFFFFF").build());
        // #FFFFFF from the attribute set is opaque white, equal to Color.WHITE, and it must reach
        // the inner EditText.
        assertEquals(Color.WHITE, white.getEditText().getCurrentTextColor());
    }
}
