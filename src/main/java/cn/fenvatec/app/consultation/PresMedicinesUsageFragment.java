/*
 * Collects usage details for one medicine on a prescription, validates them, posts them through
 * AppCBSApi's addPresMedicines call and, on success, passes the same values on with
 * sendLocalBroadcast before finishing. The values are single dose and unit, dosing frequency,
 * dosing way, days, dose count and a note. onContentViewCreated reads the arguments, builds three
 * spinners from the medicine detail and then, if an existing entry was passed, prefills every
 * field from it. The spinner listeners and their input dialogs keep singleDoseUnit,
 * dosingFrequency and dosingWay in step with the options arrays, and submitPresMedicines and
 * forwardPresMedicines read those fields as the chosen values. Within this class,
 * forwardPresMedicines is reached only from a successful reply.
 */
package cn.fenvatec.app.consultation;

import android.content.Context;
import android.content.DialogInterface;
import android.os.Bundle;
import android.text.Editable;
import android.text.Html;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.InputMethodManager;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.EditText;
import android.widget.Spinner;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.fragment.app.FragmentActivity;

import cn.fenvatec.app.R;
import cn.fenvatec.app.api.AppCBSApi;
import cn.fenvatec.app.result.PresMedicinesAddResult;
import cn.fenvatec.app.result.PresMedicinesResult;
import cn.fenvatec.app.result.SearchMedicinesDetailResult;

import com.dalritec.core.base.BaseActivity;
import com.dalritec.core.base.BaseFragment;
import com.dalritec.core.base.NUtils;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

import retrofit2.Call;

import unnamed.ActivityViewModel;
import unnamed.ApiCallback;
import unnamed.InputDialogUtils;

/**
 * Fields are public and filled from the arguments Bundle in onContentViewCreated;
 * submitPresMedicines and forwardPresMedicines read them later, so they hold the form's state for
 * the fragment's lifetime.
 */
public class PresMedicinesUsageFragment extends BaseFragment<ActivityViewModel> {
    /**
     * Each argument defaults to an empty string when its key is missing, but stays null when there
     * is no Bundle at all; the TextUtils.isEmpty checks in submitPresMedicines treat both cases
     * alike and send nothing.
     */
    public String orderId;
    public String presId;
    /**
     * Sent as refused_presid only when non-empty; otherwise the key is left out of the request
     * entirely.
     */
    public String refusedPresId;
    /**
     * Passed through unchanged to both the request and the broadcast; nothing in this class checks
     * it.
     */
    public String medicinesGenericName;
    /**
     * Drives the whole form: when it is null, no spinner, label or input is set up, and
     * submitPresMedicines returns without sending anything.
     */
    public SearchMedicinesDetailResult.MedicinesDetail medicinesDetail;
    /**
     * Existing entry, used to prefill the form and to supply the drug id; it is read after the
     * spinners are built, because prefilling searches their options arrays.
     */
    public PresMedicinesResult.Medicines medicines;
    /**
     * Chooses the broadcast action in forwardPresMedicines and, together with a non-empty drug id,
     * decides whether drug_id is sent.
     */
    public boolean modify;
    /**
     * The minus and plus buttons keep this between 1 and 10, and the text watcher overwrites it
     * whenever the field parses as an integer; submit sends this value, not the field text.
     */
    public int doseNumber = 1;
    /**
     * Current choices of the three spinners, set by their listeners, dialogs or prefill; an empty
     * string means the blank first option is showing, which the OK handler rejects.
     */
    public String singleDoseUnit;
    public String dosingFrequency;
    public String dosingWay;

    /**
     * Each array backs one spinner position for position, so listeners can index it with the
     * selected position. Index 0 is blank and the rest come from the medicine detail. The sentinel
     * is the fixed literal that createOptionAdapter colours; it opens an input dialog. Arrays are
     * replaced, never resized, before their spinner gets a new adapter.
     */
    public String[] singleDoseUnitOptions;
    public String[] dosingFrequencyOptions;
    public String[] dosingWayOptions;

    public PresMedicinesUsageFragment() {
    }

    /**
     * Only inflates the layout; all wiring happens in onContentViewCreated once the view exists.
     */
    @Override
    public View onCreateContentView(final LayoutInflater inflater, final ViewGroup container, final Bundle savedInstanceState) {
        return inflater.inflate(R.layout.fragment_pres_medicines_usage, container, false);
    }

    /**
     * Wires the form in a fixed order: arguments, then the close and OK handlers, then the detail
     * setup that creates the options arrays and attaches listeners, and last the prefill, which
     * needs those arrays to exist.
     */
    @Override
    public void onContentViewCreated(@NonNull final View view, final Bundle savedInstanceState) {
        super.onContentViewCreated(view, savedInstanceState);

        Bundle arguments = getArguments();
        if (arguments != null) {
            orderId = arguments.getString("OrderId", "");
            presId = arguments.getString("PresId", "");
            refusedPresId = arguments.getString("RefusedPresId", "");
            medicinesGenericName = arguments.getString("MedicinesGenericName", "");
            medicinesDetail = arguments.getParcelable("MedicinesDetail");
            modify = arguments.getBoolean("Modify", false);
            medicines = arguments.getParcelable("Medicines");
        }

        // Closing discards all input with no request and no broadcast, then hides the soft
        // keyboard using the tapped view's window token.
        View closeView = view.findViewById(R.id.close);
        if (closeView != null) {
            closeView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(final View v) {
                    finish();

                    InputMethodManager imm = (InputMethodManager)
                            v.getContext().getSystemService(Context.INPUT_METHOD_SERVICE);
                    if (imm != null) {
                        imm.hideSoftInputFromWindow(v.getWindowToken(),
                                InputMethodManager.HIDE_NOT_ALWAYS);
                    }
                }
            });
        }

        // At tap time the OK handler reads the text fields fresh from the views. The three spinner
        // values and the dose count that is sent come from fields the listeners keep up to date.
        View okView = view.findViewById(R.id.ok);
        if (okView != null) {
            okView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(final View v) {
                    // Checks run top to bottom and stop at the first failure with a toast or
                    // alert. Only one message shows per tap, and nothing is submitted until every
                    // check passes.
                    trackEvent("cf_008");

                    EditText vSumA = view.findViewById(R.id.sum_a);
                    String singleDose = "";
                    if (vSumA != null) {
                        singleDose = vSumA.getText().toString().trim();
                        // A bare leading dot gets a zero so the value parses and is sent in a
                        // normal form: ".5" becomes "0.5".
                        if (singleDose.startsWith(".")) {
                            singleDose = "0" + singleDose;
                        }
                    }

                    if (TextUtils.isEmpty(singleDose)) {
                        toast(getResString(R.string.prescription_text49));
                        return;
                    }

                    // Unparseable text leaves the value at 0, so "abc" falls into the same
                    // non-positive rejection as "0".
                    float fSingleDose = 0f;
                    try {
                        fSingleDose = Float.parseFloat(singleDose);
                    } catch (Exception e) {
                    }
                    if (fSingleDose <= 0f) {
                        toast(getResString(R.string.prescription_text65));
                        return;
                    }

                    // These three fields stay empty while their spinner shows the blank first
                    // entry, so the user must pick or type a real value first.
                    if (TextUtils.isEmpty(singleDoseUnit)) {
                        toast(getResString(R.string.prescription_text66));
                        return;
                    }

                    if (TextUtils.isEmpty(dosingFrequency)) {
                        toast(getResString(R.string.prescription_text67));
                        return;
                    }

                    if (TextUtils.isEmpty(dosingWay)) {
                        toast(getResString(R.string.prescription_text68));
                        return;
                    }

                    EditText vSumD = view.findViewById(R.id.sum_d);
                    String medicineDays = "";
                    if (vSumD != null) {
                        medicineDays = vSumD.getText().toString().trim();
                        // Same leading-dot handling as the single dose: ".5" days is sent as
                        // "0.5".
                        if (medicineDays.startsWith(".")) {
                            medicineDays = "0" + medicineDays;
                        }
                    }

                    if (TextUtils.isEmpty(medicineDays)) {
                        toast(getResString(R.string.prescription_text50));
                        return;
                    }

                    float fMedicineDays = 0f;
                    try {
                        fMedicineDays = Float.parseFloat(medicineDays);
                    } catch (Exception e) {
                    }
                    // Days must lie in (0, 30]: "0" or unparseable text gives one alert, "31"
                    // gives another, and 30 is accepted.
                    if (fMedicineDays <= 0f) {
                        showAlert(getResString(R.string.prescription_text63),
                                getResString(R.string.prescription_text74));
                        return;
                    }
                    if (fMedicineDays > 30f) {
                        showAlert(getResString(R.string.prescription_text57),
                                getResString(R.string.prescription_text74));
                        return;
                    }

                    // The dose count is checked from the field text as a float, apart from
                    // doseNumber, and must lie in (0, 10]. So "0" and "11" are both rejected.
                    EditText vSumE = (EditText) findView(R.id.sum_e);
                    float fSumE = 0f;
                    if (vSumE != null) {
                        try {
                            fSumE = Float.parseFloat(vSumE.getText().toString().trim());
                        } catch (Exception e) {
                        }
                    }

                    if (fSumE <= 0f) {
                        showAlert(getResString(R.string.prescription_text64),
                                getResString(R.string.prescription_text74));
                        return;
                    }

                    if (fSumE > 10) {
                        showAlert(getResString(R.string.prescription_text58),
                                getResString(R.string.prescription_text74));
                        return;
                    }

                    // The note may be empty; submitPresMedicines then sends an empty supplement.
                    EditText vDesc = view.findViewById(R.id.desc);
                    String desc = "";
                    if (vDesc != null) {
                        desc = vDesc.getText().toString().trim();
                    }

                    // submit add
                    submitPresMedicines(singleDose, medicineDays, desc);
                }
            });
        }

        // Everything in this block depends on the medicine detail; without it the spinners get no
        // options and the three arrays stay null, which also skips the spinner part of prefilling.
        if (medicinesDetail != null) {
            TextView vName = (TextView) findView(R.id.name);
            if (vName != null) {
                vName.setText(medicinesDetail.getName());
            }

            TextView vNorms = (TextView) findView(R.id.norms);
            if (vNorms != null) {
                vNorms.setText(medicinesDetail.getPackageSpec());
            }

            TextView vUnitD = (TextView) findView(R.id.unit_d);
            if (vUnitD != null) {
                vUnitD.setText(medicinesDetail.getUseDay());
            }

            TextView vUnitE = (TextView) findView(R.id.unit_e);
            if (vUnitE != null) {
                vUnitE.setText(medicinesDetail.getUnit());
            }

            EditText vDesc = (EditText) findView(R.id.desc);
            if (vDesc != null) {
                NUtils.limitInput(vDesc, 150, false, false, false);
            }

            Spinner vUnitA = (Spinner) findView(R.id.unit_a);
            if (vUnitA != null) {
                List<String> useUnit = medicinesDetail.getUseUnit();
                if (useUnit != null && useUnit.size() > 0) {
                    // One extra slot holds the blank entry at index 0, so a unit list of two gives
                    // ["", u1, u2] and spinner position 2 maps to u2.
                    int optionsNum = useUnit.size() + 1;
                    singleDoseUnitOptions = new String[optionsNum];
                    singleDoseUnitOptions[0] = "";
                    for (int i = 0; i < useUnit.size(); i++) {
                        singleDoseUnitOptions[i + 1] = useUnit.get(i);
                    }
                    vUnitA.setAdapter(createOptionAdapter(vUnitA.getContext(),
                            singleDoseUnitOptions));
                    // The array is assigned before the adapter and listener are attached, so every
                    // position the listener receives indexes the matching entry; the field starts
                    // as the blank entry, like the spinner.
                    vUnitA.setOnItemSelectedListener(singleDoseUnitListener);
                    singleDoseUnit = singleDoseUnitOptions[0];
                }
            }

            // Built the same way as the unit spinner: a blank first entry, then the detail's rate
            // list, with the field starting empty.
            Spinner vUnitB = (Spinner) findView(R.id.unit_b);
            if (vUnitB != null) {
                List<String> useRate = medicinesDetail.getUseRate();
                if (useRate != null && useRate.size() > 0) {
                    int optionsNum = useRate.size() + 1;
                    dosingFrequencyOptions = new String[optionsNum];
                    dosingFrequencyOptions[0] = "";
                    for (int i = 0; i < useRate.size(); i++) {
                        dosingFrequencyOptions[i + 1] = useRate.get(i);
                    }
                    vUnitB.setAdapter(createOptionAdapter(vUnitB.getContext(),
                            dosingFrequencyOptions));
                    vUnitB.setOnItemSelectedListener(dosingFrequencyListener);
                    dosingFrequency = dosingFrequencyOptions[0];
                }
            }

            // Built like the other two spinners from the detail's way list, again with a blank
            // first entry and an empty field.
            Spinner vUnitC = (Spinner) findView(R.id.unit_c);
            if (vUnitC != null) {
                List<String> useWay = medicinesDetail.getUseWay();
                if (useWay != null && useWay.size() > 0) {
                    int optionsNum = useWay.size() + 1;
                    dosingWayOptions = new String[optionsNum];
                    dosingWayOptions[0] = "";
                    for (int i = 0; i < useWay.size(); i++) {
                        dosingWayOptions[i + 1] = useWay.get(i);
                    }
                    vUnitC.setAdapter(createOptionAdapter(vUnitC.getContext(),
                            dosingWayOptions));
                    vUnitC.setOnItemSelectedListener(dosingWayListener);
                    dosingWay = dosingWayOptions[0];
                }
            }

            EditText vSumD = (EditText) findView(R.id.sum_d);
            if (vSumD != null) {
                NUtils.limitInput(vSumD, 4, false, false, false);
            }

            EditText vSumE = (EditText) findView(R.id.sum_e);
            if (vSumE != null) {
                NUtils.limitInput(vSumE, 2, false, false, false);
                // Keeps doseNumber in step with typed text. Text that is not an integer, such as
                // "" or "2.5", throws and is ignored, so doseNumber keeps its last value.
                vSumE.addTextChangedListener(new TextWatcher() {
                    @Override
                    public void beforeTextChanged(final CharSequence s, final int start, final int count, final int after) {
                    }

                    @Override
                    public void onTextChanged(final CharSequence s, final int start, final int before, final int count) {
                        try {
                            doseNumber = Integer.parseInt(s.toString().trim());
                        } catch (Exception e) {
                        }
                    }

                    @Override
                    public void afterTextChanged(final Editable s) {
                    }
                });
                // Setting the text after the watcher is attached shows the default of 1 and runs
                // the watcher once.
                vSumE.setText(String.valueOf(doseNumber));
                TextView vSumESub = (TextView) findView(R.id.sum_e_sub);
                if (vSumESub != null) {
                    vSumESub.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(final View v) {
                            // Decrement clamps at 1 and writes back through the field, which also
                            // runs the watcher. It then moves the cursor to the end and hides the
                            // keyboard.
                            doseNumber--;
                            if (doseNumber < 1) {
                                doseNumber = 1;
                            }
                            vSumE.setText(String.valueOf(doseNumber));
                            vSumE.setSelection(vSumE.getText().toString().length());

                            InputMethodManager imm = (InputMethodManager)
                                    v.getContext().getSystemService(Context.INPUT_METHOD_SERVICE);
                            if (imm != null) {
                                imm.hideSoftInputFromWindow(vSumE.getWindowToken(),
                                        InputMethodManager.HIDE_NOT_ALWAYS);
                            }
                        }
                    });
                }
                TextView vSumEAdd = (TextView) findView(R.id.sum_e_add);
                if (vSumEAdd != null) {
                    vSumEAdd.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(final View v) {
                            // Increment clamps at 10, the same upper bound the OK handler
                            // enforces; a tap at 10 leaves it at 10.
                            doseNumber++;
                            if (doseNumber > 10) {
                                doseNumber = 10;
                            }
                            vSumE.setText(String.valueOf(doseNumber));
                            vSumE.setSelection(vSumE.getText().toString().length());

                            InputMethodManager imm = (InputMethodManager)
                                    v.getContext().getSystemService(Context.INPUT_METHOD_SERVICE);
                            if (imm != null) {
                                imm.hideSoftInputFromWindow(vSumE.getWindowToken(),
                                        InputMethodManager.HIDE_NOT_ALWAYS);
                            }
                        }
                    });
                }
            }
        }

        // Prefill runs after the spinners exist because it looks up the stored values in the
        // options arrays and may extend them.
        if (medicines != null) {
            EditText vSumA = view.findViewById(R.id.sum_a);
            if (vSumA != null) {
                vSumA.setText(medicines.getSingleDose());
            }

            EditText vSumD = view.findViewById(R.id.sum_d);
            if (vSumD != null) {
                vSumD.setText(medicines.getMedicineDays());
            }

            EditText vSumE = view.findViewById(R.id.sum_e);
            if (vSumE != null) {
                // The stored dose number must be an integer string here: Integer.parseInt throws
                // NumberFormatException otherwise, unlike the text watcher, which swallows it. The
                // setText below runs the watcher again with the same text.
                doseNumber = Integer.parseInt(medicines.getDoseNumber());
                vSumE.setText(medicines.getDoseNumber());
            }

            EditText vDesc = view.findViewById(R.id.desc);
            if (vDesc != null) {
                vDesc.setText(medicines.getSupplement());
            }

            Spinner vUnitA = (Spinner) findView(R.id.unit_a);
            if (vUnitA != null && singleDoseUnitOptions != null) {
                // This local shadows the field of the same name, which is why the field is later
                // set through PresMedicinesUsageFragment.this.
                String singleDoseUnit = medicines.getSingleDoseUnit();
                // Three outcomes. A stored unit that is found has its position selected, and the
                // listener attached above then records it. An empty one selects the blank entry.
                // An unknown one is spliced into the options.
                int selection = -1;
                for (int i = 0; i < singleDoseUnitOptions.length; i++) {
                    if (singleDoseUnitOptions[i].equals(singleDoseUnit)) {
                        selection = i;
                        break;
                    }
                }
                if (selection < 0) {
                    if (TextUtils.isEmpty(singleDoseUnit)) {
                        selection = 0;
                    } else {
                        // The new array is one longer: every entry but the last is copied, the
                        // stored value goes next-to-last and the sentinel last. With ["", "a", S]
                        // and a stored "b", the result is ["", "a", "b", S] and selection becomes
                        // 2.
                        int optionsNum = singleDoseUnitOptions.length + 1;
                        String[] options = new String[optionsNum];
                        // copy
                        if (singleDoseUnitOptions.length - 1 >= 0) {
                            System.arraycopy(singleDoseUnitOptions, 0, options, 0,
                                    singleDoseUnitOptions.length - 1);
                        }
                        // insert
                        int insertIndex = optionsNum - 2;
                        options[insertIndex] = singleDoseUnit;
                        // 手动添加
                        options[optionsNum - 1] = "手动添加";
                        singleDoseUnitOptions = options;
                        // The replacement adapter and the spliced index are applied only when the
                        // host is a BaseActivity; the field is set either way, so submit sends the
                        // stored value.
                        FragmentActivity activity = getActivity();
                        if (activity instanceof BaseActivity) {
                            vUnitA.setAdapter(createOptionAdapter(activity,
                                    singleDoseUnitOptions));
                            selection = insertIndex;
                        }

                        PresMedicinesUsageFragment.this.singleDoseUnit = singleDoseUnit;
                    }
                }
                vUnitA.setSelection(selection);
            }

            // Same lookup-or-splice logic as the unit spinner, applied to the frequency options
            // and field.
            Spinner vUnitB = (Spinner) findView(R.id.unit_b);
            if (vUnitB != null && dosingFrequencyOptions != null) {
                String dosingFrequency = medicines.getDosingFrequency();
                int selection = -1;
                for (int i = 0; i < dosingFrequencyOptions.length; i++) {
                    if (dosingFrequencyOptions[i].equals(dosingFrequency)) {
                        selection = i;
                        break;
                    }
                }
                if (selection < 0) {
                    if (TextUtils.isEmpty(dosingFrequency)) {
                        selection = 0;
                    } else {
                        int optionsNum = dosingFrequencyOptions.length + 1;
                        String[] options = new String[optionsNum];
                        // copy
                        if (dosingFrequencyOptions.length - 1 >= 0) {
                            System.arraycopy(dosingFrequencyOptions, 0, options, 0,
                                    dosingFrequencyOptions.length - 1);
                        }
                        // insert
                        int insertIndex = optionsNum - 2;
                        options[insertIndex] = dosingFrequency;
                        // 手动添加
                        options[optionsNum - 1] = "手动添加";
                        dosingFrequencyOptions = options;
                        FragmentActivity activity = getActivity();
                        if (activity instanceof BaseActivity) {
                            vUnitB.setAdapter(createOptionAdapter(activity,
                                    dosingFrequencyOptions));
                            selection = insertIndex;
                        }

                        PresMedicinesUsageFragment.this.dosingFrequency = dosingFrequency;
                    }
                }
                vUnitB.setSelection(selection);
            }

            // Same lookup-or-splice logic again, for the dosing way options and field.
            Spinner vUnitC = (Spinner) findView(R.id.unit_c);
            if (vUnitC != null && dosingWayOptions != null) {
                String dosingWay = medicines.getDosingWay();
                int selection = -1;
                for (int i = 0; i < dosingWayOptions.length; i++) {
                    if (dosingWayOptions[i].equals(dosingWay)) {
                        selection = i;
                        break;
                    }
                }
                if (selection < 0) {
                    if (TextUtils.isEmpty(dosingWay)) {
                        selection = 0;
                    } else {
                        int optionsNum = dosingWayOptions.length + 1;
                        String[] options = new String[optionsNum];
                        // copy
                        if (dosingWayOptions.length - 1 >= 0) {
                            System.arraycopy(dosingWayOptions, 0, options, 0,
                                    dosingWayOptions.length - 1);
                        }
                        // insert
                        int insertIndex = optionsNum - 2;
                        options[insertIndex] = dosingWay;
                        // 手动添加
                        options[optionsNum - 1] = "手动添加";
                        dosingWayOptions = options;
                        FragmentActivity activity = getActivity();
                        if (activity instanceof BaseActivity) {
                            vUnitC.setAdapter(createOptionAdapter(activity,
                                    dosingWayOptions));
                            selection = insertIndex;
                        }

                        PresMedicinesUsageFragment.this.dosingWay = dosingWay;
                    }
                }
                vUnitC.setSelection(selection);
            }
        }
    }

    /**
     * Builds one spinner's adapter from its options array, keeping positions identical so
     * listeners can index the array directly.
     */
    public final ArrayAdapter<CharSequence> createOptionAdapter(@NonNull final Context context,
                                                                @NonNull final String[] options) {
        CharSequence[] ops = new CharSequence[options.length];
        for (int i = 0; i < options.length; i++) {
            String op = options[i];
            // Only the sentinel is rendered as coloured HTML so it stands apart from real choices;
            // every other entry, including the blank one, is plain text.
            if ("手动添加".equals(op)) {
                ops[i] = Html.fromHtml("<font color='#43adc8'>" + op + "</font>");
            } else {
                ops[i] = op;
            }
        }
        // Separate layouts are used for the closed spinner and for its dropdown rows.
        ArrayAdapter<CharSequence> adapter = new ArrayAdapter<>(context,
                R.layout.view_medicines_unit_item_select, ops);
        adapter.setDropDownViewResource(R.layout.view_medicines_unit_item_down);
        return adapter;
    }

    /**
     * Relies on the OK handler having checked the user's input. It checks only the two ids and the
     * detail, and returns with no message if one is missing.
     */
    public final void submitPresMedicines(@NonNull final String singleDose,
                                          @NonNull final String medicineDays,
                                          @NonNull final String desc) {
        if (TextUtils.isEmpty(orderId)) {
            return;
        }

        if (TextUtils.isEmpty(presId)) {
            return;
        }

        if (medicinesDetail == null) {
            return;
        }

        // Most keys are always sent; refused_presid and drug_id are added only when they have
        // values.
        Map<String, String> params = new HashMap<>();
        params.put("order_id", orderId);
        params.put("pres_id", presId);
        if (!TextUtils.isEmpty(refusedPresId)) {
            params.put("refused_presid", refusedPresId);
        }
        params.put("medicine_id", medicinesDetail.getId());
        params.put("medicine_name", medicinesDetail.getName());
        params.put("medicine_generic_name", medicinesGenericName);
        params.put("medicine_package_spec", medicinesDetail.getPackageSpec());
        params.put("single_dose", singleDose);
        params.put("single_dose_unit", singleDoseUnit);
        params.put("dosing_frequency", dosingFrequency);
        // The frequency code is looked up from the detail using the chosen frequency text, so a
        // manually typed frequency goes through the same lookup.
        params.put("dosing_frequency_code", medicinesDetail.getUseRateCode(dosingFrequency));
        params.put("dosing_way", dosingWay);
        params.put("medicine_days", medicineDays);
        params.put("dose_number", String.valueOf(doseNumber));
        params.put("supplement", TextUtils.isEmpty(desc) ? "" : desc);
        // drug_id is sent only in modify mode, and only when the existing entry carries a
        // non-empty id.
        if (modify && medicines != null && !TextUtils.isEmpty(medicines.getDrugId())) {
            params.put("drug_id", medicines.getDrugId());
        }
        // Loading is shown on request and while waiting, and hidden on each reported outcome: no
        // network, failure or response.
        request(AppCBSApi.class, "addPresMedicines", params, new ApiCallback<PresMedicinesAddResult>() {
            @Override
            public void onRequest(final Call<PresMedicinesAddResult> call) {
                showLoading();
            }

            @Override
            public void onWaiting(final Call<PresMedicinesAddResult> call) {
                showLoading();
            }

            @Override
            public void onNoNetwork(final Call<PresMedicinesAddResult> call) {
                hideLoading();
                toast(getResString(R.string.dialog_text_m2));
            }

            @Override
            public void onFailure(final Call<PresMedicinesAddResult> call, final Throwable t) {
                hideLoading();
                toast(getResString(R.string.error_network_error_tip));
            }

            // On success, the values already sent are forwarded. A server error with a message
            // shows that message in an alert; one without a message shows a generic toast. A null
            // body is treated like a network error.
            @Override
            public void onResponse(final Call<PresMedicinesAddResult> call, final PresMedicinesAddResult response) {
                hideLoading();
                if (response != null) {
                    if (response.isSuccess()) {
                        // Forwarding needs the fragment's view; if the view is gone when the reply
                        // arrives, nothing is broadcast and the fragment is not finished here.
                        View view = getView();
                        if (view != null) {
                            View okView = view.findViewById(R.id.ok);
                            forwardPresMedicines(okView, singleDose, medicineDays, desc);
                        }
                    } else {
                        String msg = response.getMsg();
                        if (!TextUtils.isEmpty(msg)) {
                            showAlert(msg, getResString(R.string.prescription_text69));
                        } else {
                            toast(getResString(R.string.prescription_text72));
                        }
                    }
                } else {
                    hideLoading();
                    toast(getResString(R.string.error_network_error_tip));
                }
            }
        });
    }

    /**
     * Message comes first and title second. Both the confirm action and the dismiss listener do
     * nothing, so the dialog only informs and the form stays open for correction.
     */
    public final void showAlert(@NonNull final String message, @NonNull final String title) {
        showConfirmDialog(message, title, new Runnable() {
            @Override
            public void run() {
            }
        }, new DialogInterface.OnDismissListener() {
            @Override
            public void onDismiss(final DialogInterface dialog) {
            }
        });
    }

    /**
     * Broadcasts the saved entry and closes the form; v is used only for its context and window
     * token to hide the keyboard.
     */
    public final void forwardPresMedicines(final View v,
                                           @NonNull final String singleDose,
                                           @NonNull final String medicineDays,
                                           @NonNull final String desc) {
        // The bundle carries the same values as the request; receivers must use these exact key
        // strings as spelled.
        if (medicinesDetail != null) {
            Bundle args = new Bundle();
            args.putString("MedicinesId", medicinesDetail.getId());
            args.putString("MedicinesName", medicinesDetail.getName());
            args.putString("MedicinesGenericName", medicinesGenericName);
            args.putString("MedicinesAckageSpec", medicinesDetail.getPackageSpec());
            args.putString("MedicinesUnit", medicinesDetail.getUnit());
            args.putString("MedicinesUseUnit", medicinesDetail.getUseDay());
            args.putString("SingleDose", singleDose);
            args.putString("SingleDoseUnit", singleDoseUnit);
            args.putString("DosingFrequency", dosingFrequency);
            args.putString("DosingFrequencyCode", medicinesDetail.getUseRateCode(dosingFrequency));
            args.putString("DosingWay", dosingWay);
            args.putString("MedicinesDays", medicineDays);
            args.putString("DoseNumber", String.valueOf(doseNumber));
            args.putString("Supplement", desc);
            // Unlike the request, DrugId is included whenever an existing entry was passed,
            // whatever the modify flag says.
            if (medicines != null) {
                args.putString("DrugId", medicines.getDrugId());
            }
            // The action string tells receivers whether this is a modification or an addition.
            sendLocalBroadcast(modify ? "PresMedicinesModify" : "PresMedicinesAdd", args);
        }

        // finish and keyboard hiding run even when the detail is null and no broadcast was sent.
        finish();

        InputMethodManager imm = (InputMethodManager)
                v.getContext().getSystemService(Context.INPUT_METHOD_SERVICE);
        if (imm != null) {
            imm.hideSoftInputFromWindow(v.getWindowToken(),
                    InputMethodManager.HIDE_NOT_ALWAYS);
        }
    }

    /**
     * Field initialisers run at construction, so these listeners exist before onContentViewCreated
     * attaches them.
     */
    public AdapterView.OnItemSelectedListener singleDoseUnitListener = new AdapterView.OnItemSelectedListener() {
        @Override
        public void onItemSelected(final AdapterView<?> parent, final View view, final int position, final long id) {
            // Position indexes the current options array; this holds because each array is
            // replaced before its spinner receives the matching adapter.
            String op = singleDoseUnitOptions[position];
            // Picking the sentinel does not change the value. The spinner moves back to the
            // current value's position, or to the blank entry if that value is not found. The
            // input dialog then opens when the host is a BaseActivity.
            if ("手动添加".equals(op)) {
                Spinner vUnitA = (Spinner) findView(R.id.unit_a);
                if (vUnitA != null) {
                    int selection = 0;
                    for (int i = 0; i < singleDoseUnitOptions.length; i++) {
                        if (singleDoseUnitOptions[i].equals(singleDoseUnit)) {
                            selection = i;
                            break;
                        }
                    }
                    vUnitA.setSelection(selection);
                }

                FragmentActivity activity = getActivity();
                if (activity instanceof BaseActivity) {
                    InputDialogUtils.showInputDialog((BaseActivity) activity,
                            activity.getString(R.string.prescription_text44),
                            10, new InputDialogUtils.InputCallback() {
                        @Override
                        public void onCancel() {
                        }

                        // Confirming splices the typed text into the options the same way
                        // prefilling does. It rebuilds the adapter, selects the new entry and
                        // stores it as the current unit. With ["", "mg", S] and input "ml", the
                        // result is ["", "mg", "ml", S] and position 2 is selected.
                        @Override
                        public void onConfirm(final String input) {
                            // copy
                            int optionsNum = singleDoseUnitOptions.length + 1;
                            String[] options = new String[optionsNum];
                            if (singleDoseUnitOptions.length - 1 >= 0) {
                                System.arraycopy(singleDoseUnitOptions, 0, options, 0,
                                        singleDoseUnitOptions.length - 1);
                            }
                            // insert
                            int selection = optionsNum - 2;
                            options[selection] = input;
                            // 手动添加
                            options[optionsNum - 1] = "手动添加";
                            singleDoseUnitOptions = options;
                            // The adapter rebuild is skipped if the host is no longer a
                            // BaseActivity, but the field is still updated below.
                            FragmentActivity activity = getActivity();
                            if (activity instanceof BaseActivity) {
                                ArrayAdapter<CharSequence> adapter = createOptionAdapter(activity,
                                        singleDoseUnitOptions);
                                Spinner spinner = (Spinner) findView(R.id.unit_a);
                                if (spinner != null) {
                                    spinner.setAdapter(adapter);
                                    spinner.setSelection(selection);
                                }
                            }

                            singleDoseUnit = input;
                        }
                    });
                }
            } else {
                // Any ordinary option, including the blank one at index 0, becomes the current
                // value directly.
                singleDoseUnit = op;
            }
        }

        @Override
        public void onNothingSelected(final AdapterView<?> parent) {
        }
    };

    /**
     * Mirrors singleDoseUnitListener for the frequency spinner; typed text becomes both a new
     * option and the frequency later used for the code lookup at submit.
     */
    public AdapterView.OnItemSelectedListener dosingFrequencyListener = new AdapterView.OnItemSelectedListener() {
        @Override
        public void onItemSelected(final AdapterView<?> parent, final View view, final int position, final long id) {
            String op = dosingFrequencyOptions[position];
            if ("手动添加".equals(op)) {
                Spinner vUnitB = (Spinner) findView(R.id.unit_b);
                if (vUnitB != null) {
                    int selection = 0;
                    for (int i = 0; i < dosingFrequencyOptions.length; i++) {
                        if (dosingFrequencyOptions[i].equals(dosingFrequency)) {
                            selection = i;
                            break;
                        }
                    }
                    vUnitB.setSelection(selection);
                }

                FragmentActivity activity = getActivity();
                if (activity instanceof BaseActivity) {
                    InputDialogUtils.showInputDialog((BaseActivity) activity,
                            activity.getString(R.string.prescription_text45),
                            10, new InputDialogUtils.InputCallback() {
                        @Override
                        public void onCancel() {
                        }

                        @Override
                        public void onConfirm(final String input) {
                            // copy
                            int optionsNum = dosingFrequencyOptions.length + 1;
                            String[] options = new String[optionsNum];
                            if (dosingFrequencyOptions.length - 1 >= 0) {
                                System.arraycopy(dosingFrequencyOptions, 0, options, 0,
                                        dosingFrequencyOptions.length - 1);
                            }
                            // insert
                            int selection = optionsNum - 2;
                            options[selection] = input;
                            // 手动添加
                            options[optionsNum - 1] = "手动添加";
                            dosingFrequencyOptions = options;
                            FragmentActivity activity = getActivity();
                            if (activity instanceof BaseActivity) {
                                ArrayAdapter<CharSequence> adapter = createOptionAdapter(activity,
                                        dosingFrequencyOptions);
                                Spinner spinner = (Spinner) findView(R.id.unit_b);
                                if (spinner != null) {
                                    spinner.setAdapter(adapter);
                                    spinner.setSelection(selection);
                                }
                            }

                            dosingFrequency = input;
                        }
                    });
                }
            } else {
                dosingFrequency = op;
            }
        }

        @Override
        public void onNothingSelected(final AdapterView<?> parent) {
        }
    };

    /**
     * Mirrors the other two listeners for the dosing way spinner, but passes 20 instead of 10 to
     * the input dialog.
     */
    public AdapterView.OnItemSelectedListener dosingWayListener = new AdapterView.OnItemSelectedListener() {
        @Override
        public void onItemSelected(final AdapterView<?> parent, final View view, final int position, final long id) {
            String op = dosingWayOptions[position];
            if ("手动添加".equals(op)) {
                Spinner vUnitC = (Spinner) findView(R.id.unit_c);
                if (vUnitC != null) {
                    int selection = 0;
                    for (int i = 0; i < dosingWayOptions.length; i++) {
                        if (dosingWayOptions[i].equals(dosingWay)) {
                            selection = i;
                            break;
                        }
                    }
                    vUnitC.setSelection(selection);
                }

                FragmentActivity activity = getActivity();
                if (activity instanceof BaseActivity) {
                    InputDialogUtils.showInputDialog((BaseActivity) activity,
                            activity.getString(R.string.prescription_text46),
                            20, new InputDialogUtils.InputCallback() {
                        @Override
                        public void onCancel() {
                        }

                        @Override
                        public void onConfirm(final String input) {
                            // copy
                            int optionsNum = dosingWayOptions.length + 1;
                            String[] options = new String[optionsNum];
                            if (dosingWayOptions.length - 1 >= 0) {
                                System.arraycopy(dosingWayOptions, 0, options, 0,
                                        dosingWayOptions.length - 1);
                            }
                            // insert
                            int selection = optionsNum - 2;
                            options[selection] = input;
                            // 手动添加
                            options[optionsNum - 1] = "手动添加";
                            dosingWayOptions = options;
                            FragmentActivity activity = getActivity();
                            if (activity instanceof BaseActivity) {
                                ArrayAdapter<CharSequence> adapter = createOptionAdapter(activity,
                                        dosingWayOptions);
                                Spinner spinner = (Spinner) findView(R.id.unit_c);
                                if (spinner != null) {
                                    spinner.setAdapter(adapter);
                                    spinner.setSelection(selection);
                                }
                            }

                            dosingWay = input;
                        }
                    });
                }
            } else {
                dosingWay = op;
            }
        }

        @Override
        public void onNothingSelected(final AdapterView<?> parent) {
        }
    };
}
