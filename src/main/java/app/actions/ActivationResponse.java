/*
 * Holds one dispatch outcome for ActivationController.handleResponse: the text, flags that choose
 * its branch, values to merge into form state, an optional pending FormInput, suggestion options
 * and extra messages. handleResponse checks hasAction first, then isInputEnabled, then
 * isRestartShown, and otherwise treats the response as an error. Every flag except visible starts
 * false.
 */
package app.actions;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class ActivationResponse 
{
	// text-input [default false] 
	boolean textInput = false;
	// combo-input [default false]
	boolean comboInput = false;
	// link-input
	boolean linkInput = false;
	// restart link-input [default false]
	boolean restartShown = false;
	// show messages [default true]
	boolean visible = true;
	// restart dialog [default false] 
	boolean restartDialog = false;
	boolean enabled = false;
	// silent flag [default false]
	boolean silent = false;		
	boolean unused = false;
	// done flag [default false]
	boolean done = false;
	// skipped flag [default false]
	boolean skipped = false;
	
	// response text
	String text = "";
	// ui value storage
	Map values = new HashMap();	
    // input that is still expected
	FormInput action = null;
    // listed options
	List options = new ArrayList();
    // extra messages
	List choices = new ArrayList();

	/**
	 * Only the text is set here. values, options and choices start empty rather than null, so
	 * callers can iterate them or read their size directly.
	 */
	public ActivationResponse(String text)
	{
		// update
		this.text = text;
	}
	
	public boolean getRestartDialog()
	{
		return(this.restartDialog);
	}
	
	public List getOptions()
	{
		return (this.options);
	}
	
	public void setOptions(List options)
	{
		this.options = options;
	}
	
	public void setComboInput(boolean comboInput)
	{
		this.comboInput = comboInput;
	}
	
	/**
	 * A non-null action makes handleResponse ask for that input next, ahead of every other flag.
	 */
	public boolean hasAction()
	{
		if (action!=null)
		{
			return (true);
		}
		return (false);
	}
	
	public Map getValues()
	{
		return (this.values);
	}
	
	public void setValues(Map values)
	{
		// The map is replaced, not merged. handleResponse copies its entries into the conversation
		// state.
		this.values = values;
	}
	
	/**
	 * True for either text or combo input. No getter for comboInput is defined here, so it is read
	 * only through this method.
	 */
	public boolean isInputEnabled()
	{
		return (textInput || comboInput);
	}

	public void setVisible(boolean visible)
	{
		this.visible = visible;
	}
	
	public FormInput getAction()
	{
		return (this.action);
	}
	
	public void setAction(FormInput action)
	{
		this.action = action;
	}
	
	public List getChoices()
	{
		return (this.choices);
	}
	
	public void setTextInput(boolean state)
	{
		this.textInput = state; 
	}
	
	public boolean isTextInput()
	{
		return (this.textInput);
	}
	
	public void setDone(boolean state)
	{
		// A done response returned directly from dispatch has only its text shown, without
		// handleResponse.
		this.done=state; 
	}
	
	public boolean isDone()
	{
		return (this.done);
	}
	
	public void setSilent(boolean state)
	{
		this.silent=state;
	}
	
	public boolean isSilent()
	{
		return (this.silent); 
	}
	
	public void setSkipped(boolean state)
	{
		this.skipped = state;
	}
	
	public boolean isSkipped()
	{
		return (this.skipped);
	}
	
	public String getText()
	{
		return (this.text);
	}
	
	public void setText(String text)
	{
		this.text=text; 
	}
	
	public void setRestartShown(boolean state)
	{
		// When set, handleResponse shows the text and then replays the current entry.
		this.restartShown = state; 
	}
	
	public boolean isRestartShown()
	{
		return (this.restartShown);
	}
	
	public void setLinkInput(boolean state)
	{
		// Link-input responses get a try-again option next to the back option.
		this.linkInput = state;
	}
	
	public boolean isLinkInput()
	{
		return (this.linkInput);
	}
	
	public void setRestartDialog(boolean state)
	{
		this.restartDialog = state;
	}
}
