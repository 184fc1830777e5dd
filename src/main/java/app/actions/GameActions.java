/*
 * Runs two turn-based games, each backed by a shared instance from getInstance, and turns one user
 * turn at a time into an ActivationResponse. handleGame picks the game by comparing the
 * lower-cased, trimmed gameTypeParam with the lower-cased labels that gameItems lists. A missing
 * or empty guess resets the game and shows the board. Otherwise the guess is applied, and when the
 * game ends the guess param is blanked in params, params is set as the response values, and
 * restart is offered.
 */
package app.actions;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import games.LetterGame;
import games.WordGame;

public abstract class GameActions {

    /**
     * The same two labels are the only gameTypeParam values that handleGame accepts.
     */
    public static List gameItems() {
        List items = new ArrayList();
        items.add(Messages.hangmanGame);
        items.add(Messages.wordChainGame);
        return items;
    }

    private static ActivationResponse letterStep(Map params) {
        LetterGame game = LetterGame.getInstance();
        ActivationResponse response = new ActivationResponse("");
        // An absent or empty option starts a new round, which is the state a finished game leaves
        // behind by blanking the option.
        if(!params.containsKey(Messages.optionParam) || ((String)params.get(Messages.optionParam)).length()==0) {
            game.reset();
            response.getChoices().add(game.getBoard());
            response.setText(game.getPrompt());
            response.setAction(new FormInput(Messages.optionParam, "Provide a letter", "", "", FormInput.InputType.TEXT));
            return response;
        }
        String letter=(String)params.get(Messages.optionParam);
        String result = game.guess(letter);
        // Text input is enabled only when isAlreadyGuessed reports false for the letter, checked
        // after the guess has been applied.
        response.setTextInput(!game.isAlreadyGuessed(letter));
        response.getChoices().add(result);
        if (game.isGameOver()) {
            String prompt = game.getResultMessage();
            response.setText(prompt);
            // Blanking the option means that, if these values come back as params, the next turn
            // takes the reset branch above.
            params.put(Messages.optionParam, "");
            response.setValues(params);
            response.setRestartShown(true);
            return response;
        }
        response.setText(game.getPrompt());
        response.setAction(new FormInput(Messages.optionParam, "Provide a letter", "", "", FormInput.InputType.TEXT));
        return response;
    }

    public static ActivationResponse handleGame(Map params) {
        String game = ((String) params.get(Messages.gameTypeParam)).toLowerCase().trim();
        if (game.equals(Messages.hangmanGame.toLowerCase()))
            return letterStep(params);
        if (game.equals(Messages.wordChainGame.toLowerCase()))
            return wordStep(params);
        ActivationResponse response = new ActivationResponse("");
        response.setText(Messages.unknownGameMessage);
        response.setTextInput(true);
        response.setLinkInput(true);
        return response;
    }

    /**
     * Mirrors letterStep but keys on wordParam. It checks for game over twice: once after the
     * guess, and again after building the next prompt.
     */
    private static ActivationResponse wordStep(Map params) {
        WordGame game = WordGame.getInstance();
        ActivationResponse response = new ActivationResponse("");
        if(!params.containsKey(Messages.wordParam) || ((String)params.get(Messages.wordParam)).length()==0) {
            game.reset();
            response.getChoices().add(game.getBoard());
            response.setText(game.getPrompt(true));
            response.setAction(new FormInput(Messages.wordParam, "Word", "", "", FormInput.InputType.TEXT));
            return response;
        }

        String word = (String) params.get(Messages.wordParam);
        // The guess result becomes the reply text when the game ends, and otherwise becomes a
        // choice line above the next prompt.
        String result = game.guess(word);
        response.setTextInput(!game.isAlreadyGuessed(word));
        if (game.isGameOver()) {
            response.setText(result);
            params.put(Messages.wordParam, "");
            response.setValues(params);
            response.setRestartShown(true);
            return response;
        }
        response.getChoices().add(result);
        response.setText(game.getPrompt(false));
        // Building the next prompt may end the game
        if (game.isGameOver()) {
            params.put(Messages.wordParam, "");
            response.setValues(params);
            response.setRestartShown(true);
            return response;
        }
        response.setAction(new FormInput(Messages.wordParam, "Word", "", "", FormInput.InputType.TEXT));
        return response;
    }

}
