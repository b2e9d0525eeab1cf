/*
 * Lets the user enter a dose value, a dose unit and remarks for one medicine of a prescription,
 * save them through the addPresMedicinesB request, and then pass the entry to other screens by
 * local broadcast. onContentViewCreated reads the order, prescription and medicine arguments,
 * fills the labels and builds the unit spinner. In modify mode it also restores the saved value,
 * unit and remarks. The OK button validates the input and calls postUsage, and openMedicinesEditor
 * broadcasts the entry and closes the fragment only after a successful response. The units array
 * and selectedUnit are shared by the spinner listener, the unit-restoring code, the request and
 * the broadcast, so units must stay aligned with the positions in the spinner's adapter.
 */
package cn.fenvatec.app.consultation;

import android.app.Activity;
import android.content.Context;
import android.content.DialogInterface;
import android.os.Bundle;
import android.text.Html;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.InputMethodManager;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.EditText;
import android.widget.Spinner;
import android.widget.TextView;

import androidx.fragment.app.FragmentActivity;

import cn.fenvatec.app.R;
import cn.fenvatec.app.api.AppCBSApi;
import cn.fenvatec.app.result.PresMedicinesAddBResult;
import cn.fenvatec.app.result.PresMedicinesBResult;
import cn.fenvatec.app.result.SearchMedicinesDetailBResult;

import com.dalritec.core.base.BaseActivity;
import com.dalritec.core.base.BaseFragment;
import com.dalritec.core.base.NUtils;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import retrofit2.Call;

import unnamed.ActivityViewModel;
import unnamed.ApiCallback;
import unnamed.InputDialogUtils;

public class PresMedicinesUsageBFragment extends BaseFragment<ActivityViewModel> {
    @Override
    public View onCreateContentView(LayoutInflater inflater,
                                    ViewGroup container,
                                    Bundle savedInstanceState) {
        return inflater.inflate(R.layout.fragment_pres_medicines_usage_b, container, false);
    }

    // 订单号
    private String orderId;

    // 处方ID
    private String presId;

    // 被拒绝的处方ID
    private String refusedPresId;

    // 药品通用名或药品名称
    private String genericName;

    // 药品详情
    private SearchMedicinesDetailBResult.MedicinesDetail medicinesDetail;

    // 修改药品
    private boolean modify;

    // 修改的药品
    private PresMedicinesBResult.Medicines medicines;

    /**
     * Spinner entries in adapter order: a blank first entry, the detail's unit names, then "手动添加"
     * last; units the user types and saved units not in the list are inserted just before that
     * last entry.
     */
    private String[] units;
    /**
     * Unit sent as use_medicine_units and broadcast as SingleDoseUnit; it starts as the blank
     * first entry, so OK is rejected until a real unit is chosen.
     */
    private String selectedUnit;
    /**
     * Styles each "手动添加" entry as coloured HTML text and leaves the others as plain strings; the
     * closed spinner and its drop-down use different item layouts.
     */
    private ArrayAdapter<CharSequence> createUnitAdapter(Context context, String[] origins) {
        CharSequence[] items = new CharSequence[origins.length];
        for (int i=0; i<origins.length; ++i) {
            String origin = origins[i];
            if ("手动添加".equals(origin)) {
                items[i] = Html.fromHtml("<font color='#43adc8'>" + origin + "</font>");
            } else {
                items[i] = origin;
            }
        }
        ArrayAdapter<CharSequence> unitAdapter = new ArrayAdapter<>(
                context, R.layout.view_medicines_unit_item_select, items);
        unitAdapter.setDropDownViewResource(R.layout.view_medicines_unit_item_down);
        return unitAdapter;
    }

    /**
     * Choosing a real unit just records it; choosing "手动添加" moves the spinner back to the
     * previously chosen unit (or to the blank entry if it isn't found) and asks for a new unit in
     * a dialog.
     */
    private final AdapterView.OnItemSelectedListener unitSelectedListener = new AdapterView.OnItemSelectedListener() {
        @Override
        public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
            String unitS = units[position];
            if ("手动添加".equals(unitS)) {
                Spinner unitA = (Spinner) findView(R.id.unit_a);
                if (unitA != null) {
                    int index = 0;
                    for (int i=0; i<units.length; ++i) {
                        String item = units[i];
                        if (item.equals(selectedUnit)) {
                            index = i;
                            break;
                        }
                    }
                    unitA.setSelection(index);
                }

                Activity activity = getActivity();
                if (activity instanceof BaseActivity) {
                    // Cancelling changes nothing, so the spinner stays on the restored unit.
                    InputDialogUtils.showInputDialog((BaseActivity) activity, activity.getString(R.string.prescription_text66_), 10, new InputDialogUtils.InputCallback() {
                        @Override
                        public void onConfirm(String input) {
                            // Grows the array by one, keeps every entry except the trailing
                            // "手动添加", puts the input in its place and appends "手动添加" again; e.g.
                            // ["", "g", "手动添加"] with input "ml" becomes ["", "g", "ml", "手动添加"].
                            String[] newUnits = new String[units.length + 1];
                            if (units.length - 1 >= 0) {
                                System.arraycopy(units, 0, newUnits, 0, units.length-1);
                            }
                            newUnits[newUnits.length-2] = input;
                            newUnits[newUnits.length-1] = "手动添加";
                            units = newUnits;

                            FragmentActivity fragmentActivity = getActivity();
                            if (fragmentActivity instanceof BaseActivity) {
                                // A new adapter is built because the old one still holds the
                                // previous array; the typed unit sits at index length-2 and is
                                // selected there.
                                ArrayAdapter<CharSequence> adapter = createUnitAdapter(fragmentActivity, units);
                                Spinner unitA = (Spinner) findView(R.id.unit_a);
                                if (unitA != null) {
                                    unitA.setAdapter(adapter);
                                    unitA.setSelection(newUnits.length-2);
                                }
                            }

                            // Recorded directly so that selectedUnit holds the typed unit before
                            // the spinner's listener reacts to the new selection.
                            selectedUnit = input;
                        }

                        @Override
                        public void onCancel() {
                            // ignore
                        }
                    });
                }
            } else {
                selectedUnit = unitS;
            }
        }

        @Override
        public void onNothingSelected(AdapterView<?> parent) {
            // ignore
        }
    };

    /**
     * Returns without any request or message when the order ID or prescription ID is empty or no
     * medicine detail was passed.
     */
    private void postUsage(String value, String desc) {
        if (!TextUtils.isEmpty(orderId) && !TextUtils.isEmpty(presId)) {
            if (medicinesDetail != null) {
                Map<String, String> params = new HashMap<>();
                params.put("pres_id", presId);

                if (!TextUtils.isEmpty(refusedPresId)) {
                    params.put("refused_presid", refusedPresId);
                }

                // Uses the detail's ID, or the modified entry's chinese medicine ID when that is
                // empty, and sends the same value under both ID keys.
                String medicineId = medicinesDetail.getId();
                if (TextUtils.isEmpty(medicineId) && medicines != null) {
                    medicineId = medicines.getChinese_medicine_id();
                }
                params.put("chinese_medicine_id", medicineId);
                params.put("medicine_id", medicineId);

                // Uses the generic name from the arguments, or the modified entry's herbal name
                // when that is empty.
                String generic = genericName;
                if (TextUtils.isEmpty(generic) && medicines != null) {
                    generic = medicines.getHerbal_name();
                }
                params.put("herbal_name", generic);

                params.put("use_medicine_value", value);
                params.put("use_medicine_units", selectedUnit);

                // Remarks are always sent, as an empty string when none were typed.
                params.put("remarks", TextUtils.isEmpty(desc) ? "" : desc);

                // An id is sent only when modifying an entry that has one.
                if (modify && medicines != null && !TextUtils.isEmpty(medicines.getId())) {
                    params.put("id", medicines.getId());
                }

                request(AppCBSApi.class, "addPresMedicinesB", params, new ApiCallback<PresMedicinesAddBResult>() {
                    @Override
                    public void onWaiting(Call<PresMedicinesAddBResult> call) {
                        showLoading();
                    }

                    @Override
                    public void onRequest(Call<PresMedicinesAddBResult> call) {
                        showLoading();
                    }

                    @Override
                    public void onResponse(Call<PresMedicinesAddBResult> call, PresMedicinesAddBResult res) {
                        hideLoading();
                        // Only a successful result moves on to openMedicinesEditor; a failure
                        // keeps the user on this screen and shows the server's message in a
                        // dialog, or a generic toast when the message is empty.
                        if (res != null) {
                            if (res.isSuccess()) {
                                View view = getView();
                                if (view != null) {
                                    View ok = view.findViewById(R.id.ok);
                                    openMedicinesEditor(ok, value, desc);
                                }
                            } else {
                                String resMsg = res.getMsg();
                                if (!TextUtils.isEmpty(resMsg)) {
                                    showErrorDialog(resMsg, getResString(R.string.prescription_text69));
                                } else {
                                    toast(getResString(R.string.prescription_text72));
                                }
                            }
                        } else {
                            // A null result is reported as a network error.
                            hideLoading();
                            toast(getResString(R.string.error_network_error_tip));
                        }
                    }

                    @Override
                    public void onNoNetwork(Call<PresMedicinesAddBResult> call) {
                        hideLoading();
                        toast(getResString(R.string.dialog_text_m2));
                    }

                    @Override
                    public void onFailure(Call<PresMedicinesAddBResult> call, Throwable t) {
                        hideLoading();
                        toast(getResString(R.string.error_network_error_tip));
                    }
                });
            }
        }
    }

    /**
     * Both the confirm action and the dismiss listener are empty, so the dialog only shows the
     * message.
     */
    private void showErrorDialog(String msg, String title) {
        showConfirmDialog(msg, title, new Runnable() {
            @Override
            public void run() {
            }
        }, new DialogInterface.OnDismissListener() {
            @Override
            public void onDismiss(DialogInterface dialog) {
            }
        });
    }

    /**
     * Broadcasts the saved entry as PresMedicinesModify in modify mode and as PresMedicinesAdd
     * otherwise, then closes the fragment and hides the keyboard; activeView must be non-null
     * because its context and window token are read.
     */
    private void openMedicinesEditor(View activeView, String sumA, String desc) {
        if (medicinesDetail != null) {
            Bundle args = new Bundle();

            args.putString("MedicinesId", medicinesDetail.getId());
            args.putString("MedicinesName", medicinesDetail.getName());
            args.putString("MedicinesGenericName", genericName);
            args.putString("MedicinesAckageSpec", medicinesDetail.getPackageSpec());
            args.putString("MedicinesUnit", medicinesDetail.getUnit());
            args.putString("MedicinesUseUnit", medicinesDetail.getUseDay());

            args.putString("SingleDose", sumA);
            args.putString("SingleDoseUnit", selectedUnit);
            // Frequency, frequency code, route, days and dose number are fixed values here, not
            // values read from the screen.
            args.putString("DosingFrequency", "1次/12小时");
            args.putString("DosingFrequencyCode", "4");
            args.putString("DosingWay", "口服");
            args.putString("MedicinesDays", "1");
            args.putString("DoseNumber", "1");
            args.putString("Supplement", desc);
            if (medicines != null) {
                args.putString("DrugId", medicines.getDrugId());
            }

            sendLocalBroadcast(modify ? "PresMedicinesModify" : "PresMedicinesAdd", args);
        }

        // Runs even when medicinesDetail is null, so in that case the screen closes without a
        // broadcast.
        finish();


        Context context = activeView.getContext();
        InputMethodManager imm = (InputMethodManager) context.getSystemService(Context.INPUT_METHOD_SERVICE);
        if (imm != null) {
            imm.hideSoftInputFromWindow(activeView.getWindowToken(), InputMethodManager.HIDE_NOT_ALWAYS);
        }
    }

    @Override
    public void onContentViewCreated(View v, Bundle savedInstanceState) {
        super.onContentViewCreated(v, savedInstanceState);

        // 获得传参
        Bundle args = getArguments();
        // String arguments default to empty strings, so later emptiness checks treat a missing key
        // and an empty value alike; without a Bundle every field keeps its default value.
        if (args != null) {
            orderId = args.getString("OrderId", "");
            presId = args.getString("PresId", "");
            refusedPresId = args.getString("RefusedPresId", "");
            genericName = args.getString("MedicinesGenericName", "");
            medicinesDetail = args.getParcelable("MedicinesDetail");
            modify = args.getBoolean("Modify", false);
            medicines = args.getParcelable("Medicines");
        }

        // Closing discards the input without sending any request.
        View close = v.findViewById(R.id.close);
        if (close != null) {
            close.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    finish();
                    Context context = view.getContext();
                    InputMethodManager imm = (InputMethodManager) context.getSystemService(Context.INPUT_METHOD_SERVICE);
                    if (imm != null) {
                        imm.hideSoftInputFromWindow(view.getWindowToken(), InputMethodManager.HIDE_NOT_ALWAYS);
                    }
                }
            });
        }

        View ok = v.findViewById(R.id.ok);
        if (ok != null) {
            ok.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    trackEvent("cf_008");
                    String sumA = "";
                    EditText unitA = v.findViewById(R.id.sum_a);
                    if (unitA != null) {
                        sumA = unitA.getText().toString().trim();
                        // A leading dot gets a zero in front, e.g. ".5" becomes "0.5"; this
                        // string, not the parsed float, is what gets sent and broadcast.
                        if (sumA.startsWith(".")) sumA = "0" + sumA;
                    }
                    if (TextUtils.isEmpty(sumA)) {
                        toast(getResString(R.string.prescription_text49_));
                        return;
                    }
                    float nSumA = 0;
                    // Text that can't be parsed leaves nSumA at 0, so "abc" and "0" both fail the
                    // positive check below.
                    try { nSumA = Float.parseFloat(sumA); } catch (Exception e) { /* ignore */ }
                    if (nSumA <= 0) {
                        toast(getResString(R.string.prescription_text65_));
                        return;
                    }
                    // Still empty while the spinner sits on its blank first entry.
                    if (TextUtils.isEmpty(selectedUnit)) {
                        toast(getResString(R.string.prescription_text66_));
                        return;
                    }

                    String desc = "";
                    EditText descEdit = v.findViewById(R.id.desc);
                    if (descEdit != null) {
                        desc = descEdit.getText().toString().trim();
                    }

                    // Post data
                    postUsage(sumA, desc);
                }
            });
        }

        if (medicinesDetail != null) {
            TextView name = (TextView) findView(R.id.name);
            if (name != null) {
                String textName = "";
                // The name shown is the detail name, or else the generic name, or else the
                // modified entry's herbal name.
                if (TextUtils.isEmpty(medicinesDetail.getName())) {
                    if (TextUtils.isEmpty(genericName)) {
                        if (medicines != null) {
                            textName = medicines.getHerbal_name();
                        } else {
                            textName = genericName;
                        }
                    } else {
                        textName = genericName;
                    }
                } else {
                    textName = medicinesDetail.getName();
                }
                name.setText(textName);
            }

            TextView norms = (TextView) findView(R.id.norms);
            if (norms != null) {
                norms.setText(medicinesDetail.getPackageSpec());
            }

            TextView unitD = (TextView) findView(R.id.unit_d);
            if (unitD != null) {
                unitD.setText(medicinesDetail.getUseDay());
            }

            TextView unitE = (TextView) findView(R.id.unit_e);
            if (unitE != null) {
                unitE.setText(medicinesDetail.getUnit());
            }

            EditText desc = (EditText) findView(R.id.desc);
            if (desc != null) {
                NUtils.limitInput(desc, 150, false, false, false);
            }

            Spinner unitA = (Spinner) findView(R.id.unit_a);
            if (unitA != null) {
                List<String> units = new ArrayList<>();
                for (SearchMedicinesDetailBResult.Units _unit : medicinesDetail.getMedicinesUnits()) {
                    units.add(_unit.getName());
                }
                // Because "手动添加" is always appended, the size check below always passes.
                units.add("手动添加");
                if (units.size() > 0) {
                    // A blank first entry is prepended, e.g. detail units g and ml give ["", "g",
                    // "ml", "手动添加"], and selectedUnit starts as that blank.
                    this.units = new String[units.size() + 1];
                    this.units[0] = "";
                    for (int i = 0; i < units.size(); ++i) {
                        String unit = units.get(i);
                        this.units[i + 1] = unit;
                    }
                    ArrayAdapter<CharSequence> unitAdapter = createUnitAdapter(unitA.getContext(), this.units);
                    unitA.setAdapter(unitAdapter);
                    unitA.setOnItemSelectedListener(unitSelectedListener);
                    selectedUnit = this.units[0];
                }
            }
        }

        // In modify mode the saved value, remarks and unit are put back into the widgets.
        if (medicines != null) {
            EditText sumA = v.findViewById(R.id.sum_a);
            if (sumA != null) {
                sumA.setText(medicines.getUse_medicine_value());
            }

            EditText desc = v.findViewById(R.id.desc);
            if (desc != null) {
                desc.setText(medicines.getRemarks());
            }

            Spinner unitA = (Spinner) findView(R.id.unit_a);
            if (unitA != null) {
                int selection = 0;
                String use_medicine_units = medicines.getUse_medicine_units();
                // The saved unit is looked up by exact string match among the current entries.
                int indexOfUnits = -1;
                for (int i=0; i<units.length; ++i) {
                    String unit = units[i];
                    if (unit.equals(use_medicine_units)) {
                        indexOfUnits = i;
                        break;
                    }
                }
                // A non-empty saved unit that isn't in the list is inserted before "手动添加", the
                // same way as with the input dialog, and then selected; an empty saved unit leaves
                // the spinner on the blank entry.
                if (indexOfUnits < 0) {
                    if (!TextUtils.isEmpty(use_medicine_units)) {
                        String[] newUnits = new String[units.length + 1];
                        if (units.length - 1 >= 0) {
                            System.arraycopy(units, 0, newUnits, 0, units.length-1);
                        }
                        newUnits[newUnits.length-2] = use_medicine_units;
                        newUnits[newUnits.length-1] = "手动添加";
                        units = newUnits;

                        FragmentActivity activity = getActivity();
                        if (activity instanceof BaseActivity) {
                            ArrayAdapter<CharSequence> adapter = createUnitAdapter(activity, units);
                            unitA.setAdapter(adapter);
                            selection = newUnits.length-2;
                        } else {
                            selection = indexOfUnits;
                        }

                        selectedUnit = use_medicine_units;
                    }
                } else {
                    selection = indexOfUnits;
                }
                unitA.setSelection(selection);
            }
        }
    }
}
