/*
 * Runs the lecture tutor chat: a full-screen dialog whose WebView draws the conversation as HTML
 * bubbles, with typed, spoken and image input feeding a ChatSession buffer. Input goes through
 * sendList, which draws user bubbles, adds them to the buffer and sends; the buffer's onReply and
 * onError hooks re-enable the controls and draw the agent bubble. LectureFragment owns one
 * instance, and ChatButtonListener calls show on every tap and resetThread then loadHistory when
 * the lecture changes. Images uploaded from the chat are cached locally and served back to the
 * page by the intercepting WebViewClient.
 */
package app.lecture;

import android.annotation.SuppressLint;
import android.annotation.TargetApi;
import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.speech.RecognizerIntent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.webkit.ValueCallback;
import android.webkit.WebResourceRequest;
import android.webkit.WebResourceResponse;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;

import com.zenvotro.nicev.FormDialogBuilder;
import com.zenvotro.nicev.ImagePickerHelper;
import com.zenvotro.nicev.RoundButton;
import com.zenvotro.nicev.WrappedInputBox;

import api.ApiClient;
import api.ApiResponse;
import api.ResponseCallback;
import com.gallatec.qualera.BaseActivity;
import com.gallatec.qualera.R;
import app.callbacks.ResultCallback;
import app.helpers.AppConfig;
import app.helpers.ArrayUtil;
import app.helpers.BitmapLoader;
import app.helpers.ChatService;
import app.helpers.Codec;
import app.helpers.FileUtils;
import app.helpers.ScreenUtils;
import app.quiz2.DialogUtils;
import androidx.activity.result.ActivityResultLauncher;

import java.io.InputStream;
import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;

public class ChatView {
    // View
    private ViewGroup contentView,dialogView;
    private WebView webView;
    private EditText inputField;
    private ImageButton sendButton,speechButton;
    ImageButton attachButton;
    private RoundButton toggleButton, clearButton, historyButton;

    // State
    Activity activity;
    /**
     * Holds the messages sent with each request; loadHistory adds at most maxHistory records to
     * it, while every record is still drawn on the page.
     */
    ChatSession buffer;
    /**
     * Key of the lecture whose history is shown; only loadHistory sets it, and ChatButtonListener
     * compares it with the controller's cache key to decide whether a reset is needed.
     */
    private String lectureKey = "";
    /**
     * When true, replies are read aloud; the toggle button flips it.
     */
    boolean listening = false;
    boolean ready = true;
    /**
     * While set, sendList shows lastInput as an agent bubble instead of sending; resetThread
     * clears both.
     */
    boolean retrying = false;
    String lastInput = "";
    /**
     * Receives buffer.lastExchange() after every reply.
     */
    ResultCallback<List> callback;
    /**
     * Run after the thread has been cleared.
     */
    Runnable onReady;
    /**
     * Used by ImageClickListener to show the image source menu next to attachButton.
     */
    ImagePickerHelper imagePickerHelper;
    @SuppressLint("SetJavaScriptEnabled")
    public ChatView(com.gallatec.qualera.BaseActivity _activity,  ResultCallback<List>  callback, Runnable onReady){
        activity = _activity;
        this.callback = callback;
        this.onReady = onReady;
        buffer = new ChatSession("");
        // processor inits
        buffer.onReply = this::handleReply;
        buffer.onError = this::handleError;

        // Controls init
        LayoutInflater inflater = LayoutInflater.from(activity);
        // Both layouts are inflated without a parent; show() attaches them to a new dialog each
        // time it opens.
        contentView = (ViewGroup) inflater.inflate(R.layout.dialog_ai_lecture_chat,null);
        webView = contentView.findViewById(R.id.webView);
        inputField = contentView.findViewById(R.id.inputField);
        sendButton = contentView.findViewById(R.id.sendButton);
        speechButton = contentView.findViewById(R.id.speechButton);
        attachButton = contentView.findViewById(R.id.attachButton);

        // Buttons
        dialogView =  (ViewGroup) inflater.inflate(R.layout.dialog_action_bar,null);
        toggleButton = dialogView.findViewById(R.id.stopButton);
        clearButton = dialogView.findViewById(R.id.clearButton);
        historyButton = dialogView.findViewById(R.id.recentButton);

        // JavaScript must be on because the page is driven by calls to AddElement and ClearAll.
        webView.getSettings().setJavaScriptEnabled(true);
        // Listener bindings
        sendButton.setOnClickListener(new View.OnClickListener() { public void onClick(View v) { sendInput(); } });

        speechButton.setOnClickListener(new View.OnClickListener() { public void onClick(View v) {startSpeech(); } });

        // ImageClickListener opens the image source menu
        attachButton.setOnClickListener(new ImageClickListener(this));

        // The picker gets a factory that registers its result callback on the activity and returns
        // the activity's shared launcher.
        imagePickerHelper=new ImagePickerHelper(_activity, o -> createResultLauncher(_activity,(ResultCallback)o));
        clearButton.setOnClickListener(this::onClearClicked);
        toggleButton.setOnClickListener(this::onToggleClicked);
        historyButton.setOnClickListener(this::onHistoryClicked);

        // Intercept image loads of the page
        webView.setWebViewClient(new InterceptingWebViewClient());

        // Load the chat page template
        String html = FileUtils.readFile(AppConfig.chatTemplatePath);
        // The template is loaded once here, so each later show() reuses the same page and the
        // bubbles already on it.
        ArrayUtil.loadHtml(webView,html);
    }

    // Helpers
    private void appendMessages(List<String> messages, boolean fromAgent){
        // All bubbles are joined into one string so the page gets a single AddElement call; each
        // piece is URL-encoded by formatBubble, so quotes in the bubble markup cannot end the
        // single-quoted JavaScript literal.
        String encodedMesage = "";
        for (int i = 0; i < messages.size(); i++) {
            encodedMesage += formatBubble(messages.get(i), fromAgent);
        }
        webView.evaluateJavascript("javascript:AddElement('" + encodedMesage + "')", null);
    }

    // Helpers
    private static String userBubble(String message){
        return "<div class='row'><div class='col-xs-12'><div  class='rounded user'><p>" + message + "</p></div></div></div>";
    }
    private static String agentBubble(String message){
        return "<div class='row'><div class='col-xs-12'><div class='rounded agent'><p>" + message + "</p></div></div></div>";
    }

    /**
     * Takes the first recognizer match, removes the callback registered under the same request
     * code in startSpeech, ignores empty text, and submits with listening on so the reply is read
     * aloud.
     */
    private void handleSpeechResult(BaseActivity bm, Intent data) {
        List<String> matches = data.getStringArrayListExtra(RecognizerIntent.EXTRA_RESULTS);
        String recognizedText = matches.get(0);
        bm.removeCallback(1915);
        if(ArrayUtil.isEmptyString(recognizedText)) return;
        submitSpeech(recognizedText,true);
    }

    private void handleReply(String text){
        showReply(text);
    }

    private void handleError(String text){
        showError(text);
    }


    /**
     * Registers the picker's callback as the activity's result listener, then hands back the
     * activity's launcher.
     */
    private static ActivityResultLauncher<Intent> createResultLauncher(com.gallatec.qualera.BaseActivity activity,
                                                       ResultCallback callback){
        activity.setResultListener(callback);
        return activity.getLauncher();
    }

    private void onClearClicked(View view){
        confirmClear();
    }

    private void onToggleClicked(View view){
        setListening(!listening);
    }

    private void onHistoryClicked(View view) {
        showHistory();
    }


    private void clearWebView() {
        webView.loadUrl("javascript:ClearAll()");
    }

    private void setControlsEnabled(boolean enable) {
        inputField.setEnabled(enable);
        sendButton.setEnabled(enable);
        speechButton.setEnabled(enable);
    }

    /**
     * Tints the toggle to match the state; switching off also stops speech already in progress.
     */
    private void setListening(boolean listening){
        this.listening = listening;
        DialogUtils.tintButton(toggleButton, this.listening);
        if(!this.listening) ChatService.getInstance().stopSpeaking();
    }

    // Delete cached images referenced by the page, then clear the thread
    private void clearConversation(){
        // The page HTML is read back asynchronously, so clearing the buffer and page happens
        // inside the callback; a null or empty result skips image deletion but still clears.
        this.webView.evaluateJavascript("document.documentElement.outerHTML", new ValueCallback<String>() {
            @Override
            public void onReceiveValue(String html) {
                if (html != null && !html.isEmpty()) {
                    CustomContent.deleteCachedImagesAsync(html);
                }
                buffer.messages.clear();
                clearWebView();
                // LectureFragment passes a Runnable that syncs the controller here.
                if (onReady != null) {
                    onReady.run();
                }
            }

        });
    }

    /**
     * Renders content through CustomContent, wraps it in a user or agent bubble, then URL-encodes
     * it as UTF-8, turning quotes, spaces and line breaks into escapes (a space becomes +, a
     * single quote %27); if encoding throws, the unencoded bubble is returned.
     */
    private String formatBubble(String content, boolean fromAgent) {
        // Use the centralized renderer from CustomContent
        String displayContent = CustomContent.renderMessage(content, activity, fromAgent);

        if (fromAgent) {
            content = agentBubble(displayContent);
        } else {
            content = userBubble(displayContent);
        }

        try {
            content = URLEncoder.encode(content, "UTF-8");
        } catch (UnsupportedEncodingException ignored) {}
        return content;
    }

    /**
     * Shows the error as an agent bubble and re-enables input. The account panel opens only when
     * the session reports free tokens active, the app is premium, and a fresh AccountState has
     * zero free and zero paid tokens; any other case stops after the bubble.
     */
    private void showError(String text){
        setControlsEnabled(true);
        appendMessage(text,true);
        // Check quota in selected source
        if(!buffer.isFreeTokenActive() || !AppConfig.isPremium()) return;
        AccountState newState=new AccountState();
        if(newState.freeTokens==0 && newState.paidTokens==0){
            showHistory();

        }
    }

    /**
     * Before speaking, the regex removes a lowercase word ending in func followed by bracketed
     * text, with any surrounding backticks and line breaks, e.g. "\nimagefunc[a.png]\n" is
     * dropped, and the remainder passes through Codec.encode.
     */
    private void showReply(String text){
        setControlsEnabled(true);
        appendMessage(text,true);
        // Read text aloud
        if(listening) ChatService.getInstance().speak(Codec.encode(text.replaceAll("[`\r\n]*[a-z]+func\\[([^\\[\\]]+)\\][`\r\n]*","")),(Runnable) null);
        // Pass the latest exchange to the caller
        if(callback !=null) callback.onResult(buffer.lastExchange());
    }

    /**
     * Shows the picked bitmap above a message box. Send requires non-empty text, uploads the
     * image, and on success posts a two-item list, image URL then text, through sendList; on a
     * failed upload the loading dialog closes and the server message is shown without sending.
     */
    final void showImageDialog(Bitmap bitmap) {
        FormDialogBuilder builder = DialogUtils.createStyledDialog(activity);
        builder.setTitle("Add Message");

        // Setup layout
        ImageView imageView = new ImageView(activity);
        imageView.setImageBitmap(bitmap);
        imageView.setScaleType(ImageView.ScaleType.FIT_CENTER);
        int height = ScreenUtils.getScreenHeight();

        // Width is fixed at 200 px and height at half the screen; FIT_CENTER scales the bitmap
        // inside that box.
        LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(200, height/2);
        imageView.setLayoutParams(params);

        // Convert dp to px
        int padding = (int) activity.getResources().getDimension(R.dimen.text_size_tiny);
        builder.addView(imageView, 1f, true);
        WrappedInputBox inputBox = builder.addInputBox("Message", 1f, padding, "", true,"");

        // Close Button
        builder.setNegativeButton("Close", null);

        builder.setPositiveButton("Send", new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface d, int which) {
                // Validate text
                String text = ((EditText) inputBox.getInputBox()).getText().toString();
                if(text.length() == 0) {
                    DialogUtils.showMessageDialog(activity,"You failed to add a message.", "Upload File","",null, "Close");
                    return;
                }

                // Reduce image size before upload
                int width = 512;
                int height = 512;
                Bitmap image = bitmap;
                // Only images larger than 512 in either dimension are scaled, e.g. a 1024×300
                // bitmap is scaled while a 400×400 one is uploaded as is.
                if(image.getWidth() > width || bitmap.getHeight() > height) {
                    image = BitmapLoader.scaleBitmap(image, width,height,true);
                }

                String src = BitmapLoader.encodeBitmap(image,false);
                ApiClient fileApi = new ApiClient();
                // async call
                AlertDialog tempDialog = DialogUtils.createLoadingDialog(activity);
                // Copied into an effectively final variable, since image is reassigned above and
                // so cannot be captured by the anonymous callback.
                Bitmap uploaded = image;
                fileApi.upload( src, ".png", new ResponseCallback() {
                    @Override
                    public void onResponse(ApiResponse response) {
                        tempDialog.dismiss();
                        if (!response.isSuccess()){
                            DialogUtils.showMessageDialog(activity,response.getMessage(), "Upload File","",null, "Close");
                            return;
                        }
                        // The server-assigned filename names both the locally cached copy and the
                        // image URL sent as the first list item.
                        String filename = ((Map)response.getData("data")).get("filename").toString();
                        CustomContent.saveImage(uploaded,filename);

                        // Wrap in list
                        List<String> items = new ArrayList<>();
                        items.add(CustomContent.mediaImageUrl(filename));
                        items.add(text);
                        sendList(items);
                    }
                });
            }
        });

        builder.show();
    }

    /**
     * No dialog appears when the buffer is empty; confirming runs clearConversation.
     */
    private void confirmClear(){
        if(buffer.messages.size() == 0) return;
        ArrayUtil.showConfirmDialog(contentView.getContext(),
                "You are about to clear all conversations in the current thread. This action will delete current conversations. Do you want to go ahead?",
                "Delete Conversations","Clear",new Runnable() {
                    @Override
                    public void run() {
                        clearConversation();
                    }
                },"Cancel");
    }

    /**
     * Blank input is ignored and left in the field; otherwise the field is emptied before sending,
     * so a second tap finds it empty and returns.
     */
    private void sendInput() {
        String text = inputField.getText().toString().trim();
        if (text.isEmpty()) return;
        inputField.setText("");
        // Convert straight into list if not empty
        List<String> messages=ObjectListHelper.wrapSingleInList(text);
        sendList(messages);
    }

    /**
     * Closes the chat dialog first, then shows the AccountPanel; showError also calls this when
     * tokens run out.
     */
    private void showHistory(){
        AccountPanel panel=new AccountPanel(activity);
        dismissDialog();
        panel.show2();
    }

    /**
     * Stops any speech in progress, registers the result callback under the same request code
     * passed to startActivityForResult (handleSpeechResult removes it), and asks the recognizer to
     * treat 2000 ms of silence as possibly complete input.
     */
    private void startSpeech() {
        ChatService.getInstance().stopSpeaking();
        BaseActivity bm = (BaseActivity) activity;
        bm.putCallback(1915, o -> handleSpeechResult(bm,(Intent)o));

        Intent intent = new Intent(RecognizerIntent.ACTION_RECOGNIZE_SPEECH);
        intent.putExtra(RecognizerIntent.EXTRA_LANGUAGE_MODEL, RecognizerIntent.LANGUAGE_MODEL_FREE_FORM);
        intent.putExtra(RecognizerIntent.EXTRA_PROMPT, "Speak Now");
        intent.putExtra(RecognizerIntent.EXTRA_SPEECH_INPUT_POSSIBLY_COMPLETE_SILENCE_LENGTH_MILLIS, 2000);
        activity.startActivityForResult(intent, 1915);
    }


    /**
     * User bubbles and buffer entries are added first. When sending, the controls stay disabled
     * until showReply or showError re-enables them; in retry mode nothing is sent and the controls
     * stay enabled.
     */
    private void sendList(List<String> messages) {
        // Add message
        appendMessages(messages,false);
        buffer.addUserMessages(messages);
        if(retrying) appendMessage(lastInput,true);
        // Hold on, then make request
        else {
            setControlsEnabled(false);
            buffer.send();
        }
    }

   // Add a single message
    private void appendMessage(String message, boolean fromAgent){
        List<String> messages= ObjectLists.wrapInList(message);
        appendMessages(messages,fromAgent);
    }

    // Dialog
    androidx.appcompat.app.AlertDialog chatDialog;
    /**
     * Builds a new dialog on every call around the same two views. A view can have only one
     * parent, so the dismiss listener detaches both; without that, the next dialog could not
     * attach them.
     */
    public void show(Activity activity) {
        androidx.appcompat.app.AlertDialog.Builder builder = new androidx.appcompat.app.AlertDialog.Builder(activity);

        // Set Custom title
        builder.setCustomTitle(dialogView);
        // Set Content
        builder.setView(contentView);

        chatDialog = builder.create();

        // Stop the speech service and detach the views when the dialog closes
        chatDialog.setOnDismissListener(new DialogInterface.OnDismissListener() {
            @Override
            public void onDismiss(DialogInterface dialog) {
                ChatService.getInstance().stopSpeaking();
                // Clean up view from parent layout
                if (contentView.getParent() != null) ((ViewGroup) contentView.getParent()).removeView(contentView);
                // Remove  dialogview
                if (dialogView.getParent() != null) ((ViewGroup) dialogView.getParent()).removeView(dialogView);
            }
        });
        chatDialog.show();

        // Stretch the dialog to fill the screen
        Window window = chatDialog.getWindow();
        if (window != null) {
            // Attributes are read after show(), copied, and only width and height are overridden
            // to MATCH_PARENT.
            WindowManager.LayoutParams layoutParams = new WindowManager.LayoutParams();
            layoutParams.copyFrom(window.getAttributes());
            layoutParams.width = WindowManager.LayoutParams.MATCH_PARENT;
            layoutParams.height = WindowManager.LayoutParams.MATCH_PARENT;
            window.setAttributes(layoutParams);
        }
    }
    public void dismissDialog(){
        if (chatDialog != null && chatDialog.isShowing()) chatDialog.dismiss();
    }

    public String getLectureKey(){
        return lectureKey;
    }

    /**
     * Starts a fresh thread with the given lecture content: the session is reset, the page cleared
     * and retry state dropped. lectureKey is left unchanged; loadHistory sets it afterwards.
     */
    public void resetThread(String lectureContent){
        buffer.reset(lectureContent);
        clearWebView();
        retrying = false;
        lastInput = "";
    }

    /**
     * Goes through the input field, so spoken text is trimmed, and blank results are ignored, just
     * like typed input.
     */
    public void submitSpeech(String text,boolean listening){
        setListening(listening);
        inputField.setText(text);
        sendInput();
    }

    /**
     * Draws every record but adds only the last maxHistory to the buffer, e.g. 30 records with
     * maxHistory 20 give fromIndex 10, so records 10 to 29 enter the buffer and all 30 appear.
     * Records are appended to the current buffer, so callers reset first, as ChatButtonListener
     * does.
     */
    public void loadHistory(List<ChatMessage> accountRecords, String key) {
        lectureKey= key;
        String newChat = "";
        int fromIndex = Math.max(0, accountRecords.size() - buffer.maxHistory);

        for (int i = 0; i < accountRecords.size(); i++) {
            ChatMessage record = accountRecords.get(i);
            if (i >= fromIndex) buffer.messages.add(record);
            newChat += formatBubble(record.content, record.fromAssistant);
        }
        webView.evaluateJavascript("javascript:AddElement('" + newChat + "')", null);
    }

    // Intecept Image loads
    private class InterceptingWebViewClient extends WebViewClient {
        /**
         * Every URL the page requests is checked against the local image cache; a hit is served as
         * PNG from the returned stream, and null lets the WebView load the URL normally.
         */
        @Override
        public WebResourceResponse shouldInterceptRequest(WebView view, String url) {
            if (url != null) {
                InputStream is = CustomContent.openCachedImage(url, activity);
                if (is != null) {
                    return new WebResourceResponse("image/png", "UTF-8", is);
                }
            }
            return null;
        }

        /**
         * Forwards the request URL to the string overload so both entry points use the same cache
         * lookup.
         */
        @TargetApi(21)
        @Override
        public WebResourceResponse shouldInterceptRequest(WebView view, WebResourceRequest request) {
            return shouldInterceptRequest(view, request.getUrl().toString());
        }
    }

}
