package unnamed;

import android.graphics.Color;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import cn.fenvatec.app.R;
import cn.fenvatec.app.result.AppConstantResult;

/**
 * Asks the doctor to finish the income setup: add a bank card (the first link) and sign the
 * withholding authorization (the second link), with the server's wording ("BankWords") and each
 * step shown done when its status ("CardBankStatus", "AuthorizationStatus") is 1.
 */
public class ICSetBankCardDialog extends BaseDialogFragment {
    /**
     * Set these before the view is created, because onViewCreated passes them to bindLink then.
     */
    public Runnable onFirstLinkClick;
    public Runnable onSecondLinkClick;

    public void setOnFirstLinkClick(Runnable action) {
        this.onFirstLinkClick = action;
    }

    public void setOnSecondLinkClick(Runnable action) {
        this.onSecondLinkClick = action;
    }

    @Override
    public View createView(LayoutInflater inflater, ViewGroup container) {
        return inflater.inflate(R.layout.dialog_set_bank_card, container, false);
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        Bundle args = getArguments();
        // With no arguments, both steps show as open with the local wording.
        AppConstantResult.BankWords words = args == null ? null : (AppConstantResult.BankWords) args.getParcelable("BankWords");
        int cardStatus = args == null ? 0 : args.getInt("CardBankStatus", 0);
        int signStatus = args == null ? 0 : args.getInt("AuthorizationStatus", 0);
        TextView label = view.findViewById(R.id.label);
        // Without wording, the label keeps the layout's text.
        if (label != null && words != null) label.setText(words.getLabel());
        bindLink((TextView) view.findViewById(R.id.btn_supplement), cardStatus == 1,
                getResString(R.string.tip_text_already_supplement),
                words == null ? getResString(R.string.tip_text_supplement) : words.getSupplement(), onFirstLinkClick);
        bindLink((TextView) view.findViewById(R.id.btn_sign), signStatus == 1,
                getResString(R.string.tip_text_already_sign),
                words == null ? getResString(R.string.tip_text_go_sign) : words.getSign(), onSecondLinkClick);
    }

    /**
     * A done step shows its done text in green and does nothing; an open one shows the server's
     * wording in blue and closes the dialog into its page.
     */
    public final void bindLink(TextView link, boolean done, String doneText, String openText, final Runnable action) {
        if (link == null) return;
        if (done) {
            link.setText(doneText);
            link.setTextColor(Color.parseColor("#149A0D"));
            // Clearing the listener keeps a link that was open before from still acting.
            link.setOnClickListener(null);
        } else {
            link.setText(openText);
            link.setTextColor(Color.parseColor("#43adc8"));
            link.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Closes first, then runs the action; allowing state loss avoids an exception
                    // when state is already saved.
                    dismissAllowingStateLoss();
                    if (action != null) action.run();
                }
            });
        }
    }
}
