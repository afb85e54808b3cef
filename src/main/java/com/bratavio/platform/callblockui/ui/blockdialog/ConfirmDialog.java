/*
 * Shows a dialog with one checkbox row per SIM slot, each titled with its label and, when usable,
 * the slot's operator name. Both rows start checked, and each tap rechecks that at least one is
 * still selected before the report button stays enabled. Pressing report first asks
 * CallBlockManager whether the flow is allowed; if not, only the permission state is cleared.
 * Otherwise SIM readiness and IMSI presence are checked: if both are missing an error dialog
 * replaces this one, else a TraiRegisterTask is started with this dialog. showStatusDialog swaps
 * this dialog for a status message, with toasts when it cannot be shown.
 */
package com.bratavio.platform.callblockui.ui.blockdialog;

import android.os.Bundle;
import android.support.v4.app.DialogFragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.TextView;
import android.widget.Toast;

import com.bratavio.lib.apps.text.StringUtils;
import com.bratavio.lib.logging.LogHelper;
import com.bratavio.lib.system.telephony.TelephonyInfo;
import com.bratavio.platform.ApplicationManager;
import com.bratavio.platform.activities.BaseActionBarActivity;
import com.bratavio.platform.alerts.PermissionUtil;
import com.bratavio.platform.callblockui.LayoutRes;
import com.bratavio.platform.callblockui.ResourceIds;
import com.bratavio.platform.callblockui.StringRes;
import com.bratavio.platform.callblockui.ui.CallBlockManager;
import com.bratavio.platform.dialog.BaseDialogFragment;
import com.bratavio.platform.dialog.ButtonListener;
import com.bratavio.platform.utils.PhoneStateMonitor;
import com.bratavio.platform.utils.ResourceUtils;
import com.bratavio.platform.utils.UiUtils;

/**
 * @summary dialog to choose the SIMs to report with.
 */
public class ConfirmDialog extends BaseDialogFragment implements View.OnClickListener,ButtonListener {


  String title="";
  private String description="";

  CheckBox simOneCheck;
  CheckBox simTwoCheck;
  /**
   * The description is shown in tvDescription; the no-argument constructor leaves it as the empty
   * string.
   */
  public ConfirmDialog(String title, String description)
  {
    super();
    this.title= title;
    this.description=description;
  }
  public ConfirmDialog()
  {
    super();
  }
  @Override
  public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState)
  {
    View rootView = super.onCreateView(inflater,container,savedInstanceState);
    rootView = inflater.inflate(LayoutRes.dlg_frg_dual_sim_selection, container, false);
    ((TextView)rootView.findViewById(ResourceIds.tvDescription)).setText(description);

    //////Create Check Box for SIM1
    View simOneLay = (View)rootView.findViewById(ResourceIds.layoutSelectSimOne);
    // Both rows inflate the same child ids, so cbSelected and tvTitle must be looked up inside
    // each row layout, not the root.
    simOneCheck = (CheckBox)simOneLay.findViewById(ResourceIds.cbSelected);
    // A tap on the checkbox toggles it natively and onClick only recomputes the button, while a
    // tap elsewhere on the row is toggled in onClick.
    simOneCheck.setOnClickListener(this);
    simOneLay.setOnClickListener(this);
    ((TextView)simOneLay.findViewById(ResourceIds.tvTitle)).setText(getSimOneTitle());
    //////Create Check Box for SIM2
    View simTwoLay = (View)rootView.findViewById(ResourceIds.layoutSelectSimTwo);
    simTwoCheck =(CheckBox)simTwoLay.findViewById(ResourceIds.cbSelected);
    simTwoCheck.setOnClickListener(this);
    simTwoLay.setOnClickListener(this);
    ((TextView)simTwoLay.findViewById(ResourceIds.tvTitle)).setText((getSimTwoTitle()));

    // Both buttons report back to this dialog through the ButtonListener callbacks below.
    setPositiveButton(StringRes.btn_report,this);
    setNegativeButton(StringRes.btn_cancel,this);
    // Starting with both slots checked satisfies the at-least-one rule, so the report button can
    // be enabled right away.
    simTwoCheck.setChecked(true);
    simOneCheck.setChecked(true);
    setPositiveEnabled(true);
    return rootView;
  }
  @Override
  public void onDestroyView()
  {
    super.onDestroyView();
    simOneCheck = null;
    simTwoCheck =  null;
  }

  static String lastStatus = "";

  /**
   * If reading the operator throws SecurityException it stays null and only the label is returned.
   * With a label "SIM 1" and operator "Acme" the result is "SIM 1:Acme"; an operator of "sim",
   * blank, or containing "null" gives just "SIM 1".
   */
  static String getSimOneTitle()
  {
    String title = ResourceUtils.getString(StringRes.lbl_sim1);
    String simOperator=null;
    try{
      simOperator= TelephonyInfo.getInstance(ApplicationManager.getAppContext()).getOperatorName1();
    }catch (SecurityException se){}
    if(!StringUtils.isBlank(simOperator)&&!simOperator.contains("null") && !simOperator.equalsIgnoreCase("SIM"))
    {
      title+=":"+simOperator;
    }
    return title;
  }
  /**
   * Same rules as getSimOneTitle, but for the second slot's operator name.
   */
  static String getSimTwoTitle()
  {
    String title = ResourceUtils.getString(StringRes.lbl_sim2);
    String simOperator=null;
    try{
      simOperator= TelephonyInfo.getInstance(ApplicationManager.getAppContext()).getOperatorName2();
    }catch (SecurityException se){}
    if(!StringUtils.isBlank(simOperator)&&!simOperator.contains("null")&&!simOperator.equalsIgnoreCase("SIM"))
    {
      title+=":"+simOperator;
    }
    return title;
  }

  @Override
  public boolean onPositiveClick(DialogFragment dialog)
  {
    verifyNetworkAndSim();
    return false;
  }

  private void verifyNetworkAndSim()
  {
    // When the flow is not allowed, no dialog is shown and no task runs; only the permission state
    // is reset.
    if(!CallBlockManager.isCallBlockDialogAllowed()) {
      PermissionUtil.clearPermissionState();
    } else {
      boolean networkAvailable = PhoneStateMonitor.isSimReady(ApplicationManager.getAppContext());
      boolean simPresent = false;
      // A SecurityException is logged and leaves simPresent false, which counts toward the error
      // branch.
      try {
        simPresent = TelephonyInfo.getInstance(ApplicationManager.getAppContext()).hasImsi();
      } catch (SecurityException e) {
        LogHelper.logException("CALL_BLOCKER", 5, "Error :", e);
      }
      LogHelper.log("CALL_BLOCKER", 1, "TRAI: networkAvailable=" + networkAvailable + " simPresent=" + simPresent);
      // The error is shown only when both checks fail; either a ready SIM or a readable IMSI is
      // enough to proceed.
      if (!simPresent && !networkAvailable) {
        BaseDialogFragment statusDialog = new BaseDialogFragment();
        statusDialog.setTitle(StringRes.lbl_dlg_title_error);
        statusDialog.setDescription(StringRes.msg_no_network_found);
        statusDialog.setPositiveButton(StringRes.btn_ok, null);
        ((BaseActionBarActivity) getActivity()).showDialogFragment(statusDialog, null);
        dismissSafely();
      } else {
        (new TraiRegisterTask(this)).execute();
      }
    }
  }

  @Override
  public boolean onNegativeClick(DialogFragment dialog)
  {
    return true;
  }
  @Override
  public void onClick(View v)
  {
    // Checkbox taps carry the id cbSelected, so they match neither branch and fall through to the
    // button check only.
    if(v.getId()== ResourceIds.layoutSelectSimOne)
    {
      simOneCheck.setChecked( simOneCheck.isChecked() ? false : true);
    }
    else if(v.getId()== ResourceIds.layoutSelectSimTwo)
    {
      simTwoCheck.setChecked( simTwoCheck.isChecked() ? false : true);
    }
    // The report button is disabled only when both slots are unchecked.
    if(!(simOneCheck.isChecked()||simTwoCheck.isChecked() ))
    {
      setPositiveEnabled(false);
    }
    else
    {
      setPositiveEnabled(true);
    }
  }

  void showStatusDialog(String desc)
  {
    // The OK button gets no listener, so it does nothing beyond what BaseDialogFragment does by
    // default.
    BaseDialogFragment statusDialog = new BaseDialogFragment();
    statusDialog.setTitle(StringRes.lbl_message_status);
    statusDialog.setDescription(desc);
    statusDialog.setPositiveButton(StringRes.btn_ok,null);
    // dismissSafely is inside the try, so it is skipped when showing fails. A NullPointerException
    // also toasts desc; other exceptions also toast lastStatus.
    try {
      ((BaseActionBarActivity) getActivity()).showDialogFragment(statusDialog, null);
      dismissSafely();
    } catch(NullPointerException e){
    LogHelper.log("CALL_BLOCKER",5 , "TRAI: status dialog: "+e);
    if(!StringUtils.isBlank(desc)) {
      UiUtils.showErrorToast("TRAI:"+desc, Toast.LENGTH_LONG);
    }
  } catch (Exception e){
    LogHelper.log("CALL_BLOCKER",5 , "TRAI: status dialog: "+e);
    if(!StringUtils.isBlank(lastStatus)) {
      UiUtils.showErrorToast("TRAI:"+lastStatus, Toast.LENGTH_LONG);
    }
    }
  }
}
