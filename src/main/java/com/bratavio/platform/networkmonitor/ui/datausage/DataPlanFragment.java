/*
 * Presents a form for the mobile data plan and saves it. onCreate copies the stored settings into
 * the fragment's fields, or copies defaults when no plan is enabled. onCreateView inflates the
 * layout, fills the spinners, pushes those fields into the widgets through initFormValues and then
 * attaches the listeners. An enabled plan opens read-only behind an edit button, while a missing
 * plan opens the editable new-plan form. Amounts are converted by SizeFormatter to unit 0, the
 * unit the stored settings are compared in, and updateSaveButtonState enables saving only for a
 * valid form that is new or differs from what is stored. saveDataPlan validates the form, sends
 * analytics events and starts DataPlanSetTask on the thread pool.
 */
package com.bratavio.platform.networkmonitor.ui.datausage;

import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.text.TextWatcher;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.EditorInfo;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.Spinner;
import android.widget.TextView;
import android.widget.Toast;

import com.bratavio.lib.logging.LogHelper;
import com.bratavio.lib.size.SizeFormatter;
import com.bratavio.lib.size.SizeValue;
import com.bratavio.lib.utils.text.StringUtils;
import com.bratavio.platform.activities.BaseActionBarActivity;
import com.bratavio.platform.analytics.GoogleAnalyticsTracker;
import com.bratavio.platform.contactsearch.BaseFragment;
import com.bratavio.platform.networkmonitor.ArrayResourceIds;
import com.bratavio.platform.networkmonitor.LayoutResourceIds;
import com.bratavio.platform.networkmonitor.NetworkMonitorStrings;
import com.bratavio.platform.networkmonitor.ViewResourceIds;
import com.bratavio.platform.networkmonitor.dataplan.NetworkMonitorHelper;
import com.bratavio.platform.networkmonitor.dataplan2.DataPlanSettings;
import com.bratavio.platform.networkmonitor.dataplan2.NotificationSettings;
import com.bratavio.platform.networkmonitor.tracker.TrackerHelper;
import com.bratavio.platform.networkmonitor.tracker.DataPlanHelper;
import com.bratavio.platform.networkmonitor.ui.datepicker.DatePickerFragment;
import com.bratavio.platform.utils.ResourceUtils;
import com.bratavio.platform.utils.UiUtils;
import com.bratavio.sdk.networkmonitor.BillCycleInfo;
import com.bratavio.sdk.networkmonitor.NetworkMonitorFacade;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.HashMap;

/**
 * This one object serves both listener interfaces: onClick dispatches on the view id, and
 * onEditorAction handles the done key for both text fields.
 */
public class DataPlanFragment extends BaseFragment implements View.OnClickListener, TextView.OnEditorActionListener {

	/**
	 * Tags under which the two date pickers are shown through the activity's fragment manager.
	 */
	private static final String DATE_PICKER_START_DATE = "Start Date Picker";
	private static final String DATE_PICKER_END_DATE = "End Date Picker";

	private LinearLayout settingsLayout;
	/**
	 * Fields without a private modifier are package-visible, so the listener and watcher objects
	 * built with this fragment can reach them.
	 */
	EditText dataUsageEdit;
	Spinner planTypeSpinner, dataUnitSpinner;
	private Spinner billDaySpinner;
	Button billStartButton, billEndButton;
	private Button editButton;
	private TextView everyMonthText;
	private RelativeLayout alreadyUsedLayout, billEndLayout, imsiLayout;
	private EditText alreadyUsedEdit;
	private CheckBox dailyLimitCheck, planOverCheck;
	Spinner alreadyUsedUnitSpinner;
	Button saveButton;

	/**
	 * Set when the form is open for changes, either because no plan exists yet or after the edit
	 * button is pressed; saveDataPlan clears it.
	 */
	boolean editing;
	/**
	 * Plan type code: 1 for the monthly label and 2 for the custom label, as mapped by
	 * getPlanType.
	 */
	int planType;
	/**
	 * Unit codes follow unitFromLabel: 2 for the unit_mb label and 3 for unit_gb. SizeFormatter
	 * also uses 0, the unit the stored amounts are compared in.
	 */
	int dataUnit;
	int alreadyUsedUnit;
	/**
	 * Held in unit 0, the same unit as getPlanBytes; the text box shows it converted to dataUnit.
	 */
	double dataAmount;
	/**
	 * A value of -1 marks that there is no already-used amount; saveDataPlan sets it whenever the
	 * field is hidden, blank or disabled.
	 */
	double alreadyUsedAmount;
	Calendar startDate;
	Calendar endDate;
	/**
	 * Day of the month the monthly cycle starts on, capped at 28 by setBillStartDay.
	 */
	int billDay;
	boolean planOverNotify;
	boolean dailyLimitNotify;

	String networkType;
	/**
	 * When true, the already-used edit and its unit spinner stay disabled even when
	 * setChildrenEnabled enables the rest of the form.
	 */
	boolean startOffsetAvailable;
	boolean ready = true;
	boolean formatting;
	/**
	 * Subscriber id of the SIM the plan applies to; the methods here only set it on API 23 and
	 * above.
	 */
	String imsi;

	/**
	 * Maps a subscriber id to the name shown in the SIM spinner; the map's values, in iteration
	 * order, are the spinner's entries.
	 */
	HashMap<String, String> imsiDisplayMap;
	/**
	 * SIM spinner; it is only looked up on API 23 and above, so it is null below that.
	 */
	Spinner spinner;

	private HideKeyboardListener hideKeyboardListener;

	/**
	 * Both watchers are created once per fragment and are added to the fresh edit texts in
	 * bindListeners each time a view is created.
	 */
	private TextWatcher dataUsageWatcher = new InputTextWatcher(this);
	private TextWatcher alreadyUsedWatcher = new AlreadyUsedWatcher(this);
	private ArrayList<String> simDisplayNames;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Loading happens here, before any view exists, so the fields survive view recreation and
		// onCreateView can redraw the form from them.
		hideKeyboardListener = new HideKeyboardListener(this);
		loadDataPlanSettings();
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {

		((BaseActionBarActivity)getActivity()).setTitle(NetworkMonitorStrings.du_settings_title_data_plan);

		final View root = inflater.inflate(LayoutResourceIds.frg_du_set_data_plan, container, false);

		settingsLayout = (LinearLayout) root.findViewById(ViewResourceIds.vgSetDataPlanSettings);
		dataUsageEdit = (EditText) root.findViewById(ViewResourceIds.etDataUsage);
		planTypeSpinner = (Spinner) root.findViewById(ViewResourceIds.spinnerDataPlan);
		populateDataPlanSpinner();
		dataUnitSpinner = (Spinner) root.findViewById(ViewResourceIds.spinnerDataUnit);
		populateDataUnitSpinner();
		billDaySpinner = (Spinner) root.findViewById(ViewResourceIds.spinnerBillStartDate);
		populateBillDateSpinner();
		billStartButton = (Button) root.findViewById(ViewResourceIds.btnBillStartDate);
		billEndButton = (Button) root.findViewById(ViewResourceIds.btnBillEndDate);
		billEndLayout = (RelativeLayout) root.findViewById(ViewResourceIds.vgBillEndDate);
		editButton = (Button) root.findViewById(ViewResourceIds.btnEditDataPlan);
		alreadyUsedUnitSpinner = (Spinner) root.findViewById(ViewResourceIds.spinnerAlreadyUsedDataUnit);
		populateAlreadyUsedUnitSpinner();
		saveButton = (Button) root.findViewById(ViewResourceIds.btnSaveDataPlan);
		dailyLimitCheck = (CheckBox) root.findViewById(ViewResourceIds.cbDailyLimitReached);
		planOverCheck = (CheckBox) root.findViewById(ViewResourceIds.cbDataPlanOver);
		alreadyUsedEdit = (EditText) root.findViewById(ViewResourceIds.etAlreadyUsedData);
		everyMonthText = (TextView) root.findViewById(ViewResourceIds.tvOfEveryMonth);
		alreadyUsedLayout = (RelativeLayout) root.findViewById(ViewResourceIds.vgAlreadyUsedData);
		imsiLayout = (RelativeLayout) root.findViewById(ViewResourceIds.vgImsi);

		// The SIM row is only used on API 23 and above. Below that the row is hidden and the
		// spinner field stays null, which the other SIM-related calls guard against with the same
		// version check or a null check.
		if (Build.VERSION.SDK_INT >= 23) {
			imsiLayout.setVisibility(View.VISIBLE);
			spinner = (Spinner) root.findViewById(ViewResourceIds.spinnerSimCards);
			populateSimSpinner();
		}
		else{
			imsiLayout.setVisibility(View.GONE);
		}
		// The widgets are filled before bindListeners runs, so the text watchers are not yet
		// attached when the texts are set.
		initFormValues();

		attachTouchListeners(root);
		bindListeners();

		return root;
	}

	/**
	 * Decides whether saving is allowed. A zero or negative plan amount, or a missing start or end
	 * date, disables it. Otherwise saving is enabled if no plan is stored yet, or if any one field
	 * differs from the stored plan, checked in this order: type, unit, start date, end date, the
	 * two alert checks, the amount in bytes and the SIM. When all of these match, only the
	 * already-used field can enable saving, and only while its row is visible and enabled.
	 */
	void updateSaveButtonState() {

		DataPlanHelper helper = DataPlanHelper.getInstance();
		double enteredSet = Double.parseDouble(NetworkMonitorHelper.normalizeDecimal(dataUsageEdit.getText().toString()));
		if(enteredSet <= 0)
		{
			saveButton.setEnabled(false);
		}
		else if (startDate == null || endDate == null) {
			saveButton.setEnabled(false);
		} else {

			final DataPlanSettings dataPlanSettings = DataPlanSettings.getInstance();
			if (!dataPlanSettings.isEnabled(networkType)) {
				saveButton.setEnabled(true);

			} else if (dataPlanSettings.getPlanType(networkType) != getPlanType(planTypeSpinner.getSelectedItem())) {
				saveButton.setEnabled(true);

			} else if (dataPlanSettings.getPlanUnit(networkType) != unitFromLabel(dataUnitSpinner.getSelectedItem())) {
				saveButton.setEnabled(true);

			} else if(helper.getPlanStartDate(networkType).compareTo(startDate) != 0){
				saveButton.setEnabled(true);

			} else if(helper.getPlanEndDate(networkType).compareTo(endDate) != 0){
				saveButton.setEnabled(true);

			} else if(helper.isCycleAlertPending(networkType) != dailyLimitCheck.isChecked()){
				saveButton.setEnabled(true);

			} else if (helper.isAlertPending(networkType) != planOverCheck.isChecked()) {
				saveButton.setEnabled(true);

			} else if (SizeFormatter.convert(enteredSet, unitFromLabel(dataUnitSpinner.getSelectedItem()), 0) != dataPlanSettings.getPlanBytes(networkType)) {
				saveButton.setEnabled(true);

			} else if(imsiLayout.getVisibility()==View.VISIBLE && helper.hasDataPlanSet() && !DataPlanSettings.getInstance().findSubscriberId(networkType).equals(imsi)){
				saveButton.setEnabled(true);

			} else if (alreadyUsedLayout.getVisibility() == View.VISIBLE && alreadyUsedLayout.isEnabled()) {
				final String rawAlreadyUsed = alreadyUsedEdit.getText().toString();

				// A blank already-used field disables saving even when the rest of the form is
				// valid, because no other field differs at this point.
				if (StringUtils.isBlank(rawAlreadyUsed)) {
					saveButton.setEnabled(false);
					return;
				}

				final double usedLimit = SizeFormatter.convert(Double.parseDouble(NetworkMonitorHelper.normalizeDecimal(rawAlreadyUsed)), unitFromLabel(alreadyUsedUnitSpinner.getSelectedItem()), 0);
				if (usedLimit != dataPlanSettings.getAlreadyUsedBytes(networkType)) {
					saveButton.setEnabled(true);
				}else{
					saveButton.setEnabled(false);
				}
			}else{
				saveButton.setEnabled(false);
			}
		}
	}

	/**
	 * Fills the fields from DataPlanSettings and DataPlanHelper for the fixed mobile network type,
	 * or from setDefaultValues when no plan is enabled.
	 */
	private void loadDataPlanSettings() {

		networkType = "NETWORK_MOBILE";

		imsiDisplayMap = NetworkMonitorHelper.getDisplayableImsiMap(getActivity());

		final DataPlanSettings dataPlanSettings = DataPlanSettings.getInstance();
		if (dataPlanSettings.isEnabled(networkType)){
			planType = dataPlanSettings.getPlanType(networkType);
			dataUnit = dataPlanSettings.getPlanUnit(networkType);
			dataAmount = dataPlanSettings.getPlanBytes(networkType);
			billDay = dataPlanSettings.getBillDay(networkType);

			final DataPlanHelper helper = DataPlanHelper.getInstance();
			startDate = helper.getPlanStartDate(networkType);
			endDate = helper.getPlanEndDate(networkType);

			alreadyUsedUnit = dataPlanSettings.getAlreadyUsedUnit(networkType);

			alreadyUsedAmount = dataPlanSettings.getAlreadyUsedBytes(networkType);
			// For a stored plan, a non-negative already-used amount sets startOffsetAvailable,
			// which later keeps the already-used controls disabled; a negative amount (the -1
			// marker) leaves them editable.
			if (alreadyUsedAmount < 0) {
				startOffsetAvailable = false;
			} else {
				startOffsetAvailable = true;
			}
			// Either notification setting may be missing; the matching flag then keeps its Java
			// default of false.
			final NotificationSettings cycleCriteria = dataPlanSettings.getDailyLimitSettings(networkType);
			if(cycleCriteria != null) {
				dailyLimitNotify = cycleCriteria.isNotifyOnUsageOver();
			}
			
			final NotificationSettings planCriteria = dataPlanSettings.getPlanOverSettings(networkType);
			if(planCriteria != null) {
				planOverNotify = planCriteria.isNotifyOnUsageOver();	
			}

			if (Build.VERSION.SDK_INT >= 23) {
				imsi = dataPlanSettings.findSubscriberId(networkType);
			}
		} else {

			setDefaultValues();

			// Asked after setDefaultValues so the tracker sees the default start date and, on API
			// 23 and above, the current SIM.
			startOffsetAvailable = TrackerHelper.getInstance().isStartOffsetAvailable(startDate, imsi);
		}
	}

	/**
	 * Defaults for a new plan: the monthly type, unit 2 for both amounts, both alerts on, and a
	 * cycle built from today's day of the month.
	 */
	private void setDefaultValues() {

		editing = true;

		planType = 1;
		dataUnit = 2;
		alreadyUsedUnit = 2;
		planOverNotify = true;
		dailyLimitNotify = true;

		if (Build.VERSION.SDK_INT >= 23) {
			imsi = NetworkMonitorHelper.getImsi();
		}
		final int current = Calendar.getInstance().get(Calendar.DAY_OF_MONTH);
		setBillStartDay(current);
	}

	/**
	 * Caps the bill day at 28 so the day exists in every month, then builds the cycle dates. A
	 * monthly plan uses the capped day and other types use the raw day: on the 31st, billDay is 28
	 * and a monthly cycle is built from 28, while a custom plan is built from 31. The start and
	 * end dates come from two different NetworkMonitorFacade factories.
	 */
	void setBillStartDay(int current) {
		billDay = current > 28 ? 28 : current;
		final BillCycleInfo billCycle = BillCycleInfo.getBillCycle(planType == 1 ? billDay : current);
		startDate = NetworkMonitorFacade.createDate(billCycle.startYear, billCycle.startMonth, billCycle.startDay);
		endDate = NetworkMonitorFacade.createCalendar(billCycle.endYear, billCycle.endMonth, billCycle.endDay);
	}

	/**
	 * The SIM spinner only gets a listener on API 23 and above, matching the version check that
	 * created it.
	 */
	private void bindListeners() {
		dataUsageEdit.addTextChangedListener(dataUsageWatcher);
		dataUsageEdit.setOnEditorActionListener(this);
		alreadyUsedEdit.addTextChangedListener(alreadyUsedWatcher);
		alreadyUsedEdit.setOnEditorActionListener(this);
		dailyLimitCheck.setOnClickListener(this);
		planOverCheck.setOnClickListener(this);
		saveButton.setOnClickListener(this);
		editButton.setOnClickListener(this);
		billEndButton.setOnClickListener(this);
		billStartButton.setOnClickListener(this);
		if (Build.VERSION.SDK_INT >= 23) {
			spinner.setOnItemSelectedListener(new SpinnerSelectionListener2(this));
		}
		planTypeSpinner.setOnItemSelectedListener(new PeriodSpinnerListener(this));
		dataUnitSpinner.setOnItemSelectedListener(new UnitSelectedListener(this));
		alreadyUsedUnitSpinner.setOnItemSelectedListener(new SpinnerSelectionListener(this));
		billDaySpinner.setOnItemSelectedListener(new PeriodSelectedListener(this));
	}

	/**
	 * For a stored plan, shows the saved values read-only, shows the edit button and hides the
	 * save button. The already-used row is hidden when its stored amount is negative. Otherwise
	 * the editable new-plan form is shown. In both cases the already-used unit and the save state
	 * are refreshed afterwards, the save state last so it sees the final widget values.
	 */
	private void initFormValues() {

		final DataPlanSettings dataPlanSettings = DataPlanSettings.getInstance();
        if (dataPlanSettings.isEnabled(networkType)) {
        	setDataPlanSpinner(planType);
    		showPlanType(planType);
			if (Build.VERSION.SDK_INT >= 23) {
				selectSim(imsi);
			}
    		setDataUnitSelection(dataUnit);
    		setDataUsageText(dataAmount);
    		setPlanOverChecked(planOverNotify);
    		setDailyLimitChecked(dailyLimitNotify);
    		if (alreadyUsedAmount < 0) {
    			alreadyUsedLayout.setVisibility(View.GONE);
    		} else {
    			alreadyUsedLayout.setVisibility(View.VISIBLE);
    			setAlreadyUsedText(alreadyUsedAmount);
    		}
    		saveButton.setVisibility(View.GONE);
    		saveButton.setEnabled(false);
    		editButton.setVisibility(View.VISIBLE);
    		editButton.setEnabled(true);
    		setChildrenEnabled(false, settingsLayout);
		} else {
			showNewPlanForm();
		}
        setAlreadyUsedUnitSelection(alreadyUsedUnit);
		updateSaveButtonState();
	}

	/**
	 * Opens the editable form for a new plan with save shown and edit hidden. Save starts disabled
	 * until updateSaveButtonState finds a positive amount. The date buttons get their text here
	 * even though only the custom type shows them.
	 */
	private void showNewPlanForm() {
		setChildrenEnabled(true, settingsLayout);
		setDataPlanSpinner(planType);
		setDataUnitSelection(dataUnit);
		if (Build.VERSION.SDK_INT >= 23) {
			selectSim(imsi);
		}
		dataUsageEdit.setHint("0.0");

		alreadyUsedLayout.setVisibility(View.VISIBLE);
		refreshAlreadyUsedDisplay();
		setPlanOverChecked(planOverNotify);
		setDailyLimitChecked(dailyLimitNotify);
		billStartButton.setText(NetworkMonitorHelper.formatDate(startDate));
		billEndButton.setText(NetworkMonitorHelper.formatDate(endDate));
		saveButton.setEnabled(false);
		saveButton.setVisibility(View.VISIBLE);
		editButton.setEnabled(false);
		editButton.setVisibility(View.GONE);
	}

	/**
	 * Fills the already-used field from the tracker's offset between the start date and now for
	 * the current SIM; with no start date the offset is 0. The unit is reset to 2 first because
	 * setAlreadyUsedText may change it, and the spinner is set afterwards so it matches. An offset
	 * of zero or less leaves the field empty with a "0" hint.
	 */
	private void refreshAlreadyUsedDisplay() {

		final long startOffset = startDate != null ? TrackerHelper.getInstance().getStartOffset(networkType, startDate, Calendar.getInstance(), imsi) : 0;

		alreadyUsedUnit = 2;
		if (startOffset <= 0) {
			alreadyUsedEdit.setHint("0");
			alreadyUsedEdit.setText("");
		} else {
			setAlreadyUsedText(startOffset);
		}
		setAlreadyUsedUnitSelection(alreadyUsedUnit);

		// Re-enables the form only when it is open for changes, so a stored plan viewed read-only
		// stays locked.
		if (!DataPlanSettings.getInstance().isEnabled(networkType) || editing) {
			setChildrenEnabled(true, settingsLayout);
		}
	}

	/**
	 * Converts the stored unit-0 amount into dataUnit for display and moves the cursor to the end
	 * of the text.
	 */
	private void setDataUsageText(double modelValue) {
		double enteredData = SizeFormatter.convert(modelValue, 0, dataUnit);
		dataUsageEdit.setText(String.valueOf(enteredData));
		final int length = dataUsageEdit.getText().toString().length();
		dataUsageEdit.setSelection(length);
	}

	/**
	 * Normalizes the unit-0 amount to the unit SizeFormatter picks, but never shows it below unit
	 * 2. A result in unit 0 or 1 is converted to unit 2 and alreadyUsedUnit becomes 2; otherwise
	 * the normalized value and unit are used as they are. The chosen unit is left in
	 * alreadyUsedUnit for the caller to push to the spinner.
	 */
	private void setAlreadyUsedText(double modelValue) {
		SizeValue unitValue =  SizeFormatter.normalize(new SizeValue(modelValue,0));
		double enteredData;

		if(unitValue.getUnit() < 2){
			alreadyUsedUnit = 2;
			enteredData =  SizeFormatter.convert(unitValue.getValue(),unitValue.getUnit(),alreadyUsedUnit);
		} else{
			alreadyUsedUnit = unitValue.getUnit();
			enteredData = unitValue.getValue();
		}

		alreadyUsedEdit.setText(String.valueOf(enteredData));
	    final int length = alreadyUsedEdit.getText().toString().length();
	    alreadyUsedEdit.setSelection(length);
	}

	private void setStartDateText(Calendar date) {
		billStartButton.setText(NetworkMonitorHelper.formatDate(date));
	}

	private void setEndDateText(Calendar date) {
		billEndButton.setText(NetworkMonitorHelper.formatDate(date));
	}

	private void setPlanOverChecked(boolean modelValue) {
		planOverCheck.setChecked(modelValue);
	}

	private void setDailyLimitChecked(boolean modelValue) {
		dailyLimitCheck.setChecked(modelValue);
	}

	private void setDataPlanSpinner(int modelValue) {
		planTypeSpinner.setSelection(planTypeToSpinnerIndex(modelValue));
	}

	/**
	 * Selects the spinner entry for the given subscriber id. simDisplayNames is rebuilt from the
	 * same map the adapter was built from, so the indexes line up as long as the map has not
	 * changed since populateSimSpinner. An id missing from the map selects the entry with the "SIM
	 * not present" text instead.
	 */
	private void selectSim(String imsi){
		simDisplayNames = new ArrayList<String>(imsiDisplayMap.values());
		int index = -1;
		String imsiValue = imsiDisplayMap.get(imsi);
		if(imsiValue == null){
			index = simDisplayNames.indexOf(ResourceUtils.getString(NetworkMonitorStrings.du_msg_sim_not_present));
		} else{
			index = simDisplayNames.indexOf(imsiValue);
		}

		spinner.setSelection(index);
	}

	private void populateDataPlanSpinner() {
		final String[] dataPlanSpinnerItems = ResourceUtils.getStringArray(ArrayResourceIds.du_array_data_plan);
		ArrayAdapter<String> periodAdapter = new ArrayAdapter<String>(getActivity(), LayoutResourceIds.spinner_item, ViewResourceIds.tvTitle, dataPlanSpinnerItems);
		periodAdapter.setDropDownViewResource(LayoutResourceIds.dropdown_item_single_text);
		planTypeSpinner.setAdapter(periodAdapter);
		// Monthly (type 1) is the initial selection until initFormValues applies the stored type.
		setDataPlanSpinner(1);
	}

	private void populateSimSpinner() {
		simDisplayNames = new ArrayList<String>(imsiDisplayMap.values());
		ArrayAdapter<String> imsiAdapter = new ArrayAdapter<String>(getActivity(), LayoutResourceIds.spinner_item, ViewResourceIds.tvTitle, simDisplayNames);
		imsiAdapter.setDropDownViewResource(LayoutResourceIds.dropdown_item_single_text);
		spinner.setAdapter(imsiAdapter);
	}

	private void populateBillDateSpinner() {
		final String[] dates = ResourceUtils.getStringArray(ArrayResourceIds.du_array_bill_dates);
		ArrayAdapter<String> dataUnitAdapter = new ArrayAdapter<String>(getActivity(), LayoutResourceIds.spinner_item, ViewResourceIds.tvTitle, dates);
		dataUnitAdapter.setDropDownViewResource(LayoutResourceIds.dropdown_item_single_text);
		billDaySpinner.setAdapter(dataUnitAdapter);
		// The day of the month is 1-based and spinner positions are 0-based, so on the 15th the
		// index is 14. A day past the array's end selects the last entry.
		final int current = Calendar.getInstance().get(Calendar.DAY_OF_MONTH) - 1;
		final int index = current < dates.length ? current : dates.length - 1;
		billDaySpinner.setSelection(index);
	}

	private void setDataUnitSelection(int modelValue) {
		dataUnitSpinner.setSelection(unitToSpinnerIndex(modelValue));
	}

	private void populateDataUnitSpinner() {
		final String[] dataUnitSpinnerItems = ResourceUtils.getStringArray(ArrayResourceIds.du_array_data_units);
		ArrayAdapter<String> dataUnitAdapter = new ArrayAdapter<String>(getActivity(), LayoutResourceIds.spinner_item, ViewResourceIds.tvTitle, dataUnitSpinnerItems);
		dataUnitAdapter.setDropDownViewResource(LayoutResourceIds.dropdown_item_single_text);
		dataUnitSpinner.setAdapter(dataUnitAdapter);
		dataUnitSpinner.setSelection(unitToSpinnerIndex(2));
	}

	// Unit 3 is listed second in the unit spinner, every other unit maps to the first entry
	private int unitToSpinnerIndex(int modelValue) {
		switch (modelValue) {
		case 3:
			return 1;
		default:
			return 0;
		}
	}

	/**
	 * Maps the selected unit label back to a unit code. A null, non-string or unknown label falls
	 * back to 2, the same code as the unit_mb label.
	 */
	int unitFromLabel(Object selectedItem) {
		if (selectedItem == null || !(selectedItem instanceof String)) {
			return 2;
		}

		final String label = (String) selectedItem;

		if (ResourceUtils.getString(NetworkMonitorStrings.unit_mb).equals(label)) {
			return 2;
		}

		if (ResourceUtils.getString(NetworkMonitorStrings.unit_gb).equals(label)) {
			return 3;
		}

		return 2;
	}

	private void setAlreadyUsedUnitSelection(int modelValue) {
		alreadyUsedUnitSpinner.setSelection(unitToSpinnerIndex(modelValue));
	}

	private void populateAlreadyUsedUnitSpinner() {
		final String[] dataUnitSpinnerItems = ResourceUtils.getStringArray(ArrayResourceIds.du_array_data_units);
		ArrayAdapter<String> dataUnitAdapter = new ArrayAdapter<String>(getActivity(), LayoutResourceIds.spinner_item, ViewResourceIds.tvTitle, dataUnitSpinnerItems);
		dataUnitAdapter.setDropDownViewResource(LayoutResourceIds.dropdown_item_single_text);
		alreadyUsedUnitSpinner.setAdapter(dataUnitAdapter);
		alreadyUsedUnitSpinner.setSelection(unitToSpinnerIndex(2));
	}

	@Override
	public String getAnalyticsName() {
		return "Network Monitor" + getString(NetworkMonitorStrings.du_ga_frg_set_data_plan);
	}

	@Override
	public void onClick(View v) {

		// Checkbox clicks copy the new state into the field and recheck the save state; the other
		// ids save, open a picker or switch to editing.
		final int viewId = v.getId();
		if (viewId == ViewResourceIds.cbDataPlanOver) {

			planOverNotify = planOverCheck.isChecked();
			updateSaveButtonState();

		} else if (viewId == ViewResourceIds.cbDailyLimitReached) {

			dailyLimitNotify = dailyLimitCheck.isChecked();
			updateSaveButtonState();

		} else if (viewId == ViewResourceIds.btnSaveDataPlan) {

			saveDataPlan();

		} else if(ViewResourceIds.btnBillStartDate == viewId){

			showStartDatePicker();

		} else if(ViewResourceIds.btnBillEndDate == viewId){

			showEndDatePicker();

		} else if (ViewResourceIds.btnEditDataPlan == viewId) {

			onEditClicked();
		}
	}

	/**
	 * Switches a stored plan into edit mode. On API 23 and above, the SIM_NOT_PRESENT entry is
	 * dropped from the map before the adapter is rebuilt, so both come from the same map, and the
	 * current SIM is selected. The save button is shown, but its enabled state is left to
	 * updateSaveButtonState, which runs after the form is enabled.
	 */
	private void onEditClicked() {
		editing = true;
		if (Build.VERSION.SDK_INT >= 23) {
			if(imsiDisplayMap.containsKey("SIM_NOT_PRESENT"))imsiDisplayMap.remove("SIM_NOT_PRESENT");
			populateSimSpinner();

			imsi = NetworkMonitorHelper.getImsi();
			selectSim(imsi);
		}

		alreadyUsedLayout.setVisibility(View.VISIBLE);

		saveButton.setVisibility(View.VISIBLE);

        editButton.setEnabled(false);
        editButton.setVisibility(View.GONE);
		setChildrenEnabled(true, settingsLayout);
		updateSaveButtonState();
	}

	@Override
	public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {

		// Either the IME done action or an Enter key event saves, but only when the save button is
		// enabled, so the keyboard goes through the same change check. Returning false leaves the
		// event unconsumed for the default handling.
		if (EditorInfo.IME_ACTION_DONE == actionId || (event != null  && event.getKeyCode() == KeyEvent.KEYCODE_ENTER)) {
			if (saveButton.isEnabled()) {
				saveDataPlan();
			}
		}
		return false;
	}

	/**
	 * Reads the form into the fields, converting both amounts from the selected unit to unit 0. A
	 * hidden or blank already-used field becomes -1 with unit 2. It then rejects an end date
	 * before the start, a custom plan whose end date has already passed, a non-positive amount, or
	 * an already-used amount above the plan. Only after these checks does it send the analytics
	 * events, disable save, clear editing and start DataPlanSetTask.
	 */
	private void saveDataPlan() {

		//Hide Keyboard
		com.bratavio.lib.feedback.UiUtils.hideKeyboard(getActivity(), getActivity().getCurrentFocus());

		this.planType = getPlanType(planTypeSpinner.getSelectedItem());

		String rawPlanValue =  NetworkMonitorHelper.normalizeDecimal(dataUsageEdit.getText().toString().trim());

		dataUnit = unitFromLabel(dataUnitSpinner.getSelectedItem());
		dataAmount = SizeFormatter.convert(Double.parseDouble(rawPlanValue), dataUnit, 0);

		if (View.GONE == alreadyUsedLayout.getVisibility()) {
			alreadyUsedAmount = -1;
			alreadyUsedUnit = 2;
		} else {
			final String rawUsedData = alreadyUsedEdit.getText().toString().trim();
			if (StringUtils.isBlank(rawUsedData)) {
				alreadyUsedAmount = -1;
				alreadyUsedUnit = 2;
			} else {
				final String goodUsedValue = NetworkMonitorHelper.normalizeDecimal(rawUsedData);
				alreadyUsedUnit = unitFromLabel(alreadyUsedUnitSpinner.getSelectedItem());
				alreadyUsedAmount = SizeFormatter.convert(Double.parseDouble(goodUsedValue), alreadyUsedUnit, 0);
			}
		}
		dailyLimitNotify = dailyLimitCheck.isChecked();
		planOverNotify = planOverCheck.isChecked();

		// The checks run in this order and stop at the first failure, leaving the fields updated
		// from the form but nothing sent or saved.
		if (endDate.compareTo(startDate) < 0) {
			UiUtils.makeToast(NetworkMonitorStrings.du_msg_invalid_end_date, Toast.LENGTH_SHORT);
			return;
		} else if (2 == planType && endDate.compareTo(Calendar.getInstance()) < 0) {
			UiUtils.makeToast(NetworkMonitorStrings.du_msg_invalid_end_date, Toast.LENGTH_SHORT);
			return;
		} else if (!isPositiveValue(String.valueOf(dataAmount))) {
			return;
		} else if (alreadyUsedAmount > 0 && dataAmount < alreadyUsedAmount) {
			UiUtils.makeToast(NetworkMonitorStrings.du_msg_already_used_greater_than_data_plan_value, Toast.LENGTH_SHORT);
			return;
		}

        // An already-used edit left disabled, as setChildrenEnabled does when startOffsetAvailable
        // is set, is not saved: the value becomes the -1 marker even though it passed the check
        // above.
        if(!alreadyUsedEdit.isEnabled()){
            alreadyUsedAmount = -1;
            alreadyUsedUnit = 2;
        }

        // send Settings Changed event
        if(1 == planType){
            GoogleAnalyticsTracker.getInstance().sendEvent("Network Monitor",
                                                           "Setting Changed",
                                                           getString(NetworkMonitorStrings.du_ga_action_data_plan_monthly) + getString(NetworkMonitorStrings.du_ga_action_data_plan_set),
                                                           null);
        } else{
            GoogleAnalyticsTracker.getInstance().sendEvent("Network Monitor",
                                                           "Setting Changed",
                                                           getString(NetworkMonitorStrings.du_ga_action_data_plan_custom) + getString(NetworkMonitorStrings.du_ga_action_data_plan_set),
                                                           null);
        }

        final String dailyLimitEvent = dailyLimitNotify ? ResourceUtils.getString(NetworkMonitorStrings.du_ga_action_notify_daily_limit_reached) : ResourceUtils.getString(NetworkMonitorStrings.du_ga_action_donot_notify_daily_limit_reached);
        GoogleAnalyticsTracker.getInstance().sendEvent("Network Monitor",
                                                       "Setting Changed",
                                                       dailyLimitEvent,
                                                       null);

        final String planOverEvent = planOverNotify ? ResourceUtils.getString(NetworkMonitorStrings.du_ga_action_notify_plan_over) : ResourceUtils.getString(NetworkMonitorStrings.du_ga_action_donot_notify_plan_over);
        GoogleAnalyticsTracker.getInstance().sendEvent("Network Monitor",
                                                       "Setting Changed",
                                                       planOverEvent,
                                                       null);

		// Save is disabled and editing is cleared before the task starts on the thread pool, so
		// the button cannot start another save meanwhile.
		saveButton.setEnabled(false);
		editing = false;
		new DataPlanSetTask(this).executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
	}

	/**
	 * Called with the unit-0 amount turned back into text. A value that parses to zero or less, or
	 * does not parse at all, shows the same long toast and returns false.
	 */
	private boolean isPositiveValue(String eneteredSet) {

		try{
		  float planValue = Float.parseFloat(eneteredSet);
		  if(planValue <= 0) {
			  UiUtils.makeToast(NetworkMonitorStrings.du_error_msg_zero_value_error, Toast.LENGTH_LONG);
			  return false;
		  }
		}
		catch(NumberFormatException e){
			 UiUtils.makeToast(NetworkMonitorStrings.du_error_msg_zero_value_error, Toast.LENGTH_LONG);
			 return false;
		}
		return true;
	}

	/**
	 * Maps the selected plan label to its code; null, non-string or unknown labels count as
	 * monthly (1).
	 */
	int getPlanType(Object selectedItem) {
		if (selectedItem == null || !(selectedItem instanceof String)) {
			return 1;
		}

		final String label = (String) selectedItem;

		if (ResourceUtils.getString(NetworkMonitorStrings.monthly_plan).equals(label)) {
			return 1;
		}

		if (ResourceUtils.getString(NetworkMonitorStrings.custom_plan).equals(label)) {
			return 2;
		}

		return 1;
	}

	/**
	 * The inverse of getPlanType for spinner positions: code 1 goes to position 0 and code 2 to
	 * position 1, and any other code selects the monthly position 0.
	 */
	private int planTypeToSpinnerIndex(int modelValue) {
	    switch (modelValue) {
        case 1:
            return 0;
        case 2:
            return 1;
        default:
            break;
        }
	    return 0;
	}

	/**
	 * A monthly plan shows only the bill-day spinner, selected at billDay - 1 (day 28 is position
	 * 27). A custom plan hides that spinner and shows the start and end buttons with the current
	 * dates. Codes other than 1 and 2 change nothing.
	 */
	void showPlanType(int currentSelection) {
		if (1 == currentSelection) {
			LogHelper.log("NETWORK_MONITOR", 1, "selected  MONTHLY_DATA_PLAN");
			everyMonthText.setVisibility(View.VISIBLE);
			billDaySpinner.setVisibility(View.VISIBLE);
			billDaySpinner.setSelection(billDay - 1);
			billStartButton.setVisibility(View.GONE);
			billEndLayout.setVisibility(View.GONE);
		} else if (2 == currentSelection) {
			LogHelper.log("NETWORK_MONITOR", 1, "selected  CUSTOM_DATA_PLAN");
			everyMonthText.setVisibility(View.GONE);
			billDaySpinner.setVisibility(View.GONE);
			billStartButton.setVisibility(View.VISIBLE);
			billEndLayout.setVisibility(View.VISIBLE);
			setStartDateText(startDate);
			setEndDateText(endDate);
		}
	}

	/**
	 * Asks the tracker whether it has a start offset for the current start date and SIM. If it
	 * does, the field is filled from that offset, but its row is disabled and the amount reset to
	 * -1, so updateSaveButtonState ignores the row. If not, the row is shown and refilled for
	 * typing.
	 */
	void refreshStartOffset() {
		startOffsetAvailable = TrackerHelper.getInstance().isStartOffsetAvailable(startDate, imsi);
		if (startOffsetAvailable) {
			refreshAlreadyUsedDisplay();
			alreadyUsedLayout.setEnabled(false);
			alreadyUsedAmount = -1;
			alreadyUsedUnit = 2;
		} else {
			alreadyUsedLayout.setVisibility(View.VISIBLE);
			refreshAlreadyUsedDisplay();
		}
	}

	/**
	 * The picker opens at the current start date and reports back through DatePickerListener2; the
	 * end picker below uses DatePickerListener.
	 */
	private void showStartDatePicker(){
		DatePickerFragment newFragment = new DatePickerFragment();
		newFragment.setDate(startDate);
		newFragment.setOnDateSetListener(new DatePickerListener2(this));
		newFragment.show(getActivity().getSupportFragmentManager(), DATE_PICKER_START_DATE);
	}

	private void showEndDatePicker(){
		DatePickerFragment newFragment = new DatePickerFragment();
		newFragment.setDate(endDate);
		newFragment.setOnDateSetListener(new DatePickerListener(this));
		newFragment.show(getActivity().getSupportFragmentManager(), DATE_PICKER_END_DATE);
	}

	/**
	 * Walks the view tree depth first and gives every Spinner the shared hideKeyboardListener.
	 * Spinner is itself a ViewGroup, so its children are visited too.
	 */
	public void attachTouchListeners(View v) {

		if (v instanceof Spinner) {
			v.setOnTouchListener(hideKeyboardListener);
		}

		if (v instanceof ViewGroup) {
			for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++) {
				attachTouchListeners(((ViewGroup) v).getChildAt(i));
			}
		}
	}

	/**
	 * Enables or disables each leaf control under the group, recursing into nested groups without
	 * changing the groups' own enabled flag. When enabling, three controls are turned back off:
	 * the already-used edit and its unit spinner while startOffsetAvailable is set, and the SIM
	 * spinner when there is only one SIM entry to choose.
	 */
	private void setChildrenEnabled(boolean enabled, ViewGroup viewGroup){
		for (int i = 0; i < viewGroup.getChildCount(); i++){
		     final View view = viewGroup.getChildAt(i);
		     if (view instanceof EditText) {
		            view.setEnabled(enabled);
		            if(view.getId() == ViewResourceIds.etAlreadyUsedData && enabled){
		            	if(alreadyUsedEdit != null && startOffsetAvailable){
		            		alreadyUsedEdit.setEnabled(false);
		            	}
		            }
		        } else if (view instanceof Spinner) {
		            view.setEnabled(enabled);
		            if(view.getId() == ViewResourceIds.spinnerSimCards && enabled){
						if(simDisplayNames!=null) {
							if (simDisplayNames.size() == 1) {
								if (spinner != null) {
									spinner.setEnabled(false);
								}
							}
						}
		            }
		            if(view.getId() == ViewResourceIds.spinnerAlreadyUsedDataUnit && enabled){
		            	if(alreadyUsedUnitSpinner != null && startOffsetAvailable){
		            		alreadyUsedUnitSpinner.setEnabled(false);
		            	}
		            }
		        } else if (view instanceof ViewGroup) {
		            setChildrenEnabled(enabled, (ViewGroup) view);
		        } else {
		            view.setEnabled(enabled);
		        }
		}
	}

	@Override
	public void onDestroyView() {
		// Drops the view references when the view is torn down so the fragment does not keep the
		// old hierarchy; the model fields stay, and onCreateView rebuilds the form from them.
		super.onDestroyView();
		settingsLayout = null;
		alreadyUsedLayout = null;
		billEndLayout = null;
		alreadyUsedUnitSpinner = null;
		dataUnitSpinner = null;
		planTypeSpinner = null;
		billDaySpinner = null;
		billStartButton = null;
		billEndButton = null;
		saveButton = null;
		editButton = null;
		everyMonthText = null;
		dataUsageEdit = null;
		alreadyUsedEdit = null;
		planOverCheck = null;
		dailyLimitCheck = null;
		spinner = null;
	}
}
