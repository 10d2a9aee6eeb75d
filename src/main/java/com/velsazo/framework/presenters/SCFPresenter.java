package com.velsazo.framework.presenters;

import android.content.res.Resources;

import com.velsazo.framework.R;
import com.velsazo.framework.UI.SCFDetailItem;

import java.util.ArrayList;

/**
 * Abstract PresenterClass with methods that can be overridden to help subclasses present the information in the UI
 */
public abstract class SCFPresenter {

    /**
     * List that is containing items that has to be presented
     */
    protected ArrayList<SCFDetailItem> presentableItems;


    /**
     * Subclasses that assign presentableItems again discard this list.
     */
    public SCFPresenter(){
        this.presentableItems = new ArrayList<SCFDetailItem>();
    }

    /**
     * Gives the information of the detail items back to the user,  the is the default behaviour returning the default list of items this can be overridden if needed by subclasses
     * @return Returns detailItems displaying extra information
     */
    public ArrayList<SCFDetailItem> getPresentableDetailItems(){
        // Returns the presenter's own list, so changes by callers show up in later calls.
        return presentableItems;
    }

    /**
     * Returns string "-" when array is empty, otherwise it will return the concatenated string with ", " strings in between
     * @param stringArray String array that can be used to return the information in a should way
     * @return Returns the string of the String part (from array) inseted in the array
     */
    public String isNotEmptyAndReturnString(String[] stringArray){
        // stringArray must not be null. A null entry is appended as the text "null". An empty
        // entry adds nothing and suppresses the next separator, so {"", "a"} gives "a". An array
        // of only empty strings gives "", not "-".
        String ret = "";
        if(stringArray.length>0) {
            for (String s : stringArray) {

                if(ret.isEmpty()){
                    ret+=(s);

                }else {
                    ret += (", " + s);
                }
            }
            return ret;
        }else {
            return "-";
        }
    }

    /**
     * Returns the unknown string from the value resources of the application
     * @param res Resource reference of the application
     * @return Returns the unknown value of the strings.xml file
     */
    protected String unknown(Resources res){
        return res.getString(R.string.general_unknown);
    }

    /**
     * Checks for empty string if there is nothing in this string return "-" string otherwise it will return the string
     * @param item Value that has to be checked
     * @return Returns "-" if item is empty otherwise it will return the item string
     */
    protected String checkForEmptyAndReturn(String item){
        // Both null and "" map to "-". Whitespace-only text is returned unchanged.
        if(item == null){
            return "-";
        }
        if(item.isEmpty()){
            return "-";
        }else{
            return item;
        }
    }

}
