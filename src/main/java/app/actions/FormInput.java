/*
 * Describes one form field: its kind, its prompt, a default and a saved value, and, once
 * MessageAdapter binds a form, the widget its answer is read from. Both constructors pass prompt
 * and default text through AppConfig.prepareText but store the saved value as given.
 */
package app.actions;

import android.view.View;
import android.widget.CheckBox;
import android.widget.Spinner;
import android.widget.TextView;

import app.helpers.AppConfig;

import java.util.Map;

public class FormInput {

        public String name = "",  message = "", defaultValue = "", savedValue = "";

        public enum  InputType {TEXT, COMBO, CHECK, CHECKLIST};
        public InputType type;
        public View view = null;


        public FormInput(String name, String message, String defaultValue, String savedValue, InputType type){
            this.name = name;
            this.message = AppConfig.prepareText(message);
            this.defaultValue = AppConfig.prepareText(defaultValue);
            this.savedValue = savedValue;
            this.type = type;
        }

        /**
         * The copy starts with no view, so attaching a widget to the copy leaves the original's
         * view untouched.
         */
        public FormInput copy(){
            return new FormInput(name, message, defaultValue, savedValue, type);
        }

        /**
         * A text field gives its typed text, a combo the selected item's string, and a check
         * "true" or "false"; a CHECKLIST field or one with no view gives an empty string.
         */
        public String getValue(){
            if(view == null) return "";
            if(type.equals(InputType.TEXT)){
                return ((TextView)view).getText().toString();
            }else if(type.equals(InputType.COMBO)){
                return ((Spinner)view).getSelectedItem().toString();
            }else if(type.equals(InputType.CHECK)){
                return String.valueOf(((CheckBox) view).isChecked());
            }
            return "";
        }

        @Override
        public String toString(){
            return message;
        }

        public FormInput(Map data){
            name = (String) data.get("name");
            message = AppConfig.prepareText((String) data.get("msg"));
            defaultValue = AppConfig.prepareText((String) data.get("dvalue"));
            savedValue = (String) data.get("svalue");
            // valueOf needs the exact constant name, such as "COMBO"; any other text throws
            // IllegalArgumentException.
            type = InputType.valueOf((String) data.get("type"));
        }

}
