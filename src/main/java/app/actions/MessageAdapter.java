/*
 * Feeds ChatMessage objects from a list into a RecyclerView, choosing a holder class from each
 * message's view type and binding the message to it. List changes made through addMessage,
 * removeMessage and clearMessages are each followed by the matching notify call. Option buttons
 * and form submissions send their result back through ChatListener: the answer is first posted as
 * a user message with onUserMessage, then the assistant call is handed to runDelayed. The list is
 * stored by reference, so the caller's list and the adapter's are the same object.
 */
package app.actions;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.graphics.Bitmap;
import android.os.Handler;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.Spinner;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.google.android.flexbox.FlexboxLayout;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import app.helpers.ActivityHolder;
import app.helpers.AppConfig;
import app.helpers.ArrayUtil;
import app.helpers.BitmapLoader;
import app.helpers.Codec;
import app.helpers.ImageShare;
import com.gallatec.qualera.R;

import helpers.ChatListener;

//This is the adapter used to display both user and device message in the chat interface
public class MessageAdapter extends RecyclerView.Adapter {
    /**
     * Entries are ChatMessage objects and are cast on each read.
     */
    private List messages;
    /**
     * Used to build dialogs, inflate option and form views, and share or save images.
     */
    private Context context;
    ChatListener listener;

    public MessageAdapter(List messages, Context context, ChatListener listener) {
        super();
        this.messages = messages;
        this.context = context;
        this.listener = listener;
    }

    public void addMessage(ChatMessage message){
        // A new assistant or user message removes the trailing answered and solved messages
        if((message.isFromAssistant() || message.isUserMessage()) && getItemCount() > 1) {
            // The loop stops at one item, so the first message is never removed; for example
            // [greeting, question, options, form] plus a new assistant reply becomes [greeting,
            // question, reply].
            while(getItemCount() > 1 && (((ChatMessage) messages.get(getItemCount() - 1)).isAnswered()
                    || ((ChatMessage) messages.get(getItemCount() - 1)).isSolved())){
                  removeMessage(getItemCount() - 1);
            }
        }
        messages.add(message);
        // The insert is notified at the new last index, after any removals have already been
        // notified.
        notifyItemInserted(getItemCount() - 1);
    }

    public void clearMessages(){
        // The size is read before clearing because notifyItemRangeRemoved needs the old count.
        int s = messages.size();
        messages.clear();
        notifyItemRangeRemoved(0, s);
    }

    /**
     * n must be a valid index; remove shifts the later items down and notifyItemRemoved tells the
     * view about the same shift.
     */
    public void removeMessage(int n){
        messages.remove(n);
        notifyItemRemoved(n);
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        MessageViewHolder viewHolder = null;
        if (viewType == 1) {
            View v = LayoutInflater.from(parent.getContext())
                    .inflate(R.layout.message_text_left, parent, false);
            viewHolder = new TextViewHolder(v);
        } else if(viewType == 2) {
            View v = LayoutInflater.from(parent.getContext())
                    .inflate(R.layout.message_html_left, parent, false);

            viewHolder = new HtmlViewHolder(v);
        }else if(viewType == 3) {
            View v = LayoutInflater.from(parent.getContext())
                    .inflate(R.layout.message_pending_left, parent, false);
            viewHolder = new TextViewHolder(v);
        }else if(viewType == 4) {
            View v = LayoutInflater.from(parent.getContext())
                    .inflate(R.layout.message_options_left, parent, false);
            viewHolder = new OptionsViewHolder(v);
        }else if(viewType == 5) {
            View v = LayoutInflater.from(parent.getContext())
                    .inflate(R.layout.message_form_left, parent, false);
            viewHolder = new FormViewHolder(v);
        }
        return  viewHolder;
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder vh, int position) {
        ChatMessage message = (ChatMessage) messages.get(position);
        getItemViewType(position);

        // The cast holds because onCreateViewHolder builds only MessageViewHolder subclasses.
        MessageViewHolder viewHolder = (MessageViewHolder) vh;
        viewHolder.bind(message);

        // Only assistant messages from position 2 on and user messages set the avatar. An
        // assistant avatar shows only right after a user message.
        if(message.isFromAssistant() && position > 1){
            if(position > 0)
                viewHolder.setAvatarVisible(((ChatMessage) messages.get(position - 1)).isUserMessage());
            else
                viewHolder.setAvatarVisible(true);
        }else if(message.isUserMessage()) {
            // In a run of user messages, only the first one shows the avatar.
            if (position > 0)
                viewHolder.setAvatarVisible(!((ChatMessage) messages.get(position - 1)).isUserMessage());
            else
                viewHolder.setAvatarVisible(true);
        }
    }

    @Override
    public int getItemCount() {
        return messages.size();
    }

    @Override
    public int getItemViewType(int position) {
        return ((ChatMessage) messages.get(position)).getViewType();
    }

    /**
     * Inner rather than static so that subclasses can use the adapter's context and listener. Each
     * subclass finds its views in its constructor and fills them in bind, which runs again
     * whenever the holder is reused for another message.
     */
    public abstract class MessageViewHolder extends RecyclerView.ViewHolder {
        public MessageViewHolder(View v) {
            super(v);
        }

        public abstract void bind(ChatMessage m);
        public abstract void setAvatarVisible(boolean visible);
    }

    public class TextViewHolder extends MessageViewHolder {
        public TextView textView;
        public ImageView avatarView;

        public TextViewHolder(View v) {
            super(v);
            textView = (TextView) v.findViewById(R.id.text);
            avatarView = (ImageView) v.findViewById(R.id.avatar);
        }

        @Override
        public void bind(ChatMessage m) {
            textView.setText(m.getText());
        }

        @Override
        public void setAvatarVisible(boolean visible){
            // INVISIBLE keeps the avatar's space in the layout even when it is hidden.
            avatarView.setVisibility(visible? View.VISIBLE : View.INVISIBLE);
        }
    }

    /**
     * Shows HTML message text in a WebView, plus a share icon for text that Codec.isShareable
     * accepts, which turns the content into a bitmap.
     */
    public class HtmlViewHolder extends MessageViewHolder {
        public WebView webView;
        public ImageView shareView, avatarView;

        /**
         * Holds the text of the message last bound; the click handler is set once in the
         * constructor and reads this field, so it acts on whichever message the holder currently
         * shows.
         */
        String currentHtml = "";

        public HtmlViewHolder(View v) {
            super(v);
            webView = (WebView) v.findViewById(R.id.text);
            shareView = v.findViewById(R.id.share);
            avatarView = (ImageView) v.findViewById(R.id.avatar);

            shareView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    AlertDialog.Builder builder = new AlertDialog.Builder(context);
                    String [] options = new String[]{"Share", "Download"};
                    builder.setItems(options, new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            // The bitmap is built only when a dialog item is chosen, from the
                            // decoded form of the bound text.
                            Bitmap bitmap = BitmapLoader.toBitmap(Codec.decode(currentHtml));
                            // Index 0 is "Share" and any other index is "Download", matching the
                            // order of the options array.
                            if(which == 0){
                                ImageShare.share(context, bitmap, AppConfig.prepareText(ActivityHolder.shareText));
                            }else{
                                ImageShare.save(context, bitmap);
                            }
                        }
                    });

                    builder.show();

                }
            });
        }

        @Override
        public void bind(ChatMessage m) {
            currentHtml = m.text;
            // The message becomes the body through %s; the KaTeX stylesheet path is relative, so
            // it resolves against the base URL the page is loaded with.
            String html = "<html><head><link href=\"webres/katex.min.css\" rel=\"stylesheet\"></head><body style='background:#CFD8DC;'>%s</body></html>";
            ArrayUtil.loadHtml(webView, String.format(html, currentHtml));
            // GONE also removes the icon's space when the text is not shareable.
            shareView.setVisibility(Codec.isShareable(m.text)? View.VISIBLE : View.GONE);
        }

        @Override
        public void setAvatarVisible(boolean visible){
            avatarView.setVisibility(visible? View.VISIBLE : View.INVISIBLE);
        }
    }

    /**
     * Shows a message's options as buttons; tapping one answers as if the user had typed that
     * option.
     */
    public class OptionsViewHolder extends MessageViewHolder {
        public FlexboxLayout optionsLayout;
        public TextView titleView;
        public ImageView avatarView;

        public OptionsViewHolder(View v) {
            super(v);
            optionsLayout = (FlexboxLayout) v.findViewById(R.id.options);
            avatarView = (ImageView) v.findViewById(R.id.avatar);
            titleView = (TextView) v.findViewById(R.id.title);
        }

        @Override
        public void bind(ChatMessage m) {
            int oCount = 0;
            // Removes any buttons left over from the message this reused holder showed before.
            optionsLayout.removeAllViews();
            LayoutInflater inflater = LayoutInflater.from(context);
            for(String ostr : (List<String>)m.getOptions()){
                oCount++;
                Button b = (Button) inflater.inflate(R.layout.button_option, optionsLayout, false);
                optionsLayout.addView(b);
                // The ids run 11, 22, 33 for the first, second and third button.
                b.setId(oCount * 10 + oCount);
                // Spaces pad the label, and the click handler trims them off, so "   Yes   " is
                // sent back as "Yes".
                b.setText("   " + ostr + "   ");
                b.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        String buttonLabel = ((Button)v).getText().toString().trim();
                        // The choice is posted as a user message before the assistant call
                        // onInput(option, true) is handed to listener.runDelayed.
                        listener.onUserMessage(buttonLabel);
                        final String OPTION = buttonLabel;
                        Handler handler = new Handler();
                        listener.runDelayed(new Runnable(){
                            @Override
                            public void run(){
                                listener.getAssistant().onInput(OPTION, true);
                            }
                        });

                    }
                });
            }

            // Uses the plural title for two or more buttons and the singular for one or none.
            titleView.setText((oCount > 1? Messages.suggestedResponses : Messages.suggestedResponse) );
        }

        @Override
        public void setAvatarVisible(boolean visible){
            avatarView.setVisibility(visible? View.VISIBLE : View.INVISIBLE);
        }
    }

    /**
     * Builds a form from the message's FormInput list and sends all the field values together when
     * submit is pressed.
     */
    public class FormViewHolder extends MessageViewHolder {
        public FlexboxLayout fieldsLayout;
        public ImageView avatarView;
        public Button submitButton;

        public FormViewHolder(View v) {
            super(v);
            fieldsLayout = (FlexboxLayout) v.findViewById(R.id.options);
            avatarView = (ImageView) v.findViewById(R.id.avatar);
            submitButton = v.findViewById(R.id.submit);
        }

        @Override
        public void bind(ChatMessage m) {
            int oCount = 0;
            fieldsLayout.removeAllViews();
            LayoutInflater inflater = LayoutInflater.from(context);
            // Holds this binding's copies, each linked to its new widget; the submit handler reads
            // this list.
            List inputs = new ArrayList();
            for(FormInput input : (List<FormInput>)m.getInputs()){
                oCount++;

                // The ids run 14, 25, 36, since each is the field number times 11 plus 3.
                int currentId = oCount * 10 + 3 + oCount;
                // Working on copies keeps widget links out of the message's own inputs, so
                // rebinding the same message starts from fresh fields.
                final FormInput field = input.copy();
                if(field.type.equals(FormInput.InputType.TEXT)){
                    LinearLayout inputLayout = (LinearLayout) inflater.inflate(R.layout.form_input_text_view, fieldsLayout, false);
                    fieldsLayout.addView(inputLayout);
                    inputLayout.setId(currentId);
                    ((TextView)inputLayout.findViewById(R.id.message)).setText(field.message);
                    EditText editText = inputLayout.findViewById(R.id.value);
                    // A text field starts with its default text, not its saved value.
                    editText.setText(field.defaultValue);
                    field.view = editText;
                }else if(field.type.equals(FormInput.InputType.COMBO)){
                    LinearLayout inputLayout = (LinearLayout) inflater.inflate(R.layout.form_input_combo_view, fieldsLayout, false);
                    fieldsLayout.addView(inputLayout);
                    inputLayout.setId(currentId);
                    ((TextView)inputLayout.findViewById(R.id.message)).setText(field.message);
                    Spinner spinner = inputLayout.findViewById(R.id.value);
                    // For a combo the default value is the comma-separated list of choices; for
                    // example "Red,Green,Blue" with the saved value "Green" selects index 1.
                    String[] comboItems = field.defaultValue.split(",");
                    spinner.setAdapter(ArrayUtil.createSpinnerAdapter(context, comboItems));
                    // An empty saved value selects the first choice, and a negative index from
                    // indexOf is raised to 0.
                    spinner.setSelection(field.savedValue.length() > 0? Math.max(ArrayUtil.indexOf(comboItems, field.savedValue), 0) : 0);
                    field.view = spinner;
                }else if(field.type.equals(FormInput.InputType.CHECK)){
                    LinearLayout inputLayout = (LinearLayout) inflater.inflate(R.layout.form_input_check_view, fieldsLayout, false);
                    fieldsLayout.addView(inputLayout);
                    inputLayout.setId(currentId);
                    ((TextView)inputLayout.findViewById(R.id.message)).setText(field.message);
                    CheckBox checkBox = inputLayout.findViewById(R.id.value);
                    // A check field shows its default value as the box's label.
                    checkBox.setText(field.defaultValue);
                    field.view = checkBox;
                }

                // Fields of any other type, such as CHECKLIST, get no widget but are still kept,
                // so they submit an empty value.
                inputs.add(field);

            }

            // Setting the handler replaces the one from an earlier binding, so a reused holder
            // submits only the fields it now shows.
            submitButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    String msg = "";
                    Map data = new HashMap();
                    for(final FormInput input : (List<FormInput>)inputs){
                        // Lines are joined with newlines, for example "Name: Ada\nAge: 12", and
                        // this text is posted as the user's message.
                        msg += (msg.length() > 0? "\n" : "") + String.format("%s: %s", input.message, input.getValue());
                        // Keys are field names, so when two fields share a name only the later
                        // value is kept.
                        data.put(input.name, input.getValue());
                    }
                    listener.onUserMessage(msg);
                    final Map FINAL_DATA = data;
                    Runnable r = new Runnable(){
                        @Override
                        public void run(){
                            listener.getAssistant().submitValues(FINAL_DATA);
                        }
                    };
                    // The value map reaches the assistant only through runDelayed, after the user
                    // message has been posted.
                    listener.runDelayed(r);
                }
            });
        }

        @Override
        public void setAvatarVisible(boolean visible){
            avatarView.setVisibility(visible? View.VISIBLE : View.INVISIBLE);
        }
    }



}
