/*
 * Collects how a herbal prescription is to be taken: it lists the prescribed herbs with their
 * doses, then gathers the per-dose amount and unit, frequency, method, total amount, a decoction
 * yes/no choice and remarks, and submits them. onContentViewCreated reads ids and lists from the
 * fragment arguments, builds the herb grid and three spinners, and prefills every input from a
 * saved usage when one is given. Each spinner is backed by an options array whose first entry is
 * blank. Its listener copies the chosen text into a selected* field, or for the '手动添加' entry asks
 * for a new value and grows the array. The OK button validates the inputs and calls
 * postHerbalUsage, whose success calls checkPres, whose success closes this page and opens
 * PresSignBFragment with the same ids.
 */
package cn.fenvatec.app.consultation;

import android.app.Activity;
import android.content.Context;
import android.content.DialogInterface;
import android.os.Bundle;
import android.text.Html;
import android.text.SpannableString;
import android.text.Spanned;
import android.text.TextUtils;
import android.text.style.AbsoluteSizeSpan;
import android.text.style.ForegroundColorSpan;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.InputMethodManager;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.Spinner;
import android.widget.TextView;

import cn.fenvatec.app.R;
import cn.fenvatec.app.api.AppCBSApi;
import cn.fenvatec.app.result.HerbalUsageResult;
import cn.fenvatec.app.result.PresAddHerbalUsageResult;
import cn.fenvatec.app.result.PresCheckResult;
import cn.fenvatec.app.result.PresMedicinesBResult;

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

/**
 * State lives in public fields: the ids and lists read from the arguments, three option arrays
 * that back the spinners, and the selected* strings that the submit path reads. The option arrays
 * and the spinner adapters must be replaced together, because the listeners index the arrays with
 * the adapter position they receive.
 */
public class PresMedicinesUsageCFragment extends BaseFragment<ActivityViewModel> {
    
    /**
     * Each array holds a blank entry at index 0, then the names from the matching list; the unit
     * and method arrays also end with '手动添加', e.g. units 克 and 袋 give ["", "克", "袋", "手动添加"].
     */
    public String[] unitAOptions;
    public String[] frequencyOptions;
    public String[] methodOptions;
    /**
     * postHerbalUsage sends nothing without presId, and checkPres needs both orderId and presId;
     * otherwise each returns without a request.
     */
    public String orderId;
    public String orderNo;
    public String presId;
    /**
     * Added to both request maps only when non-empty, and always passed on to the signing page.
     */
    public String refusedPresId;
    /**
     * Usage saved earlier for this prescription; when present it prefills every input, and its id
     * is included in the submit.
     */
    public HerbalUsageResult.UsageInfo usageInfo;
    // 用药数量单位列表
    public ArrayList<HerbalUsageResult.IdName> medicinesUnits;
    // 煎药方式列表
    public ArrayList<HerbalUsageResult.IdName> medicinesUsage;
    // 服用频率列表
    public ArrayList<HerbalUsageResult.IdName> frequencies;
    // 中草药列表
    public ArrayList<PresMedicinesBResult.Medicines> medicines;
    // 是否代煎
    public boolean useBoi = false;
    
    /**
     * Validated as non-empty on submit, so the blank index-0 entry counts as no choice made.
     */
    public String selectedUnit;      // 煎服量单位（默认选中第一个）
    public String selectedFrequency; // 服用频率（默认选中第一个）
    public String selectedMethod;    // 煎药/服用方式（默认选中第一个）

    @Override
    public View onCreateContentView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(R.layout.fragment_pres_medicines_usage_c, container, false);
    }

    @Override
    public void onContentViewCreated(View view, Bundle savedInstanceState) {
        super.onContentViewCreated(view, savedInstanceState);
        
        // 从arguments中获取处方数据
        Bundle args = getArguments();
        // Without arguments every field stays null. Missing keys give empty strings for the ids,
        // while missing lists stay null, which the builders below treat like empty lists; a null
        // usageInfo skips the prefill.
        if (args != null) {
            orderId = args.getString("OrderId", "");
            orderNo = args.getString("OrderNo", "");
            presId = args.getString("PresId", "");
            refusedPresId = args.getString("RefusedPresId", "");
            usageInfo = args.getParcelable("UsageInfo");
            medicines = args.getParcelableArrayList("Medicines");
            medicinesUsage = args.getParcelableArrayList("MedicinesUsage");
            medicinesUnits = args.getParcelableArrayList("MedicinesUnits");
            frequencies = args.getParcelableArrayList("Frequency");
        }
        
        // 初始化中草药名称列表
        LinearLayout medicinesNamesLayout = findView(R.id.medicines_names);
        if (medicinesNamesLayout != null) {
            // Starts from an empty container so it ends up holding only the rows built below.
            medicinesNamesLayout.removeAllViews();
        }
        if (medicines != null && !medicines.isEmpty()) {
            LayoutInflater inflater = LayoutInflater.from(getActivity());
            View currentItem = null;
            int index = 0;
            for (PresMedicinesBResult.Medicines medicine : medicines) {
                // Herbs go three to a row: indexes 0, 3, 6 and so on start a new row in slot A,
                // and remainders 1 and 2 fill slots B and C. For example, seven herbs give three
                // rows, and the last row shows only slot A.
                int position = index % 3;
                
                // 每3个药品创建一个新的item布局
                if (position == 0) {
                    // The row is inflated without attaching to the parent and added explicitly
                    // after its slots are reset.
                    currentItem = inflater.inflate(R.layout.view_medicines_name_item,
                                                    medicinesNamesLayout, false);
                    TextView nameA = currentItem.findViewById(R.id.medicines_name_a);
                    TextView nameB = currentItem.findViewById(R.id.medicines_name_b);
                    TextView nameC = currentItem.findViewById(R.id.medicines_name_c);

                    // New rows start with all three slots INVISIBLE rather than GONE, so a partly
                    // filled last row keeps the space of its empty slots and stays aligned with
                    // full rows.
                    if (nameA != null) nameA.setVisibility(View.INVISIBLE);
                    if (nameB != null) nameB.setVisibility(View.INVISIBLE);
                    if (nameC != null) nameC.setVisibility(View.INVISIBLE);
                    medicinesNamesLayout.addView(currentItem);
                }

                // Slots are looked up again for every herb because currentItem is the row created
                // at the latest multiple of three.
                TextView nameA = currentItem.findViewById(R.id.medicines_name_a);
                TextView nameB = currentItem.findViewById(R.id.medicines_name_b);
                TextView nameC = currentItem.findViewById(R.id.medicines_name_c);
                
                String herbalName = medicine.getHerbal_name();
                // The text is the name, a space, then amount and unit: name 黄芪 with 10 and 克 gives
                // "黄芪 10克". Both spans start at the name's length, so only " 10克" is drawn at 12dp
                // in grey 0xFF666666, while the name keeps the layout's style.
                String displayText = herbalName + " " + medicine.getUse_medicine_value() + medicine.getUse_medicine_units();
                SpannableString ss = new SpannableString(displayText);
                ss.setSpan(new AbsoluteSizeSpan(12, true), herbalName.length(), displayText.length(), Spanned.SPAN_INCLUSIVE_EXCLUSIVE);
                ss.setSpan(new ForegroundColorSpan(0xFF666666), herbalName.length(), displayText.length(), Spanned.SPAN_INCLUSIVE_EXCLUSIVE);
                
                // 设置到对应的TextView
                if (position == 0) {
                    if (nameA != null) {
                        nameA.setVisibility(View.VISIBLE);
                        nameA.setText(ss);
                    }
                } else if (position == 1) {
                    if (nameB != null) {
                        nameB.setVisibility(View.VISIBLE);
                        nameB.setText(ss);
                    }
                } else if (position == 2) {
                    if (nameC != null) {
                        nameC.setVisibility(View.VISIBLE);
                        nameC.setText(ss);
                    }
                }
                
                index++;
            }
        }
        
        // 初始化界面
        View close = view.findViewById(R.id.close);
        if (close != null) {
            // Closes the page, then hides the soft keyboard using the clicked view's window token.
            close.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // 返回上一页
                    finish();
                    
                    // 收起键盘
                    InputMethodManager imm = (InputMethodManager) v.getContext().getSystemService(Context.INPUT_METHOD_SERVICE);
                    if (imm != null) {
                        imm.hideSoftInputFromWindow(v.getWindowToken(), InputMethodManager.HIDE_NOT_ALWAYS);
                    }
                }
            });
        }

        // 是否代煎：否
        View unit_ea = findView(R.id.unit_ea);
        // The two toggles mirror useBoi: unit_ea is selected when it is false and unit_eb when it
        // is true, so one of the pair shows as selected.
        if (unit_ea != null) {
            unit_ea.setSelected(!useBoi);
        }
        // 是否代煎：是
        View unit_eb = findView(R.id.unit_eb);
        if (unit_eb != null) {
            unit_eb.setSelected(useBoi);
        }

        if (unit_ea != null) {
            // Clicks go through selectUseBoiNo and selectUseBoiYes, which set useBoi and re-sync
            // both toggles; the prefill further down may change the starting state again.
            unit_ea.setOnClickListener(v -> selectUseBoiNo(unit_ea, unit_eb, v));
        }

        if (unit_eb != null) {
            unit_eb.setOnClickListener(v -> selectUseBoiYes(unit_ea, unit_eb, v));
        }

        View ok = view.findViewById(R.id.ok);
        if (ok != null) {
            ok.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Checks run in a fixed order and stop at the first failure with its own
                    // message: per-dose amount, then unit, frequency and method, then total
                    // amount. Each tap therefore reports only one problem.
                    trackEvent("cf_008");
                    // 验证并获取输入
                    EditText sum_a_edit = view.findViewById(R.id.sum_a);
                    String sum_a = sum_a_edit != null ? sum_a_edit.getText().toString().trim() : "";
                    // A leading dot gets a zero in front, so ".5" becomes "0.5"; this completed
                    // string, not the parsed float, is what gets submitted.
                    if (!TextUtils.isEmpty(sum_a) && sum_a.startsWith(".")) sum_a = "0" + sum_a;
                    if (TextUtils.isEmpty(sum_a)) {
                        toast(getResString(R.string.prescription_text49));
                        return;
                    }
                    float sum_a_f = 0;
                    // Input that cannot be parsed leaves the value at 0, so text such as "1.2.3"
                    // falls through to the not-positive message below.
                    try {
                        sum_a_f = Float.parseFloat(sum_a);
                    } catch (Exception e) {
                    }
                    if (sum_a_f <= 0) {
                        toast(getResString(R.string.prescription_text65));
                        return;
                    }
                    // These three hold spinner text; the blank first option fails here, and so
                    // does null when a spinner's list was never built.
                    if (TextUtils.isEmpty(selectedUnit)) {
                        toast(getResString(R.string.prescription_text66));
                        return;
                    }
                    if (TextUtils.isEmpty(selectedFrequency)) {
                        toast(getResString(R.string.prescription_text67_));
                        return;
                    }
                    if (TextUtils.isEmpty(selectedMethod)) {
                        toast(getResString(R.string.prescription_text68_));
                        return;
                    }
                    EditText sum_d_edit = view.findViewById(R.id.sum_d);
                    String sum_d = sum_d_edit != null ? sum_d_edit.getText().toString().trim() : "";
                    // The total amount gets the same leading-dot completion as the per-dose
                    // amount.
                    if (!TextUtils.isEmpty(sum_d) && sum_d.startsWith(".")) sum_d = "0" + sum_d;
                    if (TextUtils.isEmpty(sum_d)) {
                        toast(getResString(R.string.prescription_text50_));
                        return;
                    }
                    float sum_d_f = 0;
                    try {
                        sum_d_f = Float.parseFloat(sum_d);
                    } catch (Exception e) {
                    }
                    // A non-positive total is reported in an alert dialog instead of a toast,
                    // unlike the other checks.
                    if (sum_d_f <= 0) {
                        showAlert(getResString(R.string.prescription_text63_), getResString(R.string.prescription_text74));
                        return;
                    }
                    EditText sumDescEdit = view.findViewById(R.id.desc);
                    String sum_desc = (sumDescEdit != null ? sumDescEdit.getText().toString().trim() : "");
                    // Remarks may be empty. The spinner selections are not passed in;
                    // postHerbalUsage reads them from the fields.
                    postHerbalUsage(sum_a, sum_d, sum_desc);
                }
            });
        }

        EditText desc = findView(R.id.desc);
        if (desc != null) {
            NUtils.limitInput(desc, 150, false, false, false);
        }

        Spinner spinner_unit_a = findView(R.id.unit_a);
        // 每次用量单位
        if (spinner_unit_a != null) {
            List<String> values = new ArrayList<>();
            if (medicinesUnits != null) {
                for (HerbalUsageResult.IdName value : medicinesUnits) {
                    values.add(value.getName());
                }
            }
            // '手动添加' is always appended, so the size check below always passes; an empty or null
            // unit list still gives ["", "手动添加"].
            values.add("手动添加");

            if (values.size() > 0) {
                // One extra slot holds the blank entry at index 0, which shifts every name up by
                // one position.
                unitAOptions = new String[values.size() + 1];
                unitAOptions[0] = "";
                for (int i = 0; i < values.size(); i++) {
                    unitAOptions[i + 1] = values.get(i);
                }
                ArrayAdapter<CharSequence> adapter = createAdapter(spinner_unit_a.getContext(), unitAOptions);
                spinner_unit_a.setAdapter(adapter);
                spinner_unit_a.setOnItemSelectedListener(unitAListener);
                // Starts on the blank entry, so a unit must be picked or prefilled before the
                // submit check passes.
                selectedUnit = unitAOptions[0];
            }
        }

        Spinner spinner_unit_b = findView(R.id.unit_b);
        // 服用频率
        if (spinner_unit_b != null) {
            // Frequencies get no '手动添加' entry. When the list is null or empty, the array stays
            // null, no adapter or listener is set, and selectedFrequency stays null, which the
            // submit check reports as missing.
            List<String> values = new ArrayList<>();
            if (frequencies != null) {
                for (HerbalUsageResult.IdName value : frequencies) {
                    values.add(value.getName());
                }
            }

            if (values.size() > 0) {
                frequencyOptions = new String[values.size() + 1];
                frequencyOptions[0] = "";
                for (int i = 0; i < values.size(); i++) {
                    frequencyOptions[i + 1] = values.get(i);
                }
                ArrayAdapter<CharSequence> adapter = createAdapter(spinner_unit_b.getContext(), frequencyOptions);
                spinner_unit_b.setAdapter(adapter);
                spinner_unit_b.setOnItemSelectedListener(unitBListener);
                selectedFrequency = frequencyOptions[0];
            }
        }

        Spinner spinner_unit_c = findView(R.id.unit_c);
        // 用法
        if (spinner_unit_c != null) {
            List<String> values = new ArrayList<>();
            if (this.medicinesUsage != null) {
                for (HerbalUsageResult.IdName value : medicinesUsage) {
                    values.add(value.getName());
                }
            }
            // Same layout as the units: blank first, then the server names, then '手动添加' last.
            values.add("手动添加");

            if (values.size() > 0) {
                methodOptions = new String[values.size() + 1];
                methodOptions[0] = "";
                for (int i = 0; i < values.size(); i++) {
                    methodOptions[i + 1] = values.get(i);
                }
                ArrayAdapter<CharSequence> adapter = createAdapter(spinner_unit_c.getContext(), methodOptions);
                spinner_unit_c.setAdapter(adapter);
                spinner_unit_c.setOnItemSelectedListener(unitCListener);
                selectedMethod = methodOptions[0];
            }
        }

        // 根据处方信息初始化三种单位（如果存在，则选中对应单位；否则追加并选中）
        if (usageInfo != null) {
            // 预填总量与备注
            EditText sum_a = view.findViewById(R.id.sum_a);
            // Prefills the per-dose amount, the total amount and the remarks from the saved usage.
            if (sum_a != null) sum_a.setText(usageInfo.once_use_medicine);
            EditText sum_d = view.findViewById(R.id.sum_d);
            if (sum_d != null) sum_d.setText(usageInfo.herbal_medicine);
            if (desc != null) desc.setText(usageInfo.remarks);

            // 是否代煎
            useBoi = "2".equals(usageInfo.is_use_boi);
            // useBoi was just read from is_use_boi: "2" means yes, and any other value, including
            // null, means no. This matches the "2"/"1" written back by postHerbalUsage.
            if (unit_ea != null) unit_ea.setSelected(!useBoi);
            if (unit_eb != null) unit_eb.setSelected(useBoi);

            // A: 每次用量单位
            selectedUnit = usageInfo.once_use_units;
            // Each spinner is matched by exact text. A found entry is selected, and an empty or
            // null saved value falls back to the blank index 0, since equals(null) never matches.
            // An unknown value is inserted as a new option so it can still be shown.
            if (spinner_unit_a != null) {
                int index = -1;
                for (int i = 0; i < unitAOptions.length; i++) {
                    if (unitAOptions[i].equals(selectedUnit)) {
                        index = i;
                        break;
                    }
                }
                if (index < 0) {
                    if (TextUtils.isEmpty(selectedUnit)) {
                        index = 0;
                    } else {
                        // The unknown unit goes just before '手动添加': the copy leaves out the old
                        // last entry, and it is written back after the new one. For example, ["",
                        // "克", "手动添加"] with 袋 becomes ["", "克", "袋", "手动添加"], and index 2 is
                        // selected.
                        String[] extended = new String[unitAOptions.length + 1];
                        System.arraycopy(unitAOptions, 0, extended, 0, unitAOptions.length - 1);
                        extended[extended.length - 2] = selectedUnit;
                        extended[extended.length - 1] = "手动添加";
                        unitAOptions = extended;
                        Activity activity = getActivity();
                        // The adapter, and with it the new index, is only updated when the host is
                        // a BaseActivity.
                        if (activity instanceof BaseActivity) {
                            ArrayAdapter<CharSequence> adapter = createAdapter(activity, unitAOptions);
                            spinner_unit_a.setAdapter(adapter);
                            index = unitAOptions.length - 2;
                        }
                        selectedUnit = this.selectedUnit;
                    }
                }
                spinner_unit_a.setSelection(index);
            }

            // B: 服用频率
            selectedFrequency = usageInfo.use_frequency;
            // Unlike the other two blocks, this one also requires frequencyOptions, which stays
            // null when no frequencies arrived.
            if (spinner_unit_b != null && frequencyOptions != null) {
                int index = -1;
                for (int i = 0; i < frequencyOptions.length; i++) {
                    if (frequencyOptions[i].equals(selectedFrequency)) {
                        index = i;
                        break;
                    }
                }
                if (index < 0) {
                    if (TextUtils.isEmpty(selectedFrequency)) {
                        index = 0;
                    } else {
                        // With no trailing '手动添加' here, the whole array is copied and the unknown
                        // frequency is appended last. For example, ["", "每日一次"] with 每日两次 becomes
                        // ["", "每日一次", "每日两次"], and index 2 is selected.
                        String[] extended = new String[frequencyOptions.length + 1];
                        System.arraycopy(frequencyOptions, 0, extended, 0, frequencyOptions.length);
                        extended[extended.length - 1] = selectedFrequency;
                        frequencyOptions = extended;
                        Activity activity = getActivity();
                        if (activity instanceof BaseActivity) {
                            ArrayAdapter<CharSequence> adapter = createAdapter(activity, frequencyOptions);
                            spinner_unit_b.setAdapter(adapter);
                            index = frequencyOptions.length - 1;
                        }
                        selectedFrequency = this.selectedFrequency;
                    }
                }
                spinner_unit_b.setSelection(index);
            }

            // C: 用法
            selectedMethod = usageInfo.use_method;
            if (spinner_unit_c != null) {
                int index = -1;
                for (int i = 0; i < methodOptions.length; i++) {
                    if (methodOptions[i].equals(selectedMethod)) {
                        index = i;
                        break;
                    }
                }
                if (index < 0) {
                    if (TextUtils.isEmpty(selectedMethod)) {
                        index = 0;
                    } else {
                        // Same insertion as for the unit spinner: the saved method is placed
                        // before '手动添加' and selected at length - 2.
                        String[] extended = new String[methodOptions.length + 1];
                        System.arraycopy(methodOptions, 0, extended, 0, methodOptions.length - 1);
                        extended[extended.length - 2] = selectedMethod;
                        extended[extended.length - 1] = "手动添加";
                        methodOptions = extended;
                        Activity activity = getActivity();
                        if (activity instanceof BaseActivity) {
                            ArrayAdapter<CharSequence> adapter = createAdapter(activity, methodOptions);
                            spinner_unit_c.setAdapter(adapter);
                            index = methodOptions.length - 2;
                        }
                        selectedMethod = this.selectedMethod;
                    }
                }
                spinner_unit_c.setSelection(index);
            }
        }
    }

    /**
     * Maps the spinner position back to unitAOptions, which must be the array the current adapter
     * was built from. A normal pick just stores its text. Picking '手动添加' puts the spinner back on
     * the previous unit and opens an input dialog instead of keeping that entry selected.
     */
    public AdapterView.OnItemSelectedListener unitAListener = new AdapterView.OnItemSelectedListener() {
        @Override
        public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
            String selectedOption = unitAOptions[position];
            if ("手动添加".equals(selectedOption)) {
                // 恢复之前选择的值
                Spinner spinner = findView(R.id.unit_a);
                if (spinner != null) {
                    // Looks up the unit that was current before this pick, since this path leaves
                    // selectedUnit untouched; when no entry matches, for example when it is null,
                    // the blank index 0 is used.
                    int previousIndex = 0;
                    for (int i = 0; i < unitAOptions.length; i++) {
                        if (unitAOptions[i].equals(selectedUnit)) {
                            previousIndex = i;
                            break;
                        }
                    }
                    spinner.setSelection(previousIndex);
                }
                // 弹出输入框
                Activity activity = getActivity();
                if (activity instanceof BaseActivity) {
                    String title = activity.getString(R.string.prescription_text44);
                    // The title comes from prescription_text44, and 10 is passed to the dialog.
                    // Cancelling leaves both the options and the restored selection unchanged.
                    InputDialogUtils.showInputDialog((BaseActivity) activity, title, 10, new InputDialogUtils.InputCallback() {
                        @Override
                        public void onConfirm(String inputValue) {
                            // 扩展选项数组
                            String[] newOptions = new String[unitAOptions.length + 1];
                            // Copies every entry except the trailing '手动添加', then appends the
                            // typed text and puts '手动添加' back last. For example, ["", "克", "手动添加"]
                            // plus 袋 gives ["", "克", "袋", "手动添加"].
                            System.arraycopy(unitAOptions, 0, newOptions, 0, unitAOptions.length - 1);
                            // 在"手动添加"之前插入新选项
                            newOptions[newOptions.length - 2] = inputValue;
                            newOptions[newOptions.length - 1] = "手动添加";
                            // The field is replaced before the new adapter is set, so any later
                            // position from that adapter indexes the grown array.
                            unitAOptions = newOptions;
                            // 重新创建adapter并设置
                            Activity activity = getActivity();
                            if (activity instanceof BaseActivity) {
                                ArrayAdapter<CharSequence> adapter = createAdapter(activity, unitAOptions);
                                Spinner spinner = findView(R.id.unit_a);
                                if (spinner != null) {
                                    spinner.setAdapter(adapter);
                                    // 选择新添加的项（倒数第二个，即新添加的项）
                                    spinner.setSelection(newOptions.length - 2);
                                }
                            }
                            // 更新选中的值
                            selectedUnit = inputValue;
                        }

                        @Override
                        public void onCancel() {
                            // 用户取消，不添加新选项
                        }
                    });
                }
            } else {
                // 保存选中的值
                selectedUnit = selectedOption;
            }
        }

        @Override
        public void onNothingSelected(AdapterView<?> parent) {
        }
    };

    /**
     * Same flow as unitAListener for frequencyOptions, with prescription_text45 as the dialog
     * title. Because the frequency array gets no '手动添加' entry at setup, this manual branch runs
     * only when an option carries that exact text.
     */
    public AdapterView.OnItemSelectedListener unitBListener = new AdapterView.OnItemSelectedListener() {
        @Override
        public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
            String selectedOption = frequencyOptions[position];
            if ("手动添加".equals(selectedOption)) {
                // 恢复之前选择的值
                Spinner spinner = findView(R.id.unit_b);
                if (spinner != null) {
                    // Restores the frequency that was current before the pick, or index 0 when
                    // none matches.
                    int previousIndex = 0;
                    for (int i = 0; i < frequencyOptions.length; i++) {
                        if (frequencyOptions[i].equals(selectedFrequency)) {
                            previousIndex = i;
                            break;
                        }
                    }
                    spinner.setSelection(previousIndex);
                }
                // 弹出输入框
                Activity activity = getActivity();
                if (activity instanceof BaseActivity) {
                    String title = activity.getString(R.string.prescription_text45);
                    InputDialogUtils.showInputDialog((BaseActivity) activity, title, 10, new InputDialogUtils.InputCallback() {
                        @Override
                        public void onConfirm(String inputValue) {
                            // 扩展选项数组
                            String[] newOptions = new String[frequencyOptions.length + 1];
                            // Keeps all but the last entry, places the typed frequency second to
                            // last and '手动添加' last, then selects it at length - 2.
                            System.arraycopy(frequencyOptions, 0, newOptions, 0, frequencyOptions.length - 1);
                            // 在"手动添加"之前插入新选项
                            newOptions[newOptions.length - 2] = inputValue;
                            newOptions[newOptions.length - 1] = "手动添加";
                            frequencyOptions = newOptions;
                            // 重新创建adapter并设置
                            Activity activity = getActivity();
                            if (activity instanceof BaseActivity) {
                                ArrayAdapter<CharSequence> adapter = createAdapter(activity, frequencyOptions);
                                Spinner spinner = findView(R.id.unit_b);
                                if (spinner != null) {
                                    spinner.setAdapter(adapter);
                                    // 选择新添加的项（倒数第二个，即新添加的项）
                                    spinner.setSelection(newOptions.length - 2);
                                }
                            }
                            // 更新选中的值
                            selectedFrequency = inputValue;
                        }

                        @Override
                        public void onCancel() {
                            // 用户取消，不添加新选项
                        }
                    });
                }
            } else {
                // 保存选中的值
                selectedFrequency = selectedOption;
            }
        }

        @Override
        public void onNothingSelected(AdapterView<?> parent) {
        }
    };

    /**
     * Same flow for methodOptions; the dialog title is prescription_text46, and 20 is passed
     * instead of the 10 used for units and frequencies.
     */
    public AdapterView.OnItemSelectedListener unitCListener = new AdapterView.OnItemSelectedListener() {
        @Override
        public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
            String selectedOption = methodOptions[position];
            if ("手动添加".equals(selectedOption)) {
                // 恢复之前选择的值
                Spinner spinner = findView(R.id.unit_c);
                if (spinner != null) {
                    int previousIndex = 0;
                    for (int i = 0; i < methodOptions.length; i++) {
                        if (methodOptions[i].equals(selectedMethod)) {
                            previousIndex = i;
                            break;
                        }
                    }
                    spinner.setSelection(previousIndex);
                }
                // 弹出输入框
                Activity activity = getActivity();
                if (activity instanceof BaseActivity) {
                    String title = activity.getString(R.string.prescription_text46);
                    InputDialogUtils.showInputDialog((BaseActivity) activity, title, 20, new InputDialogUtils.InputCallback() {
                        @Override
                        public void onConfirm(String inputValue) {
                            // 扩展选项数组
                            String[] newOptions = new String[methodOptions.length + 1];
                            // Inserts the typed method just before the trailing '手动添加', as in the
                            // unit listener.
                            System.arraycopy(methodOptions, 0, newOptions, 0, methodOptions.length - 1);
                            // 在"手动添加"之前插入新选项
                            newOptions[newOptions.length - 2] = inputValue;
                            newOptions[newOptions.length - 1] = "手动添加";
                            methodOptions = newOptions;
                            // 重新创建adapter并设置
                            Activity activity = getActivity();
                            if (activity instanceof BaseActivity) {
                                ArrayAdapter<CharSequence> adapter = createAdapter(activity, methodOptions);
                                Spinner spinner = findView(R.id.unit_c);
                                if (spinner != null) {
                                    spinner.setAdapter(adapter);
                                    // 选择新添加的项（倒数第二个，即新添加的项）
                                    spinner.setSelection(newOptions.length - 2);
                                }
                            }
                            // 更新选中的值
                            selectedMethod = inputValue;
                        }

                        @Override
                        public void onCancel() {
                            // 用户取消，不添加新选项
                        }
                    });
                }
            } else {
                // 保存选中的值
                selectedMethod = selectedOption;
            }
        }

        @Override
        public void onNothingSelected(AdapterView<?> parent) {
        }
    };
    
    /**
     * Builds a spinner adapter whose entries follow options index for index, so spinner positions
     * can index the same array. The '手动添加' entry is shown as HTML text colored #43adc8; every
     * other entry, including the blank first one, stays plain. The closed spinner uses
     * view_medicines_unit_item_select, and the open list uses view_medicines_unit_item_down.
     */
    public final ArrayAdapter<CharSequence> createAdapter(Context context, String[] options) {
        // 如果options包含"手动添加"，需要使用CharSequence来支持Html.fromHtml
        CharSequence[] displayTexts = new CharSequence[options.length];
        for (int i = 0; i < options.length; i++) {
            if ("手动添加".equals(options[i])) {
                displayTexts[i] = Html.fromHtml("<font color='#43adc8'>" + options[i] + "</font>");
            } else {
                displayTexts[i] = options[i];
            }
        }
        ArrayAdapter<CharSequence> adapter = new ArrayAdapter<CharSequence>(context,
                R.layout.view_medicines_unit_item_select, displayTexts);
        adapter.setDropDownViewResource(R.layout.view_medicines_unit_item_down);
        return adapter;
    }

    /**
     * Sends the form to addHerbalUsage and, on success, goes straight on to checkPres. The amounts
     * arrive as the validated strings from the OK handler; unit, frequency, method and the
     * decoction flag are read from the fields. Without a presId, nothing is sent and no message is
     * shown.
     */
    public final void postHerbalUsage(String sum_a, final String sum_d, final String sum_desc) {
        String pres_id = presId;
        if (TextUtils.isEmpty(pres_id)) {
            return;
        }
        
        Map<String, String> params = new HashMap<>();
        params.put("pres_id", pres_id);
        // refused_presid is left out of the map entirely when empty, rather than sent blank.
        if (!TextUtils.isEmpty(refusedPresId)) {
            params.put("refused_presid", refusedPresId);
        }
        params.put("once_use_medicine", sum_a);
        params.put("once_use_units", selectedUnit);
        params.put("use_frequency", selectedFrequency);
        String frequencyId = "";
        // Finds the id whose name equals the chosen frequency. The loop does not stop at a match,
        // so with duplicate names the last id wins; a manually typed frequency matches nothing and
        // sends an empty frequency_id.
        for (HerbalUsageResult.IdName idName : frequencies) {
            if (selectedFrequency.equals(idName.getName())) {
                frequencyId = idName.getId();
            }
        }
        params.put("frequency_id", frequencyId);
        params.put("use_method", selectedMethod);
        params.put("herbal_medicine", sum_d);
        // The decoction flag is sent as "2" for yes and "1" for no, the same values the prefill
        // reads.
        params.put("is_use_boi", useBoi ? "2" : "1");
        params.put("remarks", !TextUtils.isEmpty(sum_desc) ? sum_desc : "");
        // The saved usage's id is sent only when the prefilled data carries one; otherwise the key
        // is left out.
        String id = usageInfo != null ? usageInfo.id : "";
        if (!TextUtils.isEmpty(id)) {
            params.put("id", id);
        }

        // onRequest and onWaiting show the loading indicator. Each failure path hides it, while
        // success leaves it up for checkPres to hide.
        request(AppCBSApi.class, "addHerbalUsage", params, new ApiCallback<PresAddHerbalUsageResult>() {
            @Override
            public void onNoNetwork(Call<PresAddHerbalUsageResult> call) {
                hideLoading();
                String string = getResString(R.string.dialog_text_m2);
                toast(string);
            }

            @Override
            public void onFailure(Call<PresAddHerbalUsageResult> call, Throwable t) {
                hideLoading();
                String string = getResString(R.string.error_network_error_tip);
                toast(string);
            }

            @Override
            public void onResponse(Call<PresAddHerbalUsageResult> call, PresAddHerbalUsageResult result) {
                if (result != null) {
                    if (result.isSuccess()) {
                        // Loading stays visible here; checkPres hides it on each of its outcomes,
                        // including its early return.
                        checkPres();
                    } else {
                        hideLoading();
                        String msg = result.getMsg();
                        if (!TextUtils.isEmpty(msg)) {
                            // A server message is shown in a dialog with prescription_text69 as
                            // its second text; without one, a generic network toast is used.
                            showAlert(msg, getResString(R.string.prescription_text69));
                        } else {
                            String string = getResString(R.string.error_network_error_tip);
                            toast(string);
                        }
                    }
                } else {
                    hideLoading();
                    String string = getResString(R.string.error_network_error_tip);
                    toast(string);
                }
            }

            @Override
            public void onWaiting(Call<PresAddHerbalUsageResult> call) {
                showLoading();
            }

            @Override
            public void onRequest(Call<PresAddHerbalUsageResult> call) {
                showLoading();
            }
        });
    }
    
    /**
     * Sets useBoi to false and re-syncs the pair, so unit_ea shows as selected and unit_eb does
     * not.
     */
    private void selectUseBoiNo(View unit_ea, View unit_eb, View v) {
        useBoi = false;
        if (unit_ea != null) {
            unit_ea.setSelected(!useBoi);
        }
        if (unit_eb != null) {
            unit_eb.setSelected(useBoi);
        }
    }

    /**
     * Sets useBoi to true, selecting unit_eb and clearing unit_ea; postHerbalUsage reads the value
     * at submit time.
     */
    private void selectUseBoiYes(View unit_ea, View unit_eb, View v) {
        useBoi = true;
        if (unit_ea != null) {
            unit_ea.setSelected(!useBoi);
        }
        if (unit_eb != null) {
            unit_eb.setSelected(useBoi);
        }
    }

    /**
     * 提交用法后检查处方
     */
    public final void checkPres() {
        // Both ids are required. Without them, the loading started by addHerbalUsage is hidden and
        // the page stays open.
        if (TextUtils.isEmpty(orderId) || TextUtils.isEmpty(presId)) {
            hideLoading();
            return;
        }
        
        Map<String, String> params = new HashMap<>();
        params.put("order_id", orderId);
        params.put("pres_id", presId);
        // As in the submit, the refused id is only added when non-empty.
        if (!TextUtils.isEmpty(refusedPresId)) {
            params.put("refused_presid", refusedPresId);
        }
        
        request(AppCBSApi.class, "checkPres", params, new ApiCallback<PresCheckResult>() {
            @Override
            public void onNoNetwork(Call<PresCheckResult> call) {
                hideLoading();
                String string = getResString(R.string.dialog_text_m2);
                toast(string);
            }

            @Override
            public void onFailure(Call<PresCheckResult> call, Throwable t) {
                hideLoading();
                String string = getResString(R.string.error_network_error_tip);
                toast(string);
            }

            @Override
            public void onResponse(Call<PresCheckResult> call, PresCheckResult result) {
                // Loading is hidden first, so every response branch leaves it off.
                hideLoading();
                if (result != null) {
                    if (result.isSuccess()) {
                        // 成功，关闭当前页面
                        finish();
                        // 收起键盘
                        View close = findView(R.id.close);
                        // The keyboard is hidden with the close button's window token, because
                        // this callback has no clicked view.
                        if (close != null) {
                            InputMethodManager imm = (InputMethodManager) close.getContext().getSystemService(Context.INPUT_METHOD_SERVICE);
                            if (imm != null) {
                                imm.hideSoftInputFromWindow(close.getWindowToken(), InputMethodManager.HIDE_NOT_ALWAYS);
                            }
                        }
                        // 跳转到处方签名页面
                        Bundle bundle = new Bundle();
                        // The signing page receives the same four ids this page was given, so the
                        // order and prescription carry through to it.
                        bundle.putString("OrderId", orderId);
                        bundle.putString("OrderNo", orderNo);
                        bundle.putString("PresId", presId);
                        bundle.putString("RefusedPresId", refusedPresId);
                        startFragment(PresSignBFragment.class, bundle);
                    } else {
                        // A server message appears in a confirm dialog whose actions do nothing,
                        // leaving this page open for edits; with no message, a toast with
                        // prescription_text70 is shown instead.
                        String msg = result.getMsg();
                        if (!TextUtils.isEmpty(msg)) {
                            showConfirmDialog(msg, getResString(R.string.prescription_text69), new Runnable() {
                                @Override
                                public void run() {
                                    // 不需要执行任何操作
                                }
                            }, new DialogInterface.OnDismissListener() {
                                @Override
                                public void onDismiss(DialogInterface dialog) {
                                    // 不需要执行任何操作
                                }
                            });
                        } else {
                            String string = getResString(R.string.prescription_text70);
                            toast(string);
                        }
                    }
                } else {
                    hideLoading();
                    String string = getResString(R.string.error_network_error_tip);
                    toast(string);
                }
            }

            @Override
            public void onWaiting(Call<PresCheckResult> call) {
                showLoading();
            }

            @Override
            public void onRequest(Call<PresCheckResult> call) {
                showLoading();
            }
        });
    }

    /**
     * Passes both strings to showConfirmDialog in the same order, with confirm and dismiss actions
     * that do nothing, so the dialog only informs and page state stays as it was.
     */
    public final void showAlert(String title, String message) {
        showConfirmDialog(title, message, new Runnable() {
            @Override
            public void run() {
                // 不需要执行任何操作
            }
        }, new DialogInterface.OnDismissListener() {
            @Override
            public void onDismiss(DialogInterface dialog) {
                // 不需要执行任何操作
            }
        });
    }

}
