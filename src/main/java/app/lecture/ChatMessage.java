/*
 * Holds one chat line and converts it to the role/content map used in chat requests, with role
 * "assistant" for tutor replies and "user" otherwise.
 */
package app.lecture;

import java.util.HashMap;
import java.util.Map;

public class ChatMessage {
    public String content;
    public boolean fromAssistant;

    public ChatMessage(String content, boolean fromAssistant) {
        this.content = content;
        this.fromAssistant = fromAssistant;
    }
    
    public Map toMessageMap() {
        Map result = new HashMap();
        result.put("content", this.content);
        result.put("role", fromAssistant ? "assistant" : "user");
        return result;
    }
}
