/*
 * Drives an expandable list of purchase options in which each group is a payment method title with
 * exactly one child, the form for that method. getChildView picks the form by comparing the group
 * title with fixed strings, inflates it once into a cached field and rewires it on every call.
 * Card payments go through submitPayment and OnlinePayment, and transfers become an SMS built by
 * BankPaymentDetails. Outlet searches go through StateSubmitListener and StateCallback, and Play
 * purchases are handed to the PurchaseHost's activity. Transfer form values survive re-rendering
 * through the static saved fields of BankPaymentDetails.
 */
package app.purchase;

import android.content.Context;
import android.graphics.Color;
import android.text.Editable;
import android.text.SpannableString;
import android.text.TextWatcher;
import android.text.style.UnderlineSpan;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseExpandableListAdapter;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.Spinner;
import android.widget.TextView;
import android.widget.Toast;

import com.zenvotro.nicev.RoundButton;
import com.zenvotro.nicev.WrappedInputBox;
import com.gallatec.qualera.R;
import com.qualera.db.AppSettings;

import java.util.ArrayList;
import java.util.List;

import analytics.EventTracker;
import app.helpers.AppConfig;
import app.helpers.ArrayUtil;
import app.helpers.BitmapLoader;
import app.helpers.LinkOpener;
import app.helpers.MathUtil;
import app.helpers.PurchaseNotifier;

public class PurchaseListAdapter extends BaseExpandableListAdapter {

    /**
     * Groups are shown through toString, and that string also selects the child form, so titles
     * must match the literals in getChildView exactly.
     */
    List groups;
    Context context;
    PurchaseHost purchaseHost;

    public PurchaseListAdapter(Context context, List groups, PurchaseHost purchaseHost) {
        this.context = context;
        this.groups = groups;
        this.purchaseHost = purchaseHost;
    }

    @Override
    public Object getChild(int groupPosition, int childPosition) {
        // Child data is unused; a child's content depends only on its group's title.
        return "";
    }

    @Override
    public long getChildId(int groupPosition, int childPosition) {
        return childPosition;
    }

    // Child views are inflated once per payment option and reused
    View playView = null;
    View cardView = null;
    View transferView = null;
    View outletView = null;

    /**
     * status true restores the idle state, enabled and reading "Proceed"; false disables the
     * button and shows "PROCESSING..." so a second tap can't send another request while one is
     * running.
     */
    final void setButtonBusy(final Button button, boolean status) {
        String text = "PROCESSING...";
        boolean enable = false;

        if (status) {
            text = "Proceed";
            enable = true;
        }

        button.setEnabled(enable);
        button.setText(text);
    }


    /**
     * Reads the coupon and email from the card form, but the phone from saved AppSettings rather
     * than the form, then starts an online payment; the button stays disabled until validation
     * fails or a callback fires.
     */
    public void submitPayment(final View view, final Button button) {
        setButtonBusy(button, false);

        EditText codeEdit = view.findViewById(R.id.coupon_code);
        EditText emailEdit = view.findViewById(R.id.email_edit);

        final String couponCode = codeEdit.getText().toString().trim();
        String email = emailEdit.getText().toString().trim();

        String phone = AppSettings.getInstance().phoneNumber;

        final OnlinePayment payment = new OnlinePayment(phone, email, couponCode);

        // A validation failure re-enables the button at once and shows validate's message as a
        // toast; no request is sent.
        if (!payment.validate()) {
            setButtonBusy(button, true);
            Toast.makeText(view.getContext(), payment.message, Toast.LENGTH_LONG).show();
            return;
        }


        LinkOpener.RequestCallback callback = new LinkOpener.RequestCallback() {
            @Override
            public void onFailure(String response) {
                ArrayUtil.showMessageDialog(view.getContext(), response, "Oops...");
                setButtonBusy(button, true);
            }

            @Override
            public void onSuccess(String response) {
                // The proceed dialog shows the message prepared from the server response and opens
                // paymentUrl if the user continues.
                payment.showProceedDialog(view.getContext());
                setButtonBusy(button, true);
            }
        };

        // false selects the "will be redirected" wording, since the browser opens only from the
        // proceed dialog.
        payment.requestPayment(view.getContext(), callback, false);

    }


    @Override
    public View getChildView(int groupPosition, int childPosition, boolean isLastChild, View convertView, ViewGroup parent) {

        View view;
        final Object item = getGroup(groupPosition);
        String groupName = item.toString();
        LayoutInflater layoutInflater = (LayoutInflater) this.context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        boolean payWithPayStack = false;
        boolean payWithTransfer = false;
        boolean payWithQuantity = false;
        boolean playProduct = false;

        // The Play option returns early: its view needs no price text or form wiring, and its
        // click listener is set only when it is first inflated.
        if (groupName.equals("Pay With Google Play")) {
            playProduct = true;

            if (playView == null) {

                playView = layoutInflater.inflate(R.layout.play_product, null);

                final RoundButton button = playView.findViewById(R.id.purchaseKeyButton);
                button.setIcon(BitmapLoader.getTintedBitmap(context, R.drawable.shopping_cart, Color.WHITE));
                button.setFillColor(context.getResources().getColor(R.color.orange));
                button.setRadiusRelativeSize(0.5f);
                button.setIconGravity(Gravity.LEFT);
                button.setText("Buy Activation Key");

                button.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        try {
                            purchaseHost.getPurchaseActivity().launchPlayPurchase();
                        } catch (Exception ex) {

                        }
                    }
                });
            }

            return playView;

        }


        // Each non-Play branch returns its own cached view, so convertView is ignored and one
        // option always gets the same view object.
        if (groupName.equals("Pay Online With Card or Bank")) {
            payWithPayStack = true;

            if (cardView == null) {
                cardView = layoutInflater.inflate(R.layout.pay_with_online, null);
            }

            view = cardView;
        } else if (groupName.equals("Pay By Transfer / Bank Deposit")) {
            payWithTransfer = true;

            if (transferView == null) {
                transferView = layoutInflater.inflate(R.layout.payment_by_deposit, null);
            }


            view = transferView;
        } else {
            // Any title not matched above still gets the outlet layout, but only the exact outlet
            // title sets payWithQuantity, so other titles get price text and no wiring.
            payWithQuantity = groupName.equals("Buy From A Physical Sales Outlet");

            if (outletView == null) {
                outletView = layoutInflater.inflate(R.layout.purchase_by_outlet, null);
            }
            view = outletView;
        }

        // Every non-Play layout must contain product_price, or findViewById returns null and
        // setText throws.
        if (!playProduct) {
            final TextView priceText = view.findViewById(R.id.product_price);
            priceText.setText("Price: " + AppConfig.getPrice());
        }


        // The wiring below runs on every getChildView call; setOnClickListener replaces the
        // earlier listener, so repeated renders don't stack click handlers.
        if (payWithPayStack) {
            final View formView = view;
            final Button button = view.findViewById(R.id.button_submit);
            TextView noteText;

            noteText = view.findViewById(R.id.note_text);
            SpannableString spanableText = new SpannableString(noteText.getText());
            // Underlining the whole note, from 0 to its length, marks it as tappable; a tap opens
            // an explanation dialog.
            spanableText.setSpan(
                    new UnderlineSpan(), 0, noteText.getText().length(), 0
            );
            noteText.setText(spanableText);
            noteText.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    String message = "You are about to pay online for an activation key; so your device must be connected to the internet. " +
                            "\r\n\r\n" +
                            "Your phone number and email address are needed to start the transaction. Once your details are " +
                            "recorded on our server, you will be redirected to a browser to complete the payment. \r\n\r\n" +
                            "You will be given various payment options such as pay with card, pay with bank account, pay with GTB *737* and more. " +
                            "Once your payment is successful, this app will instantly activate itself and you will receive an SMS and email message " +
                            "containing your activation key. The entire payment process is fast, easy, secure and automated.";

                    ArrayUtil.showMessageDialog(PurchaseListAdapter.this.context, message,  "How does it work?");
                }
            });

            final WrappedInputBox email = view.findViewById(R.id.email_wrapped_box);
            email.setText("Email Address");
            email.setFocusColor(view.getResources().getColor(R.color.dark_teal));

            WrappedInputBox coupon = view.findViewById(R.id.coupon_code_wrapped_box);
            coupon.setText("Discount/Referral Code (Optional)");
            coupon.setFocusColor(view.getResources().getColor(R.color.dark_teal));

            EditText emailEditText = view.findViewById(R.id.email_edit);
            AppSettings s = AppSettings.getInstance();
            // Prefilling from AppSettings on each render overwrites any email typed earlier into
            // the cached view.
            emailEditText.setText(s.email);

            button.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // formView is the cached card view, so submitPayment reads the coupon and
                    // email fields from it.
                    PurchaseListAdapter.this.submitPayment(formView, (Button) v);
                }
            });
        } else if (payWithTransfer) {
            final Button button = view.findViewById(R.id.button_submit);
            final TextView bankText = view.findViewById(R.id.note_text);
            SpannableString spanableText = new SpannableString(bankText.getText());
            spanableText.setSpan(
                    new UnderlineSpan(), 0, bankText.getText().length(), 0
            );
            bankText.setText(spanableText);
            bankText.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {

                    String message = "Your Depositor's Name depends on your payment method. Stating your " +
                            "depositor's name correctly will make it easier for us to identify your payment and reply" +
                            " you very quickly. \r\n\r\n" +
                            "If you paid with USSD transfer, or with your bank mobile app, your depositor's name is " +
                            "your bank account name. \r\n\r\n" +
                            "If you made a cash transfer on ATM machine, your depositor's name is the ATM Location (state and city/town where it is located). \r\n\r\n" +
                            "If you deposited cash in a physical bank, your depositor's name is the name you stated in the bank deposit slip. \r\n\r\n" +
                            "If you paid through PAGA, ask the agent to tell you the name that will appear in the alert we will receive. The depositor's name could be the agent account name or the name you filled in the form given by the agent." +
                                    "\r\n\r\n" +
                                    "NOTE\r\n" +
                                    "If you did not receive an activation key after 30 minutes, send your debit alert to us via text message or WhatsApp. Kindly remove you account balance from the alert before " +
                                    "sending it to us. Thank you.";

                    ArrayUtil.showMessageDialog(context, message,  "What's Depositor Name?");
                }
            });

            final TextView accountText = view.findViewById(R.id.bank_account);
            // fillPlaceholders puts the configured bank account details into the text.
            accountText.setText(AppConfig.fillPlaceholders("[BankAccount]\n"));

            final TextView messageText = view.findViewById(R.id.transfer_message);
            messageText.setText(AppConfig.fillPlaceholders("After payment, fill the form below and click on 'Proceed' button. You will receive your activation key via SMS.\n" +
                    "For more enquiries contact [SupportPhoneNumber], [SupportEmailAddress]."));


            final EditText depositorName = view.findViewById(R.id.account_name);
            final Spinner bankSpinner = view.findViewById(R.id.bank_spinner);
            final Spinner methodSpinner = view.findViewById(R.id.method_spinner);

            // The depositor name and both spinner positions are restored from static fields in
            // BankPaymentDetails, so a re-rendered form shows the earlier choices.
            depositorName.setText(BankPaymentDetails.savedDepositorName);

            List<String> bankArray = new ArrayList<>();
            // Index 0 of each spinner list is a prompt, not a choice; the submit handler treats
            // position 0 as nothing selected.
            bankArray.add("Which Bank Did You Pay To");
            bankArray.addAll(AppConfig.bankNames);

            bankSpinner.setAdapter(ArrayUtil.createSpinnerAdapter(view.getContext(), bankArray));
            // savedBankPosition indexes this list including the prompt, so a change in
            // AppConfig.bankNames changes which bank is restored.
            bankSpinner.setSelection(BankPaymentDetails.savedBankPosition);

            List<String> methodArray = new ArrayList<>();
            methodArray.add("- Select Payment Method -");
            methodArray.addAll(MathUtil.toList("Deposit,Transfer,PAGA,OPay,Mobile Money,ATM Transfer,Others".split(",")));

            methodSpinner.setAdapter(ArrayUtil.createSpinnerAdapter(view.getContext(), methodArray));
            methodSpinner.setSelection(BankPaymentDetails.savedMethodPosition);

            // The tag marks that the watcher has already been attached to the reused view
            if (depositorName.getTag() == null) {
                // addTextChangedListener adds rather than replaces, so without the guard each
                // render would attach another watcher to the reused field.
                depositorName.addTextChangedListener(new TextWatcher() {
                    @Override
                    public void beforeTextChanged(CharSequence s, int start, int count, int after) {

                    }

                    @Override
                    public void onTextChanged(CharSequence s, int start, int before, int count) {
                        // Stored on every change, so savedDepositorName follows each keystroke.
                        BankPaymentDetails.savedDepositorName = s.toString();
                    }

                    @Override
                    public void afterTextChanged(Editable s) {
                        // nothing to do
                    }
                });
                depositorName.setTag(true);
            }

            // Setting these listeners on each render is harmless because a spinner holds only one
            // item-selected listener.
            bankSpinner.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
                @Override
                public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
                    BankPaymentDetails.savedBankPosition = position;
                }

                @Override
                public void onNothingSelected(AdapterView<?> parent) {

                }
            });

            methodSpinner.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
                @Override
                public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
                    BankPaymentDetails.savedMethodPosition = position;
                }

                @Override
                public void onNothingSelected(AdapterView<?> parent) {

                }
            });





            button.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {

                    // The method is checked before the bank, so with neither chosen only the
                    // method message appears.
                    if (methodSpinner.getSelectedItemPosition() == 0) {
                        String message = "You did not select a payment method. Please select a method if you want to retry.";
                        Toast.makeText(v.getContext(), message, Toast.LENGTH_LONG).show();

                        return;
                    }

                    if (bankSpinner.getSelectedItemPosition() == 0) {
                        String message = "You provided an invalid bank name. Please correct it and retry.";
                        Toast.makeText(v.getContext(), message, Toast.LENGTH_LONG).show();
                        return;
                    }

                    // Method and bank are passed as their selected labels; the reference comes
                    // from AppConfig.paymentReference, not from the form.
                    final BankPaymentDetails paymentDetails = new BankPaymentDetails(
                            methodSpinner.getSelectedItem().toString(),
                            depositorName.getText().toString(),
                            AppConfig.paymentReference,
                            bankSpinner.getSelectedItem().toString()
                    );

                    // validate fills valid and message; only a valid set of details is logged and
                    // sent.
                    paymentDetails.validate();

                    if (paymentDetails.valid) {
                        EventTracker.logBankTransfer();
                        // The SMS goes to AppConfig's payment number with text built by
                        // BankPaymentDetails.
                        PurchaseNotifier.sendSms(v.getContext(), paymentDetails.buildSmsText(), AppConfig.getPaymentSmsNumber());
                    } else {
                        Toast.makeText(v.getContext(), paymentDetails.message, Toast.LENGTH_LONG).show();
                    }

                }
            });
        } else if (payWithQuantity) {
            final View formView = view;
            final Button button = view.findViewById(R.id.button_submit);
            final EditText cityEdit = view.findViewById(R.id.by_city_edit);
            final Spinner stateSpinner = view.findViewById(R.id.state_spinner);
            final TextView messageText = view.findViewById(R.id.outlet_message);


            List<String> stateArray = new ArrayList<>();
            // Position 0 is this prompt, which StateSubmitListener rejects before any validation.
            stateArray.add("- Select Your State -");
            stateArray.addAll(MathUtil.toList(ArrayUtil.getStates()));

            stateSpinner.setAdapter(ArrayUtil.createSpinnerAdapter(formView.getContext(), stateArray));
            // A new listener replaces the previous one on each render; it holds this adapter so
            // its callback can restore the button.
            button.setOnClickListener(
                    new StateSubmitListener(this, stateSpinner, cityEdit, button, messageText)
            );
        }

        return view;
    }

    @Override
    public int getChildrenCount(int groupPosition) {
        // One child per group: the form for that payment option.
        return 1;
    }

    @Override
    public Object getGroup(int groupPosition) {
        return groups.get(groupPosition);
    }

    @Override
    public int getGroupCount() {
        return groups.size();
    }

    @Override
    public long getGroupId(int groupPosition) {
        return groupPosition;
    }

    @Override
    public View getGroupView(int groupPosition, boolean isExpanded, View convertView, ViewGroup parent) {
        final Object item = getGroup(groupPosition);
        View view = convertView;
        String groupName = item.toString();

        // Headers, unlike children, reuse convertView and only inflate when none is given.
        if (view == null) {
            LayoutInflater layoutInflater = (LayoutInflater) this.context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
            view = layoutInflater.inflate(R.layout.purchase_header, null);
        }

        TextView title = view.findViewById(R.id.header_text_view);
        ImageView icon = view.findViewById(R.id.header_image_view);

        title.setText(groupName);

        // The icon follows the group's expanded state on each header render.
        if (isExpanded) {
            icon.setImageResource(R.drawable.icon_expanded);
        } else {
            icon.setImageResource(R.drawable.icon_collapsed);
        }

        return view;
    }

    @Override
    public boolean hasStableIds() {
        return false;
    }

    @Override
    public boolean isChildSelectable(int groupPosition, int childPosition) {
        // Children are forms whose own widgets take taps, so the row itself is not selectable.
        return false;
    }
}
