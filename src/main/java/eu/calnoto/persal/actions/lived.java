/*
 * A LiveData subclass that creates one MutableLiveData of String on the first getCurrentName call
 * and returns that same object afterwards.
 */
package eu.calnoto.persal.actions;

import androidx.lifecycle.LiveData;
import androidx.lifecycle.MutableLiveData;

public class lived extends LiveData {
    private MutableLiveData<String> currentName;
    public MutableLiveData<String> getCurrentName() {
        if (currentName == null) {
            currentName = new MutableLiveData<String>();
        }
        return currentName;
    }
}
