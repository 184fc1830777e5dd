/*
 * Runs a menu-and-text conversation over Conversation entries. The constructor indexes entries by
 * id and keeps the starting entries that are not hidden, and showStart offers those as links.
 * onInput sends each typed or tapped line to one of several places: a cancel or back command, a
 * page link, a pending form input, a single text input, a classifier search, or activation key and
 * pin handling. Form values go through submitValues to ActionDispatcher.dispatch, and
 * handleResponse renders the ActivationResponse that comes back. The shared state carried between
 * calls is currentEntry, pageEntries (displayed label to entry) and the activating flag.
 */
package app.actions;

import android.app.AlertDialog;
import android.content.DialogInterface;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import app.classifier.Model;
import app.classifier.TextTagger;
import app.helpers.AppConfig;
import app.helpers.ArrayUtil;
import app.helpers.ListCallback;
import app.helpers.MathUtil;
import app.callbacks.ResultCallback;
import app.purchase.ActivationKey;
import app.purchase.PinActivation;
import com.qualera.db.AppSettings;
import helpers.ChatListener;
import util.Prediction;

public class ActivationController 
{
	// starting entries shown on the start page
	List visibleEntries;
	// entries map
	Map entriesById;
	// currently visible entries
	Map pageEntries;
	// view interface
	ChatListener view;	
	// currently active node
	Conversation currentEntry = null;
	// classifier model
	Model classifier;
	// entity model
	Model entityModel;
	/**
	 * Set true only as the constructor's last step; isReady reports it.
	 */
	boolean ready; 
	// welcome message
	String welcomeText = ""; 
	// lost entry text
	String lostText = "";
	// activation status
	boolean activating = false;
	// hidden entries 
	String[] hiddenIds = {"k8d8lkoa0g","nz3h8nhast","s1cnlsyiy4","9slb9otvdt", "djj7i54j4o", "rmf51232t2","yem8q7sfdu"};
	// hidden when not activated
	String[] trialIds = {"93fiw9glqp", "00logehi33", "h42r708vh5"};
	// hidden unless legacy entries are enabled
	String[] legacyIds = {"zfguhg6tvx"};
	// hidden on restricted mobile builds
	String[] blockedIds = {"yem8q7sfdu"};
	
	// instantiate with input text and entries
	public ActivationController(List entries, Map texts, ChatListener page, Map models)
	{
		// Both texts come from the "welcome" and "lost" keys. A missing key leaves the field null.
		welcomeText = (String) texts.get("welcome");
		lostText = (String) texts.get("lost");
		// model sources
		classifier = new Model((String) models.get("classifier"));
		entityModel = new Model((String) models.get("entity"));
		// LinkedHashMap keeps the input order, so later scans follow the list. An entry with a
		// duplicate id replaces the earlier one here, but both can still land in visibleEntries.
		entriesById = new LinkedHashMap();
		visibleEntries = new ArrayList();
		for (int i=0; i<entries.size(); i++)
		{
			Conversation entry = (Conversation)entries.get(i);
			entriesById.put(entry.getId(), entry);
			// Visibility of starting entries is decided once, with AppConfig as it is now, whereas
			// matchEntry checks isHidden again on every search.
			if (entry.isStarting() && !isHidden(entry))
			{
				visibleEntries.add(entry);
			}	
		}
		pageEntries = new LinkedHashMap();	
		// view
		view=page;
		ready = true;
	}

	/**
	 * Each message is sent as a separate bot message, and ArrayUtil.isImportant decides its flag.
	 */
	private void addItems(List messages)
	{
		for (int i=0;i<messages.size();i++)
		{
			String message = (String)messages.get(i);
			view.onBotMessage(message, ArrayUtil.isImportant(message));
		}	
	}
	
	// fetch best match for entry callback (or search term)
	private Conversation findEntry(String text)
	{
		return matchEntry(text, null);
	}
	
	// fetch best match for entry callback (or search term)
	private Conversation matchEntry(String text, List optionList)
	{
		// get predictions for entries
		List predictions = TextTagger.rank(classifier, text, 4);
		// Takes the classifier's top 4 predictions, drops those below probability 0.5, unknown ids
		// and hidden entries, and returns the first one kept. For example, scores 0.8, 0.6, 0.4
		// and 0.3 on visible ids A, B, C and D return A and append B to optionList.
		List entries = new ArrayList();
		for (int i=0;i<4;i++)
		{
			Prediction prediction = (Prediction)predictions.get(i);
			// cutoff probability
			if ((Double)prediction.second < 0.5)
			{
				continue;
			}
			// known entry
			if (entriesById.containsKey(prediction.first))
			{
				Conversation entry = (Conversation)entriesById.get(prediction.first);
				if (!isHidden(entry))
				{
					// The first kept entry is the one returned, so only the runners-up are
					// collected as alternates.
					if ((optionList!=null) && entries.size()>0) optionList.add(entry);
					entries.add(entry);
				}
			}	
		}
		if (entries.size()>0) 
		{
			return (Conversation)entries.get(0);
		}
		else
		{
			return null;
		}
	}	
	
	/**
	 * The four id lists are checked in order, and the first rule that matches hides the entry.
	 */
	private boolean isHidden(Conversation entry)
	{
        // Ids in hiddenIds show only when the app is not unlocked and the settings are restricted.
        if ((AppConfig.isUnlocked() || !AppSettings.getInstance().isRestricted()) && ArrayUtil.contains(hiddenIds,entry.getId()))
        {
        	return (true); 
        }
        else if (!AppConfig.isActivated() && ArrayUtil.contains(trialIds,entry.getId()))
        {
        	// Trial ids stay hidden until AppConfig reports activation.
        	return (true);
        }
        else if ((!AppConfig.legacyEnabled) && ArrayUtil.contains(legacyIds,entry.getId()))
        {
        	return (true);
        }        
        else if ((!AppConfig.mobileBuild || !AppSettings.getInstance().isRestricted()) && ArrayUtil.contains(blockedIds, entry.getId()))
        {
        	// blockedIds are visible only on a mobile build with restricted settings.
        	return (true);
        }
        // visible
		return (false);
	}
    
    // display keys from current entry
    private void showEntry(Conversation entry, List addedOptions, List addedEntries)
    {
    	// entry was not found
    	if (entry==null)
    	{
    		// When there is no match, the labels of the current page are offered again. The back
    		// option is added only when a conversation is in progress and the label is not already
    		// there.
    		List allEntries = MathUtil.toList(pageEntries.keySet());
    		if (!allEntries.contains(Messages.newConversationOption) && currentEntry!=null)
    		{
    			allEntries.add(Messages.newConversationOption);
    		}
    		view.onBotMessage(lostText, false);
            view.showOptions(allEntries);  
        	view.clearSuggestions();
    	}   		
    	else
    	{	
    		// mappings for current message and options
            pageEntries = remapEntries(entry.getNodes());
            // alternate options
            if (addedEntries!=null)
            {
            	// Search alternates are linked under their own names, but only if no existing
            	// label already leads to the same entry.
            	for (int i=0;i<addedEntries.size();i++)
            	{
            		Conversation subEntry = (Conversation)addedEntries.get(i);
            		if (!pageEntries.containsValue(subEntry))
            		{
            			pageEntries.put(subEntry.getName(), subEntry);
            		}
            	}	
            }
            if (addedOptions==null)
            {
            	// A list passed in by the caller is extended in place, so its options, such as the
            	// back option, come before the page labels.
            	addedOptions = new ArrayList();
            }
            addedOptions.addAll(pageEntries.keySet());
     		// add message
            view.onBotMessage(entry.getMessage(), false);
            // add actions
            if ((entry.getInputs().size()>1) || ((entry.getInputs().size()==1) && ((FormInput)entry.getInputs().get(0)).type.equals(FormInput.InputType.COMBO)))
            {
            	// The input form is shown for two or more inputs, or for one combo input. A lone
            	// text input is answered by typing, which onInput handles through isTextInput.
            	view.showInputs(entry.getInputs());
            }
            view.showOptions(addedOptions); 
            // items loaded later are shown only while this entry is still current
            ListCallback listCallback = new ListCallback()
            {
            	@Override
                public void onList(String callback, List items)
                {  
            		// Items that arrive later are applied only if the entry that is current then
            		// has the same callback. Results for an entry the user has already left are
            		// dropped.
            		Conversation current = currentEntry;
            		if (current!=null)
            		{
            			if (callback.equals(current.getCallback()))
                		{
            				view.setSuggestions(items);
                		}	
            		}
                }
            };
            // Items that loadList returns straight away are shown at once, replacing the
            // suggestions cleared or set earlier.
            List items = ActionDispatcher.loadList(entry.getCallback(), listCallback);
            view.setSuggestions(items);
            // update current entry
            currentEntry=entry; 
            // send any feedback
            ActionDispatcher.handleFeedback(entry.getCallback(), view.getContext());
    	}	
    }
    
    // ** back command **
    private boolean isBackCommand(String text)
    {
       return (text.equals(Messages.newConversationOption)); 
    }
    
    // ** cancel command **
    private boolean isCancelCommand(String text)
    {
       return (text.equals(Messages.tryAgainOption)); 
    }    	
    
    // handle dispatch action
    private void handleResponse(Map userParams, Map stateParams,ActivationResponse response)
    {
    	// Cleared first, so the next dispatch is not sent as an activation unless onInput sets the
    	// flag again.
    	this.activating = false;
        addItems(response.getChoices());
        // add options
        ArrayList addedOptions = new ArrayList();
		// response asks for a further input
		if (response.hasAction())
		{	
			// update arguments
			Iterator it = response.getValues().keySet().iterator();
			// Returned values overwrite same-named keys in the merged state.
			while (it.hasNext())
			{
				String key = (String) it.next();
				stateParams.put(key, (String)response.getValues().get(key));
			}			
			// set current prompt
			currentEntry.currentInput = response.getAction();
	        // set nested params 
			currentEntry.state=stateParams; 
	        // show them
	        addedOptions.add(Messages.newConversationOption);
	        // A silent response is flagged important only if ArrayUtil.isImportant agrees; a
	        // non-silent one never is.
	        view.onBotMessage(response.text,		        
	        		response.isSilent()?ArrayUtil.isImportant(response.getText()):
	   		        false);
	        view.showOptions(addedOptions);
	        view.setSuggestions(response.getOptions());
	        // Setting currentInput and state makes hasValues true, so the next typed line is
	        // submitted as this input's value. Returning here skips the restart dialog check.
	        return;
		}
		else if (response.isInputEnabled())
		{
			// update input
			String inputValue = (String)userParams.values().iterator().next();
			// the input matches another entry: switch to it
			if (response.isTextInput() && 
				userParams.size()==1 && 
				inputValue.length()>1 &&
				findEntry(inputValue)!=null)
			{
				// If a single typed value longer than one character matches some entry, the form
				// is dropped and the text is replayed as fresh input. currentEntry is cleared
				// first so onInput searches instead of submitting the text again.
				currentEntry=null;
				onInput(inputValue,false);
				return;
			}
			else
			{
				addedOptions.add(Messages.newConversationOption);
				if (response.isRestartShown())
				{
	        		view.onBotMessage(response.getText(), response.isSilent());
					this.showEntry(currentEntry, addedOptions, null);
				}
				else
				{
					if (response.isLinkInput())
					{
						// onInput treats tryAgainOption as cancel, which replays the current
						// entry.
						addedOptions.add(Messages.tryAgainOption);
					}
			        view.onBotMessage(response.getText(), response.isSilent()?ArrayUtil.isImportant(response.getText()):
			        	false);
			        view.showOptions(addedOptions);
				}	
			}	
		}
        else if (response.isRestartShown())
        {
			// The response text is shown, then the current entry is replayed with the back option
			// first.
			addedOptions.add(Messages.newConversationOption);
        	view.onBotMessage(response.getText(), response.isSilent());
        	showEntry(currentEntry, addedOptions, null); 
        }
        else
        {
        	 // display error message
        	 view.onBotMessage(response.getText(),
        			response.isSilent()?ArrayUtil.isImportant(response.getText()):
        				false);
        	 // leave dialog
        	 this.showStart(Messages.helpOffer);
        }

		// show restart dialog
		if (response.getRestartDialog()) {
            
            // The dialog cannot be dismissed, and its only button ends the process with
            // System.exit(0).
            AlertDialog.Builder  builder = new AlertDialog.Builder(this.view.getContext());
            
        	builder.setMessage(Messages.restartNotice)
        	       .setTitle("Restart Application");

        	builder.setPositiveButton("Restart Now", new DialogInterface.OnClickListener() {
                public void onClick(DialogInterface dialog, int which) {
                    // force exit
                	System.exit(0);
                }
            });
                 	
        	builder.setCancelable(false);
        	builder.show();		
		}
		response.isSkipped();
    }
    
    // ** logic **
    
    // clear entries
    public void clear()
    {
    	// Only the id index is emptied. visibleEntries and pageEntries keep their references, but
    	// getEntry, findEntry and remapEntries then find nothing.
    	entriesById.clear();
    }
    
    // fetch entry by callback
	public Conversation getEntry(String id) 
    {
    	// Scans by callback, not by the id key, and returns the first match in insertion order, or
    	// null.
    	Iterator it = entriesById.values().iterator(); 
    	while (it.hasNext()) 
        {
    		Conversation entry = (Conversation)it.next();
    	  	if (entry.getCallback().equals(id))
    	  	{
    	  		return (entry);
    	  	}
        }
    	// not found
        return (null);
    }	
    
    // active node has values
    public boolean hasValues(Conversation entry)
    {
    	// True only in the middle of a form, when the entry has inputs and handleResponse has
    	// stored both a pending input and state.
    	if (entry==null ||
    		entry.getInputs().size()==0 ||
    		entry.currentInput==null || 
    		entry.state==null) {
    		return (false);	
    	}
    	return (true);
    }
    
    // active form has text node
    public boolean isTextInput(Conversation entry)
    {
    	// single input
    	if (entry==null || entry.getInputs().size()!=1)
    	{
    		// Exactly one input, of type TEXT or COMBO, counts as a text-answerable entry.
    		return (false);
    	}
    	else if (
    			((FormInput)entry.getInputs().get(0)).type.equals(FormInput.InputType.TEXT) ||
    			((FormInput)entry.getInputs().get(0)).type.equals(FormInput.InputType.COMBO))
    	{
    		return (true);
    	}
    	
    	return (false);	
    }
    
    // check controller status
    public boolean isReady()
    {
    	return (ready); 
    }
    
    // check mapped messages
    public Map remapEntries(Map entryMap)
    {
    	// Keys of entryMap are entry ids and its values are display labels. The result maps label
    	// to entry, keeps the order, skips unknown ids, and a repeated label keeps the last entry.
    	Map entries = new LinkedHashMap();
    	Iterator it = entryMap.keySet().iterator(); 
    	while (it.hasNext()) 
        {
          String key = (String) it.next();
          if (!entriesById.containsKey(key))
          {
              continue;
          }
          ((Conversation)entriesById.get(key)).getName();
          // replace name
          entries.put((String)entryMap.get(key), (Conversation)entriesById.get(key));
        }
    	// output
        return (entries);
    }
    
    // handle reply
    public void submitValues(Map arguments)
    {
    	// update state
    	final Map input = new LinkedHashMap(arguments);
		Map savedParams;
    	// When a form is continued, the new arguments are merged into the saved state and the
    	// merged map is sent. For example, state {a=1} and arguments {b=2} dispatch {a=1,b=2},
    	// while input stays {b=2}. State and currentInput are cleared before dispatch, so a
    	// response with no action ends the form.
    	if (hasValues(currentEntry))
    	{
			// update
    		Iterator it = arguments.keySet().iterator();
    		while (it.hasNext())
    		{
    			// args
    			String key = (String) it.next();
    			this.currentEntry.state.put(key, (String)arguments.get(key));
    		}	
    		savedParams=this.currentEntry.state;
    		// clear
    		currentEntry.state=null;
    		currentEntry.currentInput=null;
    		arguments=savedParams;
    	}
		// save 
		final Map params = arguments;
		// internal callback for ui
		ResultCallback requestCallback = new ResultCallback<ActivationResponse>()
        {
			@Override
        	public void onResult(ActivationResponse input1) 
            {
				// The callback path passes the same input and merged params as the direct path.
				handleResponse(input,params,input1);
            }
        };	        	
        // send request 
		ActivationResponse result = ActionDispatcher.dispatch(this.view.getContext(), this.currentEntry.getCallback(), arguments, activating, requestCallback);
		// A result that is not done is rendered now. For a done result only its text is shown, and
		// handleResponse runs for it only if dispatch later calls requestCallback.
		if (!result.isDone())
		{
			handleResponse(input,params,result);
	    }
		else
		{
	        // display immediate message
	        view.onBotMessage(result.getText(), false);
		}
    }
    
    // handle incoming ui entries
    public void onInput(String text, boolean pageOption)
    {
    	// special handling
    	// ** cancel incomplete entry **
    	if (isCancelCommand(text) && currentEntry!=null)
    	{
    		// tryAgainOption replays the current entry, with only the back option added.
    		List addedOptions = new ArrayList();
    		addedOptions.add(Messages.newConversationOption);
    		// replay entry excluding cancel message
    		showEntry(currentEntry, addedOptions, null);
    		return;
    	}	
    	// ** check for back command **
    	else if (isBackCommand(text))
    	{
        	// return to base prompt
        	String startText = Messages.helpOffer;
	        // showStart resets any pending form before showing the start page.
	        showStart(startText);
	        return;  
    	}
    	// handle text input/action
    	if (pageOption && pageEntries.containsKey(text))
    	{
    		// link entry
    		showEntry((Conversation)pageEntries.get(text), null, null);
    		// Page links apply only when pageOption is set, so typed text that equals a label
    		// still goes to the checks below.
    		return;
    	}
        else if (hasValues(currentEntry))
        {
        	// The text is stored under the pending input's name and merged into the saved state by
        	// submitValues.
        	Map params = new LinkedHashMap();
        	params.put(currentEntry.currentInput.name, text);
    		submitValues(params);
    		return;
        }
    	// process normal else
    	else if (isTextInput(currentEntry))
        {
        	// A lone text or combo input takes the whole text as its value.
        	Map params = new LinkedHashMap();
        	String parameterString = ((FormInput)currentEntry.getInputs().get(0)).name;
        	params.put(parameterString, text);
    		submitValues(params);
    		return;
        }
    	// natural language search
    	ArrayList addedEntries = new ArrayList();
    	// Runner-up matches are collected into addedEntries so they can be shown as extra links.
    	Conversation searchEntry = matchEntry(text, addedEntries);
    	if (searchEntry==null)
    	{
    		// An unmatched line is tested, upper-cased, as an activation key. currentEntry has to
    		// be set to the activation_key entry because submitValues dispatches on its callback.
    		// The activating flag travels with that dispatch and is cleared in handleResponse.
    		if (ActivationKey.isValid(text.toUpperCase()))
    		{	
                Conversation keyActivation = this.getEntry("activation_key");
                // attempt activation
            	Map params = new LinkedHashMap();
        		params.put(Messages.activationKeyParam, text.toUpperCase());
        		this.currentEntry = keyActivation;
        		this.activating = true;
        		submitValues(params);  
            	return;
    		}
    		else if (PinActivation.isValidPin(text.toUpperCase()))
    		{	
    			// display the pin activation window
    			Conversation activationPin = this.getEntry("activation_pin");
    			// A valid pin opens the activation_pin entry instead of submitting anything.
    			showEntry(activationPin, null, null);
    			return;
    		}
    		else
    		{
    			// A known solution shows its extra messages and non-empty text, with the text
    			// flagged important, in place of the lost message.
    			ActivationResponse response = ActionDispatcher.lookupSolution(text);
    			// show known solution
				if (response!=null)
				{	
					// check for related issues
					if (response.getChoices().size()>0)
					{
	                    addItems(response.getChoices());
					}
	                // show message
					if (response.getText().length()>0)
					{
	                    view.onBotMessage(response.getText(), true);
					}	
	        		return;
				}	
    		}	
    		// bad input - no match
    		showEntry(searchEntry, null, null);
    		return;
    	}
    	// collect values directly
    	Map params = ActionDispatcher.buildParams(searchEntry.getCallback(), text, entityModel);
    	// If entity extraction filled every input of the match, the values are submitted at once.
    	// For example, an entry with 2 inputs and 2 extracted values is sent straight away; 1 of 2
    	// shows the entry with its alternates instead.
    	if (searchEntry.getInputs().size()>0 && searchEntry.getInputs().size()==params.size())
    	{	
            currentEntry = searchEntry; 
    		this.activating = true;
    		submitValues(params);
    	}
    	else
    	{
    		showEntry(searchEntry, null, addedEntries);	
    	}
    }
    
    // reset application to starting point
    public void reset()
    {
    	// The pending form is cleared on the old entry, so returning to that entry later does not
    	// resume it.
    	pageEntries.clear();
    	if (currentEntry!=null)
    	{
    		currentEntry.currentInput=null;
    		currentEntry.state=null;
    	}	
    	currentEntry=null;
    }
    
    // **starting point**
	public void showStart(String text)
	{
    	reset();
    	List options = new ArrayList(); 
        pageEntries = new LinkedHashMap();
        // Each start entry's name is both shown as an option and linked in pageEntries, so tapping
        // it reaches showEntry through onInput.
        for(int i=0;i<visibleEntries.size();i++) 
        {
            // add text suggestion
            options.add(((Conversation)visibleEntries.get(i)).getName());
            // add the same entry as a page link
            pageEntries.put(((Conversation)visibleEntries.get(i)).getName(), (Conversation)visibleEntries.get(i));
        }
        String outText = text; 
    	// An empty text falls back to the welcome message.
    	if (text.length()==0)
    	{
    		outText=welcomeText;
    	}	
        view.onBotMessage(outText, false);
        view.showOptions(options);
        view.clearSuggestions();
	}   
}
