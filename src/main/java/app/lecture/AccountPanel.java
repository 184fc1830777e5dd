/*
 * Runs an account panel in a bottom sheet: it verifies an email, shows free and paid token
 * balances, buys tokens, resets the account, and edits AI tutor preferences. show2 builds the
 * form, keeps its views in fields and shows it with toggleSheet(true), so the handlers only work
 * after that call. Each action hides the sheet, opens a dialog or loading dialog, and calls
 * ApiClient with a callback. The callback writes the server's values into the shared AccountState,
 * saves it, runs refreshViews and shows the sheet again. The sheet and container fields decide
 * whether a sheet is currently showing.
 */
package app.lecture;

import app.helpers.ArrayUtil;
import app.helpers.LinkOpener;
import app.helpers.MathUtil;
import app.home.AnalyticsLogger;
import app.home.EventType;
import app.quiz2.DialogUtils;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.graphics.Color;
import android.graphics.Typeface;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.Spinner;
import android.widget.TextView;
import android.widget.Toast;

import com.zenvotro.nicev.FormDialogBuilder;
import com.zenvotro.nicev.LineTextView;
import com.zenvotro.nicev.RoundButton;
import com.zenvotro.nicev.WrappedInputBox;
import com.gallatec.qualera.R;
import com.qualera.db.AppSettings;

import api.ApiClient;
import api.ApiResponse;

import java.util.Map;

public class AccountPanel
{
    TextView emailField;
    RoundButton accountButton;
    RoundButton resetButton;
    WrappedInputBox modelInput;
    Spinner modelSpinner;
    TextView freeTokensView;
    TextView paidTokensView;
    RoundButton buyButton;
    RoundButton refreshButton;
    Activity activity;
    /**
     * Shared model that every handler reads and writes: auth key, email, token counts, pending
     * verification values and preferences. save() persists it after each change.
     */
    private AccountState state;
    /**
     * Non-null while a sheet is showing. Hiding it here does not clear it; only removeSheet resets
     * it to null, so a later show depends on that callback having run.
     */
    com.google.android.material.bottomsheet.BottomSheetDialog sheet=null;
    /**
     * Root view of the form, built once per buildForm and passed to each new sheet. removeSheet
     * detaches it, because an Android view can have only one parent at a time.
     */
    private ViewGroup container;

    /**
     * Only creates a fresh AccountState; no views exist until show2 runs buildForm.
     */
    public AccountPanel(Activity _context){

        activity=_context;
        state=new AccountState();

    }
    private void openUrl(String url)
    {
        LinkOpener.openUrl(activity,url);
    }
    private void onRefreshClick(View v)
    {
        refreshBalance();
    }

    /**
     * Runs when purchaseTokens answers. It always closes the loading dialog first. On failure it
     * brings the sheet back and shows the server message. On success it expects a "data" map
     * holding a "url" and offers Proceed, which opens that address through LinkOpener.
     */
    private  void handleCheckoutResult(AlertDialog dlg,String title, ApiResponse result)
    {


        dlg.dismiss();
        if(!result.isSuccess()){

            toggleSheet(true);


            ArrayUtil.showMessageDialog(activity,result.getMessage(),title);
            return;
        }
        Map<String,Object> data=(Map)result.getData("data");
        String authUrl=data.get("url").toString();

        toggleSheet(true);

        DialogUtils.showMessageDialog(activity,result.getMessage(),title,"Proceed",()->openUrl(authUrl),"Cancel");


    }

    private void onCancelBuy(DialogInterface dialogInterface, int i)
    {
        toggleSheet(true);
        return;
    }

    /**
     * Hides the sheet and opens a non-cancelable quantity dialog. Its TextWatcher validates each
     * edit and keeps the price label in step with the quantity.
     */
    private void showBuyDialog()
    {
        toggleSheet(false);
        FormDialogBuilder b=DialogUtils.createStyledDialog(activity);
        final int TEXT_FIELD_WIDTH=(int)activity.getResources().getDimension(R.dimen.textfield600);
        TextView amountView=b.addLabel(1f,"",true,"");
        WrappedInputBox wrappedTxtQuantity=b.addInputBox("Token Quantity",1f,TEXT_FIELD_WIDTH,"",true,"");
        EditText edtTokenQuantity=(EditText) wrappedTxtQuantity.getInputBox();
        b.setCancelable(false);
        edtTokenQuantity.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {

            }

            @Override
            public void afterTextChanged(Editable s) {
                String quantity=edtTokenQuantity.getText().toString().trim();
                // The error flag set here is what submitPurchase checks before it sends anything.
                if(!ArrayUtil.isNumeric(quantity)){
                    wrappedTxtQuantity.setFeedbackText("Invalid quantity");
                    wrappedTxtQuantity.setInputError(true);
                    return;
                }
                int nQuantity=MathUtil.toInt(quantity);
                // Bounds are inclusive: 50,000 and 10,000,000 pass, 49,999 fails.
                if(nQuantity<50_000 || nQuantity>10_000_000){
                    wrappedTxtQuantity.setFeedbackText("Quantity must be between 50k and 10M");
                    wrappedTxtQuantity.setInputError(true);
                    return;
                }
                wrappedTxtQuantity.setFeedbackText("");
                wrappedTxtQuantity.setInputError(false);
                // Price is one naira per 100 tokens, using integer division, so 123,456 tokens
                // shows as formatAmount(1234) and the remainder is dropped.
                amountView.setText("₦"+ MathUtil.formatAmount(nQuantity/100));
                amountView.invalidate();
            }
        });
        // Set after the watcher is attached, so the watcher runs at once and the label shows
        // formatAmount(1000) for the default 100,000.
        edtTokenQuantity.setText("100000");
        b.setTitle("Buy Tokens");
        b.setNegativeButton("Cancel",(dialogInterface,  i)->onCancelBuy(dialogInterface,i));
        b.setPositiveButton("Buy",(dialogInterface1, i1)->submitPurchase(wrappedTxtQuantity,edtTokenQuantity,"Buy Tokens",dialogInterface1,i1));
        b.show();
    }

    /**
     * Reached from Buy. If the watcher flagged the quantity, it reopens a fresh buy dialog, back
     * at 100,000, with a toast. Otherwise it sends the parsed quantity with the current auth key.
     * handleCheckoutResult then closes the loading dialog.
     */
    private void submitPurchase(WrappedInputBox wrappedQuantity, EditText quantityBox,String title, DialogInterface dialogInterface, int i)
    {
        if(wrappedQuantity.isInputError())
        {
            showBuyDialog();
            Toast.makeText(activity,"Invalid quantity",Toast.LENGTH_LONG).show();
            return;
        }

        int nQuantity=MathUtil.toInt(quantityBox.getText());
        ApiClient cli=new ApiClient();
        AlertDialog dlg=DialogUtils.createLoadingDialog(activity);
        cli.purchaseTokens(nQuantity,state.authKey,result-> handleCheckoutResult(dlg,title,result));



    }
    private void onBuyClick(View v)
    {
        showBuyDialog();

    }


    /**
     * Disables Reset so it cannot be sent twice; onResetResponse re-enables it whatever the
     * outcome.
     */
    private void onResetConfirm(String title,DialogInterface d, int num)
    {
        resetButton.setEnabled(false);
        AlertDialog dlg=DialogUtils.createLoadingDialog(activity);
        ApiClient cli=new ApiClient();

        cli.resetAccount(state.authKey,response->onResetResponse(dlg,title,response));

    }

    private void onVerifyCancel(DialogInterface dialogInterface, int i)
    {
        toggleSheet(true);
    }

    private void onAccountClick(View v)
    {
        startVerification();
    }

    private void onResetClick(View v)
    {
        showResetDialog();
    }
    /**
     * On success the server's auth key and both token counts replace the local ones. They are
     * saved and logged before the views are refreshed and the sheet returns.
     */
    private void onResetResponse(AlertDialog dlg,String title,ApiResponse response){

        dlg.dismiss();
        resetButton.setEnabled(true);
        if(!response.isSuccess())
        {
            toggleSheet(true);
            ArrayUtil.showMessageDialog(activity,response.getMessage(),title);
            return;
        }

        Map<String,Object> result=(Map<String, Object>) response.getData("data");

        state.authKey=result.get("auth_key").toString();
        state.freeTokens= MathUtil.toInt(result.get("free_token"));
        state.paidTokens=MathUtil.toInt(result.get("paid_token"));

        state.save();

        AnalyticsLogger.logEvent(title,response.getMessage(), EventType.OTHER.toString(),null);

        refreshViews();
        toggleSheet(true);
    }

    /**
     * Hides the sheet before showing the warning. Cancel brings the sheet back directly; Reset
     * goes through onResetConfirm and onResetResponse.
     */
    private void showResetDialog()
    {
        FormDialogBuilder b=DialogUtils.createStyledDialog(activity);
        String prompt="You are about to reset the code of your account. " +
                "By resetting your code, any other device using your email account will be disconnected and required to re-verify.";

        b.addLabel(1f,prompt,true,"");
        b.setTitle("Reset Account");
        b.setNegativeButton("Cancel",(dialogInterface,  i)->toggleSheet(true));
        toggleSheet(false);
        b.setPositiveButton("Reset",(dialogInterface,  i)-> onResetConfirm("Reset Account", dialogInterface,i));
        b.show();

    }
    /**
     * The sheet comes back before the message dialog opens, on both paths. On success refreshViews
     * re-enables Refresh; on failure this method does so itself.
     */
    private void onBalanceRefreshed(AlertDialog dialog,String title, ApiResponse response)
    {
        dialog.dismiss();

        toggleSheet(true);

        if(response.isSuccess()){

            Map<String,Object> result=(Map<String,Object>) response.getData("data");
            state.freeTokens=MathUtil.toInt(result.get("free_token"));
            state.paidTokens=MathUtil.toInt(result.get("paid_token"));
            state.save();
            ArrayUtil.showMessageDialog(activity,response.getMessage(),title);
            refreshViews();

        }else{
            refreshButton.setEnabled(true);
            ArrayUtil.showMessageDialog(activity,response.getMessage(),title);
        }

    }
    /**
     * Refresh stays disabled until onBalanceRefreshed runs, which blocks overlapping balance
     * requests.
     */
    private void refreshBalance()
    {
        String title="Refresh Tokens Balance";
        refreshButton.setEnabled(false);
        ApiClient auth=new ApiClient();
        toggleSheet(false);
        AlertDialog dlg=DialogUtils.createLoadingDialog(activity);
        auth.refreshBalance(state.authKey,response-> onBalanceRefreshed(dlg,title,response));
    }
    /**
     * Copies state into the form's views. It replaces the "Create" label that buildForm gives the
     * account button with "Change" or "Verify", and hides Reset when there is no account.
     */
    private void refreshViews()
    {
        accountButton.setText((state.hasAccount()?"Change":"Verify"));
        resetButton.setVisibility((state.hasAccount()?View.VISIBLE:View.GONE));
        freeTokensView.setText(MathUtil.formatAmount(state.freeTokens));
        paidTokensView.setText(MathUtil.formatAmount(state.paidTokens));
        refreshButton.setEnabled(true);
        buyButton.setEnabled(true);

    }

    /**
     * Callback given to showSheet. It detaches container so the next sheet can attach it again.
     * sheet is cleared only when container still had a parent.
     */
    private void removeSheet()
    {
        ViewGroup parent=(ViewGroup) container.getParent();
        if(parent!=null){
            parent.removeView(container);
            sheet=null;
        }
    }
    /**
     * show=true builds a new sheet only when none is recorded, so repeated calls do not stack
     * sheets. show=false dismisses the current sheet, if any.
     */
    private void toggleSheet(boolean show)
    {
        if (show) {
            if (sheet != null) return;
            sheet = DialogUtils.showSheet(
                    activity,
                    container,
                    false,
                    () -> removeSheet()
            );

            return;
        }
        if (sheet == null) return;
        sheet.dismiss();
    }


    /**
     * If a verify code is already stored, it skips the email step and asks for the code. Otherwise
     * it asks for an email, prefilled from state. A valid email is saved to AppSettings and state,
     * then a code is requested. handleResponse stores the code and the pending account values,
     * then opens the code dialog.
     */
    private void startVerification()
    {
        if(state.verifyCode!=null && state.verifyCode.length()>0){

            showVerificationCodeDialog();
            return;
        }

        final int TEXT_FIELD_WIDTH=(int)activity.getResources().getDimension(R.dimen.textfield600);
        FormDialogBuilder b=DialogUtils.createStyledDialog(activity);
        WrappedInputBox wrappedTxtEmail=b.addInputBox("Email Address",1f,TEXT_FIELD_WIDTH, state.email,true,"");
        b.setTitle("Account Verification");
        b.setNegativeButton("Cancel",(dialogInterface, i)->onVerifyCancel(dialogInterface,i));
        b.setPositiveButton("Verify",new AlertDialog.OnClickListener() {
            public void onClick(DialogInterface dialog, int which)
            {
                EditText txtEmail=(EditText) wrappedTxtEmail.getInputBox();
                String email=txtEmail.getText().toString().trim();
                if(!ArrayUtil.isValidEmail(email)){

                    Toast.makeText(activity,"Invalid email address",Toast.LENGTH_LONG).show();
                    // The dialog has already closed on click, so it is reopened to let the user
                    // correct the address.
                    startVerification();
                    return;
                }
                AppSettings.getInstance().email=email;
                state.email=email;
                AppSettings.save(AppSettings.getInstance(),null);
                ApiClient cli=new ApiClient();

                cli.requestVerifyCode(response->handleResponse("Account Verification",response));
            }

            private void handleResponse(String title, ApiResponse result){

                if(!result.isSuccess())
                {
                    toggleSheet(true);
                    ArrayUtil.showMessageDialog(activity,result.getMessage(),title);
                    return;
                }

                Map<String,Object> data=(Map)result.getData("data");
                // The code and the pending auth key and token counts are kept locally. They only
                // become the active account once showVerificationCodeDialog matches the code.
                state.verifyCode=data.get("verify_code").toString();
                state.pendingAuthKey=data.get("auth_key").toString();
                state.pendingFreeTokens=MathUtil.toInt(data.get("free_token"));
                state.pendingPaidTokens=MathUtil.toInt(data.get("paid_token"));
                showVerificationCodeDialog();
            }
        });
        toggleSheet(false);
        b.show();

    }


    /**
     * The entered code is compared with state.verifyCode on the device. Empty input just returns
     * to the sheet; a mismatch returns with a toast; a match promotes the pending account values.
     */
    private void showVerificationCodeDialog()
    {

        FormDialogBuilder b=DialogUtils.createStyledDialog(activity);
        String prompt="A verification code has been sent to your email address. Please provide it below.";
        b.addLabel(1f,prompt,true,"");
        final int TEXT_FIELD_WIDTH=(int)activity.getResources().getDimension(R.dimen.textfield600);
        WrappedInputBox wrappedTxtVerifyCode=b.addInputBox("Verification Code",1f,TEXT_FIELD_WIDTH,"",true,"");
        b.setTitle("Account Verification");
        toggleSheet(false);

        b.setPositiveButton("Verify",new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which)
            {
                EditText txtVerifyCode=(EditText) wrappedTxtVerifyCode.getInputBox();
                String code=txtVerifyCode.getText().toString().trim();

                if(code.length()==0){ toggleSheet(true); return; }


                if(!code.equals(state.verifyCode))
                {
                    toggleSheet(true);
                    Toast.makeText(activity,"Invalid verification code",Toast.LENGTH_LONG).show();
                    return;

                }

                // The pending auth key and paid tokens are copied into the active fields before
                // applyPending runs and state is saved.
                state.authKey=state.pendingAuthKey;
                state.paidTokens=state.pendingPaidTokens;
                state.applyPending();
                state.save();

                String title="Account Verification";
                String message="Your account has been successfully verified.";
                java.util.HashMap<String, String> eventParams = new java.util.HashMap<>();

                AnalyticsLogger.logEvent(title,message, EventType.OTHER.toString(),eventParams);

                refreshViews();
                toggleSheet(true);
            }
        });
        b.show();


    }
/**
 * Public entry point. It builds a new form each time, replacing the stored view fields, and shows
 * it.
 */
public void show2(){

    buildForm();
}



    /**
     * Adds a section title as line text at 18sp, bold, in the table_header color.
     */
    private void addSectionHeader(FormDialogBuilder f, String title){

        LineTextView th=f.addLineText(1f,title,true,"");
        th.setTextSize(18f);
        th.setTypeface(th.getTypeface(), Typeface.BOLD);
        th.setTextColor(androidx.core.content.ContextCompat.getColor(activity,R.color.table_header));

    }

  /**
   * Builds a white-text button sized from the button175 and textsize dimensions, with its icon and
   * tint applied through DialogUtils.
   */
  private RoundButton createButton(String title, int iconRes, int iconTintRes) {
        final int BUTTON_WIDTH_RES = R.dimen.button175;
        final int BUTTON_HEIGHT_RES = R.dimen.textsize;
        final int TEXT_FIELD_WIDTH = (int) activity.getResources().getDimension(BUTTON_WIDTH_RES);
        final int BUTTON_HEIGHT = (int) activity.getResources().getDimension(BUTTON_HEIGHT_RES);

        RoundButton btn= new com.zenvotro.nicev.RoundButton(activity);
        btn.setTextColor(Color.WHITE);
        btn.setText(title);
        btn.setWidth(TEXT_FIELD_WIDTH);
        btn.setHeight(BUTTON_HEIGHT);
        DialogUtils.styleIconButton(btn, iconRes, iconTintRes);
        return btn;
    }
      /**
       * Adds the sections in display order: account, tokens, preferences. Views that later
       * handlers change are stored in fields. Click listeners are attached only once every button
       * exists. refreshViews then overwrites the initial labels.
       */
      private void buildForm()
    {
        AccountState st=state;
        final int TEXT_FIELD_WIDTH_LG=(int)activity.getResources().getDimension(R.dimen.textfield600);
        final int TEXT_FIELD_WIDTH=(int)activity.getResources().getDimension(R.dimen.textfield300);
        FormDialogBuilder form=new FormDialogBuilder(activity);

        addSectionHeader(form,"Account");

        WrappedInputBox wrappedTxtEmail= form.addInputBox("Email Address",1f,TEXT_FIELD_WIDTH, st.email,true,"");
        emailField=(TextView) wrappedTxtEmail.getInputBox();


        accountButton=createButton("Create",R.drawable.outline_account_circle_24,R.color.gold);
        resetButton=createButton("Reset",R.drawable.outline_restart_alt_24,R.color.is_active);
        form.addView(accountButton,0.5f,false);
        form.addView(resetButton,0.5f,false);


        addSectionHeader(form,"AI Tokens");
        // Read-only fields (the false flag) that refreshViews updates after each balance change.
        WrappedInputBox wrappedTxtPaidTokens=form.addInputBox("Paid",0.5f,TEXT_FIELD_WIDTH, MathUtil.formatAmount(st.paidTokens),false,"");
        paidTokensView=(TextView) wrappedTxtPaidTokens.getInputBox();
        WrappedInputBox wrappedTxtFreeTokens=form.addInputBox("Free",0.5f,TEXT_FIELD_WIDTH, MathUtil.formatAmount(st.freeTokens),false,"");
        freeTokensView=(TextView) wrappedTxtFreeTokens.getInputBox();


        buyButton=createButton("Buy",R.drawable.baseline_payments_24,R.color.gold);
        refreshButton=createButton("Refresh",R.drawable.baseline_refresh_24,R.color.is_active);
        form.addView(buyButton,0.5f,false);
        form.addView(refreshButton,0.5f,false);

        addSectionHeader(form,"Preference");
        // Indexed by spinner position, so it must list options in the same order as the second
        // modelOptions() call that fills the spinner.
        final String[] modelNames = AccountState.modelOptions();
        modelInput=form.addSpinner("AI Tutor Model",1f,TEXT_FIELD_WIDTH_LG, AccountState.modelOptions(), st.model,true,"",new AdapterView.OnItemSelectedListener() {

            public void onItemSelected(AdapterView<?> parent, View view, int position, long id)
            {
                String selectedValue = modelNames[position];
                // Each selection is saved at once, and the help text below the spinner follows the
                // chosen model.
                state.model = selectedValue;
                modelInput.setFeedbackText(state.modelHelp());
                modelInput.invalidate();
                state.save();
            }

            public void onNothingSelected(AdapterView<?> parent)
            {
                // do nothing
            }
        });
        modelInput.setAddFeedback(true);
        modelInput.setFeedbackText(st.modelHelp());
        modelSpinner=(Spinner) modelInput.getInputBox();



        // The selected option is parsed with Integer.valueOf, so each option must be numeric; for
        // example "10" sets maxPriorMessages to 10.
        final String[] countOptions = AccountState.priorCountOptions();
        WrappedInputBox wrappedNumPriorMsgs = form.addSpinner("Max. Prior Messages", 1f, TEXT_FIELD_WIDTH_LG, countOptions, ""+st.maxPriorMessages, true, "",
                new AdapterView.OnItemSelectedListener() {
                    public void onItemSelected(AdapterView<?> parent, View view, int position, long id)
                    {
                        String selectedValue = countOptions[position];
                        state.maxPriorMessages =Integer.valueOf(selectedValue);
                        state.save();

                    }

                    public void onNothingSelected(AdapterView<?> parent)
                    {
                        // do nothing
                    }
                });
        wrappedNumPriorMsgs.setAddFeedback(true);
        wrappedNumPriorMsgs.setFeedbackText("Max. no. of prior messages used in AI response");
        accountButton.setOnClickListener(v->onAccountClick(v));
        resetButton.setOnClickListener(v->onResetClick(v));
        buyButton.setOnClickListener(v->onBuyClick(v));
        refreshButton.setOnClickListener(v->onRefreshClick(v));
        refreshViews();
        // Must be set before toggleSheet(true), which hands container to the new sheet.
        container=(ViewGroup) form.getView();

        toggleSheet(true);

    }


}
