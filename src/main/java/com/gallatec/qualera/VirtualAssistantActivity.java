/*
 * Offline chat screen. onCreate builds a ChatListener that connects an ActivationController to the
 * views: it appends user, bot, option and input messages to the list, swaps autocomplete
 * suggestions and delays replies. AssistantLoadTask reads and decodes the assistant file off the
 * main thread and builds the conversations and the controller. When loading ends, the task stores
 * the controller, shows its start, enables the send button and sets isReady. sendMessage shows the
 * user's text at once and passes it to the assistant a second later, and the clear-chat menu item
 * resets both the list and the assistant.
 */
package com.gallatec.qualera;

import android.content.Context;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.ArrayAdapter;
import android.widget.AutoCompleteTextView;
import android.widget.ImageButton;
import android.widget.ProgressBar;

import androidx.appcompat.widget.Toolbar;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.google.android.material.appbar.AppBarLayout;
import com.google.gson.Gson;
import com.qualera.db.Message;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import app.actions.ActivationController;
import app.actions.ChatMessage;
import app.actions.Conversation;
import app.actions.MessageAdapter;

import app.helpers.AppConfig;
import helpers.ChatListener;
import app.helpers.FileUtils;
import app.helpers.HashUtils;
import helpers.PermissionRequester;

public class VirtualAssistantActivity extends BaseActivity {

    final int maxMessages = 100;
    RecyclerView chatList;
    AutoCompleteTextView inputField;
    ImageButton sendButton;
    ProgressBar loadingIndicator;
    ActivationController assistant;
    MessageAdapter chatAdapter;
    ChatListener chatListener;
    /**
     * Set only once the background load finishes; until then the clear-chat menu item does
     * nothing.
     */
    boolean isReady = false;

    /**
     * Loads the assistant's conversation data in the background.
     */
    private class AssistantLoadTask extends AsyncTask<ChatListener, Integer, ActivationController> {
        @Override
        protected void onPreExecute() {
            // onPreExecute runs on the thread that calls executeOnExecutor, so loadingIndicator
            // must be found before the task starts.
            loadingIndicator.setVisibility(View.VISIBLE);
        }

        @Override
        protected ActivationController doInBackground(ChatListener... params) {
            String aiConData = null;
            Gson gson = new Gson();
            List<Conversation> conversations = new ArrayList<>();
            try { // load AI JSON
                // The file is read through the application context and decoded by HashUtils before
                // it is parsed as JSON.
                String jsonString = FileUtils.readFile(
                        AppController.getInstance().getApplicationContext(), AppConfig.assistantFile, true);
                aiConData = HashUtils.decode(jsonString);
            } catch (Exception ex) { }
            // The top level is a string map whose nodes and message entries are themselves JSON
            // text, so each of them is parsed a second time.
            Map<String,String> data = gson.fromJson(aiConData,
                    new LinkedHashMap<String,String>().getClass());
            List<String> conList = gson.fromJson(data.get("nodes"), new ArrayList<String>().getClass());
            Map<String,String> welcomeMessage = gson.fromJson(data.get("message"),
                    new LinkedHashMap<String,String>().getClass());
            Map<String, String> activation = new LinkedHashMap<>();
            // Only classifier and entity are copied into the activation map, in that order.
            activation.put("classifier", data.get("classifier"));
            activation.put("entity", data.get("entity"));

            // Each node string becomes one Conversation, and the file's order of nodes is kept.
            for (String item: conList) {
                Map<String,Map<String,String>> conUtteranceMap = gson.fromJson(item,
                        new LinkedHashMap<String,Map<String,String>>().getClass());
                conversations.add(new Conversation(conUtteranceMap));
            }
            // params[0] is the ChatListener passed to executeOnExecutor, through which the
            // controller talks back to the screen.
            return new ActivationController(
                conversations, welcomeMessage, params[0], activation);
        }

        @Override
        protected void onPostExecute(ActivationController assistant) {
            // Runs on the main thread only after onCreate has returned, so chatAdapter already
            // exists when showStart adds the first messages.
            VirtualAssistantActivity.this.assistant = assistant;
            assistant.showStart("");
            // The send button gets its listener only now, so taps during loading do nothing.
            sendButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    sendMessage();
                }
            });
            loadingIndicator.setVisibility(View.GONE);
            isReady = true;
            // When the screen was opened with a notify parameter, that text is put in the input
            // and sent at once, as if typed.
            if (VirtualAssistantActivity.this.hasNotifyParameter()) {
                inputField.setText(VirtualAssistantActivity.this.notifyParameter);
                sendMessage();
            }
        }
    }

    private void sendMessage() {
        // Nothing is sent before the assistant reports ready, or when the trimmed input is empty;
        // for example, "  hi " is sent as "hi", and "   " is dropped.
        if (!assistant.isReady()) return;
        String input = inputField.getText().toString().trim();
        if (input.length() == 0) return;
        // The user's message is shown and the field cleared at once; the assistant's answer
        // follows through runDelayed.
        chatListener.onUserMessage(input);
        inputField.setText("");
        // Answer after a short delay
        chatListener.runDelayed(new Runnable() {
            @Override
            public void run() {
                assistant.onInput(input, false);
            }
        });
    }

    private Context getThisContext() {
        return this;
    }

    private void setupChatList() {
        chatList.setLayoutManager(new LinearLayoutManager(this));
        // Start with an empty conversation
        List<ChatMessage> messages = new ArrayList<>();
        // The adapter starts with an empty list and grows through chatListener's add calls.
        chatAdapter = new MessageAdapter(messages, this, chatListener);
        chatList.setAdapter(chatAdapter);
    }

    @Override
    public String getScreenKey() {
        return "virtual_assistant";
    }

    @Override
    protected void setupToolbar(String title) {
        Toolbar toolbar = findViewById(R.id.toolbar);
        AppBarLayout.LayoutParams params = (AppBarLayout.LayoutParams) toolbar.getLayoutParams();
        params.setScrollFlags(0);
        toolbar.setLayoutParams(params);
        setSupportActionBar(toolbar);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        setTitle(title);
        toolbar.setTitle(title);
        toolbar.setSubtitle("Offline Virtual Assistant");
        toolbar.setNavigationIcon(R.drawable.ic_back_arrow_light);
        toolbar.setNavigationOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
    }

    @Override
    public void onBackPressed() {
        finish();
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.virtual_assistant_layout);

        setupToolbar("Clara");

        chatList = findViewById(R.id.chatRecyclerView);
        inputField = findViewById(R.id.inputEditText);
        sendButton = findViewById(R.id.sendButton);
        loadingIndicator = findViewById(R.id.loadingIndicator);
        // This listener is the only path from ActivationController to the views; each add method
        // appends to chatAdapter and then scrolls to the newest item.
        chatListener = new ChatListener() {
            @Override
            public ActivationController getAssistant() {
                // Returns the live field, so the result is null until AssistantLoadTask finishes.
                return assistant;
            }

            @Override
            public Context getContext() {
                return getThisContext();
            }

            @Override
            public void runDelayed(Runnable callback) {
                // A new Handler on the calling thread's looper runs the callback after 1000 ms.
                new Handler().postDelayed(callback, 1000);
            }

            @Override
            public void onUserMessage(String msg) {
                // User messages are saved through Message.save before they are shown; bot messages
                // are not saved here.
                Message.save(msg, null);
                // false marks a user message, and true in onBotMessage marks a bot message.
                ChatMessage message = new ChatMessage(msg, false);
                chatAdapter.addMessage(message);
                chatList.scrollToPosition(chatAdapter.getItemCount() - 1);
            }

            @Override
            public void onBotMessage(String response, boolean canGoToNext) {
                ChatMessage message = new ChatMessage(response, true);
                message.setOptionsShown(canGoToNext);
                chatAdapter.addMessage(message);
                chatList.scrollToPosition(chatAdapter.getItemCount() - 1);
            }

            @Override
            public void showOptions(List answers) {
                // An empty list adds no message; options, and inputs below, each go into a blank
                // message that is not from the bot.
                if (answers.size() == 0) return;
                ChatMessage message = new ChatMessage("", false);
                message.setOptions(answers);
                message.setAnswered(true);
                chatAdapter.addMessage(message);
                chatList.scrollToPosition(chatAdapter.getItemCount() - 1);
            }

            @Override
            public void setSuggestions(List words) {
                ArrayAdapter<String> adapter = new ArrayAdapter<>(
                        getContext(), android.R.layout.simple_list_item_1, words);
                // Replaces the autocomplete adapter with the given words; clearSuggestions swaps
                // in an empty one.
                inputField.setAdapter(adapter);
            }

            @Override
            public void clearSuggestions() {
                inputField.setAdapter(new ArrayAdapter<>(
                        getContext(), android.R.layout.simple_list_item_1, new ArrayList<>()));
            }


            @Override
            public void showInputs(List answers) {
                if (answers.size() == 0) return;
                ChatMessage message = new ChatMessage("", false);
                message.setInputs(answers);
                message.setSolved(true);
                chatAdapter.addMessage(message);
                chatList.scrollToPosition(chatAdapter.getItemCount() - 1);
            }
        };

        // The load runs on the shared thread pool, with chatListener as its only parameter.
        new AssistantLoadTask().executeOnExecutor(
                AsyncTask.THREAD_POOL_EXECUTOR, chatListener);

        // Although the task is already queued, its result is only delivered after onCreate
        // returns, so the adapter is in place first.
        setupChatList();
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        // Inflate the menu; this adds items to the action bar if it is present.
        getMenuInflater().inflate(R.menu.menu_clear_chat, menu);
        return super.onCreateOptionsMenu(menu);
    }

    @Override
    protected void onDestroy() {
        // assistant is still null if the screen closes before loading ends, hence the check.
        if (assistant != null) assistant.clear();
        super.onDestroy();
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        int id = item.getItemId();
        if (id == R.id.actionInfo) {
            // Clearing is ignored until loading has finished; after that the list empties, the
            // assistant resets and its start is shown again.
            if (isReady) {
                chatAdapter.clearMessages();
                assistant.reset();
                assistant.showStart("");
            }
        }
        // super still receives every item, including the clear-chat one.
        return super.onOptionsItemSelected(item);
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        // Results go to PermissionRequester's static handler rather than to an instance.
        PermissionRequester.handleResult(requestCode, permissions, grantResults);
    }
}
