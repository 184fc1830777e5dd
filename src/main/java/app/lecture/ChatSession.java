/*
 * Keeps the conversation for one tutoring thread and sends it through ApiClient. Callers add user
 * messages, call send, and receive the reply through onReply or the failure text through onError.
 * When a request fails, the unfinished exchange is dropped, so the list holds only answered turns.
 * Each response may also carry token balances, which are stored through AccountState.
 */
package app.lecture;

import api.ApiClient;
import api.ApiResponse;
import api.ResponseCallback;
import app.helpers.MathUtil;
import app.callbacks.ResultCallback;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * Holds one chat's messages and sends them with the system prompt. pendingCount counts the
 * messages of the exchange under way and decides what lastExchange and removeLastExchange cover.
 */
public class ChatSession {
    public List<ChatMessage> messages = new ArrayList<>();
    /**
     * This is only a default; the constructor replaces it with the account's prior-message limit
     * plus one, so the newest message goes out with that many earlier ones.
     */
    public int maxHistory = 6;
    private float temperature = 0.1f;

    private ApiClient apiClient;
    public String systemPrompt;
    public ResultCallback<String> onError = null;
    public ResultCallback<String> onReply = null;

    private boolean freeTokenActive = false;
    private int pendingCount = 0;

    public ChatSession(String systemPrompt) {
        this.systemPrompt = systemPrompt;
        this.maxHistory = new AccountState().maxPriorMessages + 1;
        this.apiClient = new ApiClient();
    }


    /**
     * The system prompt always comes first, followed by at most maxHistory of the newest messages.
     * With 10 messages and maxHistory 4, indexes 6 to 9 are sent.
     */
    private List buildMessages() {
        List result = new ArrayList();
        Map message;

        message = new HashMap();
        message.put("role", "system");
        message.put("content", this.systemPrompt);
        result.add(message);

        int startIndex = Math.max(this.messages.size() - this.maxHistory, 0);
        for(int k = startIndex; k < this.messages.size(); k++) {
            message = this.messages.get(k).toMessageMap();
            result.add(message);
        }
        return result;
    }

    public void addAssistantMessage(String content) {
        ChatMessage message = new ChatMessage(content, true);
        this.pendingCount++;
        this.messages.add(message);
    }
    
    /**
     * Each element must be a String, or the cast throws. The pending count grows by the list size:
     * two user lines plus the later reply make pendingCount 3.
     */
    public void addUserMessages(List contents) {
        for(Object obj: contents) {
            String content = (String)obj;
            ChatMessage message = new ChatMessage(content, false);
            this.messages.add(message);
        }
        this.pendingCount += contents.size();
    }

    /**
     * Returns the pending tail in order, or an empty list when nothing is pending; the k >= 0
     * check keeps the loop in range if pendingCount exceeds the list size.
     */
    public List lastExchange() {
        List result = new ArrayList();
        int start = this.messages.size() - this.pendingCount;
        int end = this.messages.size();

        for(int k = start; k < end; k++) {
            if(k >= 0) {
                result.add(this.messages.get(k));
            }
        }
        return result;
    }

    public void send() {
        List messages = buildMessages();
        this.apiClient.sendChat(messages, temperature, new ResponseCallback() {
            @Override
            public void onResponse(ApiResponse apiResponse) {
                // Cleared first, so it ends up true only when this response carried a free_token
                // balance.
                freeTokenActive = false;
                Map content = new HashMap();

                if(apiResponse.has("data")) {
                    content = (Map)apiResponse.get("data");
                    AccountState state = new AccountState();
                    // Both balances are read from the same data map and are saved only when
                    // free_token is present.
                    if(content.containsKey("free_token")) {
                        state.freeTokens = MathUtil.toNumber(content.get("free_token"));
                        state.paidTokens = MathUtil.toNumber(content.get("paid_token"));
                        freeTokenActive = true;
                        state.save();
                    }
                }

                // A failed response discards this exchange's user messages before passing on the
                // server's message.
                if(!apiResponse.isSuccess()) {
                    removeLastExchange();
                    if(onError != null) {
                        onError.onResult(apiResponse.getMessage());
                    }
                    return;
                }

                // A missing "content" key makes toString throw, so control lands in the catch
                // block, which discards the exchange just as a failed response does.
                try {
                    String message = content.get("content").toString();
                    addAssistantMessage(message);
                    if(onReply != null) {
                        onReply.onResult(message);
                    }
                    // The exchange has been handed on, so the next one starts from here.
                    pendingCount = 0;
                } catch(Exception ex) {
                    // If onReply throws, the reply was already added and counted, so it is removed
                    // together with the user messages.
                    removeLastExchange();
                    if(onError != null) {
                        onError.onResult("An error occurred while processing server response");
                    }
                }
            }
        });
    }

    public boolean isFreeTokenActive() {
        return freeTokenActive;
    }

    /**
     * Removes from the end backwards so the remaining indices stay valid, then starts a new
     * exchange.
     */
    public void removeLastExchange() {
        int size = this.messages.size();
        int start = size - 1;
        // With 5 messages and pendingCount 2, this removes index 4 and then index 3.
        for(int k = start; k >= size - this.pendingCount; k--) {
            if(k >= 0) {
                this.messages.remove(k);
            }
        }
        this.pendingCount = 0;
    }

    /**
     * Empties the thread and gives it a new system prompt.
     */
    public void reset(String systemPrompt) {
        this.messages.clear();
        this.systemPrompt = systemPrompt;
        this.pendingCount = 0;
    }
    
}
