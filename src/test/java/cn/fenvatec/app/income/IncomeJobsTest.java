package cn.fenvatec.app.income;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.view.View;
import android.widget.TextView;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Locale;

import org.junit.Test;

import cn.fenvatec.app.R;
import cn.fenvatec.app.usercenter.UserCentreTest;
import standin.UserCenterEndpoints;

/** The income tab: the year's months, then a month's days. */
public class IncomeJobsTest extends UserCentreTest {

    @Test
    public void incomeByYearThenAMonthsDays() {
        ICHomeFragment income = tab(mainScreen(), R.id.tab_ic, ICHomeFragment.class, R.id.item_container);
        waitFor(() -> shows(income, "2024-05") && shows(income, "2024-04"));
        ArrayList<View> found = new ArrayList<>();
        income.getView().findViewsWithText(found, "2024-05", View.FIND_VIEWS_WITH_TEXT);
        // Several views may carry the text "2024-05". Only one whose parent row holds an
        // item_action is clicked, and the others are skipped.
        for (View date : found) {
            View action = ((View) date.getParent()).findViewById(R.id.item_action);
            if (action != null) {
                action.performClick();
            }
        }
        ICMonthDetailFragment month = screen(ICMonthDetailFragment.class);
        waitFor(() -> shows(month, "05/18") && shows(month, "05/03"));
        // The sum only has to contain 96, so any formatting around the figure still passes.
        assertTrue(((TextView) month.findView(R.id.ic_sum_num)).getText().toString().contains("96"));
    }

    /** Yesterday's income opens its month with yesterday's amounts unfolded. */
    @Test
    public void yesterdaysIncomeOpensOnYesterday() {
        Calendar yesterday = Calendar.getInstance();
        yesterday.add(Calendar.DATE, -1);
        // The income is dated yesterday at run time, and the test formats the same date as MM/dd
        // to find its row.
        UserCenterEndpoints.addIncome("10001", new SimpleDateFormat("yyyy-MM-dd", Locale.CHINESE).format(yesterday.getTime()), "va_money", "12.00");
        ICHomeFragment income = tab(mainScreen(), R.id.tab_ic, ICHomeFragment.class, R.id.item_container);
        waitFor(() -> income.findView(R.id.ic_1_num_action) != null);
        income.findView(R.id.ic_1_num_action).performClick();
        ICMonthDetailFragment month = screen(ICMonthDetailFragment.class);
        String day = new SimpleDateFormat("MM/dd", Locale.CHINESE).format(yesterday.getTime());
        waitFor(() -> shows(month, day));
        ArrayList<View> found = new ArrayList<>();
        month.getView().findViewsWithText(found, day, View.FIND_VIEWS_WITH_TEXT);
        // Assumes the first view found with the day's text sits directly inside the row that holds
        // the detail container.
        View row = (View) found.get(0).getParent();
        assertEquals(View.VISIBLE, row.findViewById(R.id.sub_item_detail_container).getVisibility());
    }
}
