/*
 * Builds a registration form inside the given ViewGroup. Each field is a WrappedInputBox row, and
 * its input is bound to a field of the AppSettings singleton. The constructor adds the name,
 * email, phone, country and state rows in that order. School, subject and JAMB rows appear only
 * when showOptionalFields, showExtraFields or their add methods are called. Text rows prefill from
 * AppSettings when a value is stored and write accepted edits back. The country spinner shows or
 * hides the state row through the shared stateRow field.
 */
package app.quiz2;

import android.content.Context;
import android.content.DialogInterface;
import android.graphics.drawable.Drawable;
import android.text.Editable;
import android.text.InputType;
import android.text.TextWatcher;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.Spinner;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;

import com.gallatec.qualera.R;

import app.exam.AppConfigs;
import app.helpers.AppConfig;
import app.helpers.ArrayUtil;
import helpers.StrUtil;

import com.zenvotro.nicev.RoundButton;
import com.zenvotro.nicev.WrappedInputBox;
import com.qualera.db.AppSettings;

import java.util.ArrayList;
import java.util.List;

public class RegistrationFormBuilder {
    ViewGroup container;
    /**
     * The whole state row, which the country listener shows or hides; it is null until
     * addStateField assigns it.
     */
    View stateRow;
    Context context;
    boolean prefill;

    /**
     * Each add method appends to the container, so this call order is the on-screen order of the
     * rows.
     */
    public RegistrationFormBuilder(ViewGroup viewGroup, boolean prefillFields) {
       this.container = viewGroup;
       this.context = viewGroup.getContext();
       this.prefill = prefillFields;

       this.addNameField();
       this.addEmailField();
       this.addPhoneField();
       this.addCountryField();
       this.addStateField();
    }

    private void addCountryField() {
        // Inflating with attachToRoot false lets the row take the container's layout params;
        // addView then attaches it explicitly.
        WrappedInputBox inputBox = (WrappedInputBox) LayoutInflater.from(context)
                .inflate(R.layout.spinner_wrapper, container, false);

        inputBox.setText("Country");
        inputBox.setFocusColor(context.getResources().getColor(R.color.red));
        container.addView(inputBox);
        final Spinner spinner = inputBox.findViewById(R.id.input);
        bindFocus(inputBox, spinner);

        // The entries come from AppConfig.countries, so the lookups by name below only succeed for
        // strings in that list.
        final ArrayAdapter<String> countryAdapter = ArrayUtil.createSpinnerAdapter(context, AppConfig.countries);
        spinner.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {

            @Override
            public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {


                // Runs on every reported selection, including those caused by setAdapter and
                // setSelection below, and stores the selected entry's text as the country.
                AppSettings.getInstance().country = spinner.getSelectedItem().toString();
                // the state picker only applies to Nigeria; a selection reported while the form
                // is still being built comes before the state row exists
                if (stateRow == null) return;
                // The match ignores case, so "Nigeria" shows the state row just as "NIGERIA" does.
                if(AppSettings.getInstance().country.equalsIgnoreCase("NIGERIA")){
                    stateRow.setVisibility(View.VISIBLE);
                }else{
                    stateRow.setVisibility(View.GONE);
                }
            }

            @Override
            public void onNothingSelected(AdapterView<?> parent) {

            }
        });

        // The listener is attached before the adapter, so the selections made from here on are
        // reported to it.
        spinner.setAdapter(countryAdapter);
        // Defaults to NIGERIA, and getPosition matches the exact string, so the adapter entry must
        // be upper case to be found.
        spinner.setSelection(countryAdapter.getPosition("NIGERIA".toUpperCase()));

        ImageView imageView = inputBox.findViewById(R.id.icon);
        Drawable drawable = context.getDrawable(R.drawable.ic_country);
        imageView.setImageDrawable(drawable);

        // A stored country is applied after the default, so it replaces that default.
        if(AppSettings.getInstance().hasCountry()){
            spinner.setSelection(countryAdapter.getPosition(AppSettings.getInstance().country));
        }
    }

    private void addEmailField() {
        WrappedInputBox inputBox = (WrappedInputBox) LayoutInflater.from(context)
                .inflate(R.layout.edittext_wrapper, container, false);
        inputBox.setText("Email Address");
        inputBox.setFocusColor(context.getResources().getColor(R.color.red));
        container.addView(inputBox);
        final EditText editText = inputBox.findViewById(R.id.input);
        // Combines the text class with the email variation, so the keyboard is suited to
        // addresses.
        editText.setInputType(InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_VARIATION_EMAIL_ADDRESS);

        bindFocus(inputBox, editText);

        ImageView imageView = inputBox.findViewById(R.id.icon);
        Drawable drawable = context.getDrawable(R.drawable.ic_email);
        imageView.setImageDrawable(drawable);

        editText.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {

            }

            @Override
            public void afterTextChanged(Editable s) {
                String val = editText.getText().toString().trim();
                // A valid address is stored and the error mark is cleared. An invalid one is not
                // stored, so AppSettings keeps the last valid address. The mark shows only for
                // non-empty text, so a blank field is not flagged.
                if(ArrayUtil.isValidEmail(val)){
                    AppSettings.getInstance().email = val;
                    inputBox.setInputError(false);
                }else inputBox.setInputError(val.length() > 0);
            }
        });

        // The watcher is attached first, so setText here runs afterTextChanged and revalidates the
        // stored email.
        if(AppSettings.getInstance().hasEmail()){
            editText.setText(AppSettings.getInstance().email);
        }

    }

    private void addNameField() {

        WrappedInputBox inputBox = (WrappedInputBox) LayoutInflater.from(context)
                .inflate(R.layout.edittext_wrapper, container, false);

        inputBox.setText("Name");
        inputBox.setFocusColor(context.getResources().getColor(R.color.red));
        container.addView(inputBox);
        final EditText editText = inputBox.findViewById(R.id.input);
        // Name has no icon set, unlike the other text rows.
        bindFocus(inputBox, editText);


        editText.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {

            }

            @Override
            public void afterTextChanged(Editable s) {
                String val = editText.getText().toString().trim();
                // Needs both isValidName and at least two characters after trimming. One character
                // only raises the error mark, and empty text raises nothing.
                if(ArrayUtil.isValidName(val) && val.length() >= 2){
                    AppSettings.getInstance().name = val;
                    inputBox.setInputError(false);
                }else inputBox.setInputError(val.length() > 0);
            }
        });

        // Prefilling goes through the watcher above, so a stored name is checked again by the same
        // rule.
        if(AppSettings.getInstance().hasName()){
            editText.setText(AppSettings.getInstance().name);
        }
    }

    /**
     * Mirrors the inner view's focus onto its wrapper so the row can show focus. It replaces any
     * focus listener already set on that view.
     */
    private void bindFocus(final WrappedInputBox inputBox, View editText){
        editText.setOnFocusChangeListener(new View.OnFocusChangeListener() {
            @Override
            public void onFocusChange(View v, boolean hasFocus) {
                inputBox.setFocused(hasFocus);
            }
        });
    }

    private void addPhoneField(){
        WrappedInputBox inputBox = (WrappedInputBox) LayoutInflater.from(context)
                .inflate(R.layout.edittext_wrapper, container, false);
        inputBox.setText("Phone Number (Optional)");
        inputBox.setFocusColor(context.getResources().getColor(R.color.red));
        container.addView(inputBox);
        final EditText editText = inputBox.findViewById(R.id.input);
        // A phone input class gives a numeric dial-style keyboard.
        editText.setInputType(InputType.TYPE_CLASS_PHONE);
        bindFocus(inputBox, editText);
        ImageView imageView = inputBox.findViewById(R.id.icon);
        Drawable drawable = context.getDrawable(R.drawable.ic_mobile_phone);
        imageView.setImageDrawable(drawable);

        editText.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {

            }

            @Override
            public void afterTextChanged(Editable s) {
                String val = editText.getText().toString().trim();
                // Only numbers passing isValidPhoneNumber are stored. Blank text raises no error,
                // which fits the row's optional label, but the last valid number stays in
                // AppSettings.
                if(ArrayUtil.isValidPhoneNumber(val)){
                    AppSettings.getInstance().phoneNumber = val;
                    inputBox.setInputError(false);
                }else inputBox.setInputError(val.length() > 0);
            }
        });

        if(AppSettings.getInstance().hasPhone()){
            editText.setText(AppSettings.getInstance().phoneNumber);
        }
    }

    private void addStateField() {
        WrappedInputBox inputBox = (WrappedInputBox) LayoutInflater.from(context)
                .inflate(R.layout.spinner_wrapper, container, false);

        inputBox.setText("State");
        inputBox.setFocusColor(context.getResources().getColor(R.color.red));
        container.addView(inputBox);
        final Spinner spinner = inputBox.findViewById(R.id.input);

        bindFocus(inputBox, spinner);

        // the leading comma adds an empty first entry
        ArrayAdapter<String> stateAdapter = ArrayUtil
                .createSpinnerAdapter(context, (","+context.getString(R.string.states)).split(","));
        spinner.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {

            @Override
            public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {

                // When the leading empty entry is selected, an empty string is stored as the
                // state; e.g. a resource of "A,B" gives entries "", "A", "B", and position 0
                // stores "".
                AppSettings.getInstance().state = spinner.getSelectedItem().toString();
            }

            @Override
            public void onNothingSelected(AdapterView<?> parent) {

            }
        });


        // No selection is set before the stored-state check, so the spinner starts on position 0,
        // the empty entry.
        spinner.setAdapter(stateAdapter);
        ImageView imageView = inputBox.findViewById(R.id.icon);
        Drawable drawable = context.getDrawable(R.drawable.ic_location);
        imageView.setImageDrawable(drawable);
        // Assigned only here, which is why the country listener guards against null.
        stateRow = inputBox;

        // The stored state must match an entry exactly for getPosition to find it.
        if(AppSettings.getInstance().hasState()){
            spinner.setSelection(stateAdapter.getPosition(AppSettings.getInstance().state));
        }
    }

    /**
     * Opens a multi-select dialog over AppConfigs' subject list and pre-checks those already in
     * AppSettings. Save writes the checked subjects to both the given TextView and
     * AppSettings.subjectCombination; Cancel changes nothing.
     */
    private void showSubjectPicker(final TextView view) {
        final List<String> subjectCombinations = AppConfigs.getInstance()
                .getSubjects();

        final List<String> subjectsSelected = AppSettings.getInstance().getSubjectCombinationList();
        // Mirrors each checkbox by index, so Save reads this array rather than the views.
        final boolean[] checks = new boolean[subjectCombinations.size()];
        // Counts the pre-checked subjects so the select-all box can start in the matching state.
        int checked = 0;
        AlertDialog.Builder builder = new AlertDialog.Builder(context);
        builder.setTitle("Subject Combination");

        LinearLayout linearLayout = (LinearLayout) LayoutInflater.from(context)
                .inflate(R.layout.multi_options, null);
        final CheckBox selectAllCheckbox = linearLayout.findViewById(R.id.saveInPC);
        LinearLayout checkContainer = linearLayout.findViewById(R.id.options);

        final CheckBox[] checkBoxes = new CheckBox[subjectCombinations.size()];
        LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(
                LinearLayout.LayoutParams.WRAP_CONTENT,
                LinearLayout.LayoutParams.WRAP_CONTENT);

        for (int i = 0; i < subjectCombinations.size(); i++){
            boolean contains =  subjectsSelected.contains(subjectCombinations.get(i));
            checks[i] = contains;
            CheckBox checkBox = new CheckBox(context);
            checkBox.setText(subjectCombinations.get(i));
            checkBox.setChecked(contains);
            // The index tag tells the listener below which slot of checks belongs to this box.
            checkBox.setTag(i);
            checkBox.setLayoutParams(params);
            checkBox.setTextSize(16f);
            checkContainer.addView(checkBox);
            checkBoxes[i] = checkBox;

            if(contains) checked++;

            checkBox.setOnCheckedChangeListener(
                    new CompoundButton.OnCheckedChangeListener() {
                        @Override
                        public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                            int pos = ((int) buttonView.getTag());
                            checks[pos] = isChecked;
                        }
                    });
        }

        // Select-all starts checked only when every subject is already selected. With an empty
        // subject list, 0 == 0 also checks it.
        selectAllCheckbox.setChecked(
                checked == subjectCombinations.size());

        // Attached after the initial setChecked, so that call does not tick or untick every box.
        // Toggling it sets every box, and each box's own listener then writes the same value into
        // checks.
        selectAllCheckbox.setOnCheckedChangeListener(
                new CompoundButton.OnCheckedChangeListener() {
                    @Override
                    public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                        for (int i = 0; i < subjectCombinations.size(); i++){
                            checks[i] = isChecked;
                            checkBoxes[i].setChecked(isChecked);
                        }
                    }
                });
        builder.setView(linearLayout);

        // A null listener just dismisses the dialog, leaving checks unsaved.
        builder.setNegativeButton(R.string.cancel, null);

        builder.setPositiveButton(R.string.save, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                // Collects checked subjects in list order. With subjects A, B, C and A and C
                // checked, the value joined by StrUtil.join with "," is "A,C"; with none checked
                // the list is empty.
                List<String> results = new ArrayList<>();
                for (int i = 0; i < subjectCombinations.size(); i++){

                    if(checks[i]){
                        results.add(subjectCombinations.get(i));
                    }
                }

                String val = StrUtil.join(results, ",");
                view.setText(val);
                AppSettings.getInstance().subjectCombination = val;
            }
        });

        builder.show();
    }

    /**
     * Stores every edit trimmed with no validation, so clearing the field stores an empty string.
     */
    public void addJambField() {
        WrappedInputBox inputBox = (WrappedInputBox) LayoutInflater.from(context)
                .inflate(R.layout.edittext_wrapper, container, false);
        inputBox.setText("JAMB Reg No");
        inputBox.setFocusColor(context.getResources().getColor(R.color.red));
        container.addView(inputBox);
        final EditText editText = inputBox.findViewById(R.id.input);
        editText.setInputType(InputType.TYPE_CLASS_TEXT);
        bindFocus(inputBox, editText);

        editText.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {

            }

            @Override
            public void afterTextChanged(Editable s) {
                AppSettings.getInstance().jambRegNo = editText.getText().toString().trim();
            }
        });

        ImageView imageView = inputBox.findViewById(R.id.icon);
        Drawable drawable = context.getDrawable(R.drawable.ic_id);
        imageView.setImageDrawable(drawable);

        // The watcher is already attached, so prefilling also writes the trimmed text back.
        if(AppSettings.getInstance().hasJambRegNo()){
            editText.setText(AppSettings.getInstance().jambRegNo);
        }
    }

    public void addSchoolField() {
        WrappedInputBox inputBox = (WrappedInputBox) LayoutInflater.from(context)
                .inflate(R.layout.edittext_wrapper, container, false);
        inputBox.setText("Your School Name (Optional)");
        inputBox.setFocusColor(context.getResources().getColor(R.color.red));
        container.addView(inputBox);
        final EditText editText = inputBox.findViewById(R.id.input);
        bindFocus(inputBox, editText);

        editText.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {

            }

            @Override
            public void afterTextChanged(Editable s) {
                // Stored upper-cased and trimmed, while the field keeps showing what was typed.
                // The prefill below passes through this same path.
                AppSettings.getInstance().schoolName = editText.getText().toString().toUpperCase().trim();
            }
        });

        if(AppSettings.getInstance().hasSchoolName()){
            editText.setText(AppSettings.getInstance().schoolName);
        }
    }

    /**
     * Shows the stored combination as read-only text. It changes only through the picker, whose
     * Save updates this same TextView.
     */
    public void addSubjectField() {

        WrappedInputBox inputBox = (WrappedInputBox) LayoutInflater.from(context)
                .inflate(R.layout.textview_wrapper, container, false);
         inputBox.setText("Subject Combination (Optional)");
        inputBox.setFocusColor(context.getResources().getColor(R.color.red));
        container.addView(inputBox);
        final TextView subjects = inputBox.findViewById(R.id.text);
        // Filled once from AppSettings at creation; later changes arrive through
        // showSubjectPicker.
        subjects.setText(AppSettings.getInstance().subjectCombination);
        RoundButton chooseBtn = inputBox.findViewById(R.id.input_action);
        chooseBtn.setFillColor(context.getResources().getColor(R.color.dark_blue));
        chooseBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                showSubjectPicker(subjects);
            }
        });
        inputBox.setAddFeedback(false);

    }

    /**
     * The optional group: school name and subject combination.
     */
    public void showOptionalFields() {
        // School is added before subject, so that is their order below the existing rows.
        addSchoolField();
        addSubjectField();
    }

    /**
     * The extra group: the JAMB registration number.
     */
    public void showExtraFields() {
        addJambField();
    }
}
