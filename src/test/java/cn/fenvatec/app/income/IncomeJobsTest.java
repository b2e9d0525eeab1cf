package cn.fenvatec.app.income;

import static org.junit.Assert.assertTrue;

import android.view.View;
import android.widget.TextView;

import java.util.ArrayList;

import org.junit.Test;

import cn.fenvatec.app.R;
import cn.fenvatec.app.usercenter.UserCentreTest;

/** The income tab: the year's months, then a month's days. */
public class IncomeJobsTest extends UserCentreTest {

    @Test
    public void incomeByYearThenAMonthsDays() {
        ICHomeFragment income = tab(mainScreen(), R.id.tab_ic, ICHomeFragment.class, R.id.item_container);
        waitFor(() -> shows(income, "2024-05") && shows(income, "2024-04"));
        ArrayList<View> found = new ArrayList<>();
        income.getView().findViewsWithText(found, "2024-05", View.FIND_VIEWS_WITH_TEXT);
        for (View date : found) {
            View action = ((View) date.getParent()).findViewById(R.id.item_action);
            if (action != null) {
                action.performClick();
            }
        }
        ICMonthDetailFragment month = screen(ICMonthDetailFragment.class);
        waitFor(() -> shows(month, "2024-05-18") && shows(month, "2024-05-03"));
        assertTrue(((TextView) month.findView(R.id.ic_sum_num)).getText().toString().contains("96"));
    }
}
